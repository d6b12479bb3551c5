/*
 * Drives the OSEK plug-in as the host would, printing one line per result. First it checks the
 * CORBA link as the servant starts and stops. Then the ORTI settings panel saves a path into a
 * launch configuration. Last, a session's thread, frame and target feed the OSEK section and the
 * debug context. Each session is a launch, a process running cat and a CDebugTarget, and cat runs
 * until its input closes. The helpers find, spin and ContextProvider let the tests drive the same
 * widgets and debug context; spin must run on the UI thread, since it reads and dispatches on the
 * current display.
 */
package com.elnerix.cdt.debug.cw.example;

import com.elnerix.cdt.debug.cw.OsekKernelAwareServant;
import com.elnerix.cdt.debug.cw.core.ui.settings.LaunchConfigurationTab;
import com.elnerix.debugger.ka.osek.OsekAwareAdapter;
import com.elnerix.debugger.ka.osek.OsekPlugin;
import com.elnerix.debugger.ka.osek.controller.OSEKLabelProvider;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementationManager;
import com.elnerix.debugger.ka.osek.sections.OsekSection;
import com.elnerix.debugger.ka.osek.settings.ORTISettingsPanel;
import com.elnerix.debugger.ka.osek.view.OsekView;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.cdt.debug.internal.core.model.CStackFrame;
import org.eclipse.cdt.debug.internal.core.model.CThread;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * The example's steps and the host's parts that the tests use too.
 */
public class Example {

	public static final String LAUNCH_TYPE = "com.elnerix.cdt.debug.cw.launchType";

	static void run(String ortiFile) throws Exception {
		// the first use of its classes has Eclipse start the plug-in
		OsekPlugin plugin = OsekPlugin.getDefault();
		print("plug-in " + OsekPlugin.getPluginId() + ": "
				+ (Platform.getBundle(OsekPlugin.getPluginId()).getState() == Bundle.ACTIVE ? "ACTIVE" : "not active")
				+ ", getDefault() " + (plugin != null ? "set" : null));

		// the debugger's OSEK aware servant and the CORBA link to it
		for (OsekAwareAdapter adapter : plugin.fOsekAdapters)
			print("adapter read from osekaservants: debugger " + adapter.getDebugger() + ", servantID " + adapter.getServantID());
		print("getOsekCorbaAdapter(" + OsekKernelAwareServant.DEBUGGER_ID + "): "
				+ plugin.getOsekCorbaAdapter(OsekKernelAwareServant.DEBUGGER_ID).getServantID() + "; getOsekCorbaAdapter(unknown): " + plugin.getOsekCorbaAdapter("unknown"));
		print("link before the debugger has a servant: isCorbaConnectionOk " + plugin.isCorbaConnectionOk());
		OsekKernelAwareServant servant = OsekKernelAwareServant.start();
		print("debugger registered its servant's IOR (iorAdded): isCorbaConnectionOk " + plugin.isCorbaConnectionOk());
		servant.stop();
		print("debugger stopped its servant: isCorbaConnectionOk " + plugin.isCorbaConnectionOk() + ", CheckLink " + plugin.CheckLink());
		servant = OsekKernelAwareServant.start();
		print("debugger started a new servant: isCorbaConnectionOk " + plugin.isCorbaConnectionOk());
		print("OSEK console \"" + plugin.getOsekLogConsole().getName() + "\" made once: " + (plugin.getOsekLogConsole() == plugin.getOsekLogConsole()));

		// the debugger's launch tab with the ORTI settings panel, and the System Browser with the OSEK section
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		Shell shell = new Shell(window.getShell());
		shell.setText("Debugger launch tab and System Browser");
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		LaunchConfigurationTab tab = new LaunchConfigurationTab();
		tab.createControl(shell);
		ORTISettingsPanel panel = new ORTISettingsPanel(tab, (Composite)tab.getControl(), SWT.NONE);
		OsekSection section = new OsekSection();
		section.createControls(shell, null);
		shell.setSize(800, 600);
		shell.open();

		ILaunchConfigurationWorkingCopy workingCopy = newConfiguration(ORTISettingsPanel.OSEKContributorID);
		panel.loadSettings(workingCopy);
		find(panel, Text.class).setText(ortiFile);
		panel.saveSettings(workingCopy);
		ILaunchConfiguration configuration = workingCopy.doSave();
		print("ORTI settings panel saved " + ORTISettingsPanel.ORTI_file + "=" + configuration.getAttribute(ORTISettingsPanel.ORTI_file, ""));
		find(panel, Text.class).setText(ortiFile + ".missing");
		workingCopy = configuration.getWorkingCopy();
		panel.saveSettings(workingCopy);
		print("a path that does not exist: the tab shows \"" + tab.getErrorMessage() + "\", saved "
				+ ORTISettingsPanel.ORTI_file + "=" + workingCopy.getAttribute(ORTISettingsPanel.ORTI_file, ""));

		// a debug session of that configuration: launch, process, target, two threads, a stack frame
		CDebugTarget target = startSession(configuration);
		CThread thread = new CThread(target);
		CThread secondThread = new CThread(target);
		CStackFrame frame = new CStackFrame(thread);
		OSEKLabelProvider labels = new OSEKLabelProvider();
		print("debug target label \"" + labels.getText(target) + "\", image " + labels.getImage(target).getBounds());

		section.setInput(thread);
		OsekView view = find(shell, OsekView.class);
		print("thread selected in the System Browser: " + objectsOf(view));
		TableItem shown = find(view, Table.class).getItem(0);
		new CThread(startSession(configuration)).fireSuspendEvent(DebugEvent.STEP_END);
		// An update rebuilds the objects table with removeAll, which disposes the old items. So a
		// disposed first item means the view was updated, while a step in another process should
		// leave it in place for the whole second.
		print("step-end suspend of another process: view updated " + spin(shown::isDisposed, 1000));
		thread.fireSuspendEvent(DebugEvent.STEP_END);
		print("step-end suspend of its process: view updated " + spin(shown::isDisposed, 5000));
		section.setInput(frame);
		section.setInput(secondThread);
		print("its stack frame, then its second thread selected: the same view " + (find(shell, OsekView.class) == view));

		servant.stop();
		servant = OsekKernelAwareServant.start();
		print("debugger restarted its servant while the plug-in was not listening: isCorbaConnectionOk " + plugin.isCorbaConnectionOk());
		ContextProvider debugView = new ContextProvider(window);
		debugView.select(target);
		print("target selected in the debug context (CheckLink): isCorbaConnectionOk " + plugin.isCorbaConnectionOk());

		OrtiImplementation ortii = OrtiImplementationManager.getDefault().GetOrtiImpl(target.getProcess());
		terminate(target, debugView);
		print("process terminated, context changed: view disposed " + view.isDisposed() + ", ORTI implementation removed "
				+ (OrtiImplementationManager.getDefault().GetOrtiImpl(target.getProcess()) != ortii));
	}

