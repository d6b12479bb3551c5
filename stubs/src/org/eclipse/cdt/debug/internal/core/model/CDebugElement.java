package org.eclipse.cdt.debug.internal.core.model;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Stand-in for CDT's debug element.
 */
public abstract class CDebugElement extends DebugElement {
	public CDebugElement(IDebugTarget target) {
		super(target);
	}

	public String getModelIdentifier() {
		return "org.eclipse.cdt.debug.core";
	}
}
