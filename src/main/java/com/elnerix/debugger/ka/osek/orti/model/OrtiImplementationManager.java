package com.elnerix.debugger.ka.osek.orti.model;

import com.elnerix.cdt.debug.cw.CWExceptionLogger;
import com.elnerix.debugger.ka.osek.settings.ORTISettingsPanel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

/**
 * Keeps one ORTI implementation per debugged process, read on first use from the ORTI file
 * named by the process's launch configuration.
 */
public class OrtiImplementationManager {

	private static OrtiImplementationManager fDefault = new OrtiImplementationManager();

	private Map<IProcess, OrtiImplementation> m_implementations = new HashMap<IProcess, OrtiImplementation>();

	public static OrtiImplementationManager getDefault() {
		return fDefault;
	}

	/**
	 * @return the ORTI implementation of the process, or null when its launch configuration
	 *         names no ORTI file or the file cannot be read
	 */
	public synchronized OrtiImplementation GetOrtiImpl(IProcess process) {
		OrtiImplementation ortii = m_implementations.get(process);
		if (ortii == null) {
			try {
				ILaunch launch = process.getLaunch();
				ILaunchConfiguration configuration = launch == null ? null : launch.getLaunchConfiguration();
				String ortiFile = configuration == null ? "" : configuration.getAttribute(ORTISettingsPanel.ORTI_file, "");
				if (ortiFile.length() > 0) {
					ortii = new OrtiImplementation(process, ortiFile);
					m_implementations.put(process, ortii);
				}
			} catch (Exception e) {
				CWExceptionLogger.log(e);
			}
		}
		return ortii;
	}

	public synchronized void RemoveOrtiImpl(IProcess process) {
		m_implementations.remove(process);
	}
}
