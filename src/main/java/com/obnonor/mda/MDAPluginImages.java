/*
 * Looks up plugin icons in the plugin's shared image registry and registers them on first use.
 * Keys are full names such as "com.obnonor.mda.uml.gif". On a miss, createManaged strips the fixed
 * prefix, finds the file under icons/full/<prefix>/ in the plugin bundle, and stores the
 * descriptor under the key so later lookups hit the registry. setImageDescriptors instead builds
 * unregistered descriptors for an action from the "d"+type and "e"+type folders. The registry is
 * fetched from the plugin singleton when the class initialises, so the plugin must already be
 * started.
 */
package com.obnonor.mda;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class MDAPluginImages {
	
	private static final ImageRegistry PLUGIN_REGISTRY = MDAPlugin.getDefault().getImageRegistry();

	/**
	 * $nl$ lets FileLocator try locale-specific folders before the plain path.
	 */
	private static final IPath ICONS_PATH= new Path("$nl$/icons/full"); //$NON-NLS-1$
	private static final String NAME_PREFIX= "com.obnonor.mda."; //$NON-NLS-1$
	/**
	 * Keys carry this prefix; it is stripped to get the file name, so "com.obnonor.mda.uml.gif"
	 * becomes "uml.gif".
	 */
	private static final int NAME_PREFIX_LENGTH= NAME_PREFIX.length();

	/**
	 * Icon folder names, passed as prefix or put after "d"/"e" in setImageDescriptors; T_OBJ with
	 * "e" gives icons/full/eobj16.
	 */
	public static final String T_OBJ= "obj16"; //$NON-NLS-1$
	public static final String T_OVR= "ovr8"; //$NON-NLS-1$
	public static final String T_WIZ	= "wizban";
	public static final String T_ITEM	= "item12";
	
	/**
	 * Returns only what is already registered, and null for a key never created.
	 */
	public static Image getImage(String key){
	  return PLUGIN_REGISTRY.get(key);
	}
	
	/**
	 * On a miss this registers the descriptor and then reads again, so the registry builds the
	 * Image and owns it; callers must not dispose it.
	 */
	public static Image getImage(String prefix, String key) {
		Image image= PLUGIN_REGISTRY.get(key);
		if (image == null) {
			createManaged(prefix, key);
		}
		return PLUGIN_REGISTRY.get(key);
	}
	
	public static ImageDescriptor getDescriptor(String key){
		return PLUGIN_REGISTRY.getDescriptor(key);
	}
	
	/**
	 * Never returns null, since a file that is not found yields the missing-image descriptor.
	 */
	public static ImageDescriptor getDescriptor(String prefix, String key) {
		ImageDescriptor desc= PLUGIN_REGISTRY.getDescriptor(key);
		if (desc == null) {
			desc= createManaged(prefix, key);
		}
		return desc;
	}
	
	/**
	 * The key must be at least as long as NAME_PREFIX or substring throws; prefix "obj16" with key
	 * "com.obnonor.mda.uml.gif" resolves icons/full/obj16/uml.gif.
	 */
	private static ImageDescriptor createManaged(String prefix, String key) {
		ImageDescriptor result;
		
		result= create(prefix, key.substring(NAME_PREFIX_LENGTH), true);
		PLUGIN_REGISTRY.put(key, result);
		
		return result;
	}
	
	private static ImageDescriptor create(String prefix, String name, boolean useMissingImageDescriptor) {
		IPath path= ICONS_PATH.append(prefix).append(name);
		return createImageDescriptor(MDAPlugin.getDefault().getBundle(), path, useMissingImageDescriptor);
	}
	
	/**
	 * relPath has the same prefixed form as a key. The disabled descriptor is null when the "d"
	 * folder lacks the file, while the enabled one falls back to the missing image and also serves
	 * as the hover image.
	 */
	public static void setImageDescriptors(IAction action, String type, String relPath) {
		String name= relPath.substring(NAME_PREFIX_LENGTH);
		
		action.setDisabledImageDescriptor(create("d" + type, name, false)); //$NON-NLS-1$
		
		ImageDescriptor id= create("e" + type, name, true); //$NON-NLS-1$
		action.setHoverImageDescriptor(id);		
		action.setImageDescriptor(id);
	}

	/**
	 * Returns null only when the file is not found and no fallback is asked for.
	 */
	public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path, boolean useMissingImageDescriptor) {
		URL url= FileLocator.find(bundle, path, null);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		if (useMissingImageDescriptor) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		return null;
	}
	

}
