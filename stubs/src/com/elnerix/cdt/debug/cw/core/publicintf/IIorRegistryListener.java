package com.elnerix.cdt.debug.cw.core.publicintf;

/**
 * Stand-in for the debugger plug-in's IOR registry listener.
 */
public interface IIorRegistryListener {
	void iorAdded(String interfaceName, String ior);
}
