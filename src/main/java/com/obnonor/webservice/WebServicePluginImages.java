/*
 * Builds and caches the plugin's icons: each image key is the plugin id plus a dot plus a file
 * name, and createManaged strips that prefix, resolves the file under the icons folder and a
 * subdirectory, and registers the descriptor in the plugin's shared image registry under the full
 * key. The static fields run at class load and call WebServicePlugin.getDefault(), so the plugin
 * instance must already exist before this class is first touched. The get and getDescriptor
 * overloads that take a prefix register a missing key on first use. setImageDescriptors builds
 * action icons without touching the registry.
 */
package com.obnonor.webservice;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Bundle of all images used by the WebService plugin.
 */
@SuppressWarnings("restriction")
public class WebServicePluginImages {

	// The plug-in registry
	private final static ImageRegistry PLUGIN_REGISTRY = WebServicePlugin
			.getDefault().getImageRegistry();

	/**
	 * FileLocator.find replaces the $nl$ segment with locale-specific folders when resolving,
	 * falling back to the plain path.
	 */
	private final static IPath ICONS_PATH = new Path("$nl$/icons/full");

	private static final String NAME_PREFIX = WebServicePlugin.PLUGIN_ID + "."; //$NON-NLS-1$
	/**
	 * The prefix is 23 characters long, so every name passed to the substring calls below must
	 * begin with NAME_PREFIX; a shorter or unprefixed name gives a wrong file name or a
	 * StringIndexOutOfBoundsException.
	 */
	private static final int NAME_PREFIX_LENGTH = NAME_PREFIX.length();

	// Subdirectories (under the icons path) where the images are
	public final static String T_OBJ = "obj16";
	public final static String T_OVR = "ovr16";
	public final static String T_WIZ = "wizban";

	// command Images

	public final static String IMG_WSDL_OPERATION = NAME_PREFIX
			+ "wsdl_operation_node.gif";

	public final static String IMG_ELEMENT = NAME_PREFIX + "element_obj.gif";

	public final static String IMG_ATTRIBUTE = NAME_PREFIX
			+ "attribute_obj.gif";

	public final static String IMG_OPEN_FOLDER = NAME_PREFIX
			+ "openFolder.gif";

	public final static String IMG_WSDL_BINDING = NAME_PREFIX
			+ "wsdl_binding_node.gif";

	public final static String IMG_WSDL = NAME_PREFIX + "wsdl.gif";

	public final static String IMG_WSDL_SERVICE = NAME_PREFIX
			+ "wsdl_service_node.gif";

	public final static String IMG_FILE_PUBLIC_OBJ = NAME_PREFIX
			+ "field_public_obj.gif";

	public final static String IMG_WEBSITE = NAME_PREFIX + "website.png";

	public final static String IMG_HP = NAME_PREFIX + "hp.gif";

	public final static String IMG_ROOT_MAIN = NAME_PREFIX + "root_main.gif";

	//
	// --------- Image descriptors --------------------
	//

	// command images

	public static final ImageDescriptor DESC_WSDL_OPERATION = createManaged(T_OBJ,
			IMG_WSDL_OPERATION);

	public static final ImageDescriptor DESC_ELEMENT = createManaged(T_OBJ,
			IMG_ELEMENT);

	public static final ImageDescriptor DESC_ATTRIBUTE = createManaged(T_OBJ,
			IMG_ATTRIBUTE);

	public static final ImageDescriptor DESC_OPEN_FOLDER = createManaged(T_OBJ,
			IMG_OPEN_FOLDER);

	public static final ImageDescriptor DESC_WSDL_BINDING = createManaged(T_OBJ,
			IMG_WSDL_BINDING);

	public static final ImageDescriptor DESC_WSDL = createManaged(T_OBJ,
			IMG_WSDL);

	public static final ImageDescriptor DESC_WSDL_SERVICE = createManaged(T_OBJ,
			IMG_WSDL_SERVICE);

