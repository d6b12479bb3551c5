package com.elnerix.system.browser.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the System Browser's widget factory.
 */
public class TabbedWidgetFactory {
	/** @return a composite laid out by a FormLayout */
	public Composite createFlatFormComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());
		return composite;
	}
}
