package com.obnonor.designer.ui;

import com.obnonor.designer.ObnonorDesignerPlugin;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Bundle of all images used by the designer plugin. An image key is the plugin id, a dot and the
 * file name, e.g. "com.obnonor.designer.xml_element.gif"; the file is looked up under icons/full
 * in the obj16, wizban and ovr16 folders, in that order.
 */
public class DesignerPluginImages {

	/**
	 * getDescriptor strips this prefix from a key to get the file name. "<plugin
	 * id>.event_wizard.gif" gives "event_wizard.gif".
	 */
	private static final String NAME_PREFIX = ObnonorDesignerPlugin.PLUGIN_ID + "."; //$NON-NLS-1$

	/**
	 * $nl$ lets FileLocator look in locale folders before the plain path.
	 */
	private static final IPath ICONS_PATH = new Path("$nl$/icons/full");

	// Subdirectories (under the icons path) where the images are
	public final static String T_OBJ = "obj16";
	public final static String T_WIZ = "wizban";
	public final static String T_OVR = "ovr16";

	/**
	 * This is the search order of create, and the first folder holding the file wins. A name
	 * present in both obj16 and ovr16 gives the obj16 image.
	 */
	private static final String[] FOLDERS = { T_OBJ, T_WIZ, T_OVR };

	/**
	 * These are made and registered when the class loads. That needs the plugin's default instance
	 * to exist by then.
	 */
	public static final ImageDescriptor DESC_CREATE_NEW_OBJECT = getDescriptor(NAME_PREFIX + "create_new_object.gif");
	public static final ImageDescriptor DESC_EVENT_WIZARD = getDescriptor(NAME_PREFIX + "event_wizard.gif");
	public static final ImageDescriptor DESC_IMPORT_FILE_WIZARD = getDescriptor(NAME_PREFIX + "import_file_wizard.gif");
	public static final ImageDescriptor DESC_MACRO_WIZARD = getDescriptor(NAME_PREFIX + "macro_wizard.gif");
	public static final ImageDescriptor DESC_MCO_WIZARD = getDescriptor(NAME_PREFIX + "mco_wizard.gif");
	public static final ImageDescriptor DESC_REMOTE_URI_WIZARD = getDescriptor(NAME_PREFIX + "remote_uri_wizard.gif");
	public static final ImageDescriptor DESC_XMODIFY_WIZARD = getDescriptor(NAME_PREFIX + "xmodify_wizard.gif");

	private static ImageRegistry getRegistry() {
		return ObnonorDesignerPlugin.getDefault().getImageRegistry();
	}

	/**
	 * Returns the shared image of the given key, registered on first use.
	 */
	public static Image getImage(String key) {
		// Registers the descriptor first, so the registry can create the image from it.
		getDescriptor(key);
		return getRegistry().get(key);
	}

	/**
	 * Returns the descriptor of the given key, registered on first use; a file that is not in the
	 * bundle gives the missing-image descriptor.
	 */
	public static ImageDescriptor getDescriptor(String key) {
		ImageRegistry registry = getRegistry();
		ImageDescriptor desc = registry.getDescriptor(key);
		// A key is resolved only once. After that the registered descriptor is reused, even the
		// missing-image one.
		if (desc == null) {
			// Keys without the prefix are used whole as file names.
			desc = create(key.startsWith(NAME_PREFIX) ? key.substring(NAME_PREFIX.length()) : key);
			registry.put(key, desc);
		}
		return desc;
	}

	private static ImageDescriptor create(String name) {
		for (String folder : FOLDERS) {
			URL url = FileLocator.find(ObnonorDesignerPlugin.getDefault().getBundle(),
					ICONS_PATH.append(folder).append(name), null);
			if (url != null) {
				return ImageDescriptor.createFromURL(url);
			}
		}
		// Never null, so the registry always gets a descriptor.
		return ImageDescriptor.getMissingImageDescriptor();
	}
}
