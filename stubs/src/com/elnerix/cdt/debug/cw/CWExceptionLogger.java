package com.elnerix.cdt.debug.cw;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the debugger plug-in's exception logger: logs to the Eclipse log.
 */
public class CWExceptionLogger {
	public static void log(Throwable e) {
		Platform.getLog(CWExceptionLogger.class).log(Status.error(String.valueOf(e), e));
	}
}
