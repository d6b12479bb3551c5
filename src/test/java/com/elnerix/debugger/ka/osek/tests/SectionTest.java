/*
 * Opens an OsekSection in its own shell for each case, feeds it stack frames and threads as input,
 * and finds the shown OsekView by its class. The cases check that views are kept per process, that
 * they are refreshed on STEP_END events of their own process, and that they are dropped when the
 * process terminates.
 */
package com.elnerix.debugger.ka.osek.tests;

import static org.junit.Assert.*;

import com.elnerix.cdt.debug.cw.example.Example;
import com.elnerix.debugger.ka.osek.sections.OsekSection;
import com.elnerix.debugger.ka.osek.view.OsekView;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.cdt.debug.internal.core.model.CStackFrame;
import org.eclipse.cdt.debug.internal.core.model.CThread;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 9 and 10: the OSEK section of the System Browser and the OSEK view.
 */
public class SectionTest {

	private Shell m_shell;
	private OsekSection m_section;

	@Before
	public void showSection() {
		m_shell = new Shell();
		m_shell.setLayout(new FillLayout());
		m_section = new OsekSection();
		m_section.createControls(m_shell, null);
		m_shell.setSize(600, 400);
		m_shell.open();
	}

	@After
	public void closeSection() {
		// The section is disposed before its shell, so that it stops listening before its widgets
		// go away.
		m_section.dispose();
		m_shell.dispose();
	}

	private OsekView shownView() {
		return Example.find(m_shell, OsekView.class);
	}

	private TableItem firstObjectOf(OsekView view) {
		return Example.find(view, Table.class).getItem(0);
	}

	@Test
	public void oneViewPerProcessOfTheSelectedThreadOrFrame() throws Exception {
		CDebugTarget target = TestApplication.session(TestApplication.EXAMPLE);
		CThread thread = new CThread(target);
		m_section.setInput(new CStackFrame(thread));
		OsekView view = shownView();
		assertEquals("OSEK view with [OS ExampleOS] [TASK Init] [TASK Blink]", Example.objectsOf(view));
		m_section.setInput(new CThread(target));
		// A different thread of the same target must keep the same view, so views are tied to the
		// process and not to the thread.
		assertSame(view, shownView());
		m_section.setInput(new CThread(TestApplication.session(TestApplication.EXAMPLE)));
		assertNotSame(view, shownView());
		m_section.setInput(thread);
		// Returning to the first target shows its earlier view again instead of a new one.
		assertSame(view, shownView());

		TableItem shown = firstObjectOf(view);
		m_section.refresh();
		// refresh rebuilds the object table, and removeAll in doUpdateCurrentView disposes the old
		// items; the check polls for up to 5000 ms.
		assertTrue(Example.spin(shown::isDisposed, 5000));
	}

	@Test
	public void aThreadOfAProcessWithoutOrtiShowsNoView() throws Exception {
		m_section.setInput(new CThread(TestApplication.session(TestApplication.EXAMPLE)));
		m_section.setInput(new CThread(TestApplication.session("")));
		// Selecting a process without an ORTI file hides the view that was shown before.
		assertNull(shownView());
	}

	@Test
	public void viewOfATerminatedProcessIsDroppedUntilTheSectionIsDisposed() throws Exception {
		CDebugTarget target = TestApplication.session(TestApplication.EXAMPLE);
		m_section.setInput(new CThread(target));
		OsekView view = shownView();
		Example.terminate(target, TestApplication.debugView());
		assertTrue(view.isDisposed());

		target = TestApplication.session(TestApplication.EXAMPLE);
		m_section.setInput(new CThread(target));
		view = shownView();
		m_section.dispose();
		Example.terminate(target, TestApplication.debugView());
		// After the section has been disposed, terminating the process no longer touches the view,
		// so the section has stopped listening.
		assertFalse(view.isDisposed());
	}

	@Test
	public void stepEndOfItsProcessUpdatesTheView() throws Exception {
		CThread thread = new CThread(TestApplication.session(TestApplication.EXAMPLE));
		m_section.setInput(thread);
		TableItem shown = firstObjectOf(shownView());
		// A STEP_END from another process and a BREAKPOINT from this thread must both leave the
		// items in place; only the STEP_END that follows rebuilds them.
		new CThread(TestApplication.session(TestApplication.EXAMPLE)).fireSuspendEvent(DebugEvent.STEP_END);
		thread.fireSuspendEvent(DebugEvent.BREAKPOINT);
		assertFalse(Example.spin(shown::isDisposed, 1000));
		thread.fireSuspendEvent(DebugEvent.STEP_END);
		assertTrue(Example.spin(shown::isDisposed, 5000));
	}

	@Test
	public void sashMovesTheSplitOfTheView() throws Exception {
		m_section.setInput(new CThread(TestApplication.session(TestApplication.EXAMPLE)));
		OsekView view = shownView();
		Event moved = new Event();
		moved.x = 100;
		Example.find(view, Sash.class).notifyListeners(SWT.Selection, moved);
		view.layout();
		// A sash event at x=100 is expected to resize the left-hand object table to 100 pixels on
		// the next layout.
		assertEquals(100, Example.find(view, Table.class).getSize().x);
	}
}
