package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ObnonorImages implements ObnonorPluginResources {

	public static final String EXTERNAL_IMAGE_PREFIX = "file:";
	public static Device _device = null;
	public static Image 
		_newWindow = null,
		_newPanel = null,
		_newDialog = null,
		_newXulFile = null,
		_newFromTemplateFile = null,
		_newStylesheet = null,
		_startApplication = null,
		_debugApplication = null,
		_startInBrowser = null,
		_debugInMozilla = null,
		_serverManagementConsole = null,
		_startServer = null, 
		_restartServer = null,
		_debugServer = null,
		_stopServer = null,
		_newJspPage = null,
		_newServlet = null,
		_newMCO = null,
		_newPushObject = null,
		_newPushlet = null,
		_events = null,
		_source = null,
		_jsppage = null,
		_emptyTreeImage = null,
		obnonorImage = null,
		styleSheetDefaultSubTreeImage = null,
		_checkMark = null,
		_pluginImage = null,
		_pluginProjectImage = null;
		
	public static ImageDescriptor obnonorImageDescriptor = null;
	public static ImageDescriptor 
		styleSheetDefaultSubTreeImageDescriptor = null,
		_emptyTreeImageDescriptor = null;
	
	public static HashMap<String, Image> _tagnameToImage = new HashMap<String, Image>();
	public static HashMap<String, ImageDescriptor> _tagnameToImageDescriptor = new HashMap<String, ImageDescriptor>();

	public static HashMap<String, Image> _categoryToImage = new HashMap<String, Image>();
	public static HashMap<String, ImageDescriptor> _categoryToImageDescriptor = new HashMap<String, ImageDescriptor>();
	public static ImageDescriptor _defaultCategoryImageDescriptor = null;

	// Cache of workbench images keyed by their descriptor
	private static HashMap<ImageDescriptor, Image> imageManager = new HashMap<ImageDescriptor, Image>();
	
	public static void init()
	{
		// Every image below is built on this device, so init() must run on the UI thread;
		// Display.getCurrent() gives null off it.
		_device = Display.getCurrent();
		_newWindow = createImage(ACTIONSET_NEW_XUL_WINDOW_FILE_ICON);
		_newPanel = createImage(ACTIONSET_NEW_XUL_PANEL_FILE_ICON);
		_newDialog = createImage(ACTIONSET_NEW_XUL_DIALOG_FILE_ICON);
		_newXulFile = createImage(ACTIONSET_NEW_XUL_FILE_ICON); 
		_newFromTemplateFile = createImage(ACTIONSET_NEW_FROM_TEMPLATE_ICON);
		_newStylesheet = createImage(ACTIONSET_NEW_STYLESHEET_FILE_ICON);
		_newJspPage = createImage(ACTIONSET_NEW_JSP_PAGE_ICON);
		_newServlet = createImage(ACTIONSET_NEW_SERVLET_ICON);
		_newMCO = createImage(ACTIONSET_NEW_MCO_ICON);
		_newPushObject = createImage(ACTIONSET_NEW_SERVLET_ICON);// reuses the servlet icon
		_newPushlet = createImage(ACTIONSET_NEW_SERVLET_ICON);// reuses the servlet icon
		_startApplication = createImage(ACTIONSET_START_APPLICATION);
		_debugApplication = createImage(ACTIONSET_DEBUG_APPLICATION);
		_startInBrowser = createImage(ACTIONSET_START_IN_BROWSER);
		_debugInMozilla = createImage(ACTIONSET_DEBUG_IN_MOZILLA);
		_serverManagementConsole = createImage(ACTIONSET_SERVER_MANAGEMENT_CONSOLE);
		_startServer = createImage(ACTIONSET_START_SERVER);
		_debugServer = createImage(ACTIONSET_DEBUG_SERVER);
		_stopServer = createImage(ACTIONSET_STOP_SERVER);
		_restartServer = createImage(ACTIONSET_RESTART_SERVER);
		_events = createImage(DESIGNER_EVENTS_ICON);
		_source = createImage(DESIGNER_SOURCE_ICON);
		_jsppage = createImage(DESIGNER_JSPPAGE_ICON);
		// The empty tree image doubles as the fallback that getImageForFile returns when there is
		// no project or file.
		_emptyTreeImage = createImage(DESIGNER_EMPTY_IMAGE);
		_emptyTreeImageDescriptor = createImageDescriptor(DESIGNER_EMPTY_IMAGE);
		styleSheetDefaultSubTreeImage = createImage(DESIGNER_STYLE_SHEET_DEFAULT_SUB_TREE_IMAGE);
		styleSheetDefaultSubTreeImageDescriptor = createImageDescriptor(DESIGNER_STYLE_SHEET_DEFAULT_SUB_TREE_IMAGE);
		obnonorImage = createImage(OBNONOR_IMAGE);
		obnonorImageDescriptor = createImageDescriptor(OBNONOR_IMAGE);
		_checkMark = createImage(DESIGNER_CHECKMARK);
		// Loaded before any tag lookup, because createTagImageDescriptor and createTagImage fall
		// back to this image when a tag icon is missing.
		_pluginImage = createImage("icons/plugin-tag.gif");
		_pluginProjectImage = createImage("icons/plugin-project.gif");
		// Must be set before createCategoryImageDescriptor or createCategoryImage run, since both
		// substitute it when a category icon is missing or unreadable.
		_defaultCategoryImageDescriptor = createImageDescriptor("icons/designer/category_default.png");
	}
	
	// Creates an image from the given path
	public static Image createImage(String path)
	{
		// A null or empty path yields a null image instead of a lookup, so callers must allow for
		// null fields.
		if(path == null || (path.length() == 0))
			return null;
		
		ImageDescriptor id = ObnonorCommonPlugin.getImageDescriptor(path);
		ImageData imageData = id.getImageData();
		if (imageData == null)
			return null;
		
		// The image is created from the loaded data rather than from the descriptor, so it is tied
		// to _device and the caller owns its disposal.
		return new Image(_device, imageData);
	}
	
	// Creates an imageDescriptor from the given path
	public static ImageDescriptor createImageDescriptor(String path)
	{
		ImageDescriptor ret = null;
		if(path == null || (path.length() == 0))
			return ret;
		
		// Figure out if this is a local file
		if(path.startsWith(EXTERNAL_IMAGE_PREFIX))
			ret = getImageDescriptorFromFile(path);
		else
			ret = ObnonorCommonPlugin.getImageDescriptor(path);
		
		return ret;
	}
	
	
	// Given the name of the component, finds the icon from the icon file and returns the image. 
	// Also check whether the image file actually 
	// exists, if not we will return the image descriptor of the default image.
	public static ImageDescriptor createTagImageDescriptor(String tag)
	{
		// See if this tag already has an image
		ImageDescriptor imageDescriptor = _tagnameToImageDescriptor.get(tag);
		if(imageDescriptor != null)
			return imageDescriptor;
		
		// Check to see whether the image file actually exists, if not we will return the image
		// descriptor of the default image
		imageDescriptor = ObnonorCommonPlugin.getImageDescriptor(ObnonorCommonPlugin.getResourceString(
							"componenticon."+tag));
		// A tag with no icon key, or whose icon data cannot be read, gets a descriptor built from
		// the plugin image, so the cached value is never null once init() has run.
		if(imageDescriptor == null)
			imageDescriptor = ImageDescriptor.createFromImageData(_pluginImage.getImageData());
		else {
			ImageData id = imageDescriptor.getImageData();
			if(id == null)
				imageDescriptor = ImageDescriptor.createFromImageData(_pluginImage.getImageData());
		}

		// Remember this image in the hashtable so we don't have to re-create it the next time
		_tagnameToImageDescriptor.put(tag, imageDescriptor);
		return imageDescriptor;
	}
	
	public static Image createTagImage(String tag)
	{
		// See if this tag already has an image
		Image image = _tagnameToImage.get(tag);
		if(image != null)
			return image;
		
		ImageDescriptor imageDescriptor = createTagImageDescriptor(tag);
		// When the descriptor cannot be used, the plugin image is cached for the tag but the
		// method still returns null on this first call; later calls return the cached plugin
		// image.
		if(imageDescriptor == null)
			_tagnameToImage.put(tag, _pluginImage);
		else {
			ImageData imageData = imageDescriptor.getImageData();
			if (imageData == null)
				_tagnameToImage.put(tag, _pluginImage);
			else {
				image = new Image(_device, imageData);
				_tagnameToImage.put(tag, image);
			}
		}
		return image;
	}
	
	
	// Given the name of the category, finds the icon from the icon file and returns the image.
	// Also check whether the image file actually 
	// exists, if not we will return the image descriptor of the default category image descriptor.
	public static ImageDescriptor createCategoryImageDescriptor(String tag)
	{
		// See if this category already has an image
		ImageDescriptor imageDescriptor = _categoryToImageDescriptor.get(tag);
		if(imageDescriptor != null)
			return imageDescriptor;
		
		imageDescriptor = ObnonorCommonPlugin.getImageDescriptor(ObnonorCommonPlugin.getResourceString(
							"categoryicon."+tag));
		// Missing or unreadable category icons fall back to the shared default descriptor, which
		// stays null if init() has not run.
		if(imageDescriptor == null)
			imageDescriptor = _defaultCategoryImageDescriptor;
		else {
			ImageData id = imageDescriptor.getImageData();
			if(id == null)
				imageDescriptor = _defaultCategoryImageDescriptor;
		}

		// Remember this image in the hashtable so we don't have to re-create it the next time
		_categoryToImageDescriptor.put(tag, imageDescriptor);
		return imageDescriptor;
	}
	
	public static void disposeCategoryImages()
	{
		// Only images held in the category image cache are disposed; the default category image is
		// disposed here as well whenever it was cached for some tag.
		Collection<Image> collection = _categoryToImage.values();
		if(collection != null)
		{
			Iterator<Image> iterator = collection.iterator();
			while(iterator.hasNext())
			{
				Image image = iterator.next();
				image.dispose();
			}
		}
		// Both caches are cleared, so later calls rebuild the descriptors and images from scratch.
		_categoryToImage.clear();
		_categoryToImageDescriptor.clear();
	}
	
	public static Image createCategoryImage(String tag)
	{
		// See if this category already has an image
		Image image = _categoryToImage.get(tag);
		if(image != null)
			return image;
		
		ImageDescriptor imageDescriptor = createCategoryImageDescriptor(tag);
		// As with tags, the fallback is cached but null is returned on this first call; each
		// fallback is a new image created from the default descriptor.
		if(imageDescriptor == null)
			_categoryToImage.put(tag, _defaultCategoryImageDescriptor.createImage());
		else {
			ImageData imageData = imageDescriptor.getImageData();
			if (imageData == null)
				_categoryToImage.put(tag, _defaultCategoryImageDescriptor.createImage());
			else {
				image = new Image(_device, imageData);
				_categoryToImage.put(tag, image);
			}
		}
		return image;
	}
	
	// Get the ImageDescriptor of the specified name.
	// The name might start with a "file:" which indicated that we should look 
	// for this image file on the local file system instead of inside the bundle.
	public static ImageDescriptor getImageDescriptorFromFile(String name)
	{
		ImageDescriptor ret = null;
		// A malformed URL is printed and yields null; no exception reaches the caller.
		try {
			// Need to create the URL out of our name
			URL url= new URL(name);
			
			// Get the ImageDescriptor
			ret = ImageDescriptor.createFromURL(url);
		} catch(MalformedURLException e) {
			// could not create the URL so we can't get the ImageDesriptor
			e.printStackTrace();
		}
		
		return ret;
	}
	
	// Given the filename relative to the project and the project, return the workbench
	// image for the corresponding file.
	public static Image getImageForFile(String filename, IProject project)
	{
		// A null project or null file returns the shared empty tree image rather than null.
		if(project == null)
			return _emptyTreeImage;
		
		IFile file = project.getFile(new Path(filename));
		if(file == null)
			return _emptyTreeImage;
		
		// Now get the image as if it was from the workbench
		return getImage(file);
	}
	
	/**
	 * default way of getting the image
	 */
	public static Image getImage(Object element) {
		// Elements that are not IAdaptable, or that have no workbench adapter, yield null.
		IWorkbenchAdapter wbAdapter = getAdapter(element);
		if (wbAdapter == null) {
			return null;
		}
		ImageDescriptor descriptor = wbAdapter.getImageDescriptor(element);
		if (descriptor == null) {
			return null;
		}
		descriptor = decorateImage(descriptor, element);
		// Images are cached by their (possibly decorated) descriptor, so equal descriptors share a
		// single Image that this class keeps and that callers must not dispose.
		Image image = imageManager.get(descriptor);
		if (image == null) {
			image = descriptor.createImage();
			imageManager.put(descriptor, image);
		}
		return image;
	}

	/**
	 * default way of adapting objects
	 */
	protected static IWorkbenchAdapter getAdapter(Object element) {
		if (!(element instanceof IAdaptable)) {
			return null;
		}
		IAdaptable adaptable = (IAdaptable) element;
		return adaptable.getAdapter(IWorkbenchAdapter.class);
	}

	/**
	 * decorate the image descriptor
	 */	
	protected static ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
		// No decoration is applied; the descriptor is passed through unchanged, so the cache key
		// is the adapter's own descriptor.
		return input;
	}
}
