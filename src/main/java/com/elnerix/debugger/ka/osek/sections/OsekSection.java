package com.elnerix.debugger.ka.osek.sections;

import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation;
import com.elnerix.debugger.ka.osek.view.AbstractOsekView;
import com.elnerix.debugger.ka.osek.view.OsekView;

import org.eclipse.swt.widgets.Composite;

/**
 * The OSEK section of the System Browser: shows the ORTI objects of the selected process.
 */
public class OsekSection extends AbstractOsekSection
{
	/* (non-Javadoc)
	 * @see com.elnerix.debugger.ka.osek.sections.AbstractOsekSection#CreateNewOsekView(org.eclipse.swt.widgets.Composite, int, com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation)
	 */
	protected AbstractOsekView CreateNewOsekView(Composite composite, int style, OrtiImplementation ortii)
	{
		return new OsekView(composite, style, ortii);
	}
}
