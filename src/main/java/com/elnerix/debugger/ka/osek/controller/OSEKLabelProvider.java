/*
 * Supplies the OSEK logo and a one-line label for debug elements in a viewer. Implementation name
 * and version come from the ORTI implementation registered for the element's target process. The
 * logo is loaded lazily on first use, and the listener methods keep no state.
 */
package com.elnerix.debugger.ka.osek.controller;

import com.elnerix.cdt.debug.cw.CWExceptionLogger;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementation;
import com.elnerix.debugger.ka.osek.orti.model.OrtiImplementationManager;
import com.elnerix.debugger.ka.osek.utils.OrtiImageResources;

import org.eclipse.cdt.debug.internal.core.model.CDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class OSEKLabelProvider implements ILabelProvider {

	private Image fOsekLabelImage ;
	
	/**
	 * Example: target "App1", implementation "Kernel", version "2.1" gives "Application:App1,
	 * Implementation:Kernel (2.1)".
	 */
	private static final String OSEK_LABEL_FORMAT = "Application:%1$s, Implementation:%2$s (%3$s)";
	public OSEKLabelProvider() {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		
		// After a failed load the image stays null, so the next call tries to load it again.
		if (fOsekLabelImage == null)
		{
			try {
				fOsekLabelImage = OrtiImageResources.GetImage(OrtiImageResources.ImageType.OsekLogo);
			} catch (Exception ex) {				
				CWExceptionLogger.log(ex);
			}
		}
		return fOsekLabelImage;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		String version = "Unknown";
		String implName = "Unknown";
		
		// Only CDebugElement instances get real ORTI data. Other non-null elements get their
		// toString with "Unknown" for both fields, and null gets no label.
		if (element instanceof CDebugElement) {
			IDebugTarget debugTarget = ((CDebugElement)element).getDebugTarget(); 
			try {            
				OrtiImplementation orti = OrtiImplementationManager.getDefault().GetOrtiImpl(debugTarget.getProcess());
				
				version = orti.GetVersion();
				// Null or empty values fall back to "Unknown", so the label never shows a blank
				// field.
				if (version==null || version.length()==0)
				{
					version = "Unknown";
				}
				
				implName = orti.GetImplementationName();
				if (implName==null || implName.length()==0)
				{
					implName = "Unknown";
				}
				return String.format(OSEK_LABEL_FORMAT, debugTarget.getName(), implName, version);
				
        	} catch (Exception e) {
        		// Any failure during the lookup or formatting is logged, and the element gets a
        		// null label instead of a partial one.
        		CWExceptionLogger.log(e);
        		return null;
        	}
		}
		else if (element != null)
			return String.format (OSEK_LABEL_FORMAT, element.toString(), implName, version);
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property change ever asks the viewer to refresh a label.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

}
