package org.eclipse.cdt.debug.internal.core.model;

/**
 * Stand-in for CDT's thread of a debug target.
 */
public class CThread extends CDebugElement {
	public CThread(CDebugTarget target) {
		super(target);
	}
}
