/*
 * Builds and keeps up a tree of outline objects for the edited page's element models and for
 * elements that other files in the project contribute. loadComponents resets the state, lets the
 * subclass set up and create category nodes, walks the local model tree, then adds global entries
 * from every other file info in the project. Model and project-info events are not applied
 * directly: each is wrapped in a runnable and queued on the SWT display thread with asyncExec. Two
 * shared tables tie the steps together, one mapping each local model to the tree objects that show
 * it and one mapping tag names to category nodes.
 */
package com.obnonor.plugin.common.treeview;

import com.obnonor.common.projectinfo.IProjectInfoListener;
import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorFileInfoChangeEvent;
import com.obnonor.common.projectinfo.ObnonorFileInfoChangeType;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.designer.views.outline.update.FileInfoUpdateOutlineRunnableType;
import com.obnonor.designer.views.outline.update.ModelUpdateOutlineRunnableType;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class NxTreeViewContributor  implements ModelListener, IProjectInfoListener 
{
	protected Designer _designer;
	protected NxTreeViewPage nxTreeView;
	protected RootNxTreeViewObject _root;
	protected IFile _editorFile;
	/**
	 * Holds a list per model because one local element can be shown several times: once under each
	 * tree object of its parent, and once under its category. Objects made for other files'
	 * elements are never recorded here.
	 */
	public Hashtable<ElementModel, List<AbstractNxTreeViewObject> > elementModelToNxTreeViewObjectsList = new Hashtable<ElementModel, List<AbstractNxTreeViewObject> >();
	/**
	 * Keyed by an element's local name; a tag with no entry gets no category node. Set to null by
	 * dispose, which addNxElementTreeObject checks for.
	 */
	public Hashtable<String, CategoryNxTreeViewObject> tagNameToRootComponent = new Hashtable<String, CategoryNxTreeViewObject>();
	/**
	 * Every attribute named here must be present and non-blank for an element to get a category
	 * entry; the empty default lets all elements through.
	 */
	protected String[] infoGatherRequiredAttributes = new String[0];
	
	/**
	 * Elements with these tag names get no category entry once their parent already has at least
	 * one tree object.
	 */
	protected List<String> tagNamesAddToParentTreeViewObject = new LinkedList<String>();
	
	/**
	 * After dispose the tables are null, so cleanup, loadComponents and most table users would
	 * throw NullPointerException if called again.
	 */
	public void dispose()
	{
		cleanup();
		elementModelToNxTreeViewObjectsList = null;
		tagNameToRootComponent = null;
		tagNamesAddToParentTreeViewObject = null;
	}

	protected void cleanup()
	{
		Iterator<List<AbstractNxTreeViewObject> > it = elementModelToNxTreeViewObjectsList.values().iterator();
		while (it.hasNext()) {
			List<AbstractNxTreeViewObject> list = it.next();
			list.clear();
			list = null;
		}
		
		elementModelToNxTreeViewObjectsList.clear();
		tagNameToRootComponent.clear();
		tagNamesAddToParentTreeViewObject.clear();
	}
	
	/**
	 * Pre-order walk: a node's tree objects are recorded before its children are visited, and that
	 * is what lets each child find its parent's list in the table.
	 */
	public void createLocalNxElementTreeObjects(ElementModel parent, ElementModel child)
	{
		addNxElementTreeObject(parent, child);
		
		Vector children = child.getChildren();
		for (int i = 0; i < children.size(); i++) {
					
			createLocalNxElementTreeObjects(child, (ElementModel) children.elementAt(i));
		}
	}
	
	public void addNxElementTreeObject(ElementModel parent, ElementModel child)
	{
		String fileName = _editorFile.getName();
		String filePath = _editorFile.getFullPath().toString();
		String localName = child.getLocalName();
		if (tagNameToRootComponent == null)
			return;
		
		boolean found = false;
		
		if (parent != null)
		{
			AbstractNxTreeViewObject obj;
	
			// Adds the child once under every tree object that already shows the parent, skipping
			// any parent object that already has this child, so repeated events do not duplicate
			// nodes.
			List<?> list = (List<?>)elementModelToNxTreeViewObjectsList.get(parent);
			if (list != null) 
			{
				Iterator<?> it = list.iterator();
				while (it.hasNext())
				{
					obj = (AbstractNxTreeViewObject)it.next();
					if (! existingChild(obj, child))
					{
						createNxElementTreeViewObject(obj, child, fileName, filePath);
					}
					// found becomes true only when the parent's list has at least one object, even
					// if every child already existed.
					found = true;
				}
			}
		}
		
		//if component was of the type that just has its parent node associated with it then we are done
		if (found && tagNamesAddToParentTreeViewObject.contains(child.getLocalName()))
			return;
			
		CategoryNxTreeViewObject cat = tagNameToRootComponent.get(localName);
		if (cat != null)
		{
			if (containsRequiredAttributes(child))
			{
				//check if the category already exists for this component
				//for example if there was a script element with an id and a child script element with an id then only
				//one script element would need to be stored in category script
				List<?> list = (List)elementModelToNxTreeViewObjectsList.get(child);
				if (list != null)
				{
					Iterator<?> it = list.iterator();
					while (it.hasNext())
					{
						// Identity comparison with the category node: an existing entry directly
						// under this category stops a second one.
						if (((AbstractNxTreeViewObject)it.next()).getParent() == cat)
						{
							return;
						}
					}
				}

				createNxElementTreeViewObject(cat, child, fileName, filePath);
			}
		}
	}
	
	
	/**
	 * Returns true if any tree object already recorded for elementModel has exactly this parent
	 * (compared by identity); a model with no list or an empty list gives false.
	 */
	protected boolean existingChild(Object parent, ElementModel elementModel)
	{
		boolean existing = false;
		List<?> list = (List)elementModelToNxTreeViewObjectsList.get(elementModel);
		if (list != null && list.size()>0)
		{
			Iterator<?> it = list.iterator();
			while (it.hasNext()) {
				AbstractNxTreeViewObject obj = (AbstractNxTreeViewObject)it.next();
				if (obj.getParent() == parent)
				{
					existing = true;
					break;
				}
			}
		}
		return existing;
	}
	
	protected void createNxElementTreeViewObject(AbstractNxTreeViewObject parent, ElementModel child, String fileName, String filePath)
	{
		// The object is recorded in the table after it is added to the viewer; existingChild and
		// the parent lookup in addNxElementTreeObject depend on that record.
		TreeViewer t = this.getTreeViewer();	
		NxElementTreeViewObject obj = new NxElementTreeViewObject(this, parent, child, _designer, fileName, filePath);
		t.add(parent, obj);
		putIntoElementModelToNxTreeViewObjectsListTable(child, obj);
	}
	
	/**
	 * With required attribute "id", an element whose id is "  " fails, because the trimmed value
	 * has length 0; a missing attribute fails the same way.
	 */
	public boolean containsRequiredAttributes(ElementModel child)
	{
		String attr;
		for (int i = 0; i < infoGatherRequiredAttributes.length; i++) {
			attr = infoGatherRequiredAttributes[i];
			if (child.getAttribute(attr) == null || child.getAttribute(attr).trim().length() == 0)
				return false;
		}
		return true;
	}
	
	/**
	 * The editor's own file is skipped because its elements come from the local model walk.
	 */
	public void createGlobalNxElementTreeObjects()
	{
		IProject project = getEditorFile().getProject();
		ObnonorFileInfo[] fileInfos = ObnonorProjectInfoManager.getInstance().getInfo(project).getFileInfos();

		for (int i = 0; i < fileInfos.length; i++) {
			// Compares full workspace paths, as projectInfoChanged does.
			if (! getEditorFile().getFullPath().toString().equals(fileInfos[i].filePath()))
				createGlobalNxElementTreeObjectsForFileInfo(fileInfos[i]);
		}
	}
	
	/**
	 * Tags that have no category node are skipped, so categories must exist before this runs;
	 * loadComponents calls createCategories first.
	 */
	public void createGlobalNxElementTreeObjectsForFileInfo(ObnonorFileInfo fileInfo)
	{
		String tagName;
		for (int i = 0; i < getContributedTags().length; i++) {
			tagName = getContributedTags()[i];
			CategoryNxTreeViewObject obj = tagNameToRootComponent.get(tagName);
			if (obj != null)
			{
				createGlobalNxElementTreeObjectForTag(fileInfo, tagName, obj);
			}
		}
	}
	
	
	/**
	 * For each namespace of the tag, every contributed DOM element is loaded into an element model
	 * through the designer and added with its whole subtree under the category.
	 */
	protected void createGlobalNxElementTreeObjectForTag(ObnonorFileInfo fileInfo, String tagName, CategoryNxTreeViewObject catObj)
	{
		ElementModel model;
		List<?> list;
		Iterator<?> it;
		
		String[] namespaces = getNamespacesForTag(tagName);
		for (int i = 0; i < namespaces.length; i++) {
			list = fileInfo.getContributedElements(tagName, namespaces[i]);
			it = list.iterator();
			while(it.hasNext())
			{
				model = _designer.load((Element)it.next(), null, false);
				addGlobalNxElementTreeObject(fileInfo, catObj, model);
			}
		}
	}
	
	/**
	 * Each child goes under the tree object made for its parent, not under the category, so the
	 * file's nesting is mirrored.
	 */
	public void addGlobalNxElementTreeObject(ObnonorFileInfo fileInfo, AbstractNxTreeViewObject parent, ElementModel child)
	{
		AbstractNxTreeViewObject obj = createGlobalNxElementTreeObject(fileInfo, parent, child);
		Vector children = child.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			addGlobalNxElementTreeObject(fileInfo, obj, (ElementModel) children.elementAt(i));
		}
	}
	
	/**
	 * Unlike createNxElementTreeViewObject, this does not record the object in
	 * elementModelToNxTreeViewObjectsList, so existingChild and the parent lookup never see global
	 * objects.
	 */
	public AbstractNxTreeViewObject createGlobalNxElementTreeObject(ObnonorFileInfo fileInfo, AbstractNxTreeViewObject parent, ElementModel child)
	{
		TreeViewer t = this.getTreeViewer();	
		NxElementTreeViewObject obj = new NxElementTreeViewObject(this, parent, child, _designer, fileInfo.fileName(), fileInfo.filePath(), true);
		t.add(parent, obj);
		return obj;
	}

	public void putIntoElementModelToNxTreeViewObjectsListTable(ElementModel elementModel, AbstractNxTreeViewObject treeObj)
	{
		List<AbstractNxTreeViewObject> list = elementModelToNxTreeViewObjectsList.get(elementModel);
		if (list == null) 
			list = new LinkedList<AbstractNxTreeViewObject>();
			
		// A tree object already in the list is not added again; put is needed only for a new list
		// but is repeated without effect.
		if (! list.contains(treeObj))
		{
			list.add(treeObj);
			elementModelToNxTreeViewObjectsList.put(elementModel, list);
		}
	}
	
	/**
	 * Drops every tree object recorded for the model; a model with no entry is ignored.
	 */
	public void removeFromElementModelToNxTreeViewObjectTable(Object elementModel)
	{
		List<?> list = (List<?>) elementModelToNxTreeViewObjectsList.get(elementModel);
		if (list == null) 
			return;
		list.clear();
		list = null;
		elementModelToNxTreeViewObjectsList.remove(elementModel);
	}
	
	public void setDesigner(Designer designer)
	{
		_designer = designer;
	}
	
	public Designer getDesigner()
	{
		return _designer;
	}
	
	public void setRoot(RootNxTreeViewObject root)
	{
		_root = root;
	}
	
	public void setEditorFile(IFile file)
	{
		_editorFile = file;
	}
	
	public IFile getEditorFile()
	{
		return _editorFile;
	}
	
	public void componentAdded(Node sibling, ElementModel child)
	{
	}
	
	
	public void componentRemoved(Node parent, ElementModel child)
	{
	}
	
	/**
	 * Both model events are queued with asyncExec, so the tree changes on the display thread after
	 * this method returns.
	 */
	public void componentAdded(ElementModel parent, ElementModel child)
	{
		Runnable runnable = new NxModelUpdateRunnable(this, parent, child, ModelUpdateOutlineRunnableType.ELEMENT_ADDED);
		Display.getDefault().asyncExec(runnable);		
	}
	
	public void componentRemoved(ElementModel parent, ElementModel child)
	{
		Runnable runnable = new NxModelUpdateRunnable(this, parent, child, ModelUpdateOutlineRunnableType.ELEMENT_REMOVED);
		Display.getDefault().asyncExec(runnable);		
	}
	
	public void componentsRemoved(Vector<ElementModel> children, ElementModel parent)
	{
		// A null vector is ignored.
		if (children == null)
			return;
		
		for (int i = 0; i < children.size(); i++)
		{
			componentRemoved(children.get(i), parent);
		}
	}
	

	
	public void componentAttributeChanged(ElementModel elementModel,String attributeName,String oldValue,String newValue)
	{
	}
	
	public void componentMovedDown(ElementModel elementModel)
	{
	}
	
	public void componentMovedUp(ElementModel elementModel)
	{
	}
	
	public void refreshComponent(ElementModel elementModel)
	{
	}
	
	public void selectionChanged(Vector<ElementModel> elementModels)
	{
	}

	public TreeViewer getTreeViewer()
	{
		return nxTreeView.getTreeViewer();
	}
	
	/**
	 * A null editor file drops every event. ADDED, CHANGED and REMOVED each queue a runnable on
	 * the display thread, and only CHANGED also passes the event's data; any other type is
	 * ignored.
	 */
	public void projectInfoChanged(ObnonorFileInfoChangeEvent event)
	{
		ObnonorFileInfo fileInfo = event.getFileInfo();
		
		// Matches on the full workspace path. Events about the editor's own file are dropped, since
		// those are handled through model events.
		if (_editorFile == null || _editorFile.getFullPath().toString().equals(fileInfo.filePath()))
			return;

		if (event.getType() == ObnonorFileInfoChangeType.ADDED)
		{
			Runnable runnable = new NxFileInfoUpdateOutlineRunnable(this, fileInfo, FileInfoUpdateOutlineRunnableType.FILEINFO_ADDED);
			Display.getDefault().asyncExec(runnable);
		}
		else if(event.getType() == ObnonorFileInfoChangeType.CHANGED)
		{
			Runnable runnable = new NxFileInfoUpdateOutlineRunnable(this, fileInfo, event.getData(), FileInfoUpdateOutlineRunnableType.FILEINFO_CHANGED);
			Display.getDefault().asyncExec(runnable);
		}
		else if (event.getType() == ObnonorFileInfoChangeType.REMOVED)
		{
			Runnable runnable = new NxFileInfoUpdateOutlineRunnable(this, fileInfo, FileInfoUpdateOutlineRunnableType.FILEINFO_REMOVED);
			Display.getDefault().asyncExec(runnable);
		}
	}

	protected abstract void createCategories();
	protected abstract void init();
	protected abstract String[] getNamespacesForTag(String tag);
	protected abstract String[] getContributedTags();

	/**
	 * Order matters: cleanup empties the tables, init and createCategories fill the category
	 * table, and both walks need those categories. If isPluginAdded is false, nothing is cleared
	 * and existing tree objects stay as they are.
	 */
	public void loadComponents(ElementModel pageModel)
	{
		if (isPluginAdded(pageModel.getDesigner().getProject()))
		{
			cleanup();
			init();
			createCategories();
			createLocalNxElementTreeObjects(null, pageModel);
			createGlobalNxElementTreeObjects();
		}
	}

	public NxTreeViewPage getNxTreeView() 
	{
		return nxTreeView;
	}

	public void setNxTreeView(NxTreeViewPage nxTreeView) 
	{
		this.nxTreeView = nxTreeView;
	}
	public abstract boolean isPluginAdded(IProject project);
}
