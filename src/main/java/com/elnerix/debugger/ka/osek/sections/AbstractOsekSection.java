/*
 * Hosts one OSEK view per debugged process inside a stack layout and shows the view that belongs
 * to the thread currently selected in the debugger. createControls must run before setInput or
 * refresh, because both use the stack panel and layout it builds. setInput reduces a stack frame
 * to its thread and looks up the thread's process in m_procToView. When no view exists yet and an
 * ORTI implementation is found for that process, it creates one through the subclass hook
 * CreateNewOsekView, then puts that view on top. The constructor registers for debug context
 * changes, which drop and dispose the view of a terminated process, and dispose unregisters.
 */
package com.elnerix.debugger.ka.osek.sections;

import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementationManager;
import com.elnerix.debugger.ka.osek.view.AbstractOsekView;
import com.elnerix.system.browser.ui.AbstractSection;
import com.elnerix.system.browser.ui.TabbedWidgetFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.debug.internal.core.model.CStackFrame;
import org.eclipse.cdt.debug.internal.core.model.CThread;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.Page;

/**
 * Abstract class for the OSEK specific sections 
 */
public abstract class AbstractOsekSection extends AbstractSection implements IDebugContextListener
{
    protected StackLayout m_stackLayout;
    protected Composite   m_stackPanel;
    protected Object      m_input;
    /**
     * Views keyed by process: entries are added in setInput and removed in debugContextChanged
     * once the current process has terminated.
     */
    protected Map<IProcess,AbstractOsekView> m_procToView = new HashMap<IProcess,AbstractOsekView>();

    public AbstractOsekSection()
    {
        // Registration happens at construction, before any controls exist; dispose removes it.
        DebugUITools.getDebugContextManager().addDebugContextListener(this);
    }
    
	@Override
	public void createControls(Composite parent, Page page) 
	{
		super.createControls(parent, page);
		TabbedWidgetFactory widgetFactory = getWidgetFactory();
		
		Composite composite = widgetFactory.createFlatFormComposite(parent);
        final Color fborderColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        composite.addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent e)
            {
                final Composite c = (Composite)e.widget;
                final Rectangle b = c.getClientArea();
                final GC       gc = e.gc;
                gc.setForeground(fborderColor);
                // Draws a one-pixel frame inset 4 pixels on the left, 5 on the right and 4 at top
                // and bottom; for a 200x100 client area at 0,0 the rectangle spans x 4 to 195 and
                // y 4 to 96.
                gc.drawRectangle(b.x + 5 - 1, b.y+4, b.width-10 + 1, b.height-8);
            }
        });
		
		// Stack panel
        m_stackPanel = new Composite(composite, SWT.NONE);
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        // The panel extends 2 pixels past the composite's right edge and starts 1 pixel below its
        // top.
        fd.right = new FormAttachment(100, 2);
        fd.top = new FormAttachment(0, 1);
        fd.bottom = new FormAttachment(100, 0);
        m_stackPanel.setLayoutData(fd);            

        m_stackLayout = new StackLayout();
        // Nothing is shown until setInput picks a view.
        m_stackLayout.topControl = null;
        m_stackPanel.setLayout(m_stackLayout);
	}
	
	@Override
	public void refresh() 
	{
		super.refresh();
		// setInput only places AbstractOsekView instances on top, but a view disposed by
		// debugContextChanged can still sit there, hence the disposal check before the cast.
		if (m_stackLayout.topControl != null && !m_stackLayout.topControl.isDisposed())
		    ((AbstractOsekView)m_stackLayout.topControl).updateView();
	}
	
	public void dispose()
	{
	    DebugUITools.getDebugContextManager().removeDebugContextListener(this);
	}
	
	public Object  getInput() { return m_input; }
	
	/**
	 * Called by setInput at most once per process while its view stays cached, with the stack
	 * panel as parent, so each view becomes a stack child.
	 */
	abstract protected AbstractOsekView CreateNewOsekView(Composite composite, int style, OrtiImplementation ortii);
	    
	/* (non-Javadoc)
	 * @see com.elnerix.system.browser.ui.AbstractBrowserUIObject#setInput(java.lang.Object)
	 */
	public void setInput(Object input) 
	{
	    // Only CDT threads and stack frames are accepted; any other selection, or the same object
	    // again, leaves the current view as it is.
	    if (!(input instanceof CThread || input instanceof CStackFrame))
	        return;
	    if (input == m_input)
	        return;
	    // A frame is mapped to its thread, so every frame of one thread leads to the same view.
	    if (input instanceof CStackFrame)
	        input = ((CStackFrame)input).getThread();

	    CThread newInput = (CThread)input;
	    if (newInput == null) return;
	    // The thread, not the frame, is stored, so a later call with that same thread is caught by
	    // the identity check above.
	    m_input = input;

	    IDebugTarget dbgTgt = newInput.getDebugTarget();
	    if (dbgTgt == null) return;

	    IProcess process = dbgTgt.getProcess();
	    if (process == null) return;
	    
	    // one view per debugged process, created on first use
	    AbstractOsekView view = m_procToView.get(process);
	    if (view == null)
	    {
	    	// Without an ORTI implementation no view is created and view stays null, which clears
	    	// the top control below so the panel shows nothing.
	    	OrtiImplementation ortii = OrtiImplementationManager.getDefault().GetOrtiImpl(process);
	    	if (ortii != null)
	    	{
	    		view = CreateNewOsekView(m_stackPanel, SWT.NONE, ortii);
	    		m_procToView.put(process,  view);
	    	}
	    }
	    else
	    {
	        // A cached view is asked to schedule an update so it reflects the target's present
	        // state.
	        view.updateView();
	    }
	    
	    if (m_stackLayout.topControl != view)
	    {
	        // The previous view is hidden before the swap; a disposed one is skipped.
	        if (m_stackLayout.topControl != null && !m_stackLayout.topControl.isDisposed())
	            m_stackLayout.topControl.setVisible(false);
	        m_stackLayout.topControl = view;
	        if (view != null)
	            view.setVisible(true);
	        // Relayout without flushing cached sizes so the stack layout shows the new top
	        // control.
	        m_stackPanel.layout(false);
	    }
	    
	    
	}
    /* (non-Javadoc)
     * @see com.elnerix.system.browser.ui.AbstractBrowserUIObject#setActionBarsForTab(org.eclipse.ui.IActionBars)
     */
    public void setActionBarsForTab(IActionBars actionBars) 
    {
    }
    
    /* (non-Javadoc)
     * @see com.elnerix.system.browser.ui.AbstractBrowserUIObject#shouldUseExtraSpace()
     */
    public boolean shouldUseExtraSpace() 
    {
        return true;
    }


    public void debugContextChanged(DebugContextEvent event)
    {
    	// drop the view of a terminated process
    	IProcess process = DebugUITools.getCurrentProcess();
    	// Only the process of the current debug context is checked, so a process that terminates
    	// while another one is selected keeps its view until it becomes current again.
    	if (process != null && process.isTerminated())
    	{
    		AbstractOsekView view = m_procToView.get(process);
    		if (view != null)
    		{
    			// Removing the entry first means a later setInput for this process builds a fresh
    			// view.
    			m_procToView.remove(process);
    			view.dispose();
    			view = null;
    		}
    	}
    }    
}
