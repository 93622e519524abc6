package com.obnonor.data;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Bundle of the images used by the data plug-in. A key is the plug-in id, a dot and the file
 * name, e.g. "com.obnonor.data.data_source.gif"; the file is looked up under icons/full/obj16,
 * ovr16 and wizban.
 */
public class DataPluginImages {

	/**
	 * This is read when the class first loads, so the plug-in must be constructed by then. If
	 * getDefault() is null, class initialization fails.
	 */
	private final static ImageRegistry PLUGIN_REGISTRY = DataPlugin.getDefault().getImageRegistry();

	private final static IPath ICONS_PATH = new Path("$nl$/icons/full");

	private static final String NAME_PREFIX = DataPlugin.PLUGIN_ID + "."; //$NON-NLS-1$

	private static final int NAME_PREFIX_LENGTH = NAME_PREFIX.length();

	// Subdirectories (under the icons path) where the images are
	public final static String T_OBJ = "obj16";
	public final static String T_OVR = "ovr16";
	public final static String T_WIZ = "wizban";

	public final static String IMG_DATA_SOURCE = NAME_PREFIX + "data_source.gif";
	public final static String IMG_SERVICE_REQUEST_WIZARD = NAME_PREFIX + "service_request_wizard.gif";
	public final static String IMG_CONNECTED_OK = NAME_PREFIX + "connected_ok.gif";
	public final static String IMG_CONNECTED_ERROR = NAME_PREFIX + "connected_error.gif";

	/**
	 * These fields come after the registry and path fields because static initializers run in
	 * textual order. Placed above them, createManaged would read nulls.
	 */
	public static final ImageDescriptor DESC_DATA_SOURCE = createManaged(T_OBJ, IMG_DATA_SOURCE);
	public static final ImageDescriptor DESC_SERVICE_REQUEST_WIZARD = createManaged(T_WIZ, IMG_SERVICE_REQUEST_WIZARD);
	// Overlays of a connected data source node
	public static final ImageDescriptor DESC_CONNECTED_OK = createManaged(T_OVR, IMG_CONNECTED_OK);
	public static final ImageDescriptor DESC_CONNECTED_ERROR = createManaged(T_OVR, IMG_CONNECTED_ERROR);

	/**
	 * The registry makes the image on first request and owns it, so callers must not dispose it.
	 * An unknown key gives null.
	 */
	public static Image get(String key) {
		return PLUGIN_REGISTRY.get(key);
	}

	public static ImageDescriptor getDescriptor(String key) {
		return PLUGIN_REGISTRY.getDescriptor(key);
	}

	private static ImageDescriptor createManaged(String prefix, String name) {
		// The prefix is stripped to get the file name. For example,
		// "com.obnonor.data.data_source.gif" in obj16 becomes
		// $nl$/icons/full/obj16/data_source.gif, and FileLocator resolves $nl$ for the locale.
		IPath path = ICONS_PATH.append(prefix).append(name.substring(NAME_PREFIX_LENGTH));
		URL url = FileLocator.find(DataPlugin.getDefault().getBundle(), path, null);
		// A missing file gives the missing image descriptor rather than null, so the DESC_ fields
		// are never null.
		ImageDescriptor result = url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
		// The descriptor is registered under the full key, so get and getDescriptor take the IMG_
		// constants, not bare file names.
		PLUGIN_REGISTRY.put(name, result);
		return result;
	}
}
