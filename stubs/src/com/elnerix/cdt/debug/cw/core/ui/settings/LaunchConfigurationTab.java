/*
 * Gives the settings panels a fill-layout composite and refreshes the dialog on any edit or
 * selection. setDefaults, initializeFrom and performApply here store nothing.
 */
package com.elnerix.cdt.debug.cw.core.ui.settings;

import com.elnerix.cdt.debug.cw.core.ui.publicintf.ISettingsListener;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the debugger's launch tab: a composite for the settings panels, showing their
 * errors on the tab.
 */
public class LaunchConfigurationTab extends AbstractLaunchConfigurationTab implements ISettingsListener {

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new FillLayout());
		setControl(control);
	}

	public ModifyListener getModifyListener() {
		return e -> updateLaunchConfigurationDialog();
	}

	public SelectionListener getSelectionListener() {
		return SelectionListener.widgetSelectedAdapter(e -> updateLaunchConfigurationDialog());
	}

	public void setPanelErrorMsg(String message) {
		setErrorMessage(message);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
	}

	public String getName() {
		return "Debugger";
	}
}
