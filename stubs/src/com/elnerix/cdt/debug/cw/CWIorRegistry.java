package com.elnerix.cdt.debug.cw;

import com.elnerix.cdt.debug.cw.core.publicintf.IIorRegistryListener;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the debugger plug-in's IOR registry: the IORs of the debugger's servants by name.
 */
public class CWIorRegistry {
	private static Map<String, String> fIors = new HashMap<String, String>();
	private static Set<IIorRegistryListener> fListeners = new LinkedHashSet<IIorRegistryListener>();

	/**
	 * @return the IOR registered under the name; null when there is none yet, and the listener is
	 *         then told once, of the next IOR registered
	 */
	public static synchronized String checkRegistry(String name, IIorRegistryListener listener) {
		String ior = fIors.get(name);
		if (ior == null)
			fListeners.add(listener);
		return ior;
	}

	/** The debugger registers the IOR of one of its servants; the waiting listeners are told once. */
	public static void register(String name, String ior) {
		IIorRegistryListener[] listeners;
		synchronized (CWIorRegistry.class) {
			fIors.put(name, ior);
			listeners = fListeners.toArray(new IIorRegistryListener[0]);
			fListeners.clear();
		}
		for (IIorRegistryListener listener : listeners)
			listener.iorAdded(name, ior);
	}

	public static synchronized void unregister(String name) {
		fIors.remove(name);
	}
}
