/*
 * Shows an Eclipse tree page for one XML editor. createControl builds a multi-select TreeViewer,
 * hooks the Delete key and the context menu, then loadComponents has each contributor fill a fresh
 * root from the designer's root element model and sets that root as the viewer input. The
 * contributor arrays are protected fields not assigned in this class. Each contributor is also
 * subscribed to designer model events and project info changes, and unsubscribed in dispose and on
 * page switches. deleteDataViewObject removes an element through an open editor or by rewriting
 * the file.
 */
package com.obnonor.plugin.common.treeview;

import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.IObnonorXmlEditorPageChangeListener;
import com.obnonor.designer.editors.IObnonorXmlEditorViewPage;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorPageChangedEvent;
import com.obnonor.plugin.common.treeview.actions.DeleteActionDelegate;
import com.obnonor.plugin.common.treeview.dnd.NxTreeViewDnDContributor;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBookView;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tree outline page bound to one Obnonor XML editor. The tree is rebuilt from the designer's root
 * element by extension-point contributors, and each contributor is also registered as a model and
 * project-info listener.
 */
public abstract class NxTreeViewPage extends Page implements ISelectionChangedListener, ISelectionProvider, IObnonorXmlEditorViewPage, IObnonorXmlEditorPageChangeListener
{
	/**
	 * Holds listeners added through this page's ISelectionProvider methods, while getSelection and
	 * setSelection delegate to the tree viewer.
	 */
	private ListenerList selectionChangedListeners = new ListenerList();
	/**
	 * Passed to the label provider in createControl, so a subclass must change it before that call
	 * for it to take effect.
	 */
	protected String pluginID = "com.obnonor.plugin.common";
	protected TreeViewer treeViewer;
	/**
	 * Replaced on every full loadComponents run and handed to each contributor via setRoot, so all
	 * contributors add their nodes under the same root.
	 */
	protected RootNxTreeViewObject _root;
	public ObnonorXmlEditor _obnonorXmlEditor;
	/**
	 * Stays null until setPageBookView is called; while null, pageChanged neither reactivates
	 * parts nor reloads the tree.
	 */
	private PageBookView pageBookView = null;	
	/**
	 * initialize, dispose and pageChanged read its length without a null check, so it must be
	 * assigned before they run; entries can be null when an extension failed to load.
	 */
	protected NxTreeViewContributor[] nxTreeViewContributors;
	protected NxTreeViewDnDContributor[] nxTreeViewDnDContributors;	
		
	
	protected static Logger log = LogFactory.getLog(NxTreeViewPage.class.getName());
	
	
	/**
	 * Attribute of an extension element naming the class that createExecutableExtension
	 * instantiates.
	 */
	public static final String CLASS_ATTRIBUTE = "class";
	
	
	
