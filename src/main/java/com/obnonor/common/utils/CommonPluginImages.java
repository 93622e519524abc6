package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.osgi.framework.Bundle;

/**
 * Base support for creating an <code>ImageRegistry</code> mapping
 * <code>String</code>s to <code>Image</code>s and
 * <code>ImageDescriptor</code>s.
 * <p>
 * All of the public accessors on this class are static.
 * </p>
 */
public class CommonPluginImages {
    
    /**
     * Descriptors are kept in fgAvoidSWTErrorMap until the registry is first needed, then moved
     * into the registry, which is created lazily.
     */
    private static ImageRegistry fgImageRegistry= null;
    private static HashMap<String,ImageDescriptor> fgAvoidSWTErrorMap= null;
    
    private static final String T_OBJ= "obj16"; //$NON-NLS-1$
    private static final String T_OVR= "ovr16"; //$NON-NLS-1$
    private static final String T_ELCL= "elcl16"; //$NON-NLS-1$
    private static final String T_DLCL= "dlcl16"; //$NON-NLS-1$
    private static final String T_ETOOL= "etool16"; //$NON-NLS-1$
    private static final String T_EVIEW= "eview16"; //$NON-NLS-1$
    private static final String T_WIZBAN= "wizban";

    /**
     * The $nl$ segment is resolved by FileLocator to a locale-specific folder when one exists.
     */
    public static final IPath ICONS_PATH= new Path("$nl$/icons/full"); //$NON-NLS-1$
    
    private final static String NAME_PREFIX= "com.obnonor.common.ui."; //$NON-NLS-1$
    /**
     * createManagedFromKey removes this many characters from a key to get the file name, so every
     * managed key must start with NAME_PREFIX.
     */
    private static final int NAME_PREFIX_LENGTH= NAME_PREFIX.length();

    public static Image get(String key) {
        return getImageRegistry().get(key);
    }

    public static ImageDescriptor getDescriptor(String key) {
        // Before the registry exists, descriptors are served from the pending map. If no managed
        // image was ever created, that map is null and this throws.
        if (fgImageRegistry == null){
          //the registry has not been created yet
          return fgAvoidSWTErrorMap.get(key);
        }
        return getImageRegistry().getDescriptor(key);
    }
    
    public static void setToolImageDescriptors(IAction action, String iconName) {
        setImageDescriptors(action, "tool16", iconName);
    }
                    
    public static void setLocalImageDescriptors(IAction action, String iconName) {
        setImageDescriptors(action, "lcl16", iconName);
    }
    
    //---- Helper methods to access icons on the file system --------------------------------------
    
    static ImageRegistry getImageRegistry() {
        // The first call moves every pending descriptor into the registry and drops the map;
        // managed images created after that only go into the dropped path.
        if (fgImageRegistry == null){
            fgImageRegistry= new ImageRegistry();
            for (Iterator<String> iter = fgAvoidSWTErrorMap.keySet().iterator(); iter.hasNext();) {
              String key= iter.next();
              fgImageRegistry.put(key, fgAvoidSWTErrorMap.get(key));
            }
            fgAvoidSWTErrorMap = null;
        }
        return fgImageRegistry;
    }

    
    private static void setImageDescriptors(IAction action, String type, String relPath) {
      // The disabled image may be missing (null), so it is set only when found. The enabled image
      // falls back to the missing-image descriptor.
      ImageDescriptor id= create("d" + type, relPath, false); //$NON-NLS-1$
      if (id != null)
        action.setDisabledImageDescriptor(id);

      id= create("e" + type, relPath, true); //$NON-NLS-1$
      action.setHoverImageDescriptor(id);
      action.setImageDescriptor(id);     
    }
    
    


    //---- Set up of well known images -----------------------------------------------------------

    // subtypes
    public static final String IMG_OBJS_DECIMAL_FORMATTER= NAME_PREFIX + "decimalFormatter.gif"; //$NON-NLS-1$
    public static final String IMG_OBJS_CURRENCY_FORMATTER= NAME_PREFIX + "currencyFormatter.gif"; //$NON-NLS-1$
    public static final String IMG_OBJS_DATE_FORMATTER= NAME_PREFIX + "dateFormatter.gif"; //$NON-NLS-1$
    public static final String IMG_OBJS_MESSAGE_FORMATTER= NAME_PREFIX + "messageFormatter.gif"; //$NON-NLS-1$
    public static final String IMG_OBJS_FORMATTER_CHAIN= NAME_PREFIX + "formatterChain.gif"; //$NON-NLS-1$    
    public static final String IMG_OBJS_FORMATTER= NAME_PREFIX + "formatter.gif"; //$NON-NLS-1$

