package com.obnonor.plugin.projectexplorer;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.plugin.draganddrop.PluginExplorerDragAdapter;
import com.obnonor.plugin.draganddrop.PluginExplorerDropAdapter;
import com.obnonor.plugin.draganddrop.PluginExplorerSelectionProvider;
import com.obnonor.plugin.plugininfo.IPluginInfoListener;
import com.obnonor.plugin.plugininfo.PluginInfoChangeEvent;
import com.obnonor.plugin.plugininfo.PluginInfoChangeEventType;
import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.plugin.properties.PluginProperties;
import com.obnonor.plugin.properties.PluginPropertyManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.w3c.dom.Element;

/**
 * This class provides a tree view of the basic eclipse resources.
 *
 * to get an instance of this class use the following code:
 * <code>
 * 		IWorkbenchPlugin.getDefault().getWorkbench().
 *		getActiveWorkbenchWindow().
 *		getActivePage().findView(ProjectExplorerView.ID);
 *
 *  	The reference id is also found in ProjectExplorerView.ID
 * </code>
 */
public class ProjectExplorerView extends ViewPart implements
		IPluginInfoListener, IPropertySourceProvider, ISelectionChangedListener {

	/**
	 * This is a reference to the ID for this view.
	 */
	public static final String ID = "com.obnonor.plugin.projectexplorer.ProjectExplorerView";


	/**
	 * This is the actual view instance.
	 */
	private TreeViewer _treeViewer;

	/**
	 * This is a hashtable containing keys to the currently known projects
	 */
	private HashMap<IProject, IContentObject> _contentObjects;

	/**
	 * This is the root node for the tree.
	 */
	private RootContentObject _root;

	/**
	 * This is the root node for the plugins in the tree.
	 */
	private PluginsRootContentObject _pluginsRoot;

	/**
	 * This is the root node for the native obnonor apps in the tree.
	 */
	private ObnonorAppsRootContentObject _appsRoot;

	/**
	 * track currently selected object
	 */
	private IContentObject _selection;

	/**
	 * Holds onto the PluginProperties page for use in updating
	 */
	private PluginProperties _propertyPage;

	/**
	 * This is the constructor.  The view register itself to receive plugin info
	 * change messages from the PluginInfoManager.
	 */
	public ProjectExplorerView() {
		// The map exists before createPartControl, because the listener registered below may fire
		// first.
		_contentObjects = new HashMap<IProject, IContentObject> ();
		PluginInfoManager.getInstance().addListener(this);
		_propertyPage = new PluginProperties();
		_propertyPage.setPropertySourceProvider(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.VERTICAL));

		_treeViewer = new TreeViewer(parent, SWT.SINGLE|SWT.BORDER);
		_treeViewer.setContentProvider(new ContentProvider(_contentObjects));
		_treeViewer.setLabelProvider(new LabelProvider());
		_root = new RootContentObject("Workspace");

		_appsRoot = new ObnonorAppsRootContentObject(_root, "Obnonor Apps");
		_root.addChild(_appsRoot);

		_pluginsRoot = new PluginsRootContentObject(_root, "Plugins");
		_root.addChild(_pluginsRoot);

		_treeViewer.setInput(_root);
		// Three levels show the workspace node, the two category roots and their direct children.
		_treeViewer.expandToLevel(3);
		_treeViewer.addSelectionChangedListener(this);

		MenuManager menuManager = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing and refilled from the current selection in
		// fillContextMenu.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuManager.createContextMenu(_treeViewer.getTree());
		_treeViewer.getTree().setMenu(menu);

		// Registering with the site lets other plugins add entries to the additions group.
		if (this.getSite() != null) {
			getSite().registerContextMenu(ID, menuManager, _treeViewer);
		}

		getViewSite().setSelectionProvider(_treeViewer);
		PluginExplorerDropAdapter adapter = new PluginExplorerDropAdapter(_treeViewer);
		Transfer [] transfers = new Transfer [] {LocalSelectionTransfer.getTransfer()};
		PluginExplorerSelectionProvider provider = new PluginExplorerSelectionProvider();
		// Drag and drop share one transfer type and the same move and copy operations, so items
		// can only be dropped within views that use LocalSelectionTransfer.
		int ops = DND.DROP_MOVE|DND.DROP_COPY;
		_treeViewer.addDragSupport(ops, transfers, new PluginExplorerDragAdapter(provider));
		_treeViewer.addDropSupport(ops, transfers, adapter);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose() {
		PluginInfoManager.getInstance().removeListener(this);
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// The same PluginProperties page is returned every time, so property updates go to one
		// shared page.
		if (adapter == IPropertySheetPage.class) return _propertyPage;
		return super.getAdapter(adapter);
	}
	/**
	 * @see com.obnonor.plugin.plugininfo.IPluginInfoListener#pluginInfoChanged(com.obnonor.plugin.plugininfo.PluginInfoChangeEvent)
	 */
	public void pluginInfoChanged(PluginInfoChangeEvent event) {
		IProject project = event.getProject();
		if (project == null) return;

		// reload the plugin project regardless of the event type
		PluginProject pp = PluginProject.getInstance(project);
		if (pp != null) pp.reload();

		// ADDED, PROJECT_ADDED and RELOAD all refresh the branch that matches the project kind; a
		// project that is neither an app nor a plugin project changes nothing in the tree.
		if (event.getType() == PluginInfoChangeEventType.ADDED ||
			event.getType() == PluginInfoChangeEventType.PROJECT_ADDED || event.getType() == PluginInfoChangeEventType.RELOAD) {
			// a new project has been added to the workspace
			if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)
					|| ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project)) {
				// Plugin info events may arrive off the UI thread, so the tree refresh is queued
				// on the display thread rather than run here.
				Display.getDefault().asyncExec(new UIRunnable(_treeViewer, _appsRoot));
			} else if (PluginProject.isPluginProject(project)){
				Display.getDefault().asyncExec(new UIRunnable(_treeViewer, _pluginsRoot));
			}
		} else if (event.getType() == PluginInfoChangeEventType.REMOVED
					|| event.getType() == PluginInfoChangeEventType.PROJECT_REMOVED) {
			// The map entry is dropped before the refresh is queued, so the content provider no
			// longer sees the project when the whole tree is redrawn from the root.
			removeProject(project);
			Display.getDefault().asyncExec(new UIRunnable(_treeViewer, _root));
		} else if (event.getType() == PluginInfoChangeEventType.CHANGED) {
			IContentObject co = _contentObjects.get(project);
			Enumeration keys = event.getChangeKeys();
			if (co != null) {
				if (PluginProject.isPluginProject(project)) {
					for (;keys.hasMoreElements();) {
						Element e = (Element) keys.nextElement();
						// Only mapping elements map to tag nodes; each is matched to its child by
						// its name attribute.
						if (!e.getNodeName().equals("mapping")) continue;
						String tag = e.getAttribute("name");
						// This cast holds only while every entry stored for a plugin project is a
						// PluginContentObject.
						if (event.getChangeType(e).equals(PluginInfoChangeEventType.REMOVED)) {
							((PluginContentObject) co).removeChild(tag);
						} else if (event.getChangeType(e).equals(PluginInfoChangeEventType.ADDED)) {
							;
						}
					}
				} else if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)
						|| ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project)) {
					for (;keys.hasMoreElements();) {
						Object obj = keys.nextElement();
						if (!(obj instanceof IFile)) continue;
						IFile e = (IFile) obj;
						if (event.getChangeType(e).equals(PluginInfoChangeEventType.REMOVED)) {
							// The key here is an IFile, while the map is keyed by IProject, so
							// this removes only an entry stored under that file.
							_contentObjects.remove(obj);
						}
					}
				}

				// The refresh covers only the changed project's node, and only when that project
				// already has an entry in the map.
				Display.getDefault().asyncExec(new UIRunnable(_treeViewer, co));
			}
		}
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySourceProvider#getPropertySource(java.lang.Object)
	 */
	public IPropertySource getPropertySource(Object object) {
		return PluginPropertyManager.getInstance().getPropertySource(object);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		// The viewer is built with SWT.SINGLE, so at most the first element matters; an empty
		// selection clears the tracked object.
		Object [] selected = ((StructuredSelection) selection).toArray();
		if (selected.length > 0) {
			_selection = (IContentObject) selected[0];
		} else {
			_selection = null;
		}
	}

	/**
	 * This returns the currently selected item.
	 */
	public IContentObject getSelection() {
		return _selection;
	}

	/**
	 * Fills the context menu with the entries of the selected tree item.
	 */
	public void fillContextMenu(IMenuManager manager) {
		Tree tree = _treeViewer.getTree();
		TreeItem [] selection = tree.getSelection();
		// With nothing selected the array is empty and the menu stays empty.
		if (selection.length == 0) return;
		IContentObject obj = (IContentObject) selection[0].getData();
		Vector menu = obj.getContextMenu();

		// Entries that are neither actions nor contribution items are skipped.
		for (int i = 0; i < menu.size(); i++) {
			Object item = menu.elementAt(i);
			if (item instanceof IAction) {
				manager.add((IAction) item);
			} else if (item instanceof IContributionItem) {
				manager.add((IContributionItem) item);
			}
		}
	}

	/**
	 * Attempt to remove the project from within the tree.
	 *
	 * Returns true if the project is actually removed.  False otherwise
	 */
	private boolean removeProject(IProject project) {
		// Returns true only when the project had an entry in the map.
		Object obj = _contentObjects.remove(project);
		if (obj == null) return false;
		return true;
	}

	// This is a helper class for use in updating the UI.
	private class UIRunnable implements Runnable {
		IContentObject _contentObject;
		TreeViewer _treeViewer;

		UIRunnable(TreeViewer t, IContentObject o) {
			_contentObject = o;
			_treeViewer = t;
		}

		public void run() {
			_treeViewer.refresh(_contentObject);
			// A level of -1 expands every level below the refreshed node.
			_treeViewer.expandToLevel(_contentObject, TreeViewer.ALL_LEVELS);
		}
	}
}
