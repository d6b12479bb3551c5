/*
 * Base composite for an OSEK view split into left and right panels by a draggable vertical sash,
 * with contents supplied by the subclass hooks CreateLeftSidePanel and CreateRightSidePanel. It
 * listens to platform debug events, keeps those whose source resolves to the process of its ORTI
 * implementation, and calls updateView on a suspend at step end. updateView only schedules a
 * system UIJob, which runs doUpdateCurrentView on the UI thread when the view is alive and
 * visible. dispose removes the debug event listener that the constructor registered.
 */
package com.elnerix.debugger.ka.osek.view;

import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.cdt.debug.internal.core.model.CThread;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.progress.UIJob;

public abstract class AbstractOsekView extends Composite implements IDebugEventSetListener
{
    protected Sash m_sash;
    protected OrtiImplementation m_ortii;
    protected UIJob m_updateViewUIJob;

	public AbstractOsekView(Composite parent, int style, OrtiImplementation ortii)
	{
		super(parent, style);
		m_ortii = ortii;

        this.setLayout(new FormLayout());

        m_sash = new Sash(this, SWT.VERTICAL);
        FormData data = new FormData();
        data.top = new FormAttachment(0,0);
        data.bottom = new FormAttachment(100, 0);
        // The sash starts at 15 percent of the width; dragging replaces this with an absolute
        // pixel offset.
        data.left = new FormAttachment(15, 0);
        m_sash.setLayoutData(data);
        m_sash.addSelectionListener(new SelectionAdapter()
        {
            // Only records the drag position; the relayout happens on mouse up.
            public void widgetSelected(SelectionEvent event)
            {
                ((FormData)m_sash.getLayoutData()).left = new FormAttachment(0, event.x);
            }
        });
        m_sash.addMouseListener(new MouseListener(){
            public void mouseDoubleClick(MouseEvent e) { }
            public void mouseDown(MouseEvent e) { }
            // Applies the recorded sash position once the mouse is released.
            public void mouseUp(MouseEvent e) { m_sash.getParent().layout(); }
        });

        // These hooks run from the superclass constructor, before the subclass's own field
        // initializers have run.
        Composite panel = this.CreateLeftSidePanel();
        data = new FormData();
        data.top = new FormAttachment(0,0);
        data.bottom = new FormAttachment(100, 0);
        data.left = new FormAttachment(0,0);
        // Both panels attach to the sash, so moving it resizes both.
        data.right = new FormAttachment(m_sash, 0);
        panel.setLayoutData(data);
        
        panel = this.CreateRightSidePanel();
        data = new FormData();
        data.top = new FormAttachment(0,0);
        data.bottom = new FormAttachment(100, 0);
        data.left = new FormAttachment(m_sash, 0);
        data.right = new FormAttachment(100,0);
        panel.setLayoutData(data);
        
        m_sash.pack();

    	DebugPlugin.getDefault().addDebugEventListener(this);
    	
    	// The update job is created last, so updateView must not be reached from the panel hooks
    	// above, where the job field is still null.
    	m_updateViewUIJob = createUpdateUIJob(); 
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		layout();

		// Ignores the hints: width is the parent's minus 20 and height equals the parent's, so a
		// 400x300 parent gives 380x300.
		Point p = this.getParent().getSize();
		return new Point(p.x-20, p.y);
	}
	
	private UIJob createUpdateUIJob()
	{
		UIJob job = new UIJob("Update current view")
        { 
			// While doUpdateCurrentView is running, shouldRun returns false, so a run that comes
			// due during that time does not start.
			private boolean busy = false;
			
			@Override public IStatus runInUIThread(IProgressMonitor monitor)
            {
				// A disposed or hidden view skips the update and still reports OK.
				if ( (!(AbstractOsekView.this.isDisposed())) && AbstractOsekView.this.isVisible())
				{
					busy = true;
					doUpdateCurrentView();
					busy = false;
				}	
				return Status.OK_STATUS;
            }	
			
			public boolean shouldRun()
			{
				return !busy;
			}
        };
        // Marks the job as a system job, so it is not shown to the user as progress.
        job.setSystem(true);			
        return job;
	}
	
	abstract protected Composite CreateLeftSidePanel(); 
	abstract protected Composite CreateRightSidePanel(); 
	
	public void updateView()
	{
		synchronized(m_updateViewUIJob)
		{
			// A job has at most one pending run, so bursts of calls collapse into one update.
			m_updateViewUIJob.schedule();
		}
	}
	
	abstract protected void doUpdateCurrentView();
	
	public void handleDebugEvents(DebugEvent[] events)
	{
		// Events are handled from last to first.
		for (int i = events.length-1; i >= 0; i--)
		{
			DebugEvent event = events[i];
			Object obj = event.getSource();
			IProcess event_process = null;
			// Sources other than CDT debug targets and threads leave event_process null.
			if (obj instanceof CDebugTarget)
			{
			    CDebugTarget debugTarget = (CDebugTarget)obj;
			    event_process = debugTarget.getProcess();
			}
			else if (obj instanceof CThread)
			{
			    IDebugTarget debugTarget = ((CThread)obj).getDebugTarget();
			    if (debugTarget != null)
			        event_process = debugTarget.getProcess();
			}
			
			/* check if this event corresponds to the process we are managing */
			if (event_process == m_ortii.getProcess())
			{
				/* handle the events managed by this class */
				handleDebugEvent(event);
			}
		}
	}
	
	protected void handleDebugEvent(DebugEvent event)
	{
		/* Refresh when execution is suspended at the end of a step */
		if (
			(event.getKind() == DebugEvent.SUSPEND) 
			&& 
			(event.getDetail() == DebugEvent.STEP_END)
		   )
		{	
			updateView();
		}	
	}
	
	@Override
	public void dispose()
	{
	    super.dispose();
	    // Stops receiving debug events once the widget is disposed.
	    DebugPlugin.getDefault().removeDebugEventListener(this);
	}
}
