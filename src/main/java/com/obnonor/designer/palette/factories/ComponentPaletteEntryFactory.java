/*
 * Creates plain component palette entries. A "component" XML element with a unique name and
 * placeholder description becomes the template of a PaletteTemplateEntry with the default icon.
 * The palette creator links the entry to its element and adds it.
 */
package com.obnonor.designer.palette.factories;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.palette.DesignerPaletteTransferObject;
import com.obnonor.designer.palette.PaletteCreator;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class ComponentPaletteEntryFactory extends CustomPaletteEntryFactory
{

	public ComponentPaletteEntryFactory(PaletteCreator paletteCreator)
	{	
		super(paletteCreator);
		setLabel("Component");
	}

	protected Element  createElement()
	{
		Element element = _paletteCreator.getPaletteDocument().createElement("component");
		element.setAttribute("name" , getNewComponentName() );
		element.setAttribute("description" , "Enter a new Description" );
		return element;
	}
	
	
	/**
	 * Every new component is a template entry, whatever the root.
	 */
	protected Object determineTypeForNewEntry(PaletteEntry rootEntry)
	{
		return PaletteTemplateEntry.PALETTE_TYPE_TEMPLATE;
	}
		
	public PaletteEntry createNewEntry(Shell shell , Element element)
	{

		String smallIconResource = ObnonorDesignerPlugin.getPluginResourceString("defaultPaletteIcon");

		// Create the image descriptor for the pallete icon
		ImageDescriptor smallIcon = ObnonorImages.createImageDescriptor(smallIconResource);

		// The label is generated again here and matches the element's name only while no component
		// with that name has been added since createElement ran.
		PaletteTemplateEntry entry = new PaletteTemplateEntry(getNewComponentName(),
		"Enter a new Description",
		new DesignerPaletteTransferObject(element),
		smallIcon, null);
		_paletteCreator.setEntryElement(entry, element);
		_paletteCreator.performAdd(null , entry);
		// Records the icon's resource string on the element once the entry has been added.
		element.setAttribute("smallImage" , smallIconResource);
		return entry;
	}

	
	public  String getNewComponentName ()
	{
		String newComponentName = "New Component"; 
		
		String temp = newComponentName ;
		int postfix = 0;
		
		String [] elementTypes = {"component"};
		// Numbers are appended with no space; with "New Component" taken the loop returns "New
		// Component1", and with that taken as well it returns "New Component2".
		while (_paletteCreator .checkComponentNameDuplicate(elementTypes, newComponentName  ))
        {
			postfix++;
			newComponentName = temp + postfix;
		}
		return newComponentName ;
	}


}
