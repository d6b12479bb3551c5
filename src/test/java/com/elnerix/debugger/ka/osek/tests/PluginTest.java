/*
 * Drives the CORBA link between the plug-in and the debugger's OSEK aware servant by starting and
 * stopping servants that register their IOR in CWIorRegistry. The registry tells each waiting
 * listener only once, so whether the plug-in hears a new servant depends on whether it asked the
 * registry since the last registration. Every case starts with the link down and the plug-in
 * waiting, and it stops its servant afterwards so that the IOR is withdrawn again.
 */
package com.elnerix.debugger.ka.osek.tests;

import static org.junit.Assert.*;

import com.elnerix.cdt.debug.cw.CWIorRegistry;
import com.elnerix.cdt.debug.cw.OsekKernelAwareServant;
import com.elnerix.cdt.debug.cw.example.Example;
import com.elnerix.debugger.ka.osek.OsekConsoleLogger;
import com.elnerix.debugger.ka.osek.OsekPlugin;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.console.ConsolePlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * Jobs 1 to 5: the plug-in in the workbench, its CORBA link to the debugger's OSEK aware servant,
 * debug-context changes, the adapters and the console.
 */
public class PluginTest {

	private OsekPlugin m_plugin = OsekPlugin.getDefault();
	private OsekKernelAwareServant m_servant;

	@Before
	public void linkDownAndWaitingForTheDebugger() {
		// no IOR is registered, so the plug-in listens to the registry
		assertFalse(m_plugin.CheckLink());
	}

	@After
	public void stopServant() {
		// Stopping also unregisters the IOR, so the next case's check finds none and the plug-in
		// goes back to waiting.
		if (m_servant != null)
			m_servant.stop();
		m_servant = null;
	}

	/** The debugger starts its servant after the plug-in has connected once, so no one listens. */
	private void restartServantUnheard() throws Exception {
		// The first start reaches the plug-in that was waiting since the check in the setup and
		// clears it from the registry's listeners. The stop that follows is never reported to the
		// registry, so the second start is not heard.
		m_servant = OsekKernelAwareServant.start();
		stopServant();
		m_servant = OsekKernelAwareServant.start();
	}

	@Test
	public void startsInTheWorkbench() {
		assertEquals(Bundle.ACTIVE, Platform.getBundle(OsekPlugin.getPluginId()).getState());
		assertEquals(OsekPlugin.getPluginId(), m_plugin.getBundle().getSymbolicName());
	}

	@Test
	public void adapterOfTheContributedDebugger() {
		// One adapter is expected per osekaservants contribution, and this bundle makes only one.
		assertEquals(1, m_plugin.fOsekAdapters.size());
		assertEquals(OsekKernelAwareServant.SERVANT_ID, m_plugin.getOsekCorbaAdapter(OsekKernelAwareServant.DEBUGGER_ID).getServantID());
		// An unknown debugger id gives no adapter.
		assertNull(m_plugin.getOsekCorbaAdapter("unknown"));
	}

	@Test
	public void connectsWhenTheDebuggerRegistersItsServant() throws Exception {
		m_servant = OsekKernelAwareServant.start();
		assertTrue(m_plugin.isCorbaConnectionOk());
		// A live link is expected to allow disconnecting.
		assertTrue(m_plugin.isOkToDisconnect());
		stopServant();
		assertFalse(m_plugin.isCorbaConnectionOk());
		// With the IOR withdrawn, CheckLink finds nothing and makes the plug-in wait again, which
		// is why the next start connects.
		assertFalse(m_plugin.CheckLink());
		m_servant = OsekKernelAwareServant.start();
		assertTrue(m_plugin.isCorbaConnectionOk());
	}

	@Test
	public void checkLinkFindsARegisteredIorOnlyWhenTheLinkIsDown() throws Exception {
		restartServantUnheard();
		assertFalse(m_plugin.isCorbaConnectionOk());
		// The first call finds the unheard IOR and connects. The second returns false because the
		// link is already up.
		assertTrue(m_plugin.CheckLink());
		assertFalse(m_plugin.CheckLink());
		assertTrue(m_plugin.isCorbaConnectionOk());
	}

	@Test
	public void anIorThatDoesNotAnswerLeavesTheLinkDownAndIsLogged() throws Exception {
		m_servant = OsekKernelAwareServant.start();
		// The IOR is read while the servant is running and is then used only after its ORB has
		// been shut down.
		String ior = CWIorRegistry.checkRegistry(OsekKernelAwareServant.SERVANT_ID, m_plugin);
		stopServant();
		List<IStatus> logged = new ArrayList<IStatus>();
		// The listener is attached only around the direct iorAdded call, so the single entry
		// counted is the failure to reach the dead IOR.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		m_plugin.iorAdded(OsekKernelAwareServant.SERVANT_ID, ior);
		Platform.removeLogListener(listener);
		assertFalse(m_plugin.isCorbaConnectionOk());
		assertEquals(1, logged.size());
	}

	@Test
	public void debugContextChecksTheLinkOrDropsTheOrtiImplementation() throws Exception {
		restartServantUnheard();
		CDebugTarget target = TestApplication.session(TestApplication.EXAMPLE);
		TestApplication.debugView().select(target);
		// Selecting a target in the Debug view is expected to check the link and connect to the
		// unheard servant.
		assertTrue(m_plugin.isCorbaConnectionOk());
		OrtiImplementation ortii = OrtiImplementationManager.getDefault().GetOrtiImpl(target.getProcess());
		Example.terminate(target, TestApplication.debugView());
		// Terminating the process is expected to drop its cached ORTI implementation, so a fresh
		// one is read.
		assertNotSame(ortii, OrtiImplementationManager.getDefault().GetOrtiImpl(target.getProcess()));
	}

	@Test
	public void aStoppedPluginNoLongerChecksTheLinkOnDebugContextChanges() throws Exception {
		restartServantUnheard();
		Bundle bundle = m_plugin.getBundle();
		// Once the bundle has stopped, a selection must leave the link down; the finally block
		// restarts the bundle so that later cases find it active.
		bundle.stop();
		try {
			CDebugTarget target = TestApplication.session(TestApplication.EXAMPLE);
			TestApplication.debugView().select(target);
			assertFalse(m_plugin.isCorbaConnectionOk());
			Example.terminate(target, TestApplication.debugView());
		} finally {
			bundle.start();
		}
	}

	@Test
	public void oneConsoleInTheConsoleView() {
		OsekConsoleLogger console = m_plugin.getOsekLogConsole();
		// The console is created once and kept, and OsekConsoleLogger adds itself to the console
		// manager.
		assertSame(console, m_plugin.getOsekLogConsole());
		assertTrue(Arrays.asList(ConsolePlugin.getDefault().getConsoleManager().getConsoles()).contains(console));
	}
}
