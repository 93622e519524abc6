package com.obnonor.common.palette;

import java.util.List;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteCustomizer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.palette.customize.EntryPage;
import org.eclipse.gef.ui.palette.customize.PaletteEntryFactory;
import org.eclipse.swt.widgets.Shell;

/**
 * Customizes the palette
 */
public class ComponentPaletteCustomizer extends PaletteCustomizer
{
	// Viewer provider, from which the viewer of the palette can be obtained
	private PaletteViewerProvider	_paletteViewerProvider	= null;
	
	// The dialog containing the palette customizer
	private Shell					_shell					= null;

	private PaletteFactory paletteFactory;

	/**
	 * @param provider -
	 *            viewer provider
	 */
	public ComponentPaletteCustomizer(PaletteFactory paletteFactory, PaletteViewerProvider provider)
	{
		// The factory must be non-null; every query and operation below forwards to it without a
		// check.
		this.paletteFactory = paletteFactory;
		_paletteViewerProvider = provider;
	}
	
	/**
	 * This constructor leaves the factory and provider null, so the call below is skipped
	 * while no factory is set.
	 */
	public ComponentPaletteCustomizer()
	{
		if (paletteFactory != null)
			paletteFactory.storePaletteDocument(_paletteViewerProvider);
	}

	// Return a list of PaletteEntryFactory objects that allow clients to
	// customize the type of entries which can be added to the palette.
	public List<PaletteEntryFactory> getNewEntryFactories()
	{
		return paletteFactory.getNewEntryFactories();
	}

	public EntryPage getPropertiesPage(PaletteEntry entry)
	{
		 return paletteFactory.getPropertiesPage(entry);
	}

	/**
	 * The factory's creators are asked first, and the GEF default is consulted only if the owning
	 * creator allows the add.
	 */
	public boolean canAdd(PaletteContainer container, PaletteEntry entry)
	{
		boolean answer = paletteFactory.canAdd(container, entry);
		if (answer)
			answer = super.canAdd(container, entry);
		return answer;
	}

	/**
	 * Deletion needs both the owning creator and the GEF default to agree; with no owning creator
	 * the answer is false.
	 */
	public boolean canDelete(PaletteEntry entry)
	{
		boolean answer = paletteFactory.canDelete(entry);
		if (answer)
			answer = super.canDelete(entry);
		return answer;
	}

	public boolean canMoveDown(PaletteEntry entry)
	{
		boolean answer = paletteFactory.canMoveDown(entry);
		if (answer)
			answer = super.canMoveDown(entry);
		return answer;
	}

	public boolean canMoveUp(PaletteEntry entry)
	{
		boolean answer = paletteFactory.canMoveUp(entry);
		if (answer)
			answer = super.canMoveUp(entry);
		return answer;
	}

	// Discards unsaved changes by repopulating the palette
	public void revertToSaved()
	{
		if (_shell != null)
		{
			_shell.setRedraw(false);
		}

		// Redraw is suspended around the repopulation so the dialog does not repaint while the
		// palette is emptied and refilled.
		paletteFactory.repopulatePalette();

		if (_shell != null)
		{
			_shell.setRedraw(true);
		}
	}

	public void performDelete(PaletteEntry entry)
	{
		// The owning creators update their own model before the default implementation changes the
		// palette entry itself.
		paletteFactory.performDelete(entry);
		super.performDelete(entry);
	}

	public void performMoveUp(PaletteEntry entry)
	{
		paletteFactory.performMoveUp(entry);
		super.performMoveUp(entry);
	}

	public void performMoveDown(PaletteEntry entry)
	{
		paletteFactory.performMoveDown(entry);
		super.performMoveDown(entry);
	}

	// Stores the palette changes and repopulates the palette
	public void save()
	{
		// Entries are stored before repopulating, because repopulation rebuilds the palette from
		// what the creators hold.
		paletteFactory.storePaletteDocument(_paletteViewerProvider);
		paletteFactory.repopulatePalette();
	}
}
