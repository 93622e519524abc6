/*
 * Base class for palette factories that keep the GEF palette model and the palette creator's XML
 * document in step. createNewEntry(Shell, PaletteEntry) finds the target container and index, asks
 * the subclass for a new element and then for an entry built on it, and places both at matching
 * positions in the model and in the DOM.
 */
package com.obnonor.designer.palette.factories;

import com.obnonor.designer.palette.PaletteCreator;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.customize.PaletteEntryFactory;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class CustomPaletteEntryFactory extends PaletteEntryFactory
{

	 protected PaletteCreator _paletteCreator = null;
	
	public CustomPaletteEntryFactory(PaletteCreator paletteCreator)
	{ 
		_paletteCreator  = paletteCreator;
	}

	public PaletteEntry createNewEntry(Shell shell , PaletteEntry ctxSiblingEntry)
	{
		PaletteContainer ctxContainer = determineContainerForNewEntry(ctxSiblingEntry);
		
		Node parentNode = null;
		// The root container maps to the document element; any other container maps to the element
		// recorded for it in the creator.
		if(ctxContainer instanceof PaletteRoot)
			parentNode = _paletteCreator.getPaletteDocument().getDocumentElement();
		else
			parentNode = _paletteCreator.getEntryElement (ctxContainer);
		
		int index = determineIndexForNewEntry(ctxContainer , ctxSiblingEntry);
		Element ctxSiblingElement = null;
		// The sibling is read before the new entry is added, so the element found is the one the
		// new element must go before. For example, index 1 in a container of 3 places the new
		// element before child 1's element, while an index equal to the size appends it.
		if(ctxContainer.getChildren().size() > index)
		{
			PaletteEntry siblingEntry = (PaletteEntry)ctxContainer.getChildren().get(index);
	
			
			if(ctxContainer instanceof PaletteRoot)
				ctxSiblingElement = _paletteCreator.getEntryElement(siblingEntry);
			else
				ctxSiblingElement = _paletteCreator.getEntryElement(siblingEntry);
		}
		
		Element element = createElement();
		PaletteEntry entry = createNewEntry(shell , element);
		ctxContainer.add(index , entry);
		
		// Records the entry-element link again after the entry has been placed in its container.
		_paletteCreator.setEntryElement(entry, element);
		
		if(ctxSiblingElement != null)
			parentNode.insertBefore(element , ctxSiblingElement);
		else
			parentNode.appendChild(element);
		
		return entry;
	}
	
	/**
	 * Returns null unless a subclass overrides it; the drawer and separator factories override it
	 * and call it from their two-argument versions.
	 */
	protected PaletteEntry createNewEntry(Shell shell)
	{
		return null;
	}
	protected abstract Element createElement();
	/**
	 * Subclasses build the entry for the given element, link the two and add the entry through the
	 * creator.
	 */
	protected abstract PaletteEntry createNewEntry(Shell shell , Element element);

}
