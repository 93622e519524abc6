/*
 * Shows a wizard page that lists service request types in a two-level tree, with groups on top and
 * types under them, and passes the picked type to the wizard as its selected node. The
 * constructors fix the project, the shared ServiceRequestModel and the onlySQL flag. createControl
 * builds the tree, and createElementTreeItems asks RegistryHelper for either the SQL-only or the
 * full map of groups to types. getWizardNode then attaches one wizard node to each leaf. After the
 * chosen wizard has run, getSubElementCreated and getRequestIDofSubElementCreated read its results
 * back through the selected node.
 */
package com.obnonor.data.request.newImpl.wizards.sql;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.data.request.newImpl.utils.RegistryHelper;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.wizards.ServiceRequestWizardNode;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

public class SQLOperationTypeSelectionPage extends WizardSelectionPage  {
	
	public static final String PAGE_NAME = "SQLOperationTypeSelectionPage"; //$NON-NLS-1$
	private IProject project;
	/**
	 * Chooses the source of both the tree contents and the wizard nodes. When true, it uses the
	 * SQL request types and builds SQLOperationConfigureWizardNode instances. When false, it uses
	 * all types and the registry-loaded ServiceRequestWizardNode instances.
	 */
	private boolean onlySQL=false;
	/**
	 * Passed to every wizard node this page hands out, so the chosen wizard works on the same
	 * model the caller holds.
	 */
	private ServiceRequestModel requestModel;
	/**
	 * The embedded-flag constructor leaves this null; only the second constructor sets it, and it
	 * is passed unchanged to the SQL nodes.
	 */
	private SQLWizardModel sqlWizardModel;
	
	/**
	 * Builds a fresh request model for the project with the given embedded flag, and always shows
	 * the embedded title.
	 */
	public SQLOperationTypeSelectionPage(IProject project, boolean embedded,boolean onlySQL) {
		super(PAGE_NAME);
		this.project = project;
		requestModel = new ServiceRequestModel(project);
		requestModel.setEmbedded(embedded);
		setTitle("Create Service Request Embedded"); //$NON-NLS-1$
		setDescription("Select a service request from the list below."); //$NON-NLS-1$
		this.onlySQL = onlySQL;
	}
	
	/**
	 * Reuses the caller's models, so the title follows the model's embedded flag.
	 */
	public SQLOperationTypeSelectionPage(IProject project, ServiceRequestModel model,SQLWizardModel sqlModel, boolean onlySQL) {
		super(PAGE_NAME);
		this.project = project;
		requestModel = model;
		sqlWizardModel=sqlModel;
		updateTitle(model);
		this.onlySQL = onlySQL;
	}
	
	/**
	 * Only the title differs between the two cases; the description is the same in both.
	 */
	public void updateTitle(ServiceRequestModel model) {
		if (!model.isEmbedded()) {
			setTitle("Create Service Request"); //$NON-NLS-1$
			setDescription("Select a service request from the list below."); //$NON-NLS-1$
		} 
		else {
			setTitle("Create Service Request Embedded"); //$NON-NLS-1$
			setDescription("Select a service request from the list below."); //$NON-NLS-1$
		}		
	}
	
