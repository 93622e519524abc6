/*
 * Declares the contract for a palette contributor that PaletteFactory creates from the extension
 * registry and then drives. The factory calls initialize on each loaded creator before it calls
 * addEntries with the document file. Permission queries and the properties page go only to the
 * first creator whose isOwner returns true, while perform calls go to every owner. Store,
 * drawer-state, import, export, rename and restore calls reach every loaded creator.
 */
package com.obnonor.common.palette;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.palette.customize.EntryPage;
import org.eclipse.gef.ui.palette.customize.PaletteEntryFactory;
import org.w3c.dom.Document;

/**
 * Creates palettes (folders and/or entries) based on meta data from defined plugin extensions.
 */
public interface IPaletteCreator
{
	/**
	 * Called with the factory that loaded this creator, after all creators are loaded and before
	 * any addEntries call.
	 */
	public abstract void initialize(PaletteFactory factory);

	/**
	 * Inserts palettes and/or palette entries based on meta-data
	 */
	public abstract void addEntries(IFile file);
	
	/**
	 * Updates the open drawers state in the palette
	 */
	public abstract void updateDrawersState(PaletteViewer paletteViewer);
	
	/**
	 * PaletteFactory.storePaletteDocument calls this on every creator, for example when the
	 * customizer saves.
	 */
	public abstract void storePaletteEntries(PaletteViewerProvider provider);
	
	/**
	 * If two creators both return true for one entry, only the first in load order answers canAdd,
	 * canDelete, canMoveUp, canMoveDown and getPropertiesPage. Both of them receive the perform
	 * calls.
	 */
	public abstract boolean isOwner(PaletteEntry entry);

	public abstract boolean canAdd(PaletteContainer container, PaletteEntry entry);

	public abstract boolean canDelete(PaletteEntry entry);

	public abstract boolean canMoveDown(PaletteEntry entry);

	public abstract boolean canMoveUp(PaletteEntry entry);

	public abstract void performAdd(PaletteContainer container, PaletteEntry entry);

	public abstract void performDelete(PaletteEntry entry);

	public abstract void performMoveUp(PaletteEntry entry);

	public abstract void performMoveDown(PaletteEntry entry);
	
	public abstract EntryPage getPropertiesPage(PaletteEntry entry);
	
	/**
	 * PaletteFactory skips a null return and joins the lists of all creators.
	 */
	public abstract List<PaletteEntryFactory> getNewEntryFactories();
	
	public abstract void importPalette(Document doc, boolean replace);
	
	public abstract void exportPalette(Document doc);
	
	public abstract void exportSection(Document doc, String sectionName, String sectionKey);

	public abstract void rename(String actionId, String oldName, String newName);

	public abstract void restorePalette(IFile file);
}
