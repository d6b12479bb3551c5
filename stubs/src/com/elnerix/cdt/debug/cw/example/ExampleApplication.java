package com.elnerix.cdt.debug.cw.example;

import com.elnerix.debugger.ka.osek.OsekPlugin;
import com.elnerix.debugger.ka.osek.settings.ORTISettingsPanel;

import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.FrameworkUtil;

/**
 * The example: in the running Eclipse workbench, does the host's part as the debugger, its launch
 * tab and its System Browser would, printing one line for what each step returned.
 * Arguments: an ORTI file (.ort); --close closes the workbench at the end.
 * It is also the empty perspective of the workbench window. The plug-in starts in the workbench, with
 * the first use of its classes in Example.
 */
public class ExampleApplication implements IApplication, IPerspectiveFactory {

	public Object start(IApplicationContext context) throws Exception {
		List<String> args = Arrays.asList((String[])context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
		String ortiFile = args.stream().filter(a -> !a.startsWith("--")).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("usage: stubs/eclipse FILE.ort [--close]"));
		// the system bundle still tells of the plug-in's stop at the framework's shutdown
		FrameworkUtil.getBundle(getClass()).getBundleContext().getBundle(0).getBundleContext().addBundleListener(event -> {
			if (event.getType() == BundleEvent.STOPPED && ORTISettingsPanel.OSEKContributorID.equals(event.getBundle().getSymbolicName()))
				Example.print("workbench closed: plug-in stopped, getDefault() " + OsekPlugin.getDefault());
		});
		return runWorkbench(() -> {
			try {
				Example.run(ortiFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, args.contains("--close"));
	}

	public void stop() {
	}

	public void createInitialLayout(IPageLayout layout) {
	}

	/** Runs the workbench with an empty perspective and does the work once it has started. */
	public static Object runWorkbench(Runnable work, boolean close) {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return "com.elnerix.cdt.debug.cw.perspective";
				}

				public void postStartup() {
					work.run();
					if (close)
						display.asyncExec(() -> PlatformUI.getWorkbench().close());
				}
			});
			return EXIT_OK;
		} finally {
			display.dispose();
		}
	}
}
