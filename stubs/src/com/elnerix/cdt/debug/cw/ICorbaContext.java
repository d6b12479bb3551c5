package com.elnerix.cdt.debug.cw;

/**
 * Stand-in for the debugger plug-in's CORBA context: the ORB and the peers reached through it.
 */
public interface ICorbaContext {
	/** Asks whether the peers reached are still there; the listeners are told when they are gone. */
	void checkConnectionStatus();
	boolean isConnectionOk();
	void addListener(ICorbaListener listener);
	void removeListener(ICorbaListener listener);
}
