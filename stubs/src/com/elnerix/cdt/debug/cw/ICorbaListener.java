package com.elnerix.cdt.debug.cw;

/**
 * Stand-in for the debugger plug-in's CORBA connection listener.
 */
public interface ICorbaListener {
	void connected();
	void disconnected();
	void disconnecting();
	boolean isOkToDisconnect();
}
