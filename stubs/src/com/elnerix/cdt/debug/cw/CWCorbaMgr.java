/*
 * Shares one lazily made ORB context that counts the connection as up while any peer reached
 * through iorToObject still answers; checkConnectionStatus drops the peers that are gone and then
 * tells every listener of the disconnect.
 */
package com.elnerix.cdt.debug.cw;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Stand-in for the debugger plug-in's CORBA manager: a GlassFish ORB on 127.0.0.1 and the peers
 * reached through it.
 */
public class CWCorbaMgr {
	private static Context fContext;

	public static synchronized ICorbaContext init(String[] args) throws Exception {
		if (fContext == null)
			fContext = new Context(newOrb(args));
		return fContext;
	}

	public static org.omg.CORBA.Object iorToObject(ICorbaContext context, String ior) {
		org.omg.CORBA.Object peer = ((Context)context).m_orb.string_to_object(ior);
		((Context)context).m_peers.add(peer);
		return peer;
	}

	public static org.omg.CORBA.Object activateObject(ICorbaContext context, Servant servant) throws Exception {
		return rootPOA(((Context)context).m_orb).servant_to_reference(servant);
	}

	/** A running ORB of its own on 127.0.0.1, as the debugger's process has one too. */
	static ORB newOrb(String[] args) throws Exception {
		Properties props = new Properties();
		props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		props.put("com.sun.corba.ee.transport.ORBWaitForResponseTimeout", "3000");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// the ORB finds its implementation through the context class loader
		thread.setContextClassLoader(CWCorbaMgr.class.getClassLoader());
		try {
			ORB orb = ORB.init(args == null ? new String[0] : args, props);
			rootPOA(orb).the_POAManager().activate();
			Thread runner = new Thread(orb::run, "ORB");
			runner.setDaemon(true);
			runner.start();
			return orb;
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	static POA rootPOA(ORB orb) throws Exception {
		return POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
	}

	private static class Context implements ICorbaContext {
		private ORB m_orb;
		private Set<org.omg.CORBA.Object> m_peers = ConcurrentHashMap.newKeySet();
		private Set<ICorbaListener> m_listeners = new CopyOnWriteArraySet<ICorbaListener>();

		Context(ORB orb) {
			m_orb = orb;
		}

		public void checkConnectionStatus() {
			if (m_peers.removeIf(Context::isGone))
				for (ICorbaListener listener : m_listeners)
					listener.disconnected();
		}

		private static boolean isGone(org.omg.CORBA.Object peer) {
			try {
				return peer._non_existent();
			} catch (SystemException e) {
				return true;
			}
		}

		public boolean isConnectionOk() {
			return !m_peers.isEmpty();
		}

		public void addListener(ICorbaListener listener) {
			m_listeners.add(listener);
		}

		public void removeListener(ICorbaListener listener) {
			m_listeners.remove(listener);
		}
	}
}
