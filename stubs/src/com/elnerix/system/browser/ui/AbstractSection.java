package com.elnerix.system.browser.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.Page;

/**
 * Stand-in for a section of the System Browser: the browser creates its controls, gives it the
 * selected element as input, refreshes and disposes it.
 */
public abstract class AbstractSection {
	private TabbedWidgetFactory m_widgetFactory;

	public void createControls(Composite parent, Page page) {
		m_widgetFactory = new TabbedWidgetFactory();
	}

	public TabbedWidgetFactory getWidgetFactory() {
		return m_widgetFactory;
	}

	public void refresh() {
	}

	public abstract void setInput(Object input);

	public abstract void setActionBarsForTab(IActionBars actionBars);

	public abstract boolean shouldUseExtraSpace();

	public void dispose() {
	}
}
