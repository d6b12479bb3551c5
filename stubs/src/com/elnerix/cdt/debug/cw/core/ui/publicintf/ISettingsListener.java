package com.elnerix.cdt.debug.cw.core.ui.publicintf;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;

/**
 * Stand-in for the debugger launch tab's listener of its settings panels.
 */
public interface ISettingsListener {
	ModifyListener getModifyListener();
	SelectionListener getSelectionListener();
}
