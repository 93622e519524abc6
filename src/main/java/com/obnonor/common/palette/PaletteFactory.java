/*
 * Keeps one palette factory per UI syntax type and builds a GEF palette by delegating to
 * IPaletteCreator extensions found in the Eclipse extension registry. getInstance hands out the
 * instance for a type. The first createPalette call loads the creators for the document's project,
 * initializes them and lets each add entries, then keeps the resulting root for later calls.
 * Customization queries go to the first creator that owns an entry, while perform, store, import,
 * export, rename and restore calls are broadcast. repopulatePalette, restorePalette and
 * getPaletteViewer depend on the active editor adapting to IFile and to a palette page.
 */
package com.obnonor.common.palette;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.xml.UISyntaxType;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.palette.customize.EntryPage;
import org.eclipse.gef.ui.palette.customize.PaletteEntryFactory;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.gef.ui.views.palette.PaletteViewerPage;
import org.w3c.dom.Document;

/**
 * Creates palettes (folders and/or entries) based on meta data from defined plugin extensions.
 */
public class PaletteFactory
{
	/**
	 * One lazily created instance per syntax type, held in static fields and filled by getInstance
	 * under its class lock.
	 */
	private static PaletteFactory nxmlPaletteFactory = null;
	private static PaletteFactory xalHtmlPaletteFactory = null;
	private static PaletteFactory xalJavaPaletteFactory = null;
	private static PaletteFactory xalPluginPaletteFactory = null;
	private static PaletteFactory dojoePaletteFactory = null;
	
	/**
	 * Extension point id queried in the registry; each contributing element names its creator
	 * class in the CLASS_ATTRIBUTE attribute.
	 */
	public final static String PALETTE_CREATOR_EXTENSION = "com.obnonor.common.PaletteCreator";
	public final static String CLASS_ATTRIBUTE = "class";

	/**
	 * Set only by the first createPalette call, so later calls reuse this root whatever file they
	 * pass.
	 */
	private PaletteRoot _paletteRoot = null;
	/**
	 * Creators in registry order, refilled by loadPaletteCreators; this order decides which owner
	 * answers the can queries.
	 */
	private Vector<IPaletteCreator> _paletteCreators = new Vector<IPaletteCreator>();
	private UISyntaxType paletteType;
	
	public final static String AJAX_COMPONENT_ENTRY_TAG = "ajax-component";
	public final static String WORKSPACE_PLUGINS_ENTRY_TAG = "Workspace Plugins";
	public final static String PROJECT_PLUGINS_ENTRY_TAG = "Project Plugins";

	/**
	 * Private, so instances come only from getInstance; the creator list stays empty until
	 * createPalette runs.
	 */
	private PaletteFactory(UISyntaxType paletteType)
	{
		// Clears the shared NXML instance only when an NXML factory is built; getInstance assigns it
		// afterwards for the NXML type.
		if (paletteType == UISyntaxType.NXML) nxmlPaletteFactory = null;
		this.paletteType = paletteType;
	}
	
