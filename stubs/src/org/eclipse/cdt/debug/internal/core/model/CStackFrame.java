package org.eclipse.cdt.debug.internal.core.model;

/**
 * Stand-in for CDT's stack frame of a thread.
 */
public class CStackFrame extends CDebugElement {
	private CThread fThread;

	public CStackFrame(CThread thread) {
		super(thread.getDebugTarget());
		fThread = thread;
	}

	public CThread getThread() {
		return fThread;
	}
}
