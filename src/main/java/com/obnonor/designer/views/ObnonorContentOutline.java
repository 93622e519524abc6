package com.obnonor.designer.views;

import com.obnonor.common.dialog.InputDialog;
import com.obnonor.common.projectinfo.IProjectInfoListener;
import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorFileInfoChangeEvent;
import com.obnonor.common.projectinfo.ObnonorFileInfoChangeType;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.designer.draganddrop.IDragAndDropContributor;
import com.obnonor.designer.draganddrop.ObnonorOutlineDragAdapter;
import com.obnonor.designer.draganddrop.ObnonorOutlineDropAdapter;
import com.obnonor.designer.draganddrop.ObnonorOutlineSelectionProvider;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.EventContentOutlineObject;
import com.obnonor.designer.outline.EventGroupContentOutlineObject;
import com.obnonor.designer.outline.ExtensibleContentOutlineObject;
import com.obnonor.designer.outline.RootContentOutlineObject;
import com.obnonor.designer.outline.SourcedComponentContentOutlineObject;
import com.obnonor.designer.outline.SourcedComponentOutlineObjectType;
import com.obnonor.designer.outline.SourcedGlobalComponentContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.views.outline.IOutlineContributor;
import com.obnonor.designer.views.outline.ObnonorContentProvider;
import com.obnonor.designer.views.outline.ObnonorLabelProvider;
import com.obnonor.designer.views.outline.update.FileInfoUpdateOutlineRunnable;
import com.obnonor.designer.views.outline.update.FileInfoUpdateOutlineRunnableType;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.ContextMenuManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An outline view which is meant to be placed in the
 * "Outline" view that eclipse provides.
 */
