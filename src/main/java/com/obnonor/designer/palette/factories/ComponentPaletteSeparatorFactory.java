/*
 * Creates palette separators. Each one is linked to an empty "separator" XML element in the
 * palette creator and then added, so separators keep their place when the palette document is
 * saved.
 */
package com.obnonor.designer.palette.factories;

import com.obnonor.designer.palette.PaletteCreator;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.ui.palette.PaletteMessages;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class ComponentPaletteSeparatorFactory extends CustomPaletteEntryFactory
{
	public ComponentPaletteSeparatorFactory (PaletteCreator paletteCreator)
	{	
		super(paletteCreator);
		setLabel(PaletteMessages.MODEL_TYPE_SEPARATOR);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.palette.customize.PaletteEntryFactory#createNewEntry(Shell)
	 */
	public PaletteEntry createNewEntry(Shell shell) {
		// Returns a new separator on each call, because each placement needs its own entry.
		return new PaletteSeparator();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.palette.customize.PaletteEntryFactory#determineTypeForNewEntry(PaletteEntry)
	 */
	protected Object determineTypeForNewEntry(PaletteEntry rootEntry) {
		return PaletteSeparator.PALETTE_TYPE_SEPARATOR;
	}
	
	protected Element  createElement()
	{
		// Separators carry no attributes, so the element is created bare.
		return _paletteCreator.getPaletteDocument().createElement("separator");
	}
	
	protected PaletteEntry createNewEntry(Shell shell , Element element)
	{
		// Builds the entry through the one-argument overload, then links it to its element and
		// adds it, in that order.
		PaletteEntry entry = createNewEntry(shell);
		_paletteCreator.setEntryElement(entry, element);
		_paletteCreator.performAdd(null , entry);
		return entry;
	}

}
