/*
 * Exercises the ORTI side of the plug-in through its public calls: the label of a debug target,
 * the per-process cache of OrtiImplementationManager, the bounded attribute trace and the settings
 * panel that stores the ORTI file in a launch configuration. Each case picks its ORTI input by the
 * path it hands to TestApplication.session: EXAMPLE, an empty string, or EXAMPLE with ".missing"
 * appended, a file that does not exist.
 */
package com.elnerix.debugger.ka.osek.tests;

import static org.junit.Assert.*;

import com.elnerix.cdt.debug.cw.core.ui.settings.LaunchConfigurationTab;
import com.elnerix.cdt.debug.cw.example.Example;
import com.elnerix.debugger.ka.osek.controller.OSEKLabelProvider;
import com.elnerix.debugger.ka.osek.orti.model.OrtiAttributeTraceElement;
import com.elnerix.debugger.ka.osek.orti.model.OrtiAttributeTraceElement.TracedValue;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementationManager;
import com.elnerix.debugger.ka.osek.settings.ORTISettingsPanel;

import corba.oseka.OrtiObjectAttribute;

import java.util.Arrays;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Jobs 6 to 8: the ORTI implementation of a process and its label, the attribute trace and the
 * ORTI settings panel.
 */
public class OrtiTest {

	@Test
	public void labelOfADebugTarget() throws Exception {
		CDebugTarget target = TestApplication.session(TestApplication.EXAMPLE);
		OSEKLabelProvider labels = new OSEKLabelProvider();
		// The name and KOIL version come from the example ORTI file and are expected in the form
		// "Implementation:name (version)".
		assertEquals("Application:" + target.getName() + ", Implementation:ExampleOS_ORTI (2.2)", labels.getText(target));
		Image logo = labels.getImage(target);
		assertNotNull(logo);
		// A new provider given a null element must return the very same image, so the logo is
		// expected to be shared rather than created per provider, as OrtiImageResources caches one
		// image per type.
		assertSame(logo, new OSEKLabelProvider().getImage(null));
	}

	@Test
	public void labelDefaults() {
		OSEKLabelProvider labels = new OSEKLabelProvider();
		// An element that is only a string gets "Unknown" for both name and version, while null
		// gets no text at all.
		assertEquals("Application:main, Implementation:Unknown (Unknown)", labels.getText("main"));
		assertNull(labels.getText(null));
	}

	@Test
	public void ortiImplementationReadOncePerProcessFromItsConfiguration() throws Exception {
		OrtiImplementationManager manager = OrtiImplementationManager.getDefault();
		IProcess process = TestApplication.session(TestApplication.EXAMPLE).getProcess();
		OrtiImplementation ortii = manager.GetOrtiImpl(process);
		// The second call for the same process must hit the cache instead of reading the file
		// again.
		assertSame(ortii, manager.GetOrtiImpl(process));
		// Keys are "TYPE name" in file order, because OrtiImplementation collects the objects in a
		// LinkedHashMap.
		assertEquals(Arrays.asList("OS ExampleOS", "TASK Init", "TASK Blink"), Arrays.asList(ortii.GetObjects().keySet().toArray()));
		assertEquals("os_tasks[1].state", ortii.GetObjects().get("TASK Blink").get("STATE"));
		manager.RemoveOrtiImpl(process);
		// RemoveOrtiImpl empties the cache entry, so the next call reads the file again and builds
		// a new object.
		assertNotSame(ortii, manager.GetOrtiImpl(process));

		// An empty path makes GetOrtiImpl skip reading and return null without caching anything.
		assertNull(manager.GetOrtiImpl(TestApplication.session("").getProcess()));
		// A missing file makes readAllBytes throw; GetOrtiImpl logs the exception and returns
		// null.
		assertNull(manager.GetOrtiImpl(TestApplication.session(TestApplication.EXAMPLE + ".missing").getProcess()));
		Launch launch = new Launch(null, ILaunchManager.DEBUG_MODE, null);
		// The launch has no configuration, so GetOrtiImpl falls back to an empty path and returns
		// null; "cat" is started only to obtain a real IProcess.
		assertNull(manager.GetOrtiImpl(DebugPlugin.newProcess(launch, new ProcessBuilder("cat").start(), "no configuration")));
	}