	public void createControl(final Composite parent) {
			final Composite container = new Composite(parent,SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginWidth= 10;
			layout.marginHeight = 10;
			container.setLayout(layout);
			
			Label label = new Label(container,SWT.NONE);
			label.setLayoutData(new GridData());
			label.setFont(SWTUtil.getBoldFont());
			label.setText("Please select a SQL Service type from the list below"); //$NON-NLS-1$
			
			final Tree tree = new Tree(container, SWT.BORDER);
			tree.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
			// Group rows hold null data, so picking one clears the selected node, and through
			// WizardSelectionPage this disables Next. A leaf sets its own node, which is itself
			// null when getWizardNode found no match.
			tree.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Tree tree = (Tree) e.getSource();
					TreeItem[] items = tree.getSelection();
					if (items != null && items.length > 0) {
						Object data = items[0].getData();
						if(data != null)
							setSelectedNode((IWizardNode)data);
						else
							setSelectedNode(null);
					}
				}
			});
			
			tree.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					// canFlipToNextPage is true only with a selected node, so double-clicking a
					// group row or an unmatched leaf does nothing.
					if(canFlipToNextPage()) {
						// Cast assumes the wizard is hosted in a ObnonorDataWizardDialog; any
						// other container throws ClassCastException.
						ObnonorDataWizardDialog wizardDialog =(ObnonorDataWizardDialog) getWizard().getContainer();
						wizardDialog.gotoNextPage();
					}					
				}	
			});
			
			// Runs after the listeners are attached; the initial selection it makes is set
			// directly, because a programmatic setSelection does not fire the selection listener.
			createElementTreeItems(tree);
			
			setControl(container);
	}
	
	/**
	 * Requires at least one group whose first list is non-empty, since the first leaf of the first
	 * group is selected at the end; otherwise getItem throws.
	 */
	protected void createElementTreeItems(Tree tree)
	{ 
		String group = null;
		Map<String,List<String>> elementMap=null;
		
		if(onlySQL) {
			elementMap = 
				RegistryHelper.getSQLServiceRequestTypes(project);
		}
		else {
			elementMap = 
				RegistryHelper.getAllServiceRequestTypes(project);
		}
		
		// Groups appear in the map's iteration order, each with a folder icon and null data, and
		// its types become children in list order.
		for(Iterator it=elementMap.keySet().iterator();it.hasNext();) {
			
			group = (String)it.next();
			TreeItem groupItem = new TreeItem(tree, SWT.NONE);
			groupItem.setText(group);
			groupItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER")); //$NON-NLS-1$
			groupItem.setData(null);
			
			List<String> elementList = elementMap.get(group);
			
			for(Iterator eit=elementList.iterator();eit.hasNext();) {
				
				String element = (String)eit.next();
				
				TreeItem elementItem = new TreeItem(groupItem, SWT.NONE);
				elementItem.setText(element);
				elementItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS")); //$NON-NLS-1$
				// Called once per leaf, so node lookup, and in SQL mode node creation, repeats for
				// every element type.
				IWizardNode wizardNode = getWizardNode(element);
				elementItem.setData(wizardNode);
			}
			groupItem.setExpanded(true);
			
		}
		
		// Get the leaf element
		TreeItem item = tree.getItem(0).getItem(0);
		// make it the selection
		tree.setSelection(item);
		// set as wizard selected node
		setSelectedNode((IWizardNode)item.getData());
	}
	
	/**
	 * Returns the node whose element type equals elementType, or null when none does. In SQL mode
	 * it builds one new node per contributor configuration element, typed by its "type" attribute
	 * and wired to both models, then picks the match. Otherwise it scans the registry-loaded nodes
	 * and sets the request model only on the match. For example, with configurations typed select
	 * and insert, asking for insert returns the second fresh node.
	 */
	protected IWizardNode getWizardNode(String elementType) {

		if(onlySQL){
			IConfigurationElement[] configurations=RegistryHelper.getServiceRequestContributorConfigurationElements(project);
			IWizardNode[] nodes=new SQLOperationConfigureWizardNode[configurations.length];
			if(configurations != null) {
				for(int i=0; i < configurations.length; i++) {
					SQLOperationConfigureWizardNode node=new SQLOperationConfigureWizardNode();
					node.setRequestModel(requestModel);
					node.setSqlWizardModel(sqlWizardModel);
					if(node != null) {
						node.setElementType(configurations[i].getAttribute("type")); //$NON-NLS-1$
						nodes[i]=node;
					}
				}
			}
			for(IWizardNode node:nodes){
				if(elementType.equals(((SQLOperationConfigureWizardNode)node).getElementType())){
					return node;
				}
			}
			return null;
		}
		else{
			ServiceRequestWizardNode[] nodes = RegistryHelper.loadWizardNodes(project);
			for(ServiceRequestWizardNode node:nodes)
			{
				if(elementType.equals(node.getElementType()))
				{
					node.setRequestModel(requestModel);
					return node;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Asks the selected node's wizard for the element it created; only an ISQLOperationWizard
	 * reports one, and any other wizard yields null. A node must be selected when this is called.
	 */
	public Element getSubElementCreated() {
		IWizard wizard=getSelectedNode().getWizard();
		if(wizard instanceof ISQLOperationWizard){
			return ((ISQLOperationWizard)wizard).getSubElementCreated();
		}
		return null;
		
	}
	
	/**
	 * Same lookup as getSubElementCreated, but returns the request ID of the created element.
	 */
	public String getRequestIDofSubElementCreated() {
		IWizard wizard=getSelectedNode().getWizard();
		if(wizard instanceof ISQLOperationWizard){
			return ((ISQLOperationWizard)wizard).getRequestIDofSubElementCreated();
		}
		return null;
		
	}

}