	public static void print(String line) {
		System.out.println(line);
		System.out.flush();
	}

	/** @return a configuration of the stand-in debugger for the OS awareness contributor, with the ORTI defaults */
	public static ILaunchConfigurationWorkingCopy newConfiguration(String contributor) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy workingCopy = manager.getLaunchConfigurationType(LAUNCH_TYPE)
				.newInstance(null, manager.generateLaunchConfigurationName("OSEK example"));
		workingCopy.setAttribute(ORTISettingsPanel.CWContributorIDAttr, contributor);
		ORTISettingsPanel.setDefaultAttrs(workingCopy);
		return workingCopy;
	}

	/** Starts a debug session as the debugger would: its launch, a child process and its debug target. */
	public static CDebugTarget startSession(ILaunchConfiguration configuration) throws Exception {
		ILaunch launch = new Launch(configuration, ILaunchManager.DEBUG_MODE, null);
		DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
		// cat ends with this process, when its input closes
		IProcess process = DebugPlugin.newProcess(launch, new ProcessBuilder("cat").start(), configuration.getName());
		CDebugTarget target = new CDebugTarget(launch, process, configuration.getName());
		launch.addDebugTarget(target);
		return target;
	}

	/** Terminates the debug session and tells the debug context, as the Debug view would. */
	public static void terminate(CDebugTarget target, ContextProvider debugView) throws Exception {
		target.terminate();
		spin(target::isTerminated, 5000);
		debugView.select(target);
	}

	/** @return the first visible control of the type under the composite */
	public static <T extends Control> T find(Composite composite, Class<T> type) {
		for (Control child : composite.getChildren()) {
			T found = type.isInstance(child) && child.getVisible() ? type.cast(child)
					: child instanceof Composite ? find((Composite)child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** @return the ORTI objects listed by the view */
	public static String objectsOf(OsekView view) {
		StringBuilder objects = new StringBuilder("OSEK view with");
		for (TableItem item : find(view, Table.class).getItems())
			objects.append(" [").append(item.getText()).append(']');
		return objects.toString();
	}

	/** Runs the UI event loop until the condition holds or the time is up. */
	public static boolean spin(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch())
				LockSupport.parkNanos(10000000);
		return condition.getAsBoolean();
	}

	/** A debug context provider of the window, firing what is selected as the Debug view does. */
	public static class ContextProvider extends AbstractDebugContextProvider {
		private ISelection m_context = StructuredSelection.EMPTY;

		public ContextProvider(IWorkbenchWindow window) {
			super(null);
			DebugUITools.getDebugContextManager().getContextService(window).addDebugContextProvider(this);
		}

		public ISelection getActiveContext() {
			return m_context;
		}

		public void select(Object element) {
			m_context = new StructuredSelection(element);
			fire(new DebugContextEvent(this, m_context, DebugContextEvent.ACTIVATED));
		}
	}
}