public class ObnonorContentOutline extends ContentOutlinePage implements ModelListener, IActionFilter, IAdaptable,
	IPartListener2, IProjectInfoListener, ITreeViewerListener {

	// constants
	final static public String OUTLINE_CONTRIBUTORS_EXTENSION_ID = "com.obnonor.designer.ObnonorOutlineContributor";
	final static public String OUTLINE_DND_CONTRIBUTORS_EXTENSION_ID = "com.obnonor.designer.ObnonorOutlineDnDContributor";
	final static public String CLASS_ATTRIBUTE = "class";

	//variables

	public ObnonorXmlEditor _obnonorXmlEditor = null;		// the editor this outline belongs to

	//control flags
	public boolean _bSelectionChanged = false;		// set while we update the tree selection ourselves
	public boolean _bInputSet = false;				// has the Outline's input been set

	// store local mappings of ElementModels to ContentOutlineObject
	public Hashtable _contentObjects = new Hashtable();
	public Hashtable<ElementModel, ContentOutlineObject> _mcoObjects = new Hashtable<ElementModel, ContentOutlineObject>();
	public Hashtable<ElementModel, ContentOutlineObject> _macroObjects = new Hashtable<ElementModel, ContentOutlineObject>();
	public Hashtable<String, List<Element>> _globalFile2McoList = new Hashtable<String, List<Element>>();
	public Hashtable<Element, ContentOutlineObject> _mcoGlobalObjects = new Hashtable<Element, ContentOutlineObject>();
	public Hashtable<String, List<Element>> _globalFile2MacroList = new Hashtable<String, List<Element>>();
	public Hashtable<Element, ContentOutlineObject> _macroGlobalObjects = new Hashtable<Element, ContentOutlineObject>();
	public Hashtable<ElementModel, ContentOutlineObject> _eventObjects = new Hashtable<ElementModel, ContentOutlineObject>();
	public Hashtable<ElementModel, ContentOutlineObject> _sourcedObjects = new Hashtable<ElementModel, ContentOutlineObject>();
	public Hashtable<String, String> _mcoSources = new Hashtable<String, String>();

	public static boolean _bShowEvents = true;
	public static boolean _bShowSourcedComponents = true;

	// the root tree "root" tree elements
	public ContentOutlineObject _mcosRootObject = null;
	public ContentOutlineObject _macrosRootObject = null;
	public ContentOutlineObject _mcosLocalRootObject = null;
	public ContentOutlineObject _mcosGlobalRootObject = null;
	public ContentOutlineObject _eventsRootObject = null;
	public ContentOutlineObject _macrosLocalRootObject = null;
	public ContentOutlineObject _macrosGlobalRootObject = null;
	public ContentOutlineObject _sourcedComponentsRootObject = null;
	public ContentOutlineObject _structuralRootObject = null;

	// the different root tree "root" labels
	public static final String ROOT_LABEL = "Root";
	public static final String MCO_ROOT_LABEL = "MCOs";
	public static final String LOCAL_ROOT_LABEL = "Local";
	public static final String GLOBAL_ROOT_LABEL = "Global";
	public static final String MACRO_ROOT_LABEL = "Macros";
	public static final String EVENT_ROOT_LABEL = "Events";
	public static final String SOURCED_ROOT_LABEL = "Includes";
	public static final String STRUCTURAL_ROOT_LABEL = "Structural";

	private IOutlineContributor [] _outlineContributors;
	private IDragAndDropContributor [] _outlineDnDContributors;
	private IStatusLineManager _statusLineManager = null;

	private boolean handleSelection = true;
	


	/**
	 * Creates a new outline view for .obnonor files.
	 * 
	 * @param theEditor
	 *            this is the editor that we will send data to.
	 */
	public ObnonorContentOutline(ObnonorXmlEditor theEditor) {
		// initialize the default stuff
		_obnonorXmlEditor = theEditor;
		_outlineContributors = loadOutlineTagContributors();
		_outlineDnDContributors = loadOutlineDnDContributors();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.IPage#init(org.eclipse.ui.part.IPageSite)
	 */
	public void init(IPageSite pageSite) {
		super.init(pageSite);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.Page#dispose()
	 */
	public void dispose() {
		// Listeners are removed only when the editor has a file. This mirrors addInfoListener,
		// which adds project listeners only for an accessible, existing file.
		IFile file = _obnonorXmlEditor._file;
		if (file != null) {
			IProject project = file.getProject();

			getDesigner().removeModelListener(this);
			ObnonorProjectInfoManager.getInstance().removeInfoListener(this, project);
			for (int i = 0; i < _outlineContributors.length; i++) {
				getDesigner().removeModelListener(_outlineContributors[i]);
				ObnonorProjectInfoManager.getInstance().removeInfoListener(_outlineContributors[i], project);
			}
		}

		// Outline objects drop their element and parent references so that the model tree is not
		// kept reachable through the outline after disposal.
		if (_contentObjects != null) {
			// dereference all the ContentOutlineObjects to prevent memory
			// leaks
			Enumeration objects = _contentObjects.elements();
			while (objects.hasMoreElements()) {
				ContentOutlineObject co = (ContentOutlineObject) objects.nextElement();
				if (co != null) {
					co._element = null;
					co._parent = null;
				}
			}
			_contentObjects.clear();
		}
		// After this, getDesigner returns null and projectInfoChanged returns early, so late
		// events do nothing.
		_obnonorXmlEditor = null;

		// The part listener is removed from whichever page is active now. This is the same lookup
		// that addPartListener used when registering it.
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			if (workbenchWindow != null) {
				IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
				if (workbenchPage != null)
					workbenchPage.removePartListener(this);
			}
		}

		super.dispose();
	}

	/**
	 * a method to get the TreeViewer underneath this ContentOutlineViewer. This
	 * is a class that we extend with this class and some of its methods are
	 * protected, therefore we use this because we do NOT want to change a
	 * public method to protected and vise-a-versa
	 * @return the TreeViewer that you want
	 */
	public TreeViewer getTreeViewer() {
		return super.getTreeViewer();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.Page#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);

		// make sure the _obnonorXmlEditor is set. Under some circumstances it
		// might not be
		if (_obnonorXmlEditor == null) {
			_obnonorXmlEditor = ObnonorVisualEditor.getActiveEditor();
		}

		if (parent == null)
			return;

		// The content and label providers must be set before loadComponents, because
		// loadComponents returns early without a content provider.
		getTreeViewer().setContentProvider(new ObnonorContentProvider(this));
		getTreeViewer().setLabelProvider(
				new DecoratingLabelProvider(new ObnonorLabelProvider(), PlatformUI.getWorkbench()
						.getDecoratorManager().getLabelDecorator()));

		// create the context menu
		createContextMenu();
		// The tree is loaded before the listeners are attached, so the initial build does not
		// react to its own changes.
		loadComponents();
		addKeyListener();
		addMouseListener();
		addDnDSupport();
		addModelListener();
		addInfoListener();
		addPartListener();
		initToolBar();

		getTreeViewer().addTreeListener(this);
	}

	/**
	 * a method to set up the creation of the context menu for this Content
	 * Outline View
	 */
	private void createContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});

		// create the context menu for the tree viewer
		Tree tree = getTreeViewer().getTree();
		Menu menu = menuMgr.createContextMenu(tree);
		tree.setMenu(menu);

		// register the context menu in the platform
		IPageSite site = getSite();
		if (site != null) {
			site.registerContextMenu("com.obnonor.designer.views.ObnonorContentOutline", menuMgr, getTreeViewer());
		}
	}

	/**
	 * a method to add the key listener to the TreeViewer
	 */
	private void addKeyListener() {
		TreeViewer treeViewer = getTreeViewer();
		treeViewer.getTree().addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				// a plain Delete is left to the enabled delete action
				if (e.character == SWT.DEL && e.stateMask == 0 && ObnonorXmlEditorContributor._deleteAction.isEnabled()) {
					return;
				}
				if ((e.keyCode == 'i' || e.keyCode == 'I') && (e.stateMask & SWT.CTRL) != 0) {
					_obnonorXmlEditor.getObnonorVisualEditor().editID();
				} else if ((e.keyCode == 'j' || e.keyCode == 'J') && (e.stateMask & SWT.CTRL) != 0) {
					ObnonorXmlEditorContributor._eventWizardAction.run();
				} else if ((e.keyCode == 't' || e.keyCode == 'T') && (e.stateMask & SWT.CTRL) != 0) {
					_obnonorXmlEditor.getObnonorVisualEditor().editText();
				} else if ((e.keyCode == 'r' || e.keyCode == 'R') && (e.stateMask & SWT.CTRL) != 0) {
					_obnonorXmlEditor.getObnonorVisualEditor().editName();
				}
			}

		});
	}

	/**
	 * a method to add the mouse listener to the TreeViewer
	 */
	private void addMouseListener() {
		TreeViewer treeViewer = getTreeViewer();
		treeViewer.getTree().addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				ObnonorVisualEditor obnonorVisualEditor = _obnonorXmlEditor.getObnonorVisualEditor();
				TreeItem item = getTreeViewer().getTree().getItem(new Point(e.x, e.y));
				// A double-click opens event management only over an actual tree item and only
				// when the designer allows the event wizard.
				if (obnonorVisualEditor != null && obnonorVisualEditor.getDesigner().getMenuEnablementHandler().canEventWizard()
						&& item != null) {
					obnonorVisualEditor.manageEvents();
				}
			}
		});
	}

	/**
	 * a method to add the model listener to the TreeViewer
	 */
	private void addModelListener() {
		getDesigner().addModelListener(_obnonorXmlEditor.getObnonorContentOutline());
	}

	/**
	 * a method to add Drag-And-Drop support to this ContentOutlineView
	 */
	private void addDnDSupport() {
		//Use special drop adapter.
		ObnonorOutlineDropAdapter drop = new ObnonorOutlineDropAdapter(getTreeViewer(), getDesigner(), this);
		//Define available drag operations (selection) and set up drag adapter.
		int ops = DND.DROP_MOVE | DND.DROP_COPY;
		// Both local selections and GEF templates are accepted, for move and copy, in both
		// directions.
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer(), TemplateTransfer.getInstance() };

		// The outline selection provider knows how to provide the selected objects.
		ObnonorOutlineSelectionProvider outlineSelectionProvider = new ObnonorOutlineSelectionProvider();


		getTreeViewer().addDragSupport(ops, transfers, new ObnonorOutlineDragAdapter(outlineSelectionProvider, _outlineDnDContributors));
		getTreeViewer().addDropSupport(ops,	transfers, drop);
	}

	/**
	 * Add a listener so that we know when the project's file infos change.
	 */
	private void addInfoListener() {
		IFile file = _obnonorXmlEditor._file;
		// Info listeners need the file's project, so they are added only for a file that is
		// accessible and exists. Contributors are registered as model listeners in this same
		// block.
		if ((file != null) && (file.isAccessible()) && (file.exists())) {
			IProject project = file.getProject();
			ObnonorProjectInfoManager.getInstance().addInfoListener(this, project);

			for (int i = 0; i < _outlineContributors.length; i++) {
				getDesigner().addModelListener(_outlineContributors[i]);
				ObnonorProjectInfoManager.getInstance().addInfoListener(_outlineContributors[i], project);
			}
		}
	}

	/**
	 * a method to add the part listener to the TreeViewer
	 */
	private void addPartListener() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null)
		{
			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			if (workbenchWindow != null) {
				IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
				if (workbenchPage != null)
					workbenchPage.addPartListener(this);
			}
		}
	}

	/**
	 * a method to set up the tool bar for this viewer.
	 */
	private void initToolBar()
	{
		// add the toolbar items
		IToolBarManager tbm = getSite().getActionBars().getToolBarManager();
		tbm.add(new ExpandAllAction());
		tbm.add(new CollapseAllAction());
	}

	/**
	 * Fills the context menu for the currently selected outline objects.
	 */
	public void fillContextMenu(IMenuManager menu) {
		TreeItem selectedItems[] = getTreeViewer().getTree().getSelection();
		// An empty selection builds no Obnonor menu entries. The additions separator is always
		// added so other plug-ins can still contribute.
		if (selectedItems.length > 0) {
			ContentOutlineObject cooSelection[] = new ContentOutlineObject[selectedItems.length];
			for (int i = 0; i < selectedItems.length; i++)
				cooSelection[i] = (ContentOutlineObject) selectedItems[i].getData();
			ContextMenuManager.fillContextMenu(menu, cooSelection, null);
		}
		
		// Other plug-ins can contribute their actions here
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	/*
	 * Validator for the id of a new MCO
	 */
	class McoIdValidator implements IInputValidator {

		public String isValid(String newText) {
			// Only non-blank IDs are accepted. The dialog keeps OK disabled while this returns a
			// message.
			return ((newText != null) && (newText.trim().length() > 0)) ? null
					: "Please enter a valid Managed Client Object ID.";
		}
	}

	/**
	 * just a way to handle the "New MCO" rendering
	 * @param clientType
	 *            the type whose qualified name becomes the MCO's class
	 */
	public void createMCOTag(IType clientType) {
		String id = "";
		String src = "";
		String clientName = clientType.getFullyQualifiedName('.');
		McoIdValidator validator = new McoIdValidator();
		InputDialog idInputDialog = 
			new InputDialog(getControl().getShell(), "Create a new Managed Client Object", 
					"Enter the Managed Client Object's ID", "", validator);
		if (idInputDialog.open() == IDialogConstants.OK_ID) {
			id = idInputDialog.getValue();
			// The ID is trimmed before use. A blank ID creates no MCO.
			if ((id != null) && ((id = id.trim()).length() != 0))
				_obnonorXmlEditor.getObnonorVisualEditor().createMcoElement(clientName, id, new Hashtable<String, String>());
		}
		
		setErrorMessage("Please Let this work.");
	}
	
	/**
	 * Sets the global action handlers to help with editing.
	 * The editor decides about enablement.
	 * @param	actionBars	IActionBars 
	 */
	public void setActionBars(IActionBars actionBars) {
		_statusLineManager = actionBars.getStatusLineManager();

		if (actionBars != null) {
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), ObnonorXmlEditorContributor._undoAction);
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), ObnonorXmlEditorContributor._redoAction);
			actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), ObnonorXmlEditorContributor._cutAction);
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), ObnonorXmlEditorContributor._copyAction);
			actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), ObnonorXmlEditorContributor._pasteAction);
			actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), ObnonorXmlEditorContributor._deleteAction);
			ObnonorXmlEditorContributor.setUpActions(actionBars, null);
			actionBars.updateActionBars();
		}
	}
	
	public void setErrorMessage(String aMessage) {
		if (_statusLineManager != null) {
			_statusLineManager.setErrorMessage(aMessage);
		}
	}
	
	public void setMessage(String aMessage) {
		if (_statusLineManager != null) {
			_statusLineManager.setMessage(aMessage);
		}
	}

	
	//======================================================
	// PROJECT INFO METHODS
	//======================================================

	/**
	 * Receive notifications of file info changes that occur for the current project.
	 *
	 * @param ev  the XML Info Event
	 */
	public void projectInfoChanged(ObnonorFileInfoChangeEvent ev) {
		ObnonorFileInfo info = ev.getFileInfo();

		// We only want to deal with FileInfo changes for OTHER Designer XML files.
		if (_obnonorXmlEditor == null || _obnonorXmlEditor._fileName == null
				 || (_obnonorXmlEditor._file != null && _obnonorXmlEditor._file.getFullPath().toString().equals(info.filePath())))
			return;

		// Each change type is handed to the display thread as a runnable, because project info
		// events may come from a non-UI thread. Event types other than ADDED, CHANGED and REMOVED
		// are ignored.
		if (ev.getType() == ObnonorFileInfoChangeType.ADDED) {
			Display dp = Display.getDefault();
			dp.asyncExec(new FileInfoUpdateOutlineRunnable(this, info, FileInfoUpdateOutlineRunnableType.FILEINFO_ADDED));
		}
		else if (ev.getType() == ObnonorFileInfoChangeType.CHANGED) {
			Display dp = Display.getDefault();
			dp.asyncExec(new FileInfoUpdateOutlineRunnable(this, info, 
					ev.getData(), FileInfoUpdateOutlineRunnableType.FILEINFO_CHANGED));
		}
		else if (ev.getType() == ObnonorFileInfoChangeType.REMOVED) {
			Display dp = Display.getDefault();
			dp.asyncExec(new FileInfoUpdateOutlineRunnable(this, info, FileInfoUpdateOutlineRunnableType.FILEINFO_REMOVED));
		}
	}

	/**
	 * this is called if a component was just added to the client tree
	 * @param element
	 *            a Node pointer to the node that was added.
	 */
	public void componentAdded(Node element, ElementModel parentModel) {
	}
	
	/**
	 * this is called if a component was just removed to the client tree
	 * @param element
	 *            a Node pointer to the node that was removed.
	 */
	public void componentRemoved(Node element, ElementModel parentModel) {
	}
	
	/**
	 * this is called if a component was just added to the client tree
	 * @param elementModel
	 *            a ElementModel pointer to the node that was added.
	 */
	public void componentAdded(final ElementModel elementModel, final ElementModel parentModel) {
		Display dp = Display.getDefault();
		// Model events can arrive off the UI thread. The tree work is deferred to the SWT display
		// thread, which runs it later, after this call returns.
		dp.asyncExec(new Runnable() {
			public void run() {
				addOutlineObject(elementModel, parentModel);
			}
		});
	}

	public void addOutlineObject(ElementModel elementModel, ElementModel parentModel) {
		Vector<ElementModel> elements = new Vector<ElementModel>();
		elements.add(elementModel);
		addOutlineObjects(elements, parentModel);
	}

	public void addOutlineObjects(Vector<ElementModel> elementModels, ElementModel parentModel) {
		if (getDesigner() == null) return;
		try {
			// Model listeners stay blocked for the whole update, so changes made while building
			// the tree do not re-enter the outline. The finally block unblocks them even if
			// loading throws.
			getDesigner().setBlockModelListeners(true);
			TreeViewer treeViewer = getTreeViewer();
			// Without input, or without a parent to attach to, no partial update is possible, so
			// the whole tree is rebuilt.
			if (_bInputSet == false || parentModel == null) {
				// the outline's input isn't set yet, so rebuild the whole tree
				loadComponents();
			} else if (elementModels != null && treeViewer != null) {
				ContentOutlineObject coo = (ContentOutlineObject) _contentObjects.get(parentModel);
				
				// An unknown parent means the maps are out of step with the model. A full reload
				// rebuilds them, and the lookup is then repeated once. If the parent is still
				// unknown, the new elements are dropped silently.
				if (coo == null)
				{
					loadComponents();
					coo = (ContentOutlineObject) _contentObjects.get(parentModel);
				}
				if (coo != null) {
					for (int i = 0; i < elementModels.size(); i++) {
						ElementModel elementModel = elementModels.get(i);

						ContentOutlineObject oo = (ContentOutlineObject) _contentObjects.get(elementModel);
						// Elements that already have an outline object are not duplicated. Their
						// secondary entries (events, macros, includes) are still re-evaluated
						// below.
						if (oo == null) {
							//create the new one
							StructuralContentOutlineObject co = new StructuralContentOutlineObject(coo, elementModel);
							_contentObjects.put(elementModel, co);
						}
						addSecondaryTreeComponent(elementModel);
					}
					
					// refresh(coo) can collapse nodes under the parent. The expansion state is
					// therefore captured before the refresh and restored afterwards.
					Object[] expandedObjects = treeViewer.getExpandedElements();
					// just add the child beneath the coo
					treeViewer.refresh(coo);
					treeViewer.setExpandedElements(expandedObjects);
				}
			}
		} finally {
			getDesigner().setBlockModelListeners(false);
		}
	}

	/**
	 * this is called if a component was just removed to the client tree
	 * @param elementModel
	 *            a ElementModel pointer to the node that was removed.
	 */
	public void componentRemoved(final ElementModel elementModel, final ElementModel parentModel) {
		Display dp = Display.getDefault();
		// syncExec is used here, unlike the asyncExec used for additions, so the outline objects
		// are gone before the model continues. This way no later event finds a stale mapping.
		dp.syncExec(new Runnable() {
			public void run() {
				removeOutlineObject(elementModel);
			}

		});
	}
	
	public void removeOutlineObject(ElementModel elementModel) {
		Vector<ElementModel> elementModels = new Vector<ElementModel>();
		elementModels.add(elementModel);
		removeOutlineObjects(elementModels);
	}

	/**
	 * A components have been just removed from the model.
	 * @param selectedElements
	 *            a Vector of the ElementModels removed from the model
	 */
	public void componentsRemoved(final Vector<ElementModel> selectedElements, ElementModel parent) {
		// This is synchronous for the same reason as a single removal: the tree must drop the
		// objects before control returns to the model.
		Display dp = Display.getDefault();
		dp.syncExec(new Runnable() {

			public void run() {
				removeOutlineObjects(selectedElements);
			}
		});
	}

	/**
	 * a method (called by .syncExec) to remove the outline objects of the
	 * given elements from the tree
	 */
	public void removeOutlineObjects(Vector<ElementModel> selectedElements) {		
		// The caller's selection-handling setting is saved, and the setting is turned off while
		// nodes are removed. This stops selection changes caused by the removal from reaching the
		// designer. The saved value is restored at the end, not simply set back to true.
		boolean bCurrHandleSelection = shouldHandleSelection();
		setHandleSelection(false);	// always turn off selection handling
		getDesigner().setBlockModelListeners(true);		
		TreeViewer treeViewer = getTreeViewer();
		if (selectedElements != null && treeViewer != null) {
			Object [] expandedObjects = treeViewer.getExpandedElements();
			// Collect all content outline objects to remove
			Vector<ContentOutlineObject> ooToRemove = new Vector<ContentOutlineObject>();

			for (int i = 0; i < selectedElements.size(); i++)
			{
				ElementModel element = selectedElements.get(i);
				if (element != null)
				{
					ContentOutlineObject oo = (ContentOutlineObject) _contentObjects.get(element);
					if (oo != null) {
						ooToRemove.add(oo);
						_contentObjects.remove(element);
						treeViewer.refresh(oo.getParent(), true);
					}
				}
			}
			// We expand here or the treeViewer.remove operation sets a different expansion state.
			treeViewer.setExpandedElements(expandedObjects);
			treeViewer.remove(ooToRemove.toArray());
		}
		getDesigner().setBlockModelListeners(false);
		setHandleSelection(bCurrHandleSelection);
	}

	/**
	 * this is called if a component was just moved up in the client tree
	 * @param element
	 *            a ElementModel pointer to the node that was moved up
	 */
	public void componentMovedUp(ElementModel element) {
	}

	/**
	 * this is called if a component was just moved down in the client tree
	 * @param element
	 *            a ElementModel pointer to the node that was moved down
	 */
	public void componentMovedDown(ElementModel element) {
	}

	/**
	 * this is called if a component's attribute was just changed in the client
	 * tree
	 * @param elementModel
	 *            a ElementModel pointer to the node that changed
	 * @param attrName
	 *            a String with the name of the attribute that was changed
	 * @param attrValue
	 *            a String with what the new attribute value is.
	 */
	public void componentAttributeChanged(final ElementModel elementModel, final String attrName, final String attrValue, final String oldValue) {
		Display dp = Display.getDefault();
		dp.asyncExec(new Runnable() {

			public void run() {
				handleAttributeChange(elementModel, attrName, attrValue);
			}
		});
	}

	/**
	 * a method used to actually do the processing of the attribute change
	 * @param element
	 *            a ElementModel pointer to the node in questions
	 * @param name
	 *            the name of the attribute that changed
	 * @param value
	 *            a String with the value of the changed attribute
	 */
	public void handleAttributeChange(ElementModel element, String name, String value) {
		ContentOutlineObject coo = null;
		TreeViewer treeViewer = getTreeViewer();

		// if were changing the name or id attribute we may need to update the
		// labelProvider
		if (name.startsWith("on")) {
			coo = (ContentOutlineObject) _contentObjects.get(element);
		} else if (name.equals("src")) {
			coo = (ContentOutlineObject) _contentObjects.get(element);
		} else if (name.equals("text") || name.equals("id") || name.equals("name") || name.equals("title")) {

			if (element != null && treeViewer != null) {
				coo = (ContentOutlineObject) _contentObjects.get(element);
			}
		}

		if (coo != null)
			treeViewer.refresh(coo, true);
		else
			treeViewer.refresh();
	}

	/**
	 * something about the visual property of a component (ie: its name) has
	 * changed and you should refresh its name
	 */
	public void refreshComponent(final ElementModel elementModel) {
		Display dp = Display.getDefault();
		dp.asyncExec(new Runnable() {

			public void run() {
				try {
					// A null outline object here refreshes from the tree's root. Exceptions are
					// printed so that a failure on the display thread does not propagate.
					ContentOutlineObject coo = (ContentOutlineObject) _contentObjects.get(elementModel);
					getTreeViewer().refresh(coo, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void selectionChanged(final Vector<ElementModel> selectedElements) {
		Display dp = Display.getDefault();
		dp.asyncExec(new Runnable() {
			
			public void run() {
				TreeViewer treeViewer = getTreeViewer();
				Vector<ContentOutlineObject> selection = new Vector<ContentOutlineObject>();

				for (int i = 0; i < selectedElements.size(); i++) {
					ElementModel em = selectedElements.get(i);
					if (em == null)
						continue;
					ContentOutlineObject coo = (ContentOutlineObject) _contentObjects.get(em);

					if (coo == null) {
						ElementModel parentElement = em.getParentElement();
						// Push parent elements in reverse order to make sure we start from the top when we unwind.
						Stack<ElementModel> parentStack = new Stack<ElementModel>();
						while (parentElement != null) {
							parentStack.push(parentElement);
							ContentOutlineObject parentCOO = (ContentOutlineObject) _contentObjects.get(parentElement);
							if (parentCOO != null) break;
							parentElement = parentElement.getParentElement();
						}

						while (parentStack.size() > 0) {
							parentElement = parentStack.pop();
							ContentOutlineObject parentCOO = (ContentOutlineObject) _contentObjects.get(parentElement);
							
							if (parentCOO != null) {
								treeViewer.expandToLevel(parentCOO, 1);
							}
						}
						// The lookup is repeated because the expansions above may have created the
						// object. If the element is still not mapped, it is left out of the
						// selection rather than causing a failure.
						coo = (ContentOutlineObject) _contentObjects.get(em);
					}
					// add the ContentOutlineObject to our selection list
					if (coo != null)
						selection.add(coo);
				}

				StructuredSelection currentSelection = new StructuredSelection(selection);
				// This flag is raised only around the outline's own setSelection call.
				// selectionChanged(SelectionChangedEvent) sees it and does not forward the change
				// to the designer, which is where this selection came from.
				_bSelectionChanged = true;
				treeViewer.setSelection(currentSelection, true);
				_bSelectionChanged = false;
			}
		});	
	}

	/**
	 * on a selectionChanged(Event) call this method to make sure that the
	 * outline updates.
	 * @param event
	 *            the SelectionChangedEvent that you want using to update.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		if (!shouldHandleSelection()) return;

		setErrorMessage(null);	// clear any old message
		super.selectionChanged(event);

		// ignore selections we set on the tree ourselves
		if (_bSelectionChanged) {
			return;
		}
		
		// While model listeners are blocked, the outline is rebuilding or refreshing its own tree.
		// Selection events raised by that work must not be sent back to the designer.
		if (getDesigner().isBlockModelListeners()) return;

		StructuredSelection selection = (StructuredSelection) event.getSelection();
		handleTabPanePage(selection);

		// stop listening while the designer's selection is updated so we
		// don't get its selection change back
		getDesigner().removeModelListener(this);
		getDesigner().selectionChanged(selection);
		getDesigner().addModelListener(this);
	}
	
	private void handleTabPanePage(StructuredSelection selection) {
		Object[] objects = selection.toArray();
		ElementModel root = getDesigner().getRootElement();
		for (Object object : objects) {
			// Only structural nodes correspond to screen elements. For each one, every ancestor
			// "tab" up to, but not including, the root is marked selected. This makes nested tab
			// panes show the selected component.
			if (!(object instanceof StructuralContentOutlineObject))
				continue;
			
			ElementModel treeElement = ((ContentOutlineObject)object)._element;
			while (root != treeElement && treeElement != null) {
				if (treeElement.getLocalName().equals("tab")) {
					com.obnonor.xml.Element clientNode = treeElement.getScreenElement();
					clientNode.setAttribute("selected", "true");
				}
				treeElement = treeElement.getParentElement();
			}
		}
	}

	/*
	 * getter methods
	 */
	public Designer getDesigner() {
		// This returns null once the editor is detached. Callers such as addOutlineObjects check
		// for that.
		if (_obnonorXmlEditor != null)
			return _obnonorXmlEditor.getObnonorVisualEditor().getWorkspace().getDesigner();
		return null;
	}

	public Object[] getSelectedObjects() {
		Object[] selection = new Object[0];
		TreeItem[] selectedItems = getTreeViewer().getTree().getSelection();
		if (selectedItems.length > 0) {
			selection = new Object[selectedItems.length];
			for (int i = 0; i < selectedItems.length; i++)
				selection[i] = (ContentOutlineObject) selectedItems[i].getData();
			return selection;
		}
		return selection;
	}

	public boolean testAttribute(Object target, String name, String value) {
		// Only the "tagname" attribute test is answered, and it matches every target and value.
		if (name.equals("tagname")) {
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class key) {
		// Only IActionFilter is adapted. The outline itself answers testAttribute for the context
		// menu.
		if (key == IActionFilter.class)
			return this;
		return null;
	}

	public void addSecondaryTreeComponent(ElementModel element) {
		TreeViewer treeViewer = getTreeViewer();
		// adds component to the events
		if (element.containsEventAttribute()) {
			ContentOutlineObject cooEvent = _eventObjects.get(element);
			if (cooEvent == null) {
				cooEvent = new EventContentOutlineObject(_eventsRootObject, element);
				_eventObjects.put(element, cooEvent);

				// now add the event node to the events root node
				((RootContentOutlineObject) _eventsRootObject).addChild(cooEvent);
				treeViewer.add(_eventsRootObject, cooEvent);
			}
		}

		// If element has any source component
		boolean bIsMCOSrc = false;
		for (int i = 0; i < element.getAttributeNames().length; i++) {
			if (element.getAttributeNames()[i].equals("src")) {
				bIsMCOSrc = true;
				break;
			}
		}
		// An element also counts as sourced when any direct child named "include" carries an href
		// attribute. Only the presence of the attribute is checked, not its value.
		for (int i = 0; i < element.getChildren().size(); i++) {
			ElementModel child = element.getChildren().elementAt(i);
			if ("include".equals(child.getLocalName())) {
				for (int j = 0; j < child.getAttributeNames().length; j++)
					if (child.getAttributeNames()[j].equals("href"))
						bIsMCOSrc = true;
			}
		}
		String href = element.getAttribute("href");
		// An href that is blank or only whitespace does not count. When an href is present, the
		// secondary entry is made for the parent element, and the element variable is rebound to
		// that parent for all the checks below.
		if (href != null && !href.trim().equals("")) {
			bIsMCOSrc = true;
			element = element.getParentElement();
		}
		// A macro always gets a local macro entry, whether or not it is sourced. An existing entry
		// is refreshed so that its label follows attribute changes.
		if ("macro".equals(element.getLocalName())) {
			ContentOutlineObject cooSource = _macroObjects.get(element);
			if (cooSource == null) {
				cooSource = new SourcedComponentContentOutlineObject(_macrosLocalRootObject, element,
						SourcedComponentOutlineObjectType.MACRO);
				_macroObjects.put(element, cooSource);

				// now add the macro node to the local macros root node
				((RootContentOutlineObject) _macrosLocalRootObject).addChild(cooSource);
				treeViewer.add(_macrosLocalRootObject, cooSource);
			} else {
				treeViewer.refresh(cooSource);
			}
		}
		
		// adds a MCO if its src value has been added
		if (bIsMCOSrc) {
			// An "mco" element with a src goes under the local MCO root, and its id and src are
			// recorded. Any other sourced element goes under the Includes root. An existing MCO
			// entry is left as it is, while an existing include entry is refreshed.
			if ("mco".equals(element.getLocalName())) {
				ContentOutlineObject cooSource = _mcoObjects.get(element);
				if (cooSource == null) {
					cooSource = new SourcedComponentContentOutlineObject(_sourcedComponentsRootObject, element,
							SourcedComponentOutlineObjectType.MCO);
					_mcoObjects.put(element, cooSource);
					_mcoSources.put(element.getAttribute("id"), element.getAttribute("src"));

					// now add the MCO node to the root node
					((RootContentOutlineObject) _mcosLocalRootObject).addChild(cooSource);
					treeViewer.add(_mcosLocalRootObject, cooSource);
				}
			} else { // STUFF that comes from other files
				ContentOutlineObject cooSource = _sourcedObjects.get(element);
				if (cooSource == null) {
					cooSource = new SourcedComponentContentOutlineObject(_sourcedComponentsRootObject, element,
							SourcedComponentOutlineObjectType.INCLUDE);
					_sourcedObjects.put(element, cooSource);
	
					// now add the include node to the root node
					((RootContentOutlineObject) _sourcedComponentsRootObject).addChild(cooSource);
					treeViewer.add(_sourcedComponentsRootObject, cooSource);
				} else {
					treeViewer.refresh(cooSource);
				}
			}
		}
	}

	public void createSecondaryTreeLocalComponents(ElementModel element) {
		addSecondaryTreeComponent(element);
		Vector children = element.getChildren();
		for (int i = 0; i < children.size(); i++) {
			ElementModel childElement = (ElementModel)children.elementAt(i);
			createSecondaryTreeLocalComponents(childElement);
		}
	}

	public void createSecondaryTreeGlobalComponents() {
		IFile file = _obnonorXmlEditor._file;
		IProject project = file.getProject();
		ObnonorFileInfo[] fileInfos = ObnonorProjectInfoManager.getInstance().getInfo(project).getFileInfos();
	
		for (int i = 0; i < fileInfos.length; i++) {
			// The open file is skipped by comparing the end of its path with each file info's
			// path. Its MCOs and macros appear as local entries, not global ones.
			if (!file.getFullPath().toString().endsWith(fileInfos[i].filePath())) {
				createSecondaryTreeGlobalComponentsForFileInfo(fileInfos[i]);
			}
		}
	}
	
	public void createSecondaryTreeGlobalComponentsForFileInfo(ObnonorFileInfo info) {
		TreeViewer treeViewer = getTreeViewer();
		List mcoElements = info.getMcos();
		for (Iterator<Element> i = mcoElements.iterator(); i.hasNext();) {
			Element element = i.next();
			// Global entries are keyed by the DOM Element. Repeated calls for the same file info
			// add only elements that are not already shown.
			ContentOutlineObject oo = _mcoGlobalObjects.get(element);
			if (oo == null) {
				//create a new content outline object
				String label = NodeUtil.getElementLabel(element);
				SourcedGlobalComponentContentOutlineObject co = new SourcedGlobalComponentContentOutlineObject(
						_mcosGlobalRootObject, label, info.fileName(), info.filePath(), 
							"sourced.global.mco");
				// add to list
				_mcoGlobalObjects.put(element, co);
		
				// now add the MCO node to the root node
				((RootContentOutlineObject) _mcosGlobalRootObject).addChild(co);
				treeViewer.add(_mcosGlobalRootObject, co);
			}
		}
		// The per-file lists are copies, taken so that later changes to the file info's own lists
		// do not alter what is recorded for that file name. Each call replaces the previous list
		// for the same file name.
		List list = new LinkedList();
		list.addAll(mcoElements);
		_globalFile2McoList.put(info.fileName(), list);
		
		List macrosElements = info.getMacros();

		for (Iterator<Element> i = macrosElements.iterator(); i.hasNext();) {
			Element element = i.next();
			ContentOutlineObject oo = _macroGlobalObjects.get(element);
			if (oo == null) {
				// create a new content outline object
				String label = NodeUtil.getElementLabel(element);
				SourcedGlobalComponentContentOutlineObject co = new SourcedGlobalComponentContentOutlineObject(
						_macrosGlobalRootObject, label, info.fileName(), info.filePath(), 
							"sourced.global.macro");
				// add to list

				_macroGlobalObjects.put(element, co);

				// now add the macro node to the root node
				((RootContentOutlineObject) _macrosGlobalRootObject).addChild(co);
				treeViewer.add(_macrosGlobalRootObject, co);
			}
		}
		
		list = new LinkedList();
		list.addAll(macrosElements);
		
		_globalFile2MacroList.put(info.fileName(), list);
	}

	public void loadComponents() {
		LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): entering method...");
		
		// Every reload starts from empty local maps. Outline objects from a previous load are
		// therefore never reused. Global MCO and macro maps are not cleared here.
		clearAllMaps();

		if (_obnonorXmlEditor == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): _obnonorXmlEditor is null");
			return;
		}

		if (_obnonorXmlEditor.getObnonorVisualEditor() == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): obnonorXmlEditor.getObnonorVisualEditor() is null");
			return;
		}

		TreeViewer treeViewer = getTreeViewer();
		if (treeViewer == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): treeViewer is null");
			return;
		}

		if (treeViewer.getControl() == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): treeViewer.getControl() is null");
			return;
		}

		if (treeViewer.getControl().isDisposed() == true) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): treeViewer.getControl().isDisposed() is true");
			return;
		}

		Designer designer = getDesigner();
		if (designer == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): designer is null");
			return;
		}

		ElementModel rootElement = designer.getRootElement();
		if (rootElement == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): rootElement is null");
			return;
		}

		if (treeViewer.getContentProvider() == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): treeViewer.getContentProvider() is null");
			return;
		}

		// start by creating a new Root
		RootContentOutlineObject rootObject = new RootContentOutlineObject(ROOT_LABEL);
		if (rootObject == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): rootObject is null");
			return;
		}
		
		_structuralRootObject = new RootContentOutlineObject(rootObject, STRUCTURAL_ROOT_LABEL);
		if (_structuralRootObject == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): _structuralRootObject is null");
			return;
		}

		ContentOutlineObject newObject = null;
		// When the editor supplies its own root outline object, that object is reused and
		// re-attached to the new structural root and root element. Otherwise a plain structural
		// object wraps the root element.
		if (_obnonorXmlEditor.getRootOutlineObject() != null) {
			newObject = _obnonorXmlEditor.getRootOutlineObject();
			((ExtensibleContentOutlineObject)newObject).setParent(_structuralRootObject);
			((ExtensibleContentOutlineObject)newObject).setElement(rootElement);
		} else {
			newObject = new StructuralContentOutlineObject(_structuralRootObject, rootElement);
		}
		if (newObject == null) {
			LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): object is null");
			return;
		}

		rootObject.addChild(newObject);

		// remember and map the creation of the new ContentOutlineObject & roots
		if (_contentObjects == null)
			_contentObjects = new Hashtable();
		// The structural root is stored under the top root object, and the root element maps to
		// its outline object. Later lookups by parentModel start from this entry.
		_contentObjects.put(rootObject, _structuralRootObject);
		_contentObjects.put(rootElement, newObject);
		
		//create all the other roots and set them appropriately
		_eventsRootObject = new RootContentOutlineObject(rootObject, EVENT_ROOT_LABEL);
		_sourcedComponentsRootObject = new RootContentOutlineObject(rootObject, SOURCED_ROOT_LABEL);
		
		_mcosRootObject = new RootContentOutlineObject(rootObject, MCO_ROOT_LABEL);
		_mcosLocalRootObject = new RootContentOutlineObject(_mcosRootObject, LOCAL_ROOT_LABEL);
		if (_mcosLocalRootObject != null) 
			((RootContentOutlineObject)_mcosRootObject).addChild(_mcosLocalRootObject);
		_mcosGlobalRootObject = new RootContentOutlineObject(_mcosRootObject, GLOBAL_ROOT_LABEL);

		_macrosRootObject = new RootContentOutlineObject(rootObject, MACRO_ROOT_LABEL);
		_macrosLocalRootObject = new RootContentOutlineObject(_macrosRootObject, LOCAL_ROOT_LABEL);
		_macrosGlobalRootObject = new RootContentOutlineObject(_macrosRootObject, GLOBAL_ROOT_LABEL);
		
		// handle all additional outline contents. Result is added to regular
		// outline
		if (_outlineContributors != null) {
			for (int i = 0; i < _outlineContributors.length; i++) {
				_outlineContributors[i].setTreeViewer(treeViewer);
				_outlineContributors[i].setRoot(rootObject);
				_outlineContributors[i].setEditorFile(_obnonorXmlEditor._file);
				_outlineContributors[i].setDesigner(getDesigner());
				_outlineContributors[i].loadComponents(rootElement);
			}
		}

		if (_outlineDnDContributors != null) {
			for (int i = 0; i < _outlineDnDContributors.length; i++) {
				_outlineDnDContributors[i].setDesigner(getDesigner());
			}
		}

		// then set the input of the treeViewer...
		treeViewer.setInput(rootObject);
		treeViewer.expandToLevel(3);
		
		// signal that the outline's input is set
		_bInputSet = true;

		LogFactory.getLog(getClass().getName()).debug("ObnonorContentOutline.loadComponents(): exiting method...");
	}

	/**
	 * set the visibility of the TreeViewer
	 * @param bShow
	 *            pass "true" if you want it shown, pass "false"
	 */
	public void showOutlineTree(boolean bShow) {
		getTreeViewer().getTree().setVisible(bShow);
	}

	/**
	 * this returns a reference to the eclipse ContentOutlineViewer
	 */
	public static ContentOutline getContentOutline() {
		IWorkbenchPage activePage = null;

		IViewReference viewRefs[] = new IViewReference[0];
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			if (workbenchWindow != null) {
				activePage = workbenchWindow.getActivePage();
				if (activePage != null) {
					viewRefs = activePage.getViewReferences();
				}
			}
		}

		// viewRefs starts as an empty array, so without an active page the loop finds nothing and
		// null is returned. Views that are not yet restored are not instantiated, because getView
		// is called with false.
		if (viewRefs == null)
			return null;

		for (int i = 0; i < viewRefs.length; i++) {
			IViewPart view = viewRefs[i].getView(false);
			if (view instanceof ContentOutline)
				return (ContentOutline) view;
		}
		return null;
	}

	/**
	 * @methodname: treeExpanded
	 * @description: this is called when a user just expanded a tree tag on the
	 *               client; nothing is done here
	 * @param event -
	 *            a TreeExpansionEvent the has the tree exansion event
	 * @return: void
	 */
	public void treeExpanded(TreeExpansionEvent event) {
	}

	/**
	 * @methodname: treeCollapsed
	 * @description: this gets called when a tree item on the client is
	 *               collapsed. The collapsed component gets selected.
	 * @param event -
	 *            a TreeExpansionEvent the has the tree collpase event
	 * @return: void
	 */
	public void treeCollapsed(TreeExpansionEvent event) {
		Object data = event.getElement();
		if (data instanceof StructuralContentOutlineObject ||
				data instanceof EventGroupContentOutlineObject) {
			// it is a component tag, so...
			// make a new Vector that has a ElementModel in it that is being
			// collapsed
			Vector<ElementModel> vector = new Vector<ElementModel>();
			if (data instanceof StructuralContentOutlineObject)
				vector.add(((StructuralContentOutlineObject) data)._element);
			else if (data instanceof EventGroupContentOutlineObject)
				vector.add(((EventGroupContentOutlineObject) data)._element);
			// treat this as a selectionChanged(Event)
			_bSelectionChanged = false;
			// Clearing the flag first lets the asynchronous selection update reach the viewer as a
			// real selection. The collapsed component then becomes the tree selection, and it is
			// passed on to the designer through selectionChanged(SelectionChangedEvent).
			selectionChanged(vector);
		}
	}

	/**
	 * this handles partActivated events
	 */
	public void partActivated(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		// if we got activated, then tell the content outline viewer and then
		// fall through into updating our
		if (part != null && part == _obnonorXmlEditor || 
				part instanceof ContentOutline && IDEHelper.getActiveEditor() == _obnonorXmlEditor) {
			// before we get into all this, make sure that we tell the
			// ContentOutlineViewer that we are now active
			ContentOutline cov = getContentOutline();
			if (cov != null && _obnonorXmlEditor != null) {
				if (_obnonorXmlEditor.getActivePage() == 0)
					cov.partActivated(_obnonorXmlEditor);
				else if (_obnonorXmlEditor._sourceEditorPart != null) {
					cov.partActivated(_obnonorXmlEditor._sourceEditorPart);
				}
				for (int i = 0; i < _outlineContributors.length; i++) {
					_outlineContributors[i].partActivated();
				}
			} else
				return;
		} else
			return;
	}

	/**
	 * this is a method to handle the IPartListener2.partHidden call
	 */
	public void partHidden(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		// Hiding the Outline view tells it that the source editor part is closed.
		if (part != null && part instanceof ContentOutline && _obnonorXmlEditor != null) {
			// tell the ContentOutlineViewer that we are now inActive
			((ContentOutline) part).partClosed(_obnonorXmlEditor._sourceEditorPart);
		}
	}

	public void partVisible(IWorkbenchPartReference partRef) {
	}

	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	public void partClosed(IWorkbenchPartReference partRef) {
	}

	public void partOpened(IWorkbenchPartReference partRef) {
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
	
	public void updateTree() {
		// Only the structural root's label is updated. Its children are not refreshed.
		getTreeViewer().update(_structuralRootObject, null);
	}

	public void refresh() {
		getTreeViewer().refresh();
	}
	
	/*
	 * ############################################
	 * Action classes
	 * ############################################
	 */

	class ExpandAllAction extends Action {
		public ExpandAllAction() {
			super("Expand All");
			setToolTipText("Expand All");
			// use the standard images from eclipse
			setImageDescriptor(ObnonorImages.createImageDescriptor("icons/eclipse/expandall.gif"));
		}

		public void run() {
			getTreeViewer().expandAll();
		}
	}

	class CollapseAllAction extends Action {
		public CollapseAllAction() {
			super("Collapse All");
			setToolTipText("Collapse All");
			// use the standard images from eclipse
			setImageDescriptor(ObnonorImages.createImageDescriptor("icons/eclipse/collapseall.gif"));
		}

		public void run() {
			getTreeViewer().collapseAll();
		}
	}
	/*
	 * #############################################
	 * Clean up methods
	 * #############################################
	 */
	
	private void clearAllMaps() {
		if (_contentObjects != null)
			_contentObjects.clear();
		if (_mcoObjects != null)
			_mcoObjects.clear();
		if (_macroObjects != null)
			_macroObjects.clear();
		if (_eventObjects != null)
			_eventObjects.clear();
		if (_sourcedObjects != null)
			_sourcedObjects.clear();
		if (_mcoSources != null)
			_mcoSources.clear();		
	}

	public IOutlineContributor[] loadOutlineTagContributors() {
		// now here we want to go to the extension point and get all the IConfigurationElement
		IExtensionRegistry registry = null;
		//we have to be runnning on the Eclipse Platform to work
		registry = Platform.getExtensionRegistry();

		IExtension outlineContributors[] = null;;
		IConfigurationElement clsConfigElems[] = registry.getConfigurationElementsFor(OUTLINE_CONTRIBUTORS_EXTENSION_ID);
		IOutlineContributor ioc[] = new IOutlineContributor[clsConfigElems.length];
		// A contributor whose class fails to load leaves a null slot in the array, and the error
		// is only printed. The array length always equals the number of configuration elements.
		for (int i = 0; i < clsConfigElems.length; i++) {
			try 
			{
				ioc[i] = (IOutlineContributor) 
					clsConfigElems[i].createExecutableExtension(CLASS_ATTRIBUTE); 
			} catch (CoreException e) 
			{
				e.printStackTrace();
			}
		}
		return ioc;
	}
	
	public IDragAndDropContributor[] loadOutlineDnDContributors() {
		// now here we want to go to the extension point and get all the IConfigurationElement
		IExtensionRegistry registry = null;
		//we have to be runnning on the Eclipse Platform to work
		registry = Platform.getExtensionRegistry();

		IExtension outlineDnDContributors[] = null;;
		IConfigurationElement clsConfigElems[] = registry.getConfigurationElementsFor(OUTLINE_DND_CONTRIBUTORS_EXTENSION_ID);
		IDragAndDropContributor ioc[] = new IDragAndDropContributor[clsConfigElems.length];
		// As with outline contributors, a failed class load leaves a null entry in the array.
		for (int i = 0; i < clsConfigElems.length; i++) {
			try 
			{
				ioc[i] = (IDragAndDropContributor) 
					clsConfigElems[i].createExecutableExtension(CLASS_ATTRIBUTE); 
			} catch (CoreException e) 
			{
				e.printStackTrace();
			}
		}
		return ioc;
	}

	public IDragAndDropContributor [] getDragAndDropContributors() {
		return _outlineDnDContributors;			
	}

	
	/**
	 * When false, tree selection events are ignored entirely, including the superclass
	 * notification.
	 */
	public boolean shouldHandleSelection() {
		return handleSelection;
	}

	public void setHandleSelection(boolean handleSelection) {
		this.handleSelection = handleSelection;
	}
	public IStatusLineManager getStatusLineManager() {
		return _statusLineManager;
	}
}