	@Test
	public void traceKeepsTheNewest50WithTheirErrorFlags() {
		OrtiAttributeTraceElement trace = new OrtiAttributeTraceElement("TASK Init", new OrtiObjectAttribute("PRIORITY", 7), "ExampleOS_ORTI");
		// The first sample holds 48 values and no errors, and the second holds 5 with its value at
		// index 1 flagged. That makes 53 values, so the trace is expected to drop the 3 oldest
		// zeros and keep 50.
		trace.addTraceValues(1, new int[48], new int[0]);
		trace.addTraceValues(2, new int[] { 1, 2, 3, 4, 5 }, new int[] { 1 });
		assertEquals(50, trace.getCount());
		assertEquals(5, trace.getLastSampleCount());
		// The newest values come first: 5, 4 and 3, all from sample 2.
		assertArrayEquals(new TracedValue[] { new TracedValue(5, 2), new TracedValue(4, 2), new TracedValue(3, 2) }, trace.getLastValues(3));
		// Index 3 from the newest end is value 2, which sits at index 1 of the second sample and
		// is the one flagged; index 2 is value 3, which is not flagged.
		assertTrue(trace.getValues()[3].erroneous);
		assertFalse(trace.getValues()[2].erroneous);
		// The last slot is the oldest zero still kept from sample 1.
		assertEquals(new TracedValue(0, 1), trace.getValues()[49]);
		// Asking for more values than are stored is expected to return only the 50 kept.
		assertEquals(50, trace.getLastValues(60).length);
	}

	@Test
	public void traceEqualByIdAndAttributeOrByAttributeId() {
		OrtiObjectAttribute attribute = new OrtiObjectAttribute("PRIORITY", 7);
		OrtiAttributeTraceElement trace = new OrtiAttributeTraceElement("TASK Init", attribute, "ExampleOS_ORTI");
		// Only the object id and the attribute count for equality; the implementation name passed
		// last does not.
		assertEquals(trace, new OrtiAttributeTraceElement("TASK Init", attribute, "other"));
		assertNotEquals(trace, new OrtiAttributeTraceElement("TASK Blink", attribute, "ExampleOS_ORTI"));
		// A trace is expected to equal an Integer holding its attribute's id, 7 here, and not any
		// other number.
		assertTrue(trace.equals(Integer.valueOf(7)));
		assertFalse(trace.equals(Integer.valueOf(8)));
	}

	@Test
	public void settingsPanelSavesOnlyAValidFileOfAnOsekConfiguration() throws Exception {
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		LaunchConfigurationTab tab = new LaunchConfigurationTab();
		tab.createControl(shell);
		ORTISettingsPanel panel = new ORTISettingsPanel(tab, (Composite)tab.getControl(), SWT.NONE);
		shell.open();
		Text path = Example.find(panel, Text.class);
		ILaunchConfigurationWorkingCopy osek = Example.newConfiguration(ORTISettingsPanel.OSEKContributorID);
		// A new configuration of the OSEK contributor is expected to hold an empty ORTI file, not
		// null, since the default asked for is null.
		assertEquals("", osek.getAttribute(ORTISettingsPanel.ORTI_file, (String)null));

		path.setText(TestApplication.EXAMPLE);
		panel.saveSettings(osek);
		assertEquals(TestApplication.EXAMPLE, osek.getAttribute(ORTISettingsPanel.ORTI_file, ""));
		assertNull(tab.getErrorMessage());
		path.setText(TestApplication.EXAMPLE + ".missing");
		panel.saveSettings(osek);
		// Saving a path to a missing file keeps the earlier valid value and puts an error naming
		// that path on the tab.
		assertEquals(TestApplication.EXAMPLE, osek.getAttribute(ORTISettingsPanel.ORTI_file, ""));
		assertTrue(tab.getErrorMessage().contains(TestApplication.EXAMPLE + ".missing"));
		panel.loadSettings(osek);
		// loadSettings fills the text field from the configuration, so it shows the last valid
		// path saved.
		assertEquals(TestApplication.EXAMPLE, path.getText());

		ILaunchConfigurationWorkingCopy other = Example.newConfiguration("another contributor");
		path.setText(TestApplication.EXAMPLE + ".missing");
		// Clears the error left by the missing file above, so that the next assertion sees only
		// what this save did.
		tab.setPanelErrorMsg(null);
		panel.saveSettings(other);
		assertNull(tab.getErrorMessage());
		path.setText(TestApplication.EXAMPLE);
		panel.saveSettings(other);
		// For a configuration of another contributor, saving neither reports an error nor stores
		// the path.
		assertEquals("", other.getAttribute(ORTISettingsPanel.ORTI_file, ""));
		shell.dispose();
	}
}
