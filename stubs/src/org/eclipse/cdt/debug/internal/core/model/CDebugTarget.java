package org.eclipse.cdt.debug.internal.core.model;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Stand-in for CDT's debug target: the debug session of a process.
 */
public class CDebugTarget extends CDebugElement implements IDebugTarget {
	private ILaunch fLaunch;
	private IProcess fProcess;
	private String fName;

	public CDebugTarget(ILaunch launch, IProcess process, String name) {
		super(null);
		fLaunch = launch;
		fProcess = process;
		fName = name;
	}

	public IDebugTarget getDebugTarget() { return this; }
	public ILaunch getLaunch() { return fLaunch; }
	public IProcess getProcess() { return fProcess; }
	public String getName() { return fName; }
	/**
	 * Always empty here, unlike CDT, whose target lists the debugged program's threads.
	 */
	public IThread[] getThreads() { return new IThread[0]; }
	public boolean hasThreads() { return false; }
	public boolean supportsBreakpoint(IBreakpoint breakpoint) { return false; }
	public boolean canTerminate() { return fProcess.canTerminate(); }
	public boolean isTerminated() { return fProcess.isTerminated(); }
	public void terminate() throws DebugException { fProcess.terminate(); }
	/**
	 * Never resumable or suspendable here, and both calls do nothing, unlike CDT's target.
	 */
	public boolean canResume() { return false; }
	public boolean canSuspend() { return false; }
	public boolean isSuspended() { return false; }
	public void resume() { }
	public void suspend() { }
	public void breakpointAdded(IBreakpoint breakpoint) { }
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) { }
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) { }
	public boolean canDisconnect() { return false; }
	public void disconnect() { }
	public boolean isDisconnected() { return false; }
	public boolean supportsStorageRetrieval() { return false; }
	public IMemoryBlock getMemoryBlock(long startAddress, long length) { return null; }
}