	/**
	 * Loads and instantiates defined IPaletteCreator objects.  A palette creator
	 * declaring a nature id is only loaded if the project has that nature.
	 * 
	 * @param project - project in which editor was opened.
	 */
	private void loadPaletteCreators(IProject project)
	{
		// Clear the existing list of palette creators
		_paletteCreators.clear();
		
		// Get the registry
		IExtensionRegistry registry = Platform.getExtensionRegistry(); 
		// An empty array leaves the creator list empty and the palette with no entries.
		IConfigurationElement[] configElements = registry.getConfigurationElementsFor(PALETTE_CREATOR_EXTENSION);

		// Loops through the configuration elements and loads the corresponding
		// plugin extension elements
		IPaletteCreator creator = null;
		for (int index=0;index < configElements.length;index++)
		{
			try
			{
				// Check to see if a object nature id value is specified.  If it is, evaluate the condition
				// to determine if the object should be loaded
				boolean loadExtension = true;
				String natureId = configElements[index].getAttribute("natureId");
				
				// Example: an element with a natureId is skipped when the project lacks that
				// nature; with no natureId, or with a null project, it is loaded.
				if (natureId != null && project != null)
					loadExtension = project.hasNature(natureId);
				
				if (loadExtension)
				{
					// The cast throws a ClassCastException, which is not caught here, if the
					// contributed class does not implement IPaletteCreator.
					creator = (IPaletteCreator) configElements[index].createExecutableExtension(CLASS_ATTRIBUTE);
					_paletteCreators.addElement(creator);
				}
			}
			catch (CoreException e)
			{
				// A CoreException from the nature check or from creating one extension is printed
				// and that element is skipped, so the remaining creators still load.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent callers share one instance per type. Example: two calls with
	 * XAL_HTML return the same object, and a type outside the five cases returns null. A null type
	 * throws a NullPointerException at the switch.
	 */
	public static synchronized PaletteFactory getInstance(UISyntaxType paletteType)
	{
		switch (paletteType){
			case NXML:
				if (nxmlPaletteFactory == null)
					nxmlPaletteFactory = new PaletteFactory(paletteType);
				return nxmlPaletteFactory;
			case XAL_JAVA:
				if (xalJavaPaletteFactory == null)
					xalJavaPaletteFactory = new PaletteFactory(paletteType);
				return xalJavaPaletteFactory;
			case XAL_HTML:
				if (xalHtmlPaletteFactory == null)
					xalHtmlPaletteFactory = new PaletteFactory(paletteType);
				return xalHtmlPaletteFactory;
			case XAL_PLUGIN:
				if (xalPluginPaletteFactory == null)
					xalPluginPaletteFactory = new PaletteFactory(paletteType);
				return xalPluginPaletteFactory;
			case DOJOE:
				if (dojoePaletteFactory == null)
					dojoePaletteFactory = new PaletteFactory(paletteType);
				return dojoePaletteFactory;
			default:
				return null;
		}
	}
	
	/**
	 * Only the first call creates the root and loads the creators; later calls return that root
	 * unchanged, whatever docFile they pass.
	 */
	public PaletteRoot createPalette(EditDomain editDomain, IFile docFile)
	{
		if (_paletteRoot == null)
		{
			_paletteRoot = new PaletteRoot();
			// Every creator's initialize runs before any creator's addEntries, because both loops
			// run to completion in this order.
			initializeCreatorObjects(docFile);
			addPaletteCreatorObjects(_paletteRoot, docFile);
		}
		
		return _paletteRoot;
	}
	
	private void initializeCreatorObjects(IFile docFile)
	{
		// docFile must be non-null; its project decides which nature-restricted creators load.
		loadPaletteCreators(docFile.getProject());
		
		for (int index=0;index < _paletteCreators.size();index++)
			_paletteCreators.elementAt(index).initialize(this);
	}
	
	private void addPaletteCreatorObjects(PaletteRoot paletteRoot, IFile docFile)
	{
		// Calls addEntries on each loaded creator in list order with the same document file.
		for (int index=0;index < _paletteCreators.size();index++)
			_paletteCreators.elementAt(index).addEntries(docFile);
	}

	/**
	 * Each creator's updateDrawersState runs first, while the old drawers are still in the viewer.
	 * The root's children are then cleared and rebuilt by the creators. setPaletteRoot is called
	 * again with the same root so that the viewer shows the new children.
	 */
	public void repopulatePalette()
	{
		PaletteViewer paletteViewer = getPaletteViewer();
		// Requires an active editor that adapts to IFile; that file goes to addEntries, as in
		// createPalette.
		IFile docFile = (IDEHelper.getActiveEditor()).getAdapter(IFile.class);
		
		// Updates the drawer state for all palette creators
		for (int index=0;index < _paletteCreators.size();index++)
			_paletteCreators.elementAt(index).updateDrawersState(paletteViewer);
		
		// Clear the palette and repopulate
		PaletteRoot paletteRoot = paletteViewer.getPaletteRoot();
		paletteRoot.getChildren().clear();
		
		addPaletteCreatorObjects(paletteRoot, docFile);
		paletteViewer.setPaletteRoot(paletteRoot);
	}

	public void storePaletteDocument(PaletteViewerProvider provider)
	{
		// Saves the palette using all loaded palette creators
		for (int index=0;index < _paletteCreators.size();index++)
			_paletteCreators.elementAt(index).storePaletteEntries(provider);
	}
	
	public PaletteRoot getPaletteRoot()
	{
		return _paletteRoot;
	}

	/**
	 * The active editor must return a PaletteViewerPage for PalettePage; an adapter of any other
	 * type makes the cast throw.
	 */
	public PaletteViewer getPaletteViewer()
	{
		PaletteViewerPage palettePage = (PaletteViewerPage) IDEHelper.getActiveEditor().getAdapter(PalettePage.class);
		return (PaletteViewer) palettePage.getAdapter(PaletteViewer.class);
	}

	/**
	 * Each top-level child is cast to PaletteDrawer, so a child of another type throws a
	 * ClassCastException. Before createPalette has run, the result is an empty vector.
	 */
	public Vector<String> getPaletteDrawerNames()
	{
		Vector<String> names = new Vector<String>();
		
		if (_paletteRoot != null)
		{
			PaletteDrawer paletteDrawer = null;
			List<?> children = _paletteRoot.getChildren();
			
			for (int index=0;index < children.size(); index++)
			{
				paletteDrawer = (PaletteDrawer) children.get(index);
				names.addElement(paletteDrawer.getLabel());
			}
			
			return names;
		}
		else
			return names;
	}
	
	/**
	 * Only the first creator in list order that owns the container decides, and the answer is
	 * false if none owns it. Example: creators A and B both own a drawer, A answers false and B
	 * true; the result is false.
	 */
	public boolean canAdd(PaletteContainer container, PaletteEntry entry)
	{
		boolean answer = false;
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(container))
			{
				answer = creator.canAdd(container, entry);
				break;
			}
		}
		return answer;
	}

	public boolean canDelete(PaletteEntry entry)
	{
		boolean answer = false;
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(entry))
			{
				answer = creator.canDelete(entry);
				break;
			}
		}
		return answer;
	}
	
	public boolean canMoveDown(PaletteEntry entry)
	{
		boolean answer = false;
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(entry))
			{
				answer = creator.canMoveDown(entry);
				break;
			}
		}
		return answer;
	}
	
	public boolean canMoveUp(PaletteEntry entry)
	{
		boolean answer = false;
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(entry))
			{
				answer = creator.canMoveUp(entry);
				break;
			}
		}
		return answer;
	}
	
	// Every owning creator performs the operation, not just the first
	public void performAdd(PaletteContainer container, PaletteEntry entry)
	{
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(container))
			{
				creator.performAdd(container, entry);
			}
		}
	}

	/**
	 * Each owning creator acts, whereas canDelete asks only the first owner.
	 */
	public void performDelete(PaletteEntry entry)
	{
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(entry))
			{
				creator.performDelete(entry);
			}
		}
	}
	
	public void performMoveDown(PaletteEntry entry)
	{
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(entry))
			{
				creator.performMoveDown(entry);
			}
		}
	}
	
	public void performMoveUp(PaletteEntry entry)
	{
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(entry))
			{
				creator.performMoveUp(entry);
			}
		}
	}
	
	/**
	 * Null when no creator owns the entry or when the owning creator returns null.
	 */
	public EntryPage getPropertiesPage(PaletteEntry entry)
	{
		EntryPage answer = null;
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			IPaletteCreator creator = _paletteCreators.elementAt(index);
			if (creator.isOwner(entry))
			{
				answer = creator.getPropertiesPage(entry);
				break;
			}
		}
		return answer;
	}
	
	/**
	 * Joins each creator's list into a new list in creator order, skipping nulls, so the result is
	 * never null and may be empty.
	 */
	public List<PaletteEntryFactory> getNewEntryFactories()
	{
		List<PaletteEntryFactory> answer = new ArrayList<PaletteEntryFactory>();
		for (int index=0; index < _paletteCreators.size(); index++)
		{
			List<PaletteEntryFactory> factories = _paletteCreators.elementAt(index).getNewEntryFactories();
			if (factories != null)
				answer.addAll(factories);
		}
		return answer;
	}
	
	public void importPalette(Document doc, boolean replace)
	{
		// Every creator receives the same document and replace flag, in list order.
		for (int index=0; index < _paletteCreators.size(); index++)
			_paletteCreators.elementAt(index).importPalette(doc, replace);
	}
	
	public void exportPalette(Document doc)
	{
		for (int index=0; index < _paletteCreators.size(); index++)
			_paletteCreators.elementAt(index).exportPalette(doc);
	}

	public void exportSection(Document doc, String sectionName, String sectionKey)
	{
		for (int index=0; index < _paletteCreators.size(); index++)
			_paletteCreators.elementAt(index).exportSection(doc, sectionName, sectionKey);
	}

	/**
	 * Passes the active editor's file to every creator; this method does not repopulate the
	 * palette.
	 */
	public void restorePalette()
	{
		IFile docFile = (IDEHelper.getActiveEditor()).getAdapter(IFile.class);
		
		// Restores palette factory creator nodes
		for (int index=0;index < _paletteCreators.size();index++)
			_paletteCreators.elementAt(index).restorePalette(docFile);
	}
	
	public void rename(String actionId, String oldName, String newName)
	{
		// Forwarded unchanged to every loaded creator, whichever creator owns the entry.
		for (int index=0;index < _paletteCreators.size();index++)
			_paletteCreators.elementAt(index).rename(actionId, oldName, newName);	
	}

	public UISyntaxType getPaletteType() {
		return paletteType;
	}
	
}