	public static final ImageDescriptor DESC_FILE_PUBLIC_OBJ = createManaged(T_OBJ,
			IMG_FILE_PUBLIC_OBJ);

	public static final ImageDescriptor DESC_WEBSITE = createManaged(T_OBJ,
			IMG_WEBSITE);

	public static final ImageDescriptor DESC_HP = createManaged(T_OBJ,
			IMG_HP);

	public static final ImageDescriptor DESC_ROOT_MAIN = createManaged(T_OBJ,
			IMG_ROOT_MAIN);

	/**
	 * Returns null for a key that was never registered; the registry builds the Image from its
	 * descriptor on first request.
	 */
	public static Image get(String key) {
		return PLUGIN_REGISTRY.get(key);
	}

	public static Image get(String prefix, String key) {
		// Missing keys are registered from the given subdirectory, and because a missing file
		// yields the placeholder descriptor, the second lookup returns an image.
		if (PLUGIN_REGISTRY.get(key) == null) {
			createManaged(prefix, key);
		}
		return PLUGIN_REGISTRY.get(key);
	}

	// ---- Get ImageDescriptor -----------------------------------------------

	public static ImageDescriptor getDescriptor(String key) {
		return PLUGIN_REGISTRY.getDescriptor(key);
	}

	/**
	 * Returns the registered descriptor; for an unknown key it registers one from the given
	 * subdirectory and returns that.
	 */
	public static ImageDescriptor getDescriptor(String prefix, String key) {
		ImageDescriptor desc = PLUGIN_REGISTRY.getDescriptor(key);
		if (desc == null) {
			desc = createManaged(prefix, key);
		}
		return desc;
	}

	private static ImageDescriptor createManaged(String prefix,
			String name) {
		// For example "com.obnonor.webservice.hp.gif" becomes "hp.gif", resolved under
		// $nl$/icons/full/obj16.
		ImageDescriptor result = create(prefix, name.substring(NAME_PREFIX_LENGTH), true);
		// The key stored is the full prefixed name, so later lookups must use the IMG_ constants,
		// not bare file names.
		PLUGIN_REGISTRY.put(name, result);
		return result;
	}

	private static ImageDescriptor create(String prefix, String name,
			boolean useMissingImageDescriptor) {
		// For example, prefix "obj16" and name "hp.gif" give the path
		// $nl$/icons/full/obj16/hp.gif.
		IPath path = ICONS_PATH.append(prefix).append(name);
		return createImageDescriptor(WebServicePlugin.getDefault()
				.getBundle(), path, useMissingImageDescriptor);
	}

	// ---- Helpers ------------------------------------------------------------

	/**
	 * Helper method to set toolbar images for an action.
	 */
	public static void setImageDescriptors(IAction action, String type,
			String relPath) {
		// relPath must carry NAME_PREFIX, as the IMG_ constants do.
		String iconName = relPath.substring(NAME_PREFIX_LENGTH);

		// Disabled icons come from a "d"-prefixed folder (type "obj16" gives "dobj16"); passing
		// false leaves the disabled image null when that file is absent.
		action.setDisabledImageDescriptor(create("d" + type, iconName,
				false));

		// Enabled icons come from the "e"-prefixed folder, fall back to the placeholder, and serve
		// as both hover and normal image.
		ImageDescriptor result = create("e" + type, iconName, true);
		action.setHoverImageDescriptor(result);
		action.setImageDescriptor(result);
	}

	/**
	 * Creates an image descriptor for the given path in a bundle. The path can
	 * contain variables like $NL$. If no image could be found,
	 * <code>useMissingImageDescriptor</code> decides if either the 'missing
	 * image descriptor' is returned or <code>null</code>.
	 */
	public static ImageDescriptor createImageDescriptor(Bundle bundle,
			IPath path, boolean useMissingImageDescriptor) {
		// A null URL means no file matched the path in the bundle.
		URL url = FileLocator.find(bundle, path, null);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		if (useMissingImageDescriptor) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		return null;
	}

}