    // Folder and other
    public static final String IMG_OBJS_ITERATOR= NAME_PREFIX + "iterator.gif"; //$NON-NLS-1$
    
    public static final String IMG_OBJS_PUBLIC_CO= NAME_PREFIX + "public_co.gif"; //$NON-NLS-1$
    
    // Validator
    public static final String IMG_OBJS_RESULT_OK= NAME_PREFIX + "result_ok.gif"; //$NON-NLS-1$
    
    // Access Rules Images
    public static final String IMG_OBJS_PLUGIN_TAG= NAME_PREFIX + "plugin_tag.gif"; //$NON-NLS-1$
    public static final String IMG_OBJS_ACCESSRULES_ATTRIB= NAME_PREFIX + "access_restriction_attrib.gif"; //$NON-NLS-1$

    public static final String IMG_ELCL_VIEW_MENU = NAME_PREFIX + "elcl16view_menu.gif"; //$NON-NLS-1$
    public static final String IMG_DLCL_VIEW_MENU = NAME_PREFIX + "dlcl16view_menu.gif"; //$NON-NLS-1$

    /**
     * These static initializers run in declaration order and need the plugin bundle, so the class
     * must not load before the plugin is started.
     */
    public final static ImageDescriptor DESC_VIEW_ERRORWARNING_TAB= createUnManaged(T_EVIEW, "errorwarning_tab.gif");//$NON-NLS-1$

    /**
     * Managed descriptors must be created before getImageRegistry is first called, or they never
     * reach the registry.
     */
    public static final ImageDescriptor DESC_ELCL_VIEW_MENU= createManaged(T_ELCL, "view_menu.gif", IMG_ELCL_VIEW_MENU); //$NON-NLS-1$

    public static final ImageDescriptor DESC_DLCL_VIEW_MENU= createManaged(T_DLCL, "view_menu.gif", IMG_DLCL_VIEW_MENU); //$NON-NLS-1$

    public final static ImageDescriptor DESC_MENU_SHIFT_RIGHT= createUnManaged(T_ETOOL, "shift_r_edit.gif");//$NON-NLS-1$
    public final static ImageDescriptor DESC_MENU_SHIFT_LEFT= createUnManaged(T_ETOOL, "shift_l_edit.gif");//$NON-NLS-1$

    public static final ImageDescriptor DESC_OBJS_DECIMAL_FORMATTER= createManagedFromKey(T_OBJ, IMG_OBJS_DECIMAL_FORMATTER);
    public static final ImageDescriptor DESC_OBJS_CURRENCY_FORMATTER= createManagedFromKey(T_OBJ, IMG_OBJS_CURRENCY_FORMATTER);
    public static final ImageDescriptor DESC_OBJS_DATE_FORMATTER= createManagedFromKey(T_OBJ, IMG_OBJS_DATE_FORMATTER);
    public static final ImageDescriptor DESC_OBJS_MESSAGE_FORMATTER= createManagedFromKey(T_OBJ, IMG_OBJS_MESSAGE_FORMATTER);
    public static final ImageDescriptor DESC_OBJS_FORMATTER_CHAIN= createManagedFromKey(T_OBJ, IMG_OBJS_FORMATTER_CHAIN);
    public static final ImageDescriptor DESC_OBJS_FORMATTER= createManagedFromKey(T_OBJ, IMG_OBJS_FORMATTER);
    public static final ImageDescriptor DESC_OBJS_ITERATOR= createManagedFromKey(T_OBJ, IMG_OBJS_ITERATOR);
    public static final ImageDescriptor DESC_OBJS_PUBLIC_OK= createManagedFromKey(T_OBJ, IMG_OBJS_PUBLIC_CO);
    public static final ImageDescriptor DESC_OBJS_RESULT_OK= createManagedFromKey(T_OBJ, IMG_OBJS_RESULT_OK);
    public static final ImageDescriptor DESC_OBJS_PLUGIN_TAG= createManagedFromKey(T_OBJ, IMG_OBJS_PLUGIN_TAG);
    public static final ImageDescriptor DESC_OBJS_ACCESSRULES_ATTRIB= createManagedFromKey(T_OBJ, IMG_OBJS_ACCESSRULES_ATTRIB);

