/*
 * Creates ajax-component palette entries for the customizer. createElement builds the XML element
 * with a unique name, a placeholder description and the ui-component flag. createNewEntry wraps
 * that element in an AjaxPaletteTemplateEntry with the default icon, links the two in the palette
 * creator and adds the entry.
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

public class ComponentPaletteAjaxEntryFactory extends CustomPaletteEntryFactory
{

	private boolean isUiComponentDefault;
	
	public ComponentPaletteAjaxEntryFactory(PaletteCreator paletteCreator)
	{	
		super(paletteCreator);
		
		// This default is written as the string "true" into the element and passed to each new
		// entry.
		isUiComponentDefault = true;

		setLabel("Ajax Component");
	}

	protected Element  createElement()
	{
		Element element = _paletteCreator.getPaletteDocument().createElement("ajax-component");
		element.setAttribute("name" , getNewAjaxComponentName() );
		element.setAttribute("description" , "Enter a new Description" );
		element.setAttribute(AjaxPaletteTemplateEntry.UI_COMPONENT, isUiComponentDefault + "");
		return element;
	}
	
	
	protected Object determineTypeForNewEntry(PaletteEntry rootEntry)
	{
		return PaletteTemplateEntry.PALETTE_TYPE_TEMPLATE;
	}
	
	public PaletteEntry createNewEntry(Shell shell , Element element)
	{

		String smallIconResource = ObnonorDesignerPlugin.getPluginResourceString("defaultPaletteIcon");

		// Create the image descriptor for the pallete icon
		ImageDescriptor smallIcon = ObnonorImages.createImageDescriptor(smallIconResource);

		// The name is computed again instead of read from the element, so it matches the element's
		// name only while the creator still holds no ajax-component with that name.
		PaletteTemplateEntry entry = new AjaxPaletteTemplateEntry(getNewAjaxComponentName(),
		"Enter a new Description",
		new DesignerPaletteTransferObject(element),
		smallIcon, null , isUiComponentDefault , null
		);
		_paletteCreator.setEntryElement(entry, element);
		_paletteCreator.performAdd(null , entry);
		// Stores the icon's resource string on the element, so the XML keeps track of which icon
		// the entry uses.
		element.setAttribute("smallImage" , smallIconResource);
		return entry;
	}

	
	public  String getNewAjaxComponentName ()
	{
		String newComponentName = "New Ajax Component"; 
		
		String temp = newComponentName ;
		int postfix = 0;
		
		String [] elementTypes = {"ajax-component"};
		// Appends a growing number directly to the base name until the creator reports no
		// ajax-component with that name; for example, if "New Ajax Component" and "New Ajax
		// Component1" exist, the loop returns "New Ajax Component2".
		while (_paletteCreator .checkComponentNameDuplicate(elementTypes, newComponentName  ))
        {
			postfix++;
			newComponentName = temp + postfix;
		}
		return newComponentName ;
	}


}
