/*
 * Connects the Eclipse debugger to OSEK kernel-aware servants over CORBA and keeps that link
 * alive. On start it reads debugger/servantID pairs from the extension point into adapters. For
 * each servant ID it looks up an IOR in the registry. It then narrows the remote kernel object
 * into the adapter and registers a local callback servant with it. A debug-context listener
 * re-checks the link while the current process runs, and drops its ORTI data once the process has
 * terminated. The connection flag and CORBA context are shared state, read and written through
 * synchronized methods and the CORBA listener callbacks.
 */
package com.elnerix.debugger.ka.osek;

import com.elnerix.cdt.debug.cw.CWCorbaMgr;
import com.elnerix.cdt.debug.cw.CWExceptionLogger;
import com.elnerix.cdt.debug.cw.CWIorRegistry;
import com.elnerix.cdt.debug.cw.ICorbaContext;
import com.elnerix.cdt.debug.cw.ICorbaListener;
import com.elnerix.cdt.debug.cw.core.publicintf.IIorRegistryListener;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementationManager;

import corba.oseka.IOsekKernelAware;
import corba.oseka.IOsekKernelAwareHelper;
import corba.oseka.OsekPluginCallBack;
import corba.oseka.OsekPluginCallBackHelper;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 * 
 */
@SuppressWarnings("restriction")
public class OsekPlugin extends AbstractUIPlugin
									implements IIorRegistryListener,
									ICorbaListener {
	//The plugin id
	private static final String PLUGIN_ID =	"com.elnerix.debugger.ka.osek"; //$NON-NLS-1$
	
	/**
	 * The extension point of available osek aware debuggers
	 */
	public static final String SERVANT_EPOINT = "osekaservants";
	
	/**
	 * The element of osek aware debugger extension point
	 */
	public static final String SERVANT_ELEMENT = "osekaservant";
	
	/**
	 * List of available osek aware debugger adapters
	 */
	 public List<OsekAwareAdapter> fOsekAdapters = new LinkedList<OsekAwareAdapter>();

	//The shared instance
	private static OsekPlugin plugin;

	private ICorbaContext m_corbaContext;

	private boolean m_corbaConnectionOk = false;
	
	private OsekConsoleLogger m_OsekLogConsole;

	private IDebugContextListener m_debugContextListener;

	//Osek/RTOS call back receiving from the OSEKi
	private OsekPluginCallBackServant m_javaCB = new OsekPluginCallBackServant();

	/**
	 * The constructor.
	 */
	public OsekPlugin() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the checks below, so getDefault already returns this instance while adapters
		// and the link are being configured.
		plugin = this;	
		
		//Check the PLUGIN_ID constant. If this is modified, configuration chages schould be done
		if (!this.getBundle().getSymbolicName().equals(PLUGIN_ID))
			throw  new IllegalStateException("PLUGIN_ID constant is not correct");
		
		// Adapters must exist before ConfigureCorbaLink, because that method connects only the
		// adapters already in the list.
		InitOsekAdapters();
		ConfigureCorbaLink();		
		ConfigureDebugUI();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		// Removes the listener added in ConfigureDebugUI, so context changes after stop no longer
		// trigger CheckLink or ORTI removal.
		DebugUITools.getDebugContextManager().removeDebugContextListener(m_debugContextListener);
		super.stop(context);
	}

	/**
	 * Iterates all the extensions to the extension point OsekPlugin.SERVANT_EPOINT
	 * to init osek adapters 
	 */
	protected void InitOsekAdapters() {

		final IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(
				PLUGIN_ID, SERVANT_EPOINT
		);	
	
		if (extPoint != null) {
			IConfigurationElement[] elements = extPoint.getConfigurationElements();
			
			for (IConfigurationElement element : elements) {
				
				// Name match ignores case; every matching element adds one adapter, so repeated
				// declarations give repeated adapters.
				if (element.getName().equalsIgnoreCase(SERVANT_ELEMENT)) {
					String debugger = element.getAttribute("debugger");
					String servid = element.getAttribute("servantID");	
					
					fOsekAdapters.add(new OsekAwareAdapter(debugger, servid));					
				}				
			}			
		}		
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static OsekPlugin getDefault() {
		return plugin;
	}
		
	
	private void ConfigureDebugUI()
	{
		// Runs on every debug-context change. A live current process triggers a link check; a
		// terminated one has its ORTI implementation discarded; no current process does nothing.
		m_debugContextListener = new IDebugContextListener() {
			
			 public void debugContextChanged(DebugContextEvent event) { 
				 
				 final IProcess process = DebugUITools.getCurrentProcess();				 
				 if (process != null)
				 {
					 if (!process.isTerminated())
						 OsekPlugin.this.CheckLink();
					 else {				 
						 OrtiImplementationManager.getDefault().RemoveOrtiImpl(process);					 
					 }
				 }
			 }
			
		};
		DebugUITools.getDebugContextManager().addDebugContextListener(m_debugContextListener);
	}
	
	/**
	 * Returns OsekCorbaAdapter that listens to the IOR described by param
	 * Can return null
	 * 
	 * @param debuggerID uniq debugger id
	 * @return the adapter to the specified debugger
	 */
	public OsekAwareAdapter getOsekCorbaAdapter (String debuggerID) {
		
		// Linear scan that returns the first adapter whose debugger ID matches, so a later
		// duplicate ID is never reached.
		for (OsekAwareAdapter adap : fOsekAdapters) 		
			if (adap.getDebugger().equals(debuggerID)) 
				return adap;
		
		return null;
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first callers all receive the same single logger.
	 */
	public synchronized OsekConsoleLogger getOsekLogConsole ()
	{
		if (m_OsekLogConsole == null)
		{
			m_OsekLogConsole = new OsekConsoleLogger();
		}
		return m_OsekLogConsole;
		
	}
	
	public void ConfigureCorbaLink()
	{
		String ior = null;
		
		// Covers calls made before start or after an empty scan. If the extension point has no
		// elements, the list stays empty and the loop below does nothing.
		if (fOsekAdapters.size() == 0)
			InitOsekAdapters();
		
		for (OsekAwareAdapter adapter : fOsekAdapters) {
		
			// Passes this plugin as registry listener. When no IOR is known yet, nothing connects
			// here; iorAdded handles the servant ID when its IOR is reported.
			ior = CWIorRegistry.checkRegistry(adapter.getServantID(), this);
				
			if (ior != null) //ior already defined          
			{
				connectToOSEKAwareRemoteObject(ior, adapter);				
			}			
		}
	}
		
	/*
	 *  (non-Javadoc)
	 * @see com.elnerix.cdt.debug.cw.core.publicintf.IIorRegistryListener#iorAdded(java.lang.String, java.lang.String)
	 */
	public void iorAdded(String interfaceName, String ior)
	{		 
		for (OsekAwareAdapter adapter : fOsekAdapters)	{
			if (interfaceName.equals(adapter.getServantID()))
				connectToOSEKAwareRemoteObject(ior, adapter);
		}
	}
	
	
	private synchronized void connectToOSEKAwareRemoteObject(String ior, OsekAwareAdapter adapter)
	{
		 //ior already defined          
         try
         {
        	 // Clearing state first means any failure below, including a logged exception, leaves
        	 // the flag false.
        	 m_corbaConnectionOk = false;        	 
        	 m_corbaContext = null;                  	 
        	 
        	 m_corbaContext = CWCorbaMgr.init(null);
        	 if (m_corbaContext != null)
        	 {
        		 //OSEKiOne object
        		 org.omg.CORBA.Object obj = CWCorbaMgr.iorToObject(m_corbaContext,ior);
        		 IOsekKernelAware oseki = IOsekKernelAwareHelper.narrow(obj);
        		 
        		 adapter.SetOsekInterface(oseki);
        		 
        		 //call back object implemented on java side
        		 OsekPluginCallBack cbref = OsekPluginCallBackHelper.narrow(CWCorbaMgr.activateObject(m_corbaContext, m_javaCB));
        		 // The link counts as up only when the callback activates and the remote side
        		 // accepts it. Otherwise the adapter keeps its kernel interface, but the flag
        		 // stays false.
        		 if (cbref != null &&
        			 oseki.RegisterCallBack(cbref))
        		 {
        			 m_corbaContext.addListener(this);        				
        			 m_corbaConnectionOk = true;        				
        		 }        		
        	 }        	
         }
         catch (Exception e)
         {
        	 CWExceptionLogger.log(e);
         }
	}	
	
		
	/**
	 * Returns true only when the link was down and reconfiguring brought it back; an already
	 * healthy link returns false.
	 */
	public boolean CheckLink() {	
		if (!isCorbaConnectionOk())
		{
			ConfigureCorbaLink();
			return isCorbaConnectionOk();
		}
		else
			return false;
	}
	
	public synchronized void SetCorbaConnection (boolean connectionOk) {
		m_corbaConnectionOk = connectionOk;
	}
	
	/**
	 * When a context exists, the flag is refreshed from its live status, so a value set through
	 * SetCorbaConnection can be overwritten here.
	 */
	public synchronized boolean isCorbaConnectionOk () {					
		//ensure that the link is Ok
		if (m_corbaContext != null)
		{
			m_corbaContext.checkConnectionStatus();	
			m_corbaConnectionOk = m_corbaContext.isConnectionOk();
		}
		return m_corbaConnectionOk;
	}
	
	public void connected() {
		// Reads the field directly, without the status refresh done by isCorbaConnectionOk.
		if (!m_corbaConnectionOk) {
			ConfigureCorbaLink();
		}
	}


	/* (non-Javadoc)
	 * @see com.elnerix.cdt.debug.cw.ICorbaListener#disconnected()
	 */
	public void disconnected() {
		// Stops further callbacks from this context. The context itself is kept, so later status
		// checks still query it.
		if (m_corbaContext != null) {
			m_corbaContext.removeListener(this);
		}
		SetCorbaConnection(false);
	}

	public void disconnecting()
	{
		SetCorbaConnection(false);
	}

	/* (non-Javadoc)
	 * @see com.elnerix.cdt.debug.cw.ICorbaListener#isOkToDisconnect()
	 */
	public boolean isOkToDisconnect() {
		// Disconnect is allowed only while the refreshed status reports the link as up.
		return isCorbaConnectionOk();
	}
           		
	public static String getPluginId() {
		return PLUGIN_ID;
	}
}
