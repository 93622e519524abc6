/*
 * Creates palette drawers. Each drawer gets a unique name and full user-modification permission,
 * and it is linked to a matching "drawer" XML element in the palette creator. Because the
 * container lookup always climbs to the palette root, new drawers go in at the top level and are
 * never nested.
 */
package com.obnonor.designer.palette.factories;

import com.obnonor.designer.palette.PaletteCreator;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteMessages;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class ComponentPaletteDrawerFactory extends CustomPaletteEntryFactory
{
	public ComponentPaletteDrawerFactory(PaletteCreator paletteCreator)
	{	
		super(paletteCreator);
		setLabel(PaletteMessages.MODEL_TYPE_DRAWER);
	}
		

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.palette.customize.PaletteEntryFactory#determineContainerForNewEntry(PaletteEntry)
	 */
	protected PaletteContainer determineContainerForNewEntry(
		PaletteEntry sibling)
	{
		// A root sibling is itself the container; any other entry climbs its parents until the
		// root is reached, so a drawer picked inside another drawer still goes at the top level.
		if (sibling instanceof PaletteRoot)
			return (PaletteRoot)sibling;

		PaletteContainer container = sibling.getParent();
		// The loop assumes the sibling sits in a tree that ends in a PaletteRoot; a null parent on
		// the way would throw NullPointerException.
		while (!(container instanceof PaletteRoot))
			container = container.getParent();
		return container;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.palette.customize.PaletteEntryFactory#createNewEntry(Shell)
	 */
	protected PaletteEntry createNewEntry(Shell shell) {
		PaletteEntry drawer = new PaletteDrawer( getNewDrawerName());
		drawer.setDescription("Enter a new Description");
		// Full modification permission lets the user rename, move and delete the new drawer in the
		// customizer.
		drawer.setUserModificationPermission(PaletteEntry.PERMISSION_FULL_MODIFICATION);
		return drawer;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.palette.customize.PaletteEntryFactory#determineTypeForNewEntry(PaletteEntry)
	 */
	protected Object determineTypeForNewEntry(PaletteEntry rootEntry)
	{
		return PaletteDrawer.PALETTE_TYPE_DRAWER;
	}
	
	protected Element  createElement()
	{
		Element element = _paletteCreator.getPaletteDocument().createElement("drawer");
		element.setAttribute("name" , getNewDrawerName() );
		element.setAttribute("description" , "Enter a new Description" );
		return element;
	}
	
	protected PaletteEntry createNewEntry(Shell shell , Element element)
	{
		PaletteEntry entry = createNewEntry(shell);
		_paletteCreator.setEntryElement(entry, element);
		_paletteCreator.performAdd(null , entry);
		return entry;
	}
	
	/**
	 * Drawers can be created whatever entry is selected, because the container is always the root.
	 */
	public boolean canCreate ( PaletteEntry selectedEntry)
	{
		return true;
	}
	
	public  String getNewDrawerName ()
	{
		String newDrawerName = PaletteMessages.NEW_DRAWER_LABEL;
		
		String temp = newDrawerName ;
		int postfix = 0;
		
		String [] elementTypes = {"drawer"};
		// Adds a growing number to the drawer label until it is unique among drawer elements; if
		// the label and label1 are taken, the result is the label followed by 2.
		while (_paletteCreator.checkComponentNameDuplicate(elementTypes, newDrawerName  ))
        {
			postfix++;
			newDrawerName = temp + postfix;
		}
		return newDrawerName ;
	}

}
