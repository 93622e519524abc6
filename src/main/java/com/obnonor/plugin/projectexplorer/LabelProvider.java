/*
 * Gives tree nodes their text and icons. Text comes from IContentObject.getLabel, and icons are
 * chosen by node class from three images loaded once in the constructor. Tag nodes take an icon
 * read from their plugin's redistributable file and fall back to the generic plugin image. The
 * three images belong to this provider and are released in dispose.
 */
package com.obnonor.plugin.projectexplorer;

import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.plugin.PluginPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class LabelProvider 
	implements ILabelProvider
{
	Image       _pluginImage;
	Image       _pluginProjectImage;
	Image       _obnonorAppImage;
	   
	public LabelProvider()
	{
		// Plugin
		ImageData id = PluginPlugin.getImageDescriptor("icons/plugin-tag.gif").getImageData();
        if (id != null)
			_pluginImage = new Image(ObnonorImages._device, id, id.getTransparencyMask());
		
		// Plugin Project 
		ImageData pluginProjectId = PluginPlugin.getImageDescriptor("icons/plugin-project.gif").getImageData();
        if (pluginProjectId != null)
			_pluginProjectImage = new Image(ObnonorImages._device, pluginProjectId, pluginProjectId.getTransparencyMask());
		
		// ObnonorApp 
		ImageData obnonorAppId = PluginPlugin.getImageDescriptor("icons/obnonor-application.gif").getImageData();
        if (obnonorAppId != null)
			_obnonorAppImage = new Image(ObnonorImages._device, obnonorAppId, obnonorAppId.getTransparencyMask());
	}
	
	public void addListener(ILabelProviderListener listener) { }

	public void dispose() 
	{ 
		// Each image is checked because the constructor may have left it unset.
		if (_pluginImage != null)
			_pluginImage.dispose();
		if (_pluginProjectImage != null)
			_pluginProjectImage.dispose();
		if (_obnonorAppImage != null)
			_obnonorAppImage.dispose();
	}

	/**
	 * Returning false means no property change forces a label to be redrawn.
	 */
	public boolean isLabelProperty(Object element, String property)  
	{ 
		return (false); 
	}

	public void removeListener	(ILabelProviderListener listener) { }

	public Image getImage(Object element) 
	{
		// Plugin, plugins-root and jar nodes share the plugin-project icon.
		if (element instanceof PluginContentObject || element instanceof PluginsRootContentObject || element instanceof PluginJarContentObject)
    		return (_pluginProjectImage);
    	
    	if (element instanceof ObnonorAppContentObject || element instanceof ObnonorAppsRootContentObject)
    		return (_obnonorAppImage);

		if (element instanceof TagContentObject)
		{
			String iconLocation = ((TagContentObject)element).getIconLocation();
			// The tag's parent is cast to PluginContentObject, which is the parent
			// PluginContentObject.getChildren passes when it creates tags.
			return (getTagImage(((PluginContentObject)((TagContentObject)element).getParent()).getPlugin(), iconLocation));
		}
		
		return (null);
	}

	public Image getTagImage(IProject plugin, String iconLocation)
	{
		// Looks up the icon inside the plugin's redistributable file, using the file's OS path; a
		// null result falls back to the shared plugin image.
		Image img = PluginInfo.getPluginTagImage(PluginProjectSettings.getInstance(plugin).getRedistributablePluginFile().getRawLocation().toOSString(), iconLocation);
		if (img != null)
			return (img);

		return (_pluginImage);
	}

	public String getText(Object element) 
	{
		String label = null;
		if (element instanceof IContentObject)
			label = ((IContentObject)element).getLabel();
		return (label);
	}

}
