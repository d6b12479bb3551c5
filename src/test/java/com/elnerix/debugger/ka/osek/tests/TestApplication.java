package com.elnerix.debugger.ka.osek.tests;

import com.elnerix.cdt.debug.cw.example.Example;
import com.elnerix.cdt.debug.cw.example.ExampleApplication;
import com.elnerix.debugger.ka.osek.settings.ORTISettingsPanel;

import java.io.File;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests in the running workbench, ending with the line "N passed, N failed".
 */
public class TestApplication implements IApplication {

	static final String EXAMPLE = new File("src/test/example.ort").getAbsolutePath();

	private static Example.ContextProvider fDebugView;

	public Object start(IApplicationContext context) {
		Result[] result = new Result[1];
		ExampleApplication.runWorkbench(() -> result[0] = JUnitCore.runClasses(PluginTest.class, OrtiTest.class, SectionTest.class), true);
		for (Failure failure : result[0].getFailures())
			System.out.println(failure.getTestHeader() + ": " + failure.getTrace());
		System.out.println((result[0].getRunCount() - result[0].getFailureCount()) + " passed, " + result[0].getFailureCount() + " failed");
		return result[0].wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

	/** @return a debug session of a configuration of the OSEK contributor naming the ORTI file */
	static CDebugTarget session(String ortiFile) throws Exception {
		ILaunchConfigurationWorkingCopy configuration = Example.newConfiguration(ORTISettingsPanel.OSEKContributorID);
		configuration.setAttribute(ORTISettingsPanel.ORTI_file, ortiFile);
		return Example.startSession(configuration);
	}

	/** @return the debug context provider of the workbench window, as the Debug view is */
	static Example.ContextProvider debugView() {
		if (fDebugView == null)
			fDebugView = new Example.ContextProvider(PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
		return fDebugView;
	}
}
