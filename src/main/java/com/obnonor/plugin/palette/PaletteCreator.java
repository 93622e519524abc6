package com.obnonor.plugin.palette;

import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.palette.IPaletteCreator;
import com.obnonor.common.palette.PaletteFactory;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.plugin.plugininfo.IPluginInfoListener;
import com.obnonor.plugin.plugininfo.PluginInfoChangeEvent;
import com.obnonor.plugin.plugininfo.PluginInfoChangeEventType;
import com.obnonor.plugin.plugininfo.PluginInfoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.palette.customize.EntryPage;
import org.eclipse.gef.ui.palette.customize.PaletteEntryFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the "Workspace Plugins" and "Project Plugins" drawers and keeps them in step with plugin
 * changes and the active editor's project. Every entry it creates is recorded in _elementVector,
 * which is what isOwner checks.
 */
public class PaletteCreator implements IPaletteCreator,
		IPluginInfoListener, IPartListener, IWindowListener {
	private Vector<PaletteEntry> _elementVector = new Vector<PaletteEntry>();
	/**
	 * Maps each tag mapping element to its entry so a CHANGED or REMOVED event can find the entry
	 * to take out.
	 */
	private HashMap<Element, PaletteEntry> _nodesToEntry = new HashMap<Element, PaletteEntry>();
	private PaletteContainer _workspacePaletteContainer = null;
	private PaletteContainer _projectPaletteContainer = null;
	/**
	 * The project whose plugins fill the project drawer; null means the next activation or rebuild
	 * picks it again.
	 */
	private IProject _lastProjectSet = null;
	private PaletteFactory paletteFactory;
	/**
	 * Drawer label to state name, captured by updateDrawersState so rebuilt drawers reopen as the
	 * user left them.
	 */
	private HashMap<String, String> paletteDrawersState = new HashMap<String, String>();

	public PaletteCreator() {
		super();
		
		// Reload the projects to show the most accurate plugin info
		reloadProjects();
		
		// Register with the PluginInfoManager to notify
		// us about any plugin changes
		PluginInfoManager.getInstance().addListener(this);
	}
	
	/**
	 * Reloads each project in the plugin listing.
	 */
	private void reloadProjects() {
		// Retrieve the plugins
		IProject[] plugins = PluginInfoManager.getInstance().getPlugins();
		if (plugins == null || plugins.length == 0) {
			return;
		}
		
		// Iterate through the plugins and call 'reload'
		for (int i = 0; i < plugins.length; i++) {
			IProject project = plugins[i];
			
			// Retrieve the plugin project data
			PluginProject pluginProject = PluginProject.getInstance(project);
			if (pluginProject == null) {
				continue;
			}
			
			// Reload the plugin project
			pluginProject.reload();
		}
	}
	
	/**
	 * Listens to the active page for editor switches; if no page exists yet, waits for a window to
	 * open and registers there instead.
	 */
	public void initialize(PaletteFactory paletteFactory) {
		this.paletteFactory = paletteFactory;
		
		IWorkbenchPage workbenchPage = IDEHelper.getActivePage();
		if(workbenchPage != null) {
			workbenchPage.addPartListener(this);
		} else {
			PlatformUI.getWorkbench().addWindowListener(this);
		}
	}
	
	protected void finalize() throws Throwable {
		if (_elementVector != null) {
			_elementVector.removeAllElements();
			_elementVector = null;
		}
		if (_nodesToEntry != null) {
			_nodesToEntry.clear();
			_nodesToEntry = null;
		}
	}

	/**
	 * Clears the owned entries before recreating both drawers, so repeated calls do not leave
	 * stale records behind.
	 */
	public void addEntries(IFile ifile) {
		_elementVector.removeAllElements();
		_nodesToEntry.clear();
		createCategories(ifile);
	}

	/**
	 * Records each top drawer's state under its label. Closed wins over pinned, so a collapsed
	 * pinned drawer is stored as closed.
	 */
	public void updateDrawersState(PaletteViewer viewer) {
		paletteDrawersState.clear();
		List drawers = viewer.getPaletteRoot().getChildren();

		for(int i = 0; i < drawers.size(); i++) {
			PaletteDrawer paletteDrawer = (PaletteDrawer)drawers.get(i);
			// A null child ends the scan, so drawers after it keep no recorded state.
			if(paletteDrawer == null) {
				return;
			}
			String state;

			if (!viewer.isExpanded(paletteDrawer)) {
				state = "INITIAL_STATE_CLOSED";
			} else if (viewer.isPinned(paletteDrawer)) {
				state = "INITIAL_STATE_PINNED_OPEN";
			} else {
				state = "INITIAL_STATE_OPEN";
			}
			
			paletteDrawersState.put(paletteDrawer.getLabel(), state);
		}
	}

	public void storePaletteEntries(PaletteViewerProvider pvp) {
	}

	/**
	 * Maps a stored drawer state name to the matching <code>PaletteDrawer</code> constant.
	 * 
	 * @param state the stored state name
	 * @return the drawer initial state, pinned open if the name is unknown
	 */
	private int convertDrawerState(String state) {
		if ("INITIAL_STATE_OPEN".equals(state)) {
			return PaletteDrawer.INITIAL_STATE_OPEN;
		}
		
		if ("INITIAL_STATE_CLOSED".equals(state)) {
			return PaletteDrawer.INITIAL_STATE_CLOSED;
		}
		
		if ("INITIAL_STATE_PINNED_OPEN".equals(state)) {
			return PaletteDrawer.INITIAL_STATE_PINNED_OPEN;
		}
		
		// An unknown or null name falls back to pinned open.
		return PaletteDrawer.INITIAL_STATE_PINNED_OPEN;
	}


	/**
	 * Creates the workspace and project plugin drawers and adds them to the palette root.
	 * 
	 * @param f the file whose project is used if no project was set yet
	 */
	private void createCategories(IFile f) {
		// The file's project is used only when no project is set yet; one set earlier by
		// partActivated is kept.
		if (_lastProjectSet == null)
			_lastProjectSet = f.getProject();
		
		String wpcTitle = "Workspace Plugins";
		String wpcState = paletteDrawersState.get(wpcTitle);

		// A drawer with no recorded state starts closed.
		if (wpcState == null) {
			wpcState = "INITIAL_STATE_CLOSED";
		}
		_workspacePaletteContainer = createWidgetsDrawer(
					wpcTitle, "All the plugins in the workspace", 
					convertDrawerState(wpcState), 
					null);
		
		_elementVector.add(_workspacePaletteContainer);
		
		addWorkspaceWidgets(_workspacePaletteContainer);
		
		// Adding plugins in the active project
		String pcTitle = "Project Plugins";
		String pcState = paletteDrawersState.get(pcTitle);

		if (pcState == null) {
			pcState = "INITIAL_STATE_CLOSED";
		}
		
		_projectPaletteContainer = createWidgetsDrawer(
				pcTitle, "All the plugins in the active project.", 
				convertDrawerState(pcState), 
				null);
		_elementVector.add(_projectPaletteContainer);
		if (_lastProjectSet != null)
			addProjectEntry(_lastProjectSet);
	
		// Both drawers are added to the root only after they are filled.
		paletteFactory.getPaletteRoot().add(_workspacePaletteContainer);
		paletteFactory.getPaletteRoot().add(_projectPaletteContainer);
	}
	
	/**
	 * Adds an entry for every tag mapping of every workspace plugin.
	 * 
	 * @param pc the container receiving the entries
	 */
	private void addWorkspaceWidgets(PaletteContainer pc) {
		// Retrieve the plugins
		IProject[] plugins = PluginInfoManager.getInstance().getPlugins();
		
		// Iterate through the plugins in the collection
		for (int i = 0; i < plugins.length; i++) {
			IProject project = plugins[i];
			
			// Retrieve the tag mappings
			Element[] tags = PluginInfoManager.getInstance().getPluginTags(project);
			
			// Iterate through the tags and extract the information
			for (int n = 0; n < tags.length; n++) {
				// Create a palette entry
				createWorkspacePalettEntry(plugins[i],
						pc,
						plugins[i].getName(),
						tags[n]);
			}
		}
	}
	
	/**
	 * @param project the plugin project
	 * @param container the container receiving the entry
	 * @param projectName the name shown in the entry description
	 * @param tagMappingElement the tag mapping element
	 */
	private void createWorkspacePalettEntry(
			IProject project,
			PaletteContainer container,
			String projectName,
			Element tagMappingElement) {
		// Retrieve the tag mapping name
		String tagMappingName = PluginManifestParser.getTagMappingName(tagMappingElement);
		String tagMappingStudioIcon = PluginManifestParser.getTagMappingStudioIcon(tagMappingElement);
		// Get the plugin tag icons.
		PluginProjectSettings ps =  PluginProjectSettings.getInstance(project);
		// The studio icon comes from the plugin project settings, and the image data is copied
		// into a descriptor for the entry.
		Image img = ps.getStudioImage(Display.getCurrent(), tagMappingStudioIcon);		
		ImageData imgData = img.getImageData();		
		ImageDescriptor icon = ImageDescriptor.createFromImageData(imgData);
		
		// Create the palette template entry
		PaletteTemplateEntry pte = new PaletteTemplateEntry(
				tagMappingName,
				"This is a plugin from the \"" + projectName + "\" project.",
				new WorkspacePluginPaletteTransferObject(project, tagMappingElement),
				icon,
				icon);
		// Entries cannot be changed by the user; the canX methods below refuse every edit as well.
		pte.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
		
		// Add the new entry to the container
		container.add(pte);
				
		// Add the new entry to the family
		_elementVector.addElement(pte);
		// A later put for the same element replaces the map record, but the old entry stays in the
		// container and vector.
		_nodesToEntry.put(tagMappingElement, pte);
	}
	
	/**
	 * @param pluginFile the plugin file
	 * @param container the container receiving the entry
	 * @param projectName the name shown in the entry description
	 * @param tagMappingElement the tag mapping element
	 */
	private void createProjectPalettEntry(
			IFile  pluginFile,
			PaletteContainer container,
			String projectName,
			Element tagMappingElement) {
		
		// Retrieve the tag mapping name
		String tagMappingName = PluginManifestParser.getTagMappingName(tagMappingElement);
		// Project entries read their icon from the plugin file on disk instead of a workspace
		// project.
		ImageDescriptor icon = PluginInfo.getImageDescriptorForPluginTag(
				pluginFile.getRawLocation().toOSString(), 
				tagMappingName);
		
		// Create the palette template entry
		PaletteTemplateEntry pte = new PaletteTemplateEntry(
				tagMappingName,
				"This is a plugin from the \"" + projectName + "\" project.",
				new ProjectPluginPaletteTransferObject(pluginFile, tagMappingElement),
				icon,
				icon);
		pte.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
		
		// Add the new entry to the container
		container.add(pte);
				
		// Add the new entry to the family
		_elementVector.addElement(pte);
		_nodesToEntry.put(tagMappingElement, pte);
	}
	
	/**
	 * @param title the drawer label
	 * @param desc the drawer description
	 * @param state the drawer initial state
	 * @param icon the drawer icon
	 * @return the new drawer
	 */
	private PaletteContainer createWidgetsDrawer(
			String title, 
			String desc, 
			int state,
			ImageDescriptor icon) {
		PaletteDrawer drawer = new PaletteDrawer(title, icon);
		drawer.setDescription(desc);
		drawer.setInitialState(state);
		drawer.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
		return drawer;
	}

	/**
	 * Ownership is tracked by the entries created here, not by which container holds them.
	 */
	public boolean isOwner(PaletteEntry pe) {
		return _elementVector.contains(pe);
	}

	public boolean canMoveDown(PaletteEntry pe) {
		return false;
	}

	public boolean canMoveUp(PaletteEntry pe) {
		return false;
	}

	public boolean canAdd(PaletteContainer pc, PaletteEntry pe) {
		return false;
	}

	public boolean canDelete(PaletteEntry pe) {
		return false;
	}

	public void performMoveDown(PaletteEntry pe) {
	}

	public void performMoveUp(PaletteEntry pe) {

	}

	public void performAdd(PaletteContainer pc, PaletteEntry pe) {
	}
	
	public void performDelete(PaletteEntry pe) {
	}

	public EntryPage getPropertiesPage(PaletteEntry pe) {
		return null;
	}

	/**
	 * Reloads the given plugin project and rebuilds the palette entries
	 * in the workspace area.
	 * 
	 * @param project		The project that contains the source plugins
	 */
	public void rebuildWorkspaceOnProject(IProject project) {
		// A project with no plugin data is ignored and nothing is rebuilt.
		PluginProject pp = PluginProject.getInstance(project);
		if (pp == null) {
			return;
		}
		
		pp.reload();
		
		// Rebuild the list of workspace plugins with the most current source data
		rebuildWorkspaceWidgets();
	}

	public List<PaletteEntryFactory> getNewEntryFactories() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.plugininfo.IPluginInfoListener#pluginInfoChanged(com.obnonor.plugin.plugininfo.PluginInfoChangeEvent)
	 */
	public void pluginInfoChanged(final PluginInfoChangeEvent pluginInfoChangeEvent) {
		// Apply the changes on the UI thread
		Display.getDefault().asyncExec(new Runnable() {
			
			// Runs later on the UI thread because drawer contents must change there.
			public void run() {

				// RELOAD rebuilds the whole workspace drawer first, then any per-key changes are
				// applied on top.
				if (pluginInfoChangeEvent.getType() == PluginInfoChangeEventType.RELOAD) {
					// Rebuild all the widgets for the project
					rebuildWorkspaceOnProject(pluginInfoChangeEvent.getProject());
				}
				
				// Retrieve the change keys
				Enumeration enumer = pluginInfoChangeEvent.getChangeKeys();
				
				// Iterate through all the changes if there is any
				while (enumer.hasMoreElements()) {
					// Get the change key
					Object obj = enumer.nextElement();
					
					// Get the change type 
					PluginInfoChangeEventType type = pluginInfoChangeEvent.getChangeType(obj);
					if (type == PluginInfoChangeEventType.ADDED) {
						// Check if the object is a tag mapping element
						if (obj instanceof Element) {								
							// Create a palette entry
							createWorkspacePalettEntry(pluginInfoChangeEvent.getProject(),
									_workspacePaletteContainer,
									pluginInfoChangeEvent.getProject().getName(),
									(Element)obj);
							
						}
					} else if (type == PluginInfoChangeEventType.CHANGED) {
						// Check if the object is a tag mapping element
						if (obj instanceof Element) {
							// Remove the entry from both workspace container data
							PaletteCreator.this.removeEntry((Element)obj);
							
							// Create a new entry using the new data values of the element
							createWorkspacePalettEntry(pluginInfoChangeEvent.getProject(),
									_workspacePaletteContainer,
									pluginInfoChangeEvent.getProject().getName(),
									(Element)obj);
						}
					} else if (type == PluginInfoChangeEventType.REMOVED) {
						// Check if the object is a tag mapping element
						if (obj instanceof Element) {
							
							// Remove the entry from both workspace container data
							PaletteCreator.this.removeEntry((Element)obj);
						}
					} else if (type == PluginInfoChangeEventType.PROJECT_ADDED) {
						// A project being added or removed changes the plugin list, so the whole
						// workspace drawer is rebuilt.
						PaletteCreator.this.rebuildWorkspaceWidgets();
					} else if (type == PluginInfoChangeEventType.PROJECT_REMOVED) {
						PaletteCreator.this.rebuildWorkspaceWidgets();
					}
				}
				
				// Always reset the last active project so
				// that the palette widgets are reloaded according
				// to that project.
				PaletteCreator.this._lastProjectSet = null;
			}
		});
	}

	/**
	 * Rebuild the list of workspace plugins with the most current source data
	 */
	private void rebuildWorkspaceWidgets() {
		// Remove all elements that exist
		// First get the children of the workspace palette container
		List l = _workspacePaletteContainer.getChildren();
		
		// Copies the children first because entries are removed from the container inside the
		// loop. Every child is assumed to be a template entry holding a
		// WorkspacePluginPaletteTransferObject.
		PaletteTemplateEntry[] elements = (PaletteTemplateEntry[])l.toArray(new PaletteTemplateEntry[l.size()]);
		
		// Iterate through all the elements and extract the 'Element' instances
		for (int i = 0; i < elements.length; i++) {
			PaletteTemplateEntry templateEntry = elements[i];
			
			// Get the template element to retrieve the 'Element'
			Object transferObject = templateEntry.getTemplate();
			
			// Retrieve the element
			Element element = ((WorkspacePluginPaletteTransferObject)transferObject).getElement();
			
			// Remove the entry from both workspace container data
			_workspacePaletteContainer.remove(templateEntry);
			// The entry is taken out of all three places so isOwner and removeEntry stay
			// consistent.
			_nodesToEntry.remove(element);
			_elementVector.remove(templateEntry);
		}
		
		// Adding all the available elements including the external plugin elements
		addWorkspaceWidgets(_workspacePaletteContainer);
	}
	
	/**
	 * Removes the workspace entry created for the given tag mapping element.
	 * 
	 * @param element the tag mapping element
	 */
	private void removeEntry(Element element) {
		// Get the entry from the hashmap
		PaletteTemplateEntry entry = (PaletteTemplateEntry)_nodesToEntry.get(element);
		
		// Remove the entry from both workspace container data
		_workspacePaletteContainer.remove(entry);
		_nodesToEntry.remove(element);
		_elementVector.remove(entry);
	}
	

	public void importPalette(Document xmlDocument, boolean overwrite) {
	}

	public void exportPalette(Document xmlDocument) {
	}

	public void exportSection(Document xmlDocument, String exceptId, String label) {
	}

	public void rename(String id, String newLabel, String oldLabel) {
		
	}

	public void restorePalette(IFile file) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partActivated(IWorkbenchPart part) {
		// Only a Obnonor visual editor with a file changes the project drawer, and it is refilled
		// only when the project differs from the last one.
		ObnonorVisualEditor obnonorVisualEditor = DesignerIDEHelper.getActiveObnonorVisualEditor();
		if(obnonorVisualEditor != null && obnonorVisualEditor.getFile() != null) {
			IProject activeProject = obnonorVisualEditor.getFile().getProject();
			if(activeProject != _lastProjectSet) {
				addProjectEntry(activeProject);
				_lastProjectSet = activeProject;
			}
		} else {
			// Any other active part clears the project, so returning to an editor refills the
			// drawer.
			_lastProjectSet = null;
		}
	}

	/**
	 * Replaces the project drawer content with the plugins referenced by the given project.
	 * 
	 * @param activeProject the project whose plugins are shown
	 */
	private void addProjectEntry(IProject activeProject) {
		// Empties the drawer first so entries from the previous project do not stay.
		_projectPaletteContainer.setChildren(new ArrayList<Object>());
		IResource[] projectPlugins = PluginInfoManager.getInstance().getReferencedPlugins(activeProject);
		if(projectPlugins != null) {
			for(int i = 0; i < projectPlugins.length; i++) {
				// Every referenced plugin resource is assumed to be a file.
				IFile pluginFile = (IFile)projectPlugins[i];
				String pluginFilePath = pluginFile.getRawLocation().toOSString();
				try {
					Document doc = PluginInfo.getPluginManifestDocument(pluginFilePath);
					Vector tagMappings = PluginManifestParser.getMappings(doc);
					for (int tm=0; tm < tagMappings.size(); tm++) {
						Element tagMapping = (Element) tagMappings.elementAt(tm);
						createProjectPalettEntry(pluginFile,
								_projectPaletteContainer,
								PluginInfo.getPluginDisplayName(pluginFile),
								tagMapping);
					}
				} catch (IOException e) {
					// A plugin whose manifest cannot be read is skipped and the rest are still
					// added.
					e.printStackTrace();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partBroughtToTop(IWorkbenchPart part) {}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed(IWorkbenchPart part) {}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partDeactivated(IWorkbenchPart part) {}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partOpened(IWorkbenchPart part) {}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowActivated(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void windowActivated(IWorkbenchWindow window) { }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowDeactivated(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void windowDeactivated(IWorkbenchWindow window) { }
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowClosed(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void windowClosed(IWorkbenchWindow window) { }
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowOpened(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void windowOpened(IWorkbenchWindow window) { 
		IWorkbenchPage workbenchPage = IDEHelper.getActivePage();
		if(workbenchPage != null) {
			workbenchPage.addPartListener(this);
		}
    	// Once a window opens this listener is no longer needed; part events take over.
    	PlatformUI.getWorkbench().removeWindowListener(this);
    }
}
