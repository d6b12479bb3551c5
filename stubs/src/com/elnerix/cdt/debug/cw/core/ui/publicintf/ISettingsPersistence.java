package com.elnerix.cdt.debug.cw.core.ui.publicintf;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Stand-in for a settings panel of the debugger launch tab, kept in the launch configuration.
 */
public interface ISettingsPersistence {
	String getPanelId();
	void loadSettings(ILaunchConfiguration configuration);
	void saveSettings(ILaunchConfigurationWorkingCopy configuration);
}
