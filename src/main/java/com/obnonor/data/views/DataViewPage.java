/*
 * Tree page for the data view. It loads tree contributors and drag-and-drop contributors from two
 * extension points, attaches drag, drop and a connect-on-expand listener to the tree, and fills
 * the toolbar and context menu. Connecting data sources goes through a delegate class looked up by
 * name at run time in the wtp bundle, and only when that bundle is ready; otherwise the connect
 * features are left out and nothing fails. The static helpers open binding and formatter-chain
 * dialogs preset from a tree object. They also insert elements or update attributes, either
 * through an open editor's element model or, failing that, directly in the file's DOM. The
 * connectAllDataSources flag records which of the two toolbar connect actions ran last.
 */
package com.obnonor.data.views;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.DataPlugin;
import com.obnonor.data.dialogs.FormatterChainDialog;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.wizards.binding.CreateBindingWizard;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewPage;
import com.obnonor.plugin.common.treeview.dnd.NxTreeViewDragListener;
import com.obnonor.plugin.common.treeview.dnd.NxTreeViewDropListener;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.util.BundleUtility;
import org.eclipse.ui.part.IPageSite;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataViewPage extends NxTreeViewPage {

    /**
     * Extension point ids read in the constructor: contributors registered under the first supply
     * tree content, and those under the second handle drag and drop.
     */
    public static final String DATAVIEW_CONTRIBUTOR_EXTENSION_ID = "com.obnonor.data.DataViewContributor";
    public static final String DATAVIEW_DND_CONTRIBUTOR_EXTENSION_ID = "com.obnonor.data.DataViewDnDContributor";
    /**
     * Id of the toolbar separator that groups the disconnect and connect buttons; it is only added
     * when the wtp bundle is ready.
     */
    public static final String CONNECT_GROUP = "connectGroup";
    // boolean true : connectAll 됨 false : disconnectAll 됨
    private boolean connectAllDataSources = false;

    /**
     * Contributors are loaded and each one is given a back-reference to this page before any
     * control exists; null slots in the loaded array are skipped. The DnD contributors loaded last
     * are the ones createControl later hands to its drag and drop listeners, so the constructor
     * must run first.
     */
    public DataViewPage() {
        pluginID = "com.obnonor.data";
        nxTreeViewContributors = loadNxTreeViewContributors(DATAVIEW_CONTRIBUTOR_EXTENSION_ID);
        for (int i = 0; i < nxTreeViewContributors.length; i++) {
            if (nxTreeViewContributors[i] != null) {
                nxTreeViewContributors[i].setNxTreeView(this);
            }
        }
        nxTreeViewDnDContributors = loadOutlineDnDContributors(DATAVIEW_DND_CONTRIBUTOR_EXTENSION_ID);
    }
    
    /*
     * @see com.obnonor.plugin.common.treeview.NxTreeViewPage#init(org.eclipse.ui.part.IPageSite)
     */
    public void init(IPageSite pageSite) {
        // super.init runs first so the site is set up. Then undo, redo and delete in this view are
        // routed to the shared actions of the XML editor contributor, and updateActionBars makes
        // the new handlers take effect.
        super.init(pageSite);
        IActionBars actionBars = pageSite.getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), ObnonorXmlEditorContributor._redoAction);
        actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), ObnonorXmlEditorContributor._undoAction);
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), ObnonorXmlEditorContributor._deleteAction);
        actionBars.updateActionBars();
    }
    
    public void createControl(Composite ancestor) {
        super.createControl(ancestor);
        // Drag and drop both accept move and copy, with local selection and template transfers;
        // the listeners pass the actual handling to the DnD contributors loaded in the
        // constructor.
        treeViewer.addDragSupport(
            DND.DROP_MOVE | DND.DROP_COPY,
            new Transfer[] { LocalSelectionTransfer.getTransfer(), TemplateTransfer.getInstance() },
            new NxTreeViewDragListener(nxTreeViewDnDContributors));
        treeViewer.addDropSupport(
            DND.DROP_MOVE | DND.DROP_COPY,
            new Transfer[] { LocalSelectionTransfer.getTransfer(), TemplateTransfer.getInstance() },
            new NxTreeViewDropListener(treeViewer, nxTreeViewDnDContributors));
        // Expanding a data source node that is not yet connected connects it on demand through the
        // wtp delegate; collapsing does nothing.
        treeViewer.addTreeListener(new ITreeViewerListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
			}
			public void treeExpanded(TreeExpansionEvent event) {
				Object obj = event.getElement();
				if (obj instanceof DataSourceDataViewOutlineObject) {
					DataSourceDataViewOutlineObject dsOutlineObject = (DataSourceDataViewOutlineObject)obj;
					if (!dsOutlineObject.isConnected()) {    	            
						String wtpBundleName = "com.obnonor.wtp";
			            Bundle wtpBundle = Platform.getBundle(wtpBundleName);
			            // If the bundle is absent or not ready, nothing happens and the node
			            // expands without connecting.
			            if (org.eclipse.ui.internal.util.BundleUtility.isReady(wtpBundle)) {
			    			try {
			    				// The delegate is built fresh for each expansion with its
			    				// no-argument constructor, and its connect method is looked up
			    				// each time. Any reflection or invocation failure is only printed,
			    				// so the expansion still goes ahead.
			    				Class delegateClass = wtpBundle.loadClass("com.obnonor.wtp.data.actions.DataSourceConnectActionDelegate");
			    				if(delegateClass != null) {
			    		            Constructor delegateClassConstructor = delegateClass.getConstructor(new Class[]{});
			    		            Object delegate = delegateClassConstructor.newInstance(new Object[]{});
			    		            if (delegate != null) {
			    		            	Method delegateMethod = delegateClass.getMethod("connect", new Class[] { DataSourceDataViewOutlineObject.class });
			    		            	if(delegateMethod != null)
			    		            		delegateMethod.invoke(delegate, new Object[] { dsOutlineObject });
			    		            }
			    				}
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    			}
			            }
					}
				}
			}    		
    	});
    }
    
    /*
     * @see com.obnonor.plugin.common.treeview.NxTreeViewPage#registerToolBarActions()
     */
    protected void registerToolBarActions() {
        // The toolbar is cleared first, so repeated calls do not add duplicate buttons.
        IToolBarManager toolBarManager = getSite().getActionBars().getToolBarManager();
        toolBarManager.removeAll();
        toolBarManager.add(new ExpandAllAction());
        toolBarManager.add(new CollapseAllAction());
        
        String wtpBundleName = "com.obnonor.wtp";
        Bundle wtpBundle = Platform.getBundle(wtpBundleName);
        // The connect and disconnect buttons appear only when the wtp bundle is ready, since
        // ConnectToServerAction loads its delegate from that bundle.
        if (org.eclipse.ui.internal.util.BundleUtility.isReady(wtpBundle)) {
        	toolBarManager.add(new Separator(CONNECT_GROUP));
            toolBarManager.add(new DisconnectToServerAction());
            toolBarManager.add(new ConnectToServerAction());
        }

        // update(true) forces the toolbar to lay itself out again with the new items.
        toolBarManager.update(true);
    }
    
    /*
     * @see com.obnonor.plugin.common.treeview.NxTreeViewPage#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
    }

    /**
     * Returns the flag set by the toolbar actions: true after Connect All ran last, and false
     * initially or after Disconnect All.
     */
    public boolean areAllDataSourcesConnected() {
		return connectAllDataSources;
	}

	public void setAllDataSourcesConnected(boolean connectAllDataSources) {
		this.connectAllDataSources = connectAllDataSources;
	}

	/**
	 * Opens the binding wizard preset from the tree object. The target is the first element
	 * selected in the designer, or the designer's root element when nothing is selected; with
	 * three selected elements, only the first is used.
	 */
	public static void createBinding(AbstractNxTreeViewObject dataViewOutlineObject) {
		ElementModel sourceEl = dataViewOutlineObject.getElement();
		ElementModel targetEl = null;
		Vector selectedElements = dataViewOutlineObject.getDesigner().getSelectedElement();
		CreateBindingWizard wizard = null;
		if(selectedElements.size() == 0) {
			wizard = new CreateBindingWizard(dataViewOutlineObject.getDesigner().getRootElement(), true, false);
		} 
		else {
			targetEl = (ElementModel)selectedElements.get(0);
			wizard = new CreateBindingWizard(targetEl, true, false);
		}
		// The dialog is built before the wizard is preset, which works because the presets only
		// have to be in place before open is called at the end.
		ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(
			Display.getCurrent().getActiveShell(), wizard);
		// A data source node supplies its own id attribute. XML and Java nodes derive the id and a
		// select statement through DataUtil, and each value is set only when it is non-null.
		if(dataViewOutlineObject instanceof DataSourceDataViewOutlineObject) {
			wizard.setDataSourceId(sourceEl.getAttribute("id"));
		}
		else if(dataViewOutlineObject instanceof XMLDataViewOutlineObject) {
			String dataSourceId = DataUtil.getDataSourceID(dataViewOutlineObject);
			if(dataSourceId != null)
				wizard.setDataSourceId(dataSourceId);
			String selectStatement = DataUtil.createSelectStatement(dataViewOutlineObject);
			if(selectStatement != null)
				wizard.setSelectString(selectStatement);
		}
		else if(dataViewOutlineObject instanceof JavaElementDataViewOutlineObject) {
			String dataSourceId = DataUtil.getDataSourceID(dataViewOutlineObject);
			if(dataSourceId != null)
				wizard.setDataSourceId(dataSourceId);
			JavaElementDataViewOutlineObject javaElementDataViewOutlineObject = (JavaElementDataViewOutlineObject)dataViewOutlineObject;
			// For a Java element, only a method gets a select statement; any other Java element
			// presets only the data source.
			if(javaElementDataViewOutlineObject.javaElement instanceof IMethod) {
				String selectStatement = DataUtil.createSelectStatement(dataViewOutlineObject);
				if(selectStatement != null)
					wizard.setSelectString(selectStatement);
			}
		}
		else if(sourceEl != null && (sourceEl.getLocalName().equals("formatter")
				|| sourceEl.getLocalName().equals("currencyFormatter")
				|| sourceEl.getLocalName().equals("dateFormatter")
				|| sourceEl.getLocalName().equals("decimalFormatter")
				|| sourceEl.getLocalName().equals("messageFormatter")
				|| sourceEl.getLocalName().equals("stringToDateFormatter")
				|| sourceEl.getLocalName().equals("formatterChain"))
				) {
			// Reached only for the seven formatter tag names listed above. A node that matches
			// none of the branches opens the wizard with only its target set.
			wizard.setFormatter(sourceEl.getAttribute("id"));
		}
		
		dialog.open();
	}
	
	/**
	 * Opens the formatter-chain dialog on the designer's root element. The source element's id is
	 * preselected when its tag is one of the same seven formatter names that createBinding checks.
	 */
	public static void createFormatterChain(ElementModel sourceEl) {
		FormatterChainDialog dialog = new FormatterChainDialog(
			Display.getCurrent().getActiveShell(), sourceEl.getDesigner().getRootElement());
		if(sourceEl != null && (sourceEl.getLocalName().equals("formatter")
				|| sourceEl.getLocalName().equals("currencyFormatter")
				|| sourceEl.getLocalName().equals("dateFormatter")
				|| sourceEl.getLocalName().equals("decimalFormatter")
				|| sourceEl.getLocalName().equals("messageFormatter")
				|| sourceEl.getLocalName().equals("stringToDateFormatter")
				|| sourceEl.getLocalName().equals("formatterChain"))
				) {
			dialog.setFormatter(sourceEl.getAttribute("id"));
		}
		dialog.open();
	}
	
    /**
     * <p>
     * 데이터의 특정 위치에 Element를 삽입한다.<br>
     * 두 가지 경우로 나누어서 삽입한다.<br>
     * 먼저 DataViewObject를 이용하여 해당 XPath 로 현재 Editor를 파악한다.
     * Editor가 Active 상태이면 해당 Editor를 가져와서 VisualEditor의 ElementModel이용해 해당 위치에 삽입.
     * Editor가 Active 상태가 아니면 해당 Editor를 File에서 가져와서 DOM을 이용해 해당 위치에 삽입.  
     * </p>
     * .
     * @param obj 특정 Chapter
     * @param targetElement insert할 element
     * @param namespace 해당 namespace
     * @param className <value property 에 들어갈 class name
     * @param tagName insert할 element의 tag name
     * @param attributeName 해당 attribute의 name
     * @param attributeDefaultValue 해당 attribute의 default value
     */    
    public static void addDataViewObject(AbstractNxTreeViewObject obj, ElementModel targetElement, String namespace, String className, String tagName, String[] attributeName, String[] attributeDefaultValue) {
        // The XPath that locates the parent comes from the tree object. It is evaluated against
        // the open editor's model when there is one, and against the file's DOM otherwise.
        XPathExpression xPathExpression = obj.getXPathForElement();
        ObnonorXmlEditor editor = obj.getOpenedEditor();
        Object xPathResult;
        if ( null != editor ) {
            if ( editor.getActivePage() == 1 )
                editor.setActivePage(0);
            // Editor가 Active 상태일경우에는 해당 Editor를 가져와서 해당 위치를 DataViewObject의 XPath를
            // 이용해서 parsing 후에 ElementModel을 얻어와서 거기에
            // addElementModelDOM을 이용해서 ElementModel을 삽입한다.
            try {
                // The XPath runs on the DOM element behind the designer's root, and the matching
                // DOM element is mapped back to its ElementModel.
                xPathResult = xPathExpression.evaluate(editor.getObnonorVisualEditor().getDesigner().getRootElement().getFileElement(), XPathConstants.NODE);
                if ( xPathResult instanceof Element ) {
                    ElementModel sourceElement = editor.getObnonorVisualEditor().getDesigner().getElementModelByFileElement((Element)xPathResult);
                    // The new element is created under the matched element with the given tag,
                    // namespace and class name.
                    ElementModel newElement = sourceElement.getDesigner().createElementModel(tagName, namespace, className, sourceElement, Integer.MAX_VALUE);

                    // Attributes are set only when at least one name is given and every name has a
                    // default value at the same index. For example, names {a,b} with values
                    // {x,y,z} set a=x and b=y, while names {a,b} with values {x} set nothing at
                    // all.
                    if (attributeName.length >= 1 && attributeName.length <= attributeDefaultValue.length) {
                        for (int i=0; i < attributeName.length; i++)
                            newElement.setAttribute(attributeName[i], attributeDefaultValue[i]);
                    }
                    // Announces the new element under its parent to the designer's listeners.
                    editor.getObnonorVisualEditor().getDesigner().fireElementAdded(newElement, sourceElement);
                    // Global objects are saved to disk at once; other objects only update the
                    // editor's dirty state.
                    if ( obj.isGlobal() )
                        editor.doSave(new NullProgressMonitor());
                    else
                        editor.updateIsDirty();
                    // Returning here skips the file branch. If the XPath matches nothing or
                    // throws, control falls through and the file on disk is edited instead, even
                    // though an editor is open.
                    return;
                }
            } catch (XPathExpressionException e) {
                log.exception(e);
            }
        } 
        // 다음은 Editor가 Active 상태가 아닐경우에는 해당 file을 가져와서 해당 위치를 DataViewObject의 XPath를 결정후에
        // parsing 후에 DOM을 build하고 DataViewObject의 XPath를 이용해서 해당 위치에
        // DOM을 insert한다.
        String projectName = obj.getDesigner().getProject().getName();
        // The file path starts with the project name, which replaceFirst strips to give a
        // project-relative path; for example, path proj/data/a.xml in project proj becomes
        // /data/a.xml.
        IFile file = obj.getDesigner().getProject().getFile(obj.getFilePath().replaceFirst(projectName, ""));
		try {
			// parsing	
			Document doc = XmlParser.read(file.getContents());	            
            // The same XPath is evaluated against a freshly parsed copy of the file; if it matches
            // no element, the file is left untouched.
            xPathResult = xPathExpression.evaluate(doc, XPathConstants.NODE);
            if ( xPathResult instanceof Element ) {                
                	// In this branch the namespace comes from the designer's root element and the
                	// prefix is fixed to data; the namespace and className arguments are not used
                	// here.
                	Element newElement = doc.createElementNS(
                		DataUtil.getDataNamespace(obj.getDesigner().getRootElement()), tagName);                
                	newElement.setPrefix("data");

                	if (attributeName.length >= 1 && attributeName.length <= attributeDefaultValue.length) {
                        for (int i=0; i < attributeName.length; i++)
                        	newElement.setAttribute(attributeName[i], attributeDefaultValue[i]);
                    }
                    
	                ((Element)xPathResult).appendChild(newElement);
	                // The whole document is serialized, encoded as UTF-8 and written back with
	                // FORCE, so the write goes ahead even if the workspace is out of sync with the
	                // file system.
	                file.setContents(
	                    new ByteArrayInputStream(
	                        StringUtil.changeToUTF8Bytes(XmlParser.convertDocumentToString(doc))), IFile.FORCE, new NullProgressMonitor());
                }
		}  catch (CoreException e) {
            // Read, write and XPath failures are logged, and the change is dropped.
            log.exception(e);
        } catch (XPathExpressionException e) {
            log.exception(e);
        } 
	}

    /**
     * <p>
     * 데이터의 특정 Element의 해당 Attribute를 update한다.<br>
     * 두 가지 경우로 나누어서 update한다.<br>
     * 먼저 DataViewObject를 이용하여 해당 XPath 로 현재 Editor를 파악한다.
     * Editor가 Active 상태이면 해당 Editor를 가져와서 VisualEditor의 ElementModel이용해 해당 위치에 update.
     * Editor가 Active 상태가 아니면 해당 Editor를 File에서 가져와서 DOM을 이용해 해당 위치에 update.  
     * </p>
     * .
     * @param obj 특정 Chapter
     * @param propertyName update할 property name
     * @param propertyValue update할 property value
     */
    public static void updateProperties(AbstractNxTreeViewObject obj, String propertyName, String propertyValue) {
        // 우선 setAttribute를 해서 ElementModel에 설정해 놓는다.
        obj.getElement().setAttribute(propertyName, propertyValue);
        // Follows the same two-branch shape as addDataViewObject. The attribute is first set on
        // the tree object's own element, then on the open editor's model if the XPath matches
        // there, or otherwise in the file on disk.
        String projectName = obj.getDesigner().getProject().getName();
        XPathExpression xPathExpression = obj.getXPathForElement();
        ObnonorXmlEditor editor = obj.getOpenedEditor();
        Object xPathResult;

        if ( null != editor ) {
            if ( editor.getActivePage() == 1 )
                editor.setActivePage(0);
          	
            // Editor가 Active 상태일경우에는 해당 Editor를 가져와서 DataViewObject의 XPath를 결정후에
            // parsing 후에 ElementModel을 얻어와서 거기에
            // setAttribute를 한다.
            try {
                xPathResult = xPathExpression.evaluate(editor.getObnonorVisualEditor().getDesigner().getRootElement().getFileElement(), XPathConstants.NODE);
                if ( xPathResult instanceof Element ) {
                	ElementModel sourceElement = editor.getObnonorVisualEditor().getDesigner().getElementModelByFileElement((Element)xPathResult);
                    sourceElement.setAttribute(propertyName, propertyValue);
                    
                    // The last argument reads the attribute back after it was set, so both value
                    // arguments carry the new value.
                    editor.getObnonorVisualEditor().getDesigner().fireAttributeChanged(sourceElement, propertyName, propertyValue, sourceElement.getAttribute(propertyName));
                    if ( obj.isGlobal() )
                        editor.doSave(new NullProgressMonitor());
                    else
                        editor.updateIsDirty();
                    // With no match or an XPath error, control falls through to the file branch
                    // below.
                    return;
                }
            } catch (XPathExpressionException e) {
                log.exception(e);
            }
        }
        
        // 다음은 Editor가 Active 상태가 아닐경우에는 해당 Element file을 가져와서 Designer page로
        // parsing 후에 특정 Element를 parsing 한후에
        // setAttribute를 이용하여 해당 attribute를 set한다.
        IFile file = obj.getDesigner().getProject().getFile(obj.getFilePath().replaceFirst(projectName, ""));
        try {
        	// parsing
        	Document doc = XmlParser.read(file.getContents());            
            // The file branch sets the attribute on the matched element and rewrites the whole
            // document; an XPath that matches nothing leaves the file untouched.
            xPathResult = xPathExpression.evaluate(doc, XPathConstants.NODE);
            if ( xPathResult instanceof Element ) {
            		((Element)xPathResult).setAttribute(propertyName, propertyValue);
            		file.setContents(
                    new ByteArrayInputStream(
                    			StringUtil.changeToUTF8Bytes(XmlParser.convertDocumentToString(doc))), IFile.FORCE, new NullProgressMonitor());
                }
        } catch (CoreException e) {
            log.exception(e);
        } catch (XPathExpressionException e) {
            log.exception(e);
        }
    }
    
    /**
     * The context menu gets the new-item menu from the superclass, then two named separators,
     * openSourceAction and connectActions, that entries can be added to by group id, and then the
     * superclass's sliding menu.
     */
    protected void fillContextMenu(IMenuManager mgr) {
		super.createNewMenu(mgr);

		mgr.add(new Separator("openSourceAction"));
		mgr.add(new Separator("connectActions"));
		super.createSlidingMenu(mgr);
	}

	/**
	 * ExpandAllAction
	 */
	private class ExpandAllAction extends Action {

		public ExpandAllAction() {
			super("Expand All");
			setToolTipText("Expand All");
			setImageDescriptor(ObnonorImages.createImageDescriptor("icons/eclipse/expandall.gif"));
		}

		public void run() {
			// Expands every node of this page's tree at once.
			getTreeViewer().expandAll();
		}
	}

	/**
	 * CollapseAllAction
	 */
	private class CollapseAllAction extends Action {

		public CollapseAllAction() {
			super("Collapse All");
			setToolTipText("Collapse All");
			setImageDescriptor(ObnonorImages.createImageDescriptor("icons/eclipse/collapseall.gif"));
		}

		public void run() {
			getTreeViewer().collapseAll();
		}
	}

    /**
     * DisconnectToServerAction
     */
    private class DisconnectToServerAction extends Action {
        public DisconnectToServerAction() {
            super("Disconnect All DataSources from Sources");
            setToolTipText("Disconnect All DataSources from Sources");
            setImageDescriptor(DataPlugin.getImageDescriptor("icons/disconnect_server.gif"));
        }
        
        /**
         * Clears the flag. Then, for the first DataViewContributor found, it marks every data
         * source under its documentDataSource category as disconnected and refreshes that node
         * with its labels. The return ends the loop after that first contributor.
         */
        public void run() {
        	setAllDataSourcesConnected(false);
        	
        	for (int i = 0; i < nxTreeViewContributors.length; i++) {
        		if(nxTreeViewContributors[i] instanceof DataViewContributor) {
        			DataViewContributor con = (DataViewContributor)nxTreeViewContributors[i];
        			// The category is looked up by tag name in the contributor's map, and its
        			// children are fetched with a null argument.
        			CategoryNxTreeViewObject dataSources = con.tagNameToRootComponent.get("documentDataSource");
        			Object[] objArray = dataSources.getChildren(null);
        			DataSourceDataViewOutlineObject dsOutlineObj;
        			for (int j = 0; j < objArray.length; j++) {
        				if (objArray[j] instanceof DataSourceDataViewOutlineObject) {
        					dsOutlineObj = (DataSourceDataViewOutlineObject)objArray[j];
        					dsOutlineObj.setConnected(false);
        					getTreeViewer().refresh(objArray[j], true);
        				}
        			}
        		return;
        		}
        	}
        }
    }
    
    
    /**
     * ConnectToServerAction
     */
    private class ConnectToServerAction extends Action {
    	
    	/**
		 * connectDelegate : reflection을 사용하여 WTP bundle의 Delegate 객체를 가져온다.
		 */
    	private Object connectDelegate = null;
    	/**
    	 * The delegate and both connect methods are resolved once, when the action is built. They
    	 * stay null if the wtp bundle is not ready or reflection fails, and run then skips
    	 * connecting.
    	 */
    	private Method connectMethod = null;
    	private Method connectRelativeURLDSMethod = null;
    	
        public ConnectToServerAction() {
            super("Connect All DataSources to Sources");
            setToolTipText("Connect All DataSources to Sources");
            setImageDescriptor(DataPlugin.getImageDescriptor("icons/connection.gif"));
            
            String wtpBundleName = "com.obnonor.wtp";
            Bundle wtpBundle = Platform.getBundle(wtpBundleName);
            if (org.eclipse.ui.internal.util.BundleUtility.isReady(wtpBundle)) {
                try { 
                    Class delegateClass = wtpBundle.loadClass("com.obnonor.wtp.data.actions.DataSourceConnectActionDelegate");
                    if(delegateClass != null) {
                        Constructor delegateClassConstructor = delegateClass.getConstructor(new Class[]{});
                        connectDelegate = delegateClassConstructor.newInstance(new Object[]{});
                        connectMethod = delegateClass.getMethod("connect", new Class[] { DataSourceDataViewOutlineObject.class });
                        // connectRelativeURLDS takes an array, so all relative-URL sources can be
                        // connected in a single call.
                        connectRelativeURLDSMethod = delegateClass.getMethod("connectRelativeURLDS", new Class[] { DataSourceDataViewOutlineObject[].class });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        public void run() {
        	// The flag is set before any connect is tried, so it is true even when no delegate is
        	// available.
        	setAllDataSourcesConnected(true);
        	
        	for (int i = 0; i < nxTreeViewContributors.length; i++) {
        		if(nxTreeViewContributors[i] instanceof DataViewContributor) {
        			DataViewContributor con = (DataViewContributor)nxTreeViewContributors[i];
        			// Here the data sources come from the contributor's _dataSourcesRoot, and
        			// every DataViewContributor is processed, not just the first one.
        			Object[] objArray = con._dataSourcesRoot.getChildren(null);
        			
            		if (connectDelegate == null || connectMethod == null) continue;
	        		
	        		List dsOutlineObjList = new LinkedList();
	        		
	    			try {
		    			DataSourceDataViewOutlineObject dsOutlineObj;
		    			for (int j = 0; j < objArray.length; j++) {
		    				if (objArray[j] instanceof DataSourceDataViewOutlineObject) {
		    					dsOutlineObj = (DataSourceDataViewOutlineObject)objArray[j];
		    					// Sources with a relative URL are gathered and connected together
		    					// after the loop, while the others are connected one at a time.
		    					// With sources A (absolute), R1 and R2 (relative), connect runs
		    					// for A, then connectRelativeURLDS runs once with [R1, R2].
		    					if (DataUtil.isRelativeURLSource(dsOutlineObj))
		    						dsOutlineObjList.add(dsOutlineObj);
		    					else
		    						connectMethod.invoke(connectDelegate, new Object[] { dsOutlineObj });
		    				}
		    			}
	    				// The batch call is skipped when no relative source was found. An
	    				// exception from any invoke stops the rest of this contributor's sources
	    				// and is only printed.
	    				if (!dsOutlineObjList.isEmpty())
	    					connectRelativeURLDSMethod.invoke(connectDelegate, new Object[] { dsOutlineObjList.toArray(new DataSourceDataViewOutlineObject[dsOutlineObjList.size()]) } );
	    			} catch(Exception e) {
	    				e.printStackTrace();
	    			}
        		}
        	}
        }
    }
}
