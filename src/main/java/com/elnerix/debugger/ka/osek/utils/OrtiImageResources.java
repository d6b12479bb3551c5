package com.elnerix.debugger.ka.osek.utils;

import com.elnerix.debugger.ka.osek.OsekPlugin;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the plug-in, each loaded once from its icons folder.
 */
public class OrtiImageResources {

	public enum ImageType { OsekLogo }

	private static Map<ImageType, Image> fImages = new EnumMap<ImageType, Image>(ImageType.class);

	/**
	 * @return the image of the given type, read from "icons/<type>.png" of the plug-in
	 */
	public static synchronized Image GetImage(ImageType type) {
		Image image = fImages.get(type);
		if (image == null) {
			image = AbstractUIPlugin.imageDescriptorFromPlugin(OsekPlugin.getPluginId(), "icons/" + type + ".png").createImage();
			fImages.put(type, image);
		}
		return image;
	}
}