	public void createControl(Composite parent) 
	{
		// SWT.MULTI allows several nodes to be selected, and the Delete key handler passes the
		// whole selection on.
		treeViewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI  );
		treeViewer.setContentProvider(new NxTreeViewContentProvider());
		treeViewer.setLabelProvider(new DecoratingLabelProvider(new NxTreeViewLabelProvider(pluginID), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		treeViewer.addSelectionChangedListener(this);
		
		// initialize needs treeViewer already set, and createContextMenu attaches the menu to the
		// finished control.
		initialize();
		createContextMenu();		
		
	}
	
	public Control getControl() 
	{
		// Null before createControl has run.
		if (treeViewer == null)
			return null;
		return treeViewer.getControl();
	}
	
	public ObnonorXmlEditor getObnonorXmlEditor()
	{
		return _obnonorXmlEditor;
	}
	public void setObnonorXmlEditor(ObnonorXmlEditor obnonorXmlEditor)
	{
		_obnonorXmlEditor = obnonorXmlEditor;		
	}
	
	
	protected void initialize() 
	{
		// Publishes the viewer's selection to the workbench site, so selection listeners outside
		// this page see tree nodes.
		getSite().setSelectionProvider(treeViewer);
		treeViewer.getTree().addKeyListener(new KeyListener() 
			{
				public void keyPressed(KeyEvent keyevent)
				{
				}

				public void keyReleased(KeyEvent keyevent)
				{
					// Only a plain Delete with no modifier keys (stateMask 0) deletes;
					// Shift+Delete or Ctrl+Delete are ignored.
					if(keyevent.character == SWT.DEL && keyevent.stateMask == 0)
					{
						DeleteActionDelegate deleteActionDelegate = new DeleteActionDelegate();
						deleteActionDelegate.run(treeViewer.getSelection());
					}
				}
			});
		// With no editor or an unsupported project the tree stays empty, but the Delete key
		// listener above is already installed.
		if (_obnonorXmlEditor == null)
			return;
		if (! this.isViewSupported(_obnonorXmlEditor.getProject()))
			return;
		registerToolBarActions();
		loadComponents();		
		for (int i = 0; i < this.nxTreeViewContributors.length; i++)
		{
			//Let the contributors listen to model and project info changes.
			//These listeners are removed again in dispose().
			this.getDesigner().addModelListener(nxTreeViewContributors[i]);		
			ObnonorProjectInfoManager.getInstance().addInfoListener(nxTreeViewContributors[i], _obnonorXmlEditor.getProject());
		}
	}	

	
	/**
	 * Creates one contributor per configuration element of the extension point, so the array
	 * length equals the element count; a slot stays null when instantiation throws a
	 * CoreException, which is only printed.
	 */
	public NxTreeViewContributor[] loadNxTreeViewContributors(String treeViewContributorExtensionPoint)
	{
		IConfigurationElement[] confs = Platform.getExtensionRegistry().getConfigurationElementsFor(treeViewContributorExtensionPoint);
		NxTreeViewContributor[] treeViewContributors = new NxTreeViewContributor[confs.length];
		for (int i = 0; i < confs.length; i++) 
		{
			try
			{
				NxTreeViewContributor treeViewContributor = (NxTreeViewContributor) confs[i].createExecutableExtension(CLASS_ATTRIBUTE);
				if (treeViewContributor != null)
				{					
					treeViewContributors[i] = treeViewContributor;
				}						
			} catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
		
		return treeViewContributors;
	}
	/**
	 * Same pattern for drag-and-drop contributors: failed slots stay null.
	 */
	public NxTreeViewDnDContributor[] loadOutlineDnDContributors(String treeViewContributorExtensionPoint)
	{
		IConfigurationElement[] confs = Platform.getExtensionRegistry().getConfigurationElementsFor(treeViewContributorExtensionPoint);
		NxTreeViewDnDContributor[] treeViewContributors = new NxTreeViewDnDContributor[confs.length];
		for (int i = 0; i < confs.length; i++) 
		{
			try
			{
				NxTreeViewDnDContributor treeViewContributor = (NxTreeViewDnDContributor) confs[i].createExecutableExtension(CLASS_ATTRIBUTE);
				treeViewContributors[i] = treeViewContributor;					
			} catch (CoreException e)
			{
				e.printStackTrace();
			}				
		}			
		return treeViewContributors;
	}	
	

	/**
	 * Each early return leaves the previous _root and viewer input in place.
	 */
	public void loadComponents()
	{		
		if (_obnonorXmlEditor == null)
			return;
		if (_obnonorXmlEditor.getObnonorVisualEditor() == null)
			return;
		//If viewer is disposed or is in the process of being disposed, return.
		if (treeViewer == null ||treeViewer.getControl().isDisposed())
			return;		
		if (getDesigner() == null)
			return;

		// Registers for page switches so pageChanged can reload the tree; this runs on each call
		// that gets past the checks above.
		_obnonorXmlEditor.addPageChangeListener(this);
		
		ElementModel obnonorXmlElementModel = getDesigner().getRootElement();		
		
		/*
		 * The root element is null if the document has not been parsed yet.
		 */
		if (obnonorXmlElementModel == null)
		{
			return;
		}
		
		if (treeViewer.getContentProvider() == null)
		{
			return;
		}
		// A new root per load drops all nodes from the previous load; the contributors rebuild
		// them from the element model.
		_root = new RootNxTreeViewObject();

		if(_obnonorXmlEditor!=null)
		{
			for (int i = 0; i < nxTreeViewContributors.length; i++)
			{
				
				if(nxTreeViewContributors[i]!=null)
				{
					// Each contributor is detached from both listener sources before it is
					// reconfigured and reloaded, then attached again, so no model or info events
					// reach it while it rebuilds its part of the tree.
					getDesigner().removeModelListener(nxTreeViewContributors[i]);
					ObnonorProjectInfoManager.getInstance().removeInfoListener(nxTreeViewContributors[i], _obnonorXmlEditor._file.getProject());
					// setRoot, setEditorFile and setDesigner come before loadComponents, which
					// builds nodes under that root from the given element model.
					nxTreeViewContributors[i].setRoot(_root);
					nxTreeViewContributors[i].setEditorFile(_obnonorXmlEditor._file);
					nxTreeViewContributors[i].setDesigner(getDesigner());
					nxTreeViewContributors[i].loadComponents(obnonorXmlElementModel);
					getDesigner().addModelListener(nxTreeViewContributors[i]);
					ObnonorProjectInfoManager.getInstance().addInfoListener(nxTreeViewContributors[i], _obnonorXmlEditor.getProject());					
				}
			}
		}

		// The viewer gets the root only after all contributors have filled it.
		treeViewer.setInput(_root);
		treeViewer.setAutoExpandLevel(2);
	}
	
	
	

	private void createContextMenu()
	{
		MenuManager menuManager = new MenuManager();
		// Clears the menu before each showing, so fillContextMenu rebuilds it from scratch and
		// items don't pile up.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener()
			{
				public void menuAboutToShow(IMenuManager manager)
				{
					fillContextMenu(manager);
				}
			});
		Menu menu = menuManager.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		// Registering under this id lets other plug-ins contribute popup items into the named
		// separator groups built by fillContextMenu.
		getSite().registerContextMenu("com.obnonor.data.data.views.DataView", menuManager, treeViewer);
	}

	protected void fillContextMenu(IMenuManager manager)
	{
		createNewMenu(manager);
		createSlidingMenu(manager);
	}

	protected void createNewMenu(IMenuManager manager)
	{
		// The separator ids are the group anchors that contributed actions target; "additions" is
		// the standard workbench group for extra items.
		MenuManager newMenu = new MenuManager("New", "dataView.new.popUpMenu");
		newMenu.add(new Separator("dataView.datasource"));
		newMenu.add(new Separator("dataView.bindingAndFormatter"));
		newMenu.add(new Separator("dataView.serviceRequest"));
		newMenu.add(new Separator("additions"));
		manager.add(newMenu);
	}

	protected void createSlidingMenu(IMenuManager manager)
	{
		// The order of these separators sets the order of the action groups in the menu.
		manager.add(new Separator("rootActions"));
		manager.add(new Separator("gotoActions"));
		manager.add(new Separator("elementActions"));
		manager.add(new Separator("createActions"));
		manager.add(new Separator("validatorActions"));
		manager.add(new Separator("additions"));
	}
		
	/**
	 * Unsubscribes each contributor from the designer and the project info manager; the tree
	 * control itself is not disposed here.
	 */
	public void dispose()
	{
		if(_obnonorXmlEditor!=null)
		{
			for (int i = 0; i < nxTreeViewContributors.length; i++)
			{
				getDesigner().removeModelListener(nxTreeViewContributors[i]);
				ObnonorProjectInfoManager.getInstance().removeInfoListener(nxTreeViewContributors[i], _obnonorXmlEditor._file.getProject());
			}
		}
	}
	
	public void setFocus()
	{
	}
	
	protected void registerToolBarActions()
	{		
	}
	/**
	 * Index 0 is the visual page: contributors are detached, then if the project is supported and
	 * a page book is set, the editor is reactivated and the tree rebuilt, which reattaches them.
	 * Any other index activates the source editor part instead.
	 */
	public void pageChanged(ObnonorXmlEditorPageChangedEvent pageChangedEvent)
	{
		// Events that arrive after the tree control was disposed are ignored.
		if(getControl().isDisposed())
			return;
		//If it's the obnonor.xml edit page show the view.
		if (pageChangedEvent.getSelectedPageIndex() == 0)
		{
			if(_obnonorXmlEditor!=null)
			{
				Designer designer = _obnonorXmlEditor.getObnonorVisualEditor().getDesigner();
				if(designer!=null)
				{
					for (int i = 0; i < nxTreeViewContributors.length; i++)
					{
						designer.removeModelListener(nxTreeViewContributors[i]);
						ObnonorProjectInfoManager.getInstance().removeInfoListener(nxTreeViewContributors[i], _obnonorXmlEditor._file.getProject());
					}
				}
				
			}
			// Dereferences _obnonorXmlEditor even when the null check above failed.
			if (! this.isViewSupported(_obnonorXmlEditor.getProject()))
				return;
			//Refresh the current view page
			if(this.getPageBookView()!=null)
			{
				// partActivated makes the page book show this editor's page before loadComponents
				// refills it.
				this.getPageBookView().partActivated(_obnonorXmlEditor);		
				this.loadComponents();
			}
			
		}
		else
		{	
			//If it's the source edit page, activate the source editor part in the page book view.
			if(this.getPageBookView()!=null && _obnonorXmlEditor._sourceEditorPart!=null)
				this.getPageBookView().partActivated(_obnonorXmlEditor._sourceEditorPart);		
		}
	}
	
	/**
	 * Returns null only when no editor is set, which loadComponents checks for.
	 */
	public Designer getDesigner()
	{
		if(_obnonorXmlEditor!=null)
		{
			// Assumes the visual editor exists whenever an editor is set; getObnonorVisualEditor()
			// returning null would throw here.
			return _obnonorXmlEditor.getObnonorVisualEditor().getDesigner();
		}
		return null;
	}

	/**
	 * A global object is found by XPath, first in an open editor's visual model and otherwise in
	 * the file on disk. A local object is removed straight from the designer model, and the editor
	 * is only marked dirty.
	 */
	public void deleteDataViewObject( final AbstractNxTreeViewObject dataViewObject)
	{
		if (dataViewObject.getElement() == null) 
			return; 
		
		if (dataViewObject.isGlobal()) 
		{
			String projectName = dataViewObject.getDesigner().getProject().getName();
			XPathExpression xpathToElement = dataViewObject.getXPathForElement();
			if (xpathToElement == null) 
			{
				log.error("Cannot create XPath for selected element.  The element or its parent must have id or name set in order to find it in visual editor.");
				return;	
			}
			ObnonorXmlEditor obnonorXmlEditor = dataViewObject.getOpenedEditor();
			
			if (obnonorXmlEditor != null) 
			{
				// When the editor shows page 1, it is switched to page 0 before the visual
				// designer's root element is searched.
				if (obnonorXmlEditor.getActivePage() == 1) 
				{
					obnonorXmlEditor.setActivePage(0);
				}
				Object o;
				try 
				{
					// The XPath runs against the DOM element behind the designer's root model, and
					// the matching DOM node is then mapped back to its ElementModel.
					o = xpathToElement.evaluate(obnonorXmlEditor.getObnonorVisualEditor().getDesigner().getRootElement().getFileElement(),
							XPathConstants.NODE);
					
					if (o == null) 
					{
						log.error("Cannot find Element with XPath: " + xpathToElement.toString() + " from visual editor to delete");
						return;
					}	
					if (o instanceof Element)
					{
						Element element = (Element)o;
						ElementModel elementToDelete = obnonorXmlEditor.getObnonorVisualEditor().getDesigner().getElementModelByFileElement(element);
						if (elementToDelete == null)
						{
							log.error("Cannot find Element " + o.toString() + " from visual editor to delete");							
							return;
						}
						ElementModel parentElement = elementToDelete.getParentElement();
						// The model is changed first, then fireElementRemoved notifies model
						// listeners such as the contributors, and the editor is saved at once.
						parentElement.removeChild(elementToDelete);
						obnonorXmlEditor.getObnonorVisualEditor().getDesigner().fireElementRemoved(elementToDelete, parentElement);
						obnonorXmlEditor.doSave(new NullProgressMonitor());
						return;
					}				
				} catch (XPathExpressionException e)
				{
					log.exception("Cannot create xpath expression.", e);
				}
			}
			//Not removed through an open editor: edit the file directly.
			IFile file = getDesigner().getProject().getFile(dataViewObject._filePath.replaceFirst(projectName, ""));
			try 
			{
				Document document = XmlParser.read(file.getContents());
				// A null result means nothing matched, and the file is left untouched.
				Object o = xpathToElement.evaluate(document ,XPathConstants.NODE);
				if (o == null) 
				{
					return;
				}		
				if (o instanceof Element)
				{
					Element element = (Element)o;						
					// This branch asks the user first, unlike the open-editor branch, which
					// deletes without asking.
					if (SafeMessageDialog.questionMessage("Delete", "Do you want to delete " + element.getTagName() + " [id=" + element.getAttribute("id") + "] " +  " from " + file.getName() + "?"))
					{
						element.getParentNode().removeChild(element);
						// The whole document is serialised, turned into UTF-8 bytes and written
						// back with FORCE, so the write goes ahead even if the workspace copy is
						// out of sync with the disk.
						ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(XmlParser.convertDocumentToString(document)));		
						file.setContents(byteArrayInputStream, IResource.FORCE, new NullProgressMonitor());
					}
				}				
			} catch (CoreException e) 
			{
				log.exception("Exception during deletion", e);
			} 
			catch (XPathExpressionException e) 
			{
				log.exception("Exception during deletion", e);
			}				
		}
		else
		{
			// Non-global objects belong to the open editor, so removal edits the in-memory model
			// and marks the editor dirty without saving.
			ElementModel elementToDelete = dataViewObject.getElement();	
			ElementModel parentElement = elementToDelete.getParentElement();
			parentElement.removeChild(elementToDelete);
			ObnonorXmlEditor obnonorXmlEditor = dataViewObject.getOpenedEditor();
			obnonorXmlEditor.getObnonorVisualEditor().getDesigner().fireElementRemoved(elementToDelete, parentElement);			
			obnonorXmlEditor.updateIsDirty();
		}
	}