    public static final ImageDescriptor DESC_OVR_ABSTRACT= createUnManagedCached(T_OVR, "abstract_co.gif"); //$NON-NLS-1$
    public static final ImageDescriptor DESC_WIZBAN_ADD_LIBRARY= createUnManaged(T_WIZBAN, "addlibrary_wiz.png"); //$NON-NLS-1$

    /**
     * Method to create a Managed Image Descriptor where there must also be an IMG_* constant 
     * for an Icon with the same basename
     * 
     * @param type Icon File Folder Type
     * @param key  Constant ID Name beginning with the NAME_PREFIX
     * 
     * TODO - need to throw an exception for when the naming is not as per spec
     * 
     * @return an Image Discriptor
     */
    private static ImageDescriptor createManagedFromKey(String type, String key) {
      // For example, the key "com.obnonor.common.ui.iterator.gif" gives the file name
      // "iterator.gif".
      return createManaged(type, key.substring(NAME_PREFIX_LENGTH), key);
    }
    
    /**
     * Method to add a key,ImageDescriptor pair to a HashMap
     * 
     * @param type Icon File Folder Type, (obj or elcl for ex.)
     * @param relPath The Icon Base File Name
     * @param key The Icon Constant created from the file name
     * 
     * TODO - need to throw an exception for when the naming is not as per spec
     * 
     * @return an Image Discriptor
     */
    private static ImageDescriptor createManaged(String type, String relPath, String key) {
        ImageDescriptor desc= create(type, relPath, true);
        if (fgAvoidSWTErrorMap == null){
            fgAvoidSWTErrorMap= new HashMap<String,ImageDescriptor>();
        }
        fgAvoidSWTErrorMap.put(key, desc);
        // Creating the status has no effect on the descriptor; the new entry still goes into the
        // map, which the existing registry no longer reads.
        if (fgImageRegistry != null){
          ObnonorCommonPlugin.createErrorStatus("Image registry already defined");
        }
        return desc;
    }
    
  /**
   * Method to create the Image Descriptor for an Icon given its file name and type
   * 
   * @param basename Icon File Name
   * @param useMissingFallback Flag to indicate if the missing image is used when no Icon is found for the prospective filename
   * @param prefix Icon File Folder Type, (obj or elcl for example)
   * 
   * @return an Image Descriptor, or null
   */
  private static ImageDescriptor create(String prefix, String basename, boolean useMissingFallback) {
    IPath path= ICONS_PATH.append(prefix).append(basename);
    return createImageDescriptor(ObnonorCommonPlugin.getDefault().getBundle(), path, useMissingFallback);
  }
  
  private static ImageDescriptor createUnManaged(String prefix, String name) {
    return create(prefix, name, true);
  }
  
  private static ImageDescriptor createUnManagedCached(String prefix, String name) {
    return new CachedImageDescriptor(create(prefix, name, true));
  }

  public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path, boolean useMissingImageDescriptor) {
    // Returns null when the file is not in the bundle, which the branches below handle.
    URL url= FileLocator.find(bundle, path, null);
    if (url != null) {
      return ImageDescriptor.createFromURL(url);
    }
    if (useMissingImageDescriptor) {
      return ImageDescriptor.getMissingImageDescriptor();
    }
    return null;
  }
  
  //Caches the image data of the wrapped descriptor so it is only read once
  private static final class CachedImageDescriptor extends ImageDescriptor {
    private ImageDescriptor fDescriptor;
    
    private ImageData fData;

    public CachedImageDescriptor(ImageDescriptor descriptor) {
      fDescriptor= descriptor;
    }

    public ImageData getImageData() {
      // The read is not synchronized, so concurrent first calls may each read the data.
      if (fData == null)
        fData= fDescriptor.getImageData();
      return fData;
    }
  }
  
}
