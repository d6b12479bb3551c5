/*
 * A launch configuration panel with a single ORTI file selector, whose path is stored under the
 * attribute ORTI_file. Loading always copies the stored path into the selector, but validation on
 * load and saving happen only when the configuration's contributor attribute names the OSEK
 * contributor. When the settings listener is a LaunchConfigurationTab, each edit is first passed
 * to the listener's own modify listener and then validated, and errors are reported to that tab.
 * Otherwise the listener's modify listener is used unchanged.
 */
package com.elnerix.debugger.ka.osek.settings;

import com.elnerix.cdt.debug.cw.CWExceptionLogger;
import com.elnerix.cdt.debug.cw.core.ui.InputFileSelectionBlock;
import com.elnerix.cdt.debug.cw.core.ui.publicintf.ISettingsListener;
import com.elnerix.cdt.debug.cw.core.ui.publicintf.ISettingsPersistence;
import com.elnerix.cdt.debug.cw.core.ui.settings.LaunchConfigurationTab;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A Panel to access and manage the ORTI properties of the launch configuration used
 * with Osek Awareness Contributor 
 *
 */
public class ORTISettingsPanel extends Composite implements ISettingsPersistence
{

    private InputFileSelectionBlock m_ortiFilePath;
    private LaunchConfigurationTab  m_Tab;
    /**
     * Set as the constructor's last step, so any validate call made before construction finishes
     * does nothing and passes.
     */
    private boolean                 m_isInit;
    
    public final static String ORTIPanelID = "ORTI settings";
    public final static String OsekAttrPrefix = "com.elnerix.debugger.ka.osek.";
    /**
     * Resolves to "com.elnerix.debugger.ka.osek.ORTI_file".
     */
    public final static String ORTI_file      = OsekPrefix("ORTI_file");

    /**
     * Launch attribute naming the OS awareness contributor; the panel validates on load and saves
     * only when its value equals OSEKContributorID.
     */
    public final static String CWContributorIDAttr = "com.elnerix.cdt.debug.cw.osawareness.osContributorID";
    public final static String OSEKContributorID   = "com.elnerix.debugger.ka.osek";
    
    public ORTISettingsPanel(ISettingsListener  listener, Composite parent, int style) 
    {
        super(parent, style);
        
        this.setLayout(new GridLayout());
        Group ortiGroup = new Group(this, SWT.SHADOW_IN);
        ortiGroup.setText("OSEK Run Time Interface description file");
        ortiGroup.setLayout(new GridLayout());
        ortiGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        final ISettingsListener  lclistener = listener;
        // Default listener used when the settings listener is not a LaunchConfigurationTab.
        ModifyListener modifyListener = lclistener.getModifyListener();
        
        if (listener instanceof LaunchConfigurationTab)
        {
        	m_Tab = ((LaunchConfigurationTab)listener);
        	modifyListener = new ModifyListener()
            {
				@Override public void modifyText(ModifyEvent e)
				{
					// The wrapped listener is fetched on every event, and validation runs only
					// after it has handled the change.
					lclistener.getModifyListener().modifyText(e);
					validate();
				}
            };
        }

        m_ortiFilePath = new InputFileSelectionBlock("ORTI file",
        		null, false, 
        		modifyListener,
                listener.getSelectionListener());
        Composite inputCtrl = m_ortiFilePath.createControl(ortiGroup);
        inputCtrl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        // Starts with an empty path; the two descriptions pair one to one with the two filter
        // patterns, .ort files first.
        m_ortiFilePath.initialize(
       		 "",
    		 false, 
    		 new String[] {"The OSEK Run Time Interface description file(*.ort)", "All files"},
    		 new String[] {"*.ort","*.*"});        
        
        m_isInit = true;
    }

    /**
     * 
     * @return true if all settings were fine
     */
    private boolean validate()
    {
    	// A hidden, disposed or not yet constructed panel counts as valid; only an invalid path on
    	// a visible panel reports an error.
    	if (m_isInit && !this.isDisposed() && this.isVisible() && 
    		!m_ortiFilePath.isValid())
    	{
    		m_Tab.setPanelErrorMsg("OSEK Awareness " + 
    				" - ORTI file: " + m_ortiFilePath.getError());
    		return false;
    	}
    	return true;
    }

    public static String OsekPrefix(String attribute)
    {
    	return (OsekAttrPrefix + attribute);
    }

	public String getPanelId()
	{
		return ORTIPanelID;
	}
	
	private boolean isOSEKPanelSelected(ILaunchConfiguration  configuration)
	{
		/*
		 * Check if Launch Configuration is used with
		 * OSEK Contributor 
		 */
		boolean retVal = false;
		try
		{
			// A missing attribute yields the empty default, which never matches the OSEK id.
			String val = configuration.getAttribute(CWContributorIDAttr, "");
			if (val.equals(OSEKContributorID))
				retVal = true;
		}
		catch (CoreException e)
		{
			// A read failure is logged and treated as not selected.
			CWExceptionLogger.log(e);
		}
		return retVal;
	}
	
	public void loadSettings(ILaunchConfiguration configuration)
	{
		String path = "";
		try {
			path = configuration.getAttribute(ORTI_file, "");
			// The path is loaded even for non-OSEK configurations; only validation is gated.
			m_ortiFilePath.setFilePath(path);
			/* Only validate if the configuration is used with
			 * Osek Awareness extension
			 */
			if (isOSEKPanelSelected(configuration))
			{
				validate();
			}
		} catch (CoreException e)
		{
			CWExceptionLogger.log(e);
		}
	}

	public void saveSettings(ILaunchConfigurationWorkingCopy configuration)
	{
		/*
		 * Only set attributes if the configuration is used with
		 * Osek Awareness extension and the settings are valid
		 */
		if (isOSEKPanelSelected(configuration) && 
			validate()) 
		{
			// An invalid path is not written, so the value already stored in the configuration
			// remains.
			configuration.setAttribute(ORTI_file, m_ortiFilePath.getFilePath());
		}
	}

	public static void setDefaultAttrs(ILaunchConfigurationWorkingCopy configuration)
	{
		// Defaults store an empty path.
		configuration.setAttribute(ORTI_file, "");
	}
	
}