	public TreeViewer getTreeViewer()
	{
		return treeViewer;
	}

	
	/**
	 * True when at least one non-null contributor reports isPluginAdded for the project; false for
	 * a null project or a null array.
	 */
	public boolean isViewSupported(IProject project)
	{
		if(project==null)
			return false;
		//Iterate through all contributors to see if any of the contributors support the view.
		if(this.nxTreeViewContributors!=null)
		{
			for (int i = 0; i < this.nxTreeViewContributors.length; i++)
			{
				if(this.nxTreeViewContributors[i]!=null && this.nxTreeViewContributors[i].isPluginAdded(project))
					return true;
			}
		}
		else
		{
			return false;
		}
		
		return false;
	}
	
	public void addSelectionChangedListener (ISelectionChangedListener listener) 
	{
		selectionChangedListeners.add(listener);
	}
	/**
	 * Returns EMPTY before createControl, so callers never get null.
	 */
	public ISelection getSelection ()
	{
		if(this.treeViewer==null)
		{
			return StructuredSelection.EMPTY;
		}	
		return this.treeViewer.getSelection();
	}
	public void removeSelectionChangedListener (ISelectionChangedListener listener) 
	{	
		selectionChangedListeners.remove(listener);
	}

	/**
	 * Ignored before createControl has created the viewer.
	 */
	public void setSelection (ISelection selection) 
	{
		if (this.treeViewer != null)
			this.treeViewer.setSelection(selection);
	}

	public PageBookView getPageBookView()
	{
		return pageBookView;
	}
	public void setPageBookView(PageBookView pageBookView)
	{
		this.pageBookView = pageBookView;
	}

	
	/**
	 * Returns the field's array itself, so changes to its slots affect this page.
	 */
	public NxTreeViewContributor[] getNxTreeViewContributors()
	{
		return this.nxTreeViewContributors;
	}
	
	
	
}
