package com.elnerix.debugger.ka.osek.view;

import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The OSEK view of a process: the objects of its ORTI information section on the left, the
 * attributes of the selected object with their formulas on the right.
 */
public class OsekView extends AbstractOsekView
{
	// Set while the base constructor creates the panels, so these fields have no initializers
	protected Table m_objects;
	protected Table m_attributes;

	public OsekView(Composite parent, int style, OrtiImplementation ortii)
	{
		super(parent, style, ortii);
		doUpdateCurrentView();
	}

	protected Composite CreateLeftSidePanel()
	{
		m_objects = new Table(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		m_objects.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				showAttributes();
			}
		});
		return m_objects;
	}

	protected Composite CreateRightSidePanel()
	{
		m_attributes = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		m_attributes.setHeaderVisible(true);
		new TableColumn(m_attributes, SWT.NONE).setText("Attribute");
		new TableColumn(m_attributes, SWT.NONE).setText("Formula");
		return m_attributes;
	}

	/* (non-Javadoc)
	 * @see com.elnerix.debugger.ka.osek.view.AbstractOsekView#doUpdateCurrentView()
	 */
	protected void doUpdateCurrentView()
	{
		int selected = Math.max(m_objects.getSelectionIndex(), 0);
		m_objects.removeAll();
		for (String object : m_ortii.GetObjects().keySet())
			new TableItem(m_objects, SWT.NONE).setText(object);
		m_objects.select(selected);
		showAttributes();
	}

	private void showAttributes()
	{
		m_attributes.removeAll();
		if (m_objects.getSelectionCount() == 0)
			return;
		for (Map.Entry<String, String> attribute : m_ortii.GetObjects().get(m_objects.getSelection()[0].getText()).entrySet())
			new TableItem(m_attributes, SWT.NONE).setText(new String[] { attribute.getKey(), attribute.getValue() });
		for (TableColumn column : m_attributes.getColumns())
			column.pack();
	}
}
