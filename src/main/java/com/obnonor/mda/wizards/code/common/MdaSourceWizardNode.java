/*
 * Wraps an extension configuration element and an optional source path so they can appear as an
 * entry in a wizard selection list. The element's name marks the entry as a source collector,
 * which displays the source path, or otherwise as an item that displays its label attribute.
 */
package com.obnonor.mda.wizards.code.common;

import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Holds reference to file node source importer
 * 
 * 
 */
public class MdaSourceWizardNode implements IWizardNode {
	
	/**
	 * getDescription and the two is-checks read this without a null check, so
	 * setHandlerConfiguration must be called before them.
	 */
	private IConfigurationElement configuration;
	
	private String sourcePath;



	
	public void setHandlerConfiguration (IConfigurationElement element)
	{
		this.configuration = element;
	}

	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}

	public String getSourcePath()
	{
		return sourcePath;
	}

	@Override
	public void dispose()
	{
		// no disposable objects
		
	}

	public String getText()
	{
		if (configuration != null)
		{
			if (isSourceCollector())
			{
				return sourcePath;
			}
			
			return configuration.getAttribute("label");
		}
		
		// Without a configuration the text is empty, so toString never returns null here.
		return "";
	}

	
	public Image getImage()
	{
		return EventHelper.getImage(configuration);
	}
	
	public String getDescription()
	{
		String description = configuration.getAttribute("description");
		// A missing or empty description falls back to the shared no-description message.
		if (description== null || description.length() == 0)
		{
			description = EventMessages.No_description;
		}
		return description;
	}
	
	
	public boolean isSourceImporter()
	{
		return this.configuration.getName().equals("sourceImporter");
	}
	
	public boolean isSourceCollector()
	{
		return this.configuration.getName().equals("sourceCollector");
	}

	@Override
	public String toString()
	{
		return getText();
	}
	
	@Override
	public IWizard getWizard()
	{
		// The node supplies no nested wizard, and isContentCreated reports that nothing was built.
		return null;
	}

	@Override
	public boolean isContentCreated()
	{
		return false;
	}

	@Override
	public Point getExtent()
	{
		return null;
	}

}
