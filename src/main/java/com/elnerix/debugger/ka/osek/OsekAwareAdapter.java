package com.elnerix.debugger.ka.osek;

import corba.oseka.IOsekKernelAware;

/**
 * Adapter to one OSEK aware debugger declared in the osekaservants extension point:
 * the debugger id, the id its OSEK aware servant's IOR is registered under, and that servant
 * once the link to it is made.
 */
public class OsekAwareAdapter {

	private String m_debugger;
	private String m_servantID;
	private IOsekKernelAware m_osekInterface;

	public OsekAwareAdapter(String debugger, String servantID) {
		m_debugger = debugger;
		m_servantID = servantID;
	}

	public String getDebugger() {
		return m_debugger;
	}

	public String getServantID() {
		return m_servantID;
	}

	public void SetOsekInterface(IOsekKernelAware osekInterface) {
		m_osekInterface = osekInterface;
	}
}
