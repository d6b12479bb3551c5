package com.elnerix.cdt.debug.cw;

import corba.oseka.IOsekKernelAwarePOA;
import corba.oseka.OsekPluginCallBack;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

/**
 * Stand-in for the debugger's OSEK aware servant, in an ORB of its own as in the debugger's process.
 */
public class OsekKernelAwareServant extends IOsekKernelAwarePOA {
	/** The debugger and servantID of this bundle's osekaservant contribution (plugin.xml) */
	public static final String DEBUGGER_ID = "com.elnerix.cdt.debug.cw";
	public static final String SERVANT_ID = "com.elnerix.cdt.debug.cw.OsekKernelAware";

	private ORB m_orb;

	/** Starts a servant and registers its IOR under SERVANT_ID. */
	public static OsekKernelAwareServant start() throws Exception {
		OsekKernelAwareServant servant = new OsekKernelAwareServant();
		servant.m_orb = CWCorbaMgr.newOrb(null);
		CWIorRegistry.register(SERVANT_ID, servant.m_orb.object_to_string(CWCorbaMgr.rootPOA(servant.m_orb).servant_to_reference(servant)));
		return servant;
	}

	/** Stops the servant, as when the debugger ends, and withdraws its IOR. */
	public void stop() {
		CWIorRegistry.unregister(SERVANT_ID);
		m_orb.shutdown(true);
		m_orb.destroy();
	}

	/**
	 * @return true only for a call-back this servant can reach
	 */
	public boolean RegisterCallBack(OsekPluginCallBack cb) {
		try {
			return cb != null && !cb._non_existent();
		} catch (SystemException e) {
			return false;
		}
	}
}
