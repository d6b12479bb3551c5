package com.elnerix.debugger.ka.osek;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

/**
 * The OSEK awareness console, added to the Eclipse console view.
 */
public class OsekConsoleLogger extends MessageConsole {

	public OsekConsoleLogger() {
		super("OSEK Awareness", null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { this });
	}
}
