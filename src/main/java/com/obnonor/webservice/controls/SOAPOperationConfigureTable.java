/*
 * Builds an editable tree of an operation's parameters from its WSDL body parts and shows it in a
 * three-column viewer (name, type, value), with Add and Remove buttons beside it. setWSDLOperation
 * rebuilds the tree: initOperationStructure creates an OPERATION root and walks each body part's
 * XSD fragment through createFragment, which dispatches by fragment kind to builders that append
 * PARAMETER or ELEMENT nodes and recurse. While building, complex and group fragments may get new
 * instances created on the model to reach their occurrence counts. The user selects a PARAMETER
 * node to add VALUE children, edits them in the Value column, and removes them again. The shared
 * currentSelection field drives updateButtons and both button handlers.
 */
package com.obnonor.webservice.controls;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.controls.ParameterItem.WSDLType;
import com.obnonor.webservice.utils.WSUtils;

import java.util.ArrayList;
import java.util.Iterator;

import javax.wsdl.Part;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.constants.FragmentConstants;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.ISOAPEncArrayFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDAttributeFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDComplexFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDDelegationFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDElementFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDGroupAllFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.IXSDGroupSeqFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.XSDToFragmentConfiguration;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.impl.XSDComplexRangeFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.impl.XSDSimpleAtomicEnumFragment;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.impl.XSDSimpleAtomicRangeFragment;

/**
 * Composite to configure parameters of the operation.
 * User can add appropriate parameters manually if they don't exist.
 * User also can set default values for all parameters.
 *
 * STATES:
 * 1. If operation doesn't have parameters or minimum constraints aren't satisfied
 *    user must specify new parameters according to type definitions (maxOccurs).
 * 2. If parameters exists them must be displayed and available for editing.
 */
public class SOAPOperationConfigureTable extends Composite {
	
	/**
	 * Column property names. The cell modifier compares against index 2, so the Value column must
	 * stay third.
	 */
	private static final String PROPERTY[] = { "Name", "Type","Value"};
	/**
	 * Operation whose body parts feed the tree. It must be set before initOperationStructure runs.
	 */
	private WSDLOperationElement operationElement;
	/**
	 * Registered listeners. Duplicates are rejected on add.
	 */
	private ArrayList<IOperationParameterChangedListener> parameterListeners = new ArrayList<IOperationParameterChangedListener>();	
	/**
	 * Root OPERATION node of the current tree, replaced on each setWSDLOperation.
	 */
	private ParameterItem operation;
	private Designer designer;
	private TextCellEditor textCellEditor;
	private Button addButton;
	private Button removeButton;
	/**
	 * Last non-empty selection in the viewer. It is null until the user picks a node after
	 * setWSDLOperation, and the button handlers read it without a null check.
	 */
	private ParameterItem currentSelection;
	
	private TreeViewer parameterViewer;

	
	/**
	 * Lays out the composite as a two-column grid: the tree takes the first column and the button
	 * column the second, below a heading label that spans both.
	 */
	public SOAPOperationConfigureTable(Composite parent,int style,Designer designer) {
		super(parent,style);		
		this.designer = designer;
		setLayout(new GridLayout(2, false));		
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		setLayoutData(data);		
		createConfigreParameterArea(this);
		
	}
	
	/**
	 * Builds the heading, the tree viewer with its providers, cell modifier and columns, and the
	 * Add and Remove buttons, which start disabled until a selection arrives.
	 */
	private void createConfigreParameterArea(Composite parent) {		
		Label label = new Label(parent,SWT.LEFT);
		label.setText("Configre service parameters.");		
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		SWTUtil.setBold(label);
		parameterViewer = new TreeViewer(parent,SWT.SINGLE|SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);		
		Tree parameterTree = parameterViewer.getTree();
		parameterTree.setLinesVisible(true);
		parameterTree.setHeaderVisible(true);		
		GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		gridData.heightHint = 200;
		parameterTree.setLayoutData(gridData);		
		// Only slot 2 gets an editor; the Name and Type slots stay null, so those columns can
		// never be edited.
		CellEditor[] editors = new CellEditor[PROPERTY.length];
		textCellEditor = new TextCellEditor(parameterTree);
		editors[2] = textCellEditor; 	
        parameterViewer.setColumnProperties(PROPERTY);
        parameterViewer.setCellEditors(editors);
		parameterViewer.setContentProvider(new ParameterContentProvider());
		parameterViewer.setLabelProvider(new ParameterLabelProvider());
		parameterViewer.setCellModifier(new ParameterCellModifier(parameterViewer));
		
		// Empty selections are ignored, so currentSelection and the button states keep the last
		// picked node.
		parameterViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection sel = event.getSelection();			
				if(sel != null && !sel.isEmpty() && sel instanceof IStructuredSelection){
					ParameterItem item = (ParameterItem)((IStructuredSelection)sel).getFirstElement();
					if(item != null){						
						currentSelection = item;						
						updateButtons();				
					}
				}
			}
		});		
		
        TreeColumn column = new TreeColumn(parameterTree,SWT.NONE);
        column.setText(PROPERTY[0]); 
        column.setWidth(120);
        
        column = new TreeColumn(parameterTree,SWT.NONE);
        column.setText(PROPERTY[1]); 
        column.setWidth(100);
       
        column = new TreeColumn(parameterTree,SWT.NONE);
        column.setText(PROPERTY[2]); 
        column.setWidth(180);
        
        Composite composite = new Composite(parent,SWT.NONE);
        GridLayout gl = new GridLayout();
        composite.setLayout(gl);        
        GridData gd2 = new GridData(GridData.FILL_VERTICAL);
        composite.setLayoutData(gd2);        
        addButton =  new Button(composite, SWT.PUSH);
        addButton.setText("Add");        
        addButton.setEnabled(false);
        GridData gd3 = new GridData(SWT.FILL,SWT.TOP,true,false);
        addButton.setLayoutData(gd3);
        // Adds a new VALUE child to the selected parameter, or to the parent parameter when a
        // VALUE node is selected. It relies on updateButtons having enabled Add only in those
        // cases.
        addButton.addSelectionListener(new SelectionAdapter () {        	
			public void widgetSelected(SelectionEvent e) {				
				
				ParameterItem selectedParam = currentSelection;				
				if(currentSelection.getType() == WSDLType.VALUE){					
					selectedParam = currentSelection.getParent();
				}
				
				ParameterItem newItem = new ParameterItem(WSDLType.VALUE.toString(),null);
				newItem.setType(WSDLType.VALUE);					
				
				// The new value's type label is the name of the parameter fragment's XSD type
				// definition.
				newItem.setValueType(selectedParam.getFragment().getXSDTypeDefinition().getName());			
				newItem.setParent(selectedParam);
				selectedParam.getChildren().add(newItem);
				
				// The refresh must come before the expand check, so the viewer sees the new child
				// and can report the node as expandable.
				parameterViewer.refresh(selectedParam);

				if(!parameterViewer.getExpandedState(selectedParam)){
					if(parameterViewer.isExpandable(selectedParam)){
						parameterViewer.expandToLevel(selectedParam,1);
					}						
				}
				
				updateButtons();

			}
		});
        
        removeButton =  new Button(composite, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.setEnabled(false);
        GridData gd4 = new GridData(SWT.FILL,SWT.TOP,true,false);
        removeButton.setLayoutData(gd4);
        // Removes the selected VALUE node and moves the selection to a neighbour. With children
        // [a,b,c], removing b at index 1 selects c (now at index 1). Removing c at index 2 leaves
        // size 2 <= 2, so b, the last child, is selected. Removing the only child selects the
        // parameter itself.
        removeButton.addSelectionListener(new SelectionAdapter () {        	
			public void widgetSelected(SelectionEvent e) {
				
				if(currentSelection.getType() == WSDLType.VALUE){
					ParameterItem param = currentSelection.getParent();					
					// The index is captured before removal so the neighbour can be found
					// afterwards.
					int index = param.getChildren().indexOf(currentSelection);						
					currentSelection.setParent(null);
					param.getChildren().remove(currentSelection);										
					parameterViewer.refresh(param);
					int paramSize = param.getChildren().size();
					if(paramSize == 0){						
						currentSelection = param;						
					}else if(paramSize <= index){						
						currentSelection = param.getChildren().get(paramSize-1);						
					}else {						
						currentSelection = param.getChildren().get(index);						
					}	
					
					// Setting the selection fires the selection listener, which stores the new
					// node and refreshes the buttons.
					parameterViewer.setSelection(new StructuredSelection(currentSelection));
			
				}				
				
			}
		});

	}	
	
	/**
	 * Sets the operation whose parameters are under the configuration
	 * @param operationElement
	 */
	public void setWSDLOperation(WSDLOperationElement operationElement){
		// Clears the selection and disables both buttons before rebuilding, so a stale node from
		// the previous operation cannot be acted on.
		this.operationElement = operationElement;
		currentSelection = null;
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		initOperationStructure();
		// The input is a one-element array, which ParameterContentProvider.getElements casts back
		// to ParameterItem[].
		parameterViewer.setInput(new ParameterItem[]{operation});									
		parameterViewer.expandAll();
				
	}
	
	/**
	 * Updates "Add" and "Remove" buttons according to currently selected parameter.
	 */
	private void updateButtons(){
		// Requires currentSelection to be non-null. A VALUE node is judged by its parent
		// parameter, so the limits apply to the parameter's whole list of values.
		ParameterItem selParam = currentSelection;
		if(currentSelection.getType() == WSDLType.VALUE){
			selParam = currentSelection.getParent();				
		}
		if(selParam.getType() == WSDLType.PARAMETER){
			
			// Add is enabled while the number of values is below the fragment's maxOccurs. With
			// maxOccurs 1 and one value already present, Add turns off; unbounded has no limit.
			int max  = selParam.getFragment().getXSDToFragmentConfiguration().getMaxOccurs();					
			int size = selParam.getChildren().size();
			if(max != FragmentConstants.UNBOUNDED && size >= max){
				addButton.setEnabled(false);
			}else{
				addButton.setEnabled(true);
			}								
			
			// Remove is enabled only when a VALUE node itself is selected, never for the parameter
			// row.
			if(size > 0 && currentSelection.getType() == WSDLType.VALUE){
				removeButton.setEnabled(true);
			}else{
				removeButton.setEnabled(false);
			}		
			
		}else{
			// ELEMENT and OPERATION nodes can never receive values.
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}
	
	/**
	 * Initializes the tree structure of operation.
	 */
	protected void initOperationStructure(){
		
		// Parts are visited in the element's body order, so the root's children follow that order.
		Iterator iter = operationElement.getOrderedBodyParts().iterator();
		
		this.operation = new ParameterItem(this.operationElement.getName(),null);
		this.operation.setType(WSDLType.OPERATION);
		this.operation.setImage(WebServicePluginImages.get("com.obnonor.webservice.wsdl_operation_node.gif"));
		this.operation.setValueType(WSDLType.OPERATION.toString());		

		while(iter.hasNext()){
			Part part = (Part)iter.next();	
			IXSDFragment fragment = this.operationElement.getFragment(part);
			// A delegation fragment is unwrapped and its inner fragment is dispatched by kind. Any
			// other fragment becomes a single PARAMETER leaf without recursion.
			if(fragment instanceof IXSDDelegationFragment){
				IXSDFragment delegatedXSDFragment = ((IXSDDelegationFragment)fragment).getXSDDelegationFragment();
				createFragment(this.operation,delegatedXSDFragment,this.operationElement.getKey());
			}else{				
				createGeneralFragment(operation, fragment, operationElement.getKey());				
			}			
		}  		
	}
	
	/**
	 * Creates the tree nodes for the given fragment according to its kind.
	 * @param root - the node to which to add other fragments
	 * @param fragment - currently loaded fragment.
	 * @param key - key of the WSDLOperationElement
	 */
	public void createFragment(ParameterItem root,IXSDFragment fragment,String key){
		// XSDComplexRangeFragment is tested before IXSDComplexFragment because
		// createXSDComplexRangeFragment also casts it to IXSDComplexFragment; reversing the order
		// would route it to the complex builder. Anything unmatched falls through to a plain
		// PARAMETER leaf.
		if(fragment instanceof XSDComplexRangeFragment){
			createXSDComplexRangeFragment(root, fragment, key);
		}else if(fragment instanceof IXSDComplexFragment){
			createIXSDComplexFragmentFrag(root, fragment, key);
		}else if(fragment instanceof IXSDGroupAllFragment){
			createIXSDGroupAllFragment(root, fragment, key);
		}else if(fragment instanceof IXSDGroupSeqFragment){
			createIXSDGroupSeqFragment(root, fragment, key);
		}else if(fragment instanceof ISOAPEncArrayFragment){
			createISOAPEncArrayFragment(root, fragment, key);
		}else if(fragment instanceof IXSDElementFragment){
			createIXSDElementFragment(root, fragment, key);
		}else if(fragment instanceof XSDSimpleAtomicEnumFragment){
			createXSDSimpleAtomicEnumFragment(root, fragment, key);
		}else if(fragment instanceof XSDSimpleAtomicRangeFragment){
			createXSDSimpleAtomicRangeFragment(root, fragment, key);
		}else{
			createGeneralFragment(root, fragment, key);
		}		
	}
	
	/**
	 * Adds new complex fragment to the tree,iterates all sub-fragments
	 * creates new intances according to the restriction
	 * @param root
	 * @param fragment
	 * @param key
	 */
	public void createIXSDComplexFragmentFrag(ParameterItem root,IXSDFragment fragment,String key){
		// Debug trace on standard output.
		System.out.println("Complex Fragment: "+fragment.getName()+"  "+fragment.getWriteFragment()+" "+fragment.getClass());
		IXSDFragment newFragment;
		String instanceID;
		XSDToFragmentConfiguration frag = fragment.getXSDToFragmentConfiguration();
		// The children of each instance are added straight under root; no node is created for the
		// complex fragment itself.
		IXSDFragment[] fragmentArray = ((IXSDComplexFragment)fragment).getAllFragments();
		// Iterates up to maxOccurs, reusing existing instances first and creating new ones for the
		// rest. With 1 existing fragment and maxOccurs 3, two complex instances are created on the
		// model. An unbounded maxOccurs shows the existing instances and fills up to minOccurs.
		int count = WSUtils.instanceCount(frag, fragmentArray.length);
		for(int i=0;i<count;i++){	
			
			if(i < fragmentArray.length){
				newFragment = fragmentArray[i];
				instanceID = newFragment.getID();
			}else{
				instanceID = ((IXSDComplexFragment)fragment).createComplexInstance();
				newFragment = ((IXSDComplexFragment)fragment).getFragment(instanceID);			
			}
			createFragment(root,newFragment,key);			
		}
		
		// Attribute fragments are unwrapped and added under the same root, with a null key.
		IXSDAttributeFragment[] atts = ((IXSDComplexFragment)fragment).getAllAttributeFragments();
		for(int i=0;i<atts.length;i++){			
			IXSDFragment attDelegated = atts[i].getXSDDelegationFragment();
			createFragment(root,attDelegated,null);
		}		
	}
	
	/**
	 * Expands a sequence group into its member fragments under root.
	 */
	public void createIXSDGroupSeqFragment(ParameterItem root,IXSDFragment fragment,String key){
		System.out.println("IXSDGroupSeqFragment: ");				
		XSDToFragmentConfiguration frag = fragment.getXSDToFragmentConfiguration();
		String[] groupIDs = ((IXSDGroupSeqFragment)fragment).getGroupIDs();
		// Each pass takes an existing group instance if one exists, otherwise creates one. All
		// members of every instance are added flat under root with no node for the group itself.
		// An unbounded maxOccurs shows the existing instances and fills up to minOccurs.
		int count = WSUtils.instanceCount(frag, groupIDs.length);
		for(int i=0;i<count;i++){			
			String groupID;
			if(i < groupIDs.length){
				groupID = groupIDs[i];				
			}else{
				groupID = ((IXSDGroupSeqFragment)fragment).createGroupSeqInstance();
			}			
			IXSDFragment[] groupFragments = ((IXSDGroupSeqFragment)fragment).getGroupMemberFragments(groupID);
			for(int j=0;j<groupFragments.length;j++){
				createFragment(root,groupFragments[j],key);
			}						
			
		}
	}
	
	/**
	 * Adds a PARAMETER leaf for an element fragment. When root is null the node is built but
	 * attached nowhere, so it is lost.
	 */
	public void createIXSDElementFragment(ParameterItem root,IXSDFragment fragment,String key){
		System.out.println("Element Fragment: "+fragment.getName()+"  "+fragment.getXSDTypeDefinition().getName()
				+" "+fragment.getWriteFragment()+" "+fragment.getClass());				
		ParameterItem parameterItem = new ParameterItem(fragment.getName(),fragment);
		if(root != null){
			parameterItem.setType(WSDLType.PARAMETER);
			parameterItem.setImage(WebServicePluginImages.get("com.obnonor.webservice.attribute_obj.gif"));
			parameterItem.setValueType(WSDLType.PARAMETER.toString());			
			parameterItem.setParent(root);
			root.getChildren().add(parameterItem);
		}
	}
	
	/**
	 * Adds a PARAMETER leaf whose type column shows the XSD type name, not the PARAMETER label.
	 */
	public void createXSDSimpleAtomicRangeFragment(ParameterItem root,IXSDFragment fragment,String key){
		System.out.println("XSDSimpleAtomicRangeFragment: "+fragment.getName()+"  "+fragment.getWriteFragment()
				+" "+fragment.getClass());						
		ParameterItem parameterItem = new ParameterItem(fragment.getName(),fragment);
		if(root != null){
			parameterItem.setType(WSDLType.PARAMETER);
			parameterItem.setImage(WebServicePluginImages.get("com.obnonor.webservice.attribute_obj.gif"));
			parameterItem.setValueType(fragment.getXSDTypeDefinition().getName());			
			parameterItem.setParent(root);
			root.getChildren().add(parameterItem);
		}
	}
		
	/**
	 * Same as the range leaf: a PARAMETER node labelled with its XSD type name.
	 */
	private void createXSDSimpleAtomicEnumFragment(ParameterItem root,
			IXSDFragment fragment, String key) {
		System.out.println("XSDSimpleAtomicEnumFragment: ");		
		ParameterItem parameterItem = new ParameterItem(fragment.getName(),fragment);
		if(root != null){
			parameterItem.setType(WSDLType.PARAMETER);
			parameterItem.setImage(WebServicePluginImages.get("com.obnonor.webservice.attribute_obj.gif"));
			parameterItem.setValueType(fragment.getXSDTypeDefinition().getName());			
			parameterItem.setParent(root);
			root.getChildren().add(parameterItem);
		}
	}

	/**
	 * Unlike a sequence group, the array gets its own ELEMENT node, and the members of each group
	 * instance are nested under that node instead of under root.
	 */
	private void createISOAPEncArrayFragment(ParameterItem root,
			IXSDFragment fragment, String key) {
		System.out.println("createISOAPEncArrayFragment: ");				
		ParameterItem parameterItem = new ParameterItem(fragment.getName(),fragment);
		if(root != null){
			parameterItem.setType(WSDLType.ELEMENT);
			parameterItem.setImage(WebServicePluginImages.get("com.obnonor.webservice.element_obj.gif"));
			parameterItem.setValueType("ISOAPEnc array element");			
			parameterItem.setParent(root);
			root.getChildren().add(parameterItem);
		}		
		XSDToFragmentConfiguration frag = fragment.getXSDToFragmentConfiguration();		
		String[] groupIDs = ((IXSDGroupSeqFragment)fragment).getGroupIDs();
		int count = WSUtils.instanceCount(frag, groupIDs.length);
		for(int i=0;i<count;i++){			
			String groupID;
			if(i < groupIDs.length){
				groupID = groupIDs[i];				
			}else{
				groupID = ((IXSDGroupSeqFragment)fragment).createGroupSeqInstance();
			}			
			IXSDFragment[] groupFragments = ((IXSDGroupSeqFragment)fragment).getGroupMemberFragments(groupID);
			for(int j=0;j<groupFragments.length;j++){
				createFragment(parameterItem,groupFragments[j],key);
			}						
			
		}
	}
	
	/**
	 * Fallback for fragments matching no specific kind: a PARAMETER leaf with no children and no
	 * instance creation.
	 */
	private void createGeneralFragment(ParameterItem root, IXSDFragment fragment,
			String key) {
		System.out.println("\t\tFragment: "+fragment.getName()+"  "+fragment.getXSDTypeDefinition()+" "+fragment.getWriteFragment()
				+" "+fragment.getClass());									
		ParameterItem parameterItem = new ParameterItem(fragment.getName(),fragment);
		if(root != null){
			parameterItem.setType(WSDLType.PARAMETER);
			parameterItem.setImage(WebServicePluginImages.get("com.obnonor.webservice.attribute_obj.gif"));
			parameterItem.setValueType(WSDLType.PARAMETER.toString());			
			parameterItem.setParent(root);
			root.getChildren().add(parameterItem);
		}		
	}

	/**
	 * This fragment instance has all it's sub-fragments instanciated.
	 * Also it delegates all attributes that it's aware of(actually fragment created on attribute object).
	 * @param root
	 * @param fragment
	 * @param key
	 */
	private void createXSDComplexRangeFragment(ParameterItem root,
			IXSDFragment fragment, String key) {
		System.out.println("XSDComplexRangeFragment: "+fragment.getName()+"  "+fragment.getWriteFragment()+" "+fragment.getClass());									
		// An ELEMENT node for the range is attached first so the instances built below nest under
		// it.
		ParameterItem parameterItem = new ParameterItem(fragment.getName(),fragment);
		if(root != null){
			parameterItem.setType(WSDLType.ELEMENT);
			parameterItem.setImage(WebServicePluginImages.get("com.obnonor.webservice.element_obj.gif"));
			parameterItem.setValueType("complex range element");			
			parameterItem.setParent(root);
			root.getChildren().add(parameterItem);
		}		
		IXSDFragment newFragment;
		String instanceID;
		XSDToFragmentConfiguration frag = fragment.getXSDToFragmentConfiguration();
	
		IXSDFragment[] fragmentArray = ((IXSDComplexFragment)fragment).getAllFragments();
		// Runs max(existing instances, minOccurs) times, with no maxOccurs cap. With 0 existing
		// and minOccurs 2, it creates two new complex instances on the model; with 3 existing and
		// minOccurs 1, it shows the 3.
		for(int i=0;i<fragmentArray.length || i<frag.getMinOccurs();i++){	
			
			if(i < fragmentArray.length){
				newFragment = fragmentArray[i];
				instanceID = newFragment.getID();				
			}else{
				instanceID = ((IXSDComplexFragment)fragment).createComplexInstance();
				newFragment = ((IXSDComplexFragment)fragment).getFragment(instanceID);				
			}
			
			createSubCompOfComplexRange(fragment, key, parameterItem,
					newFragment, instanceID);
			
		}
	}

	/**
	 * Adds one ELEMENT node per complex instance, named after the operation key rather than the
	 * fragment, and nests under it the attributes whose ID begins with that instance's ID.
	 */
	private void createSubCompOfComplexRange(IXSDFragment fragment, String key,
			ParameterItem root,IXSDFragment newFragment, String instanceID) {
		ParameterItem parameterItem = new ParameterItem(key,newFragment);
		if(root != null){
			parameterItem.setType(WSDLType.ELEMENT);
			parameterItem.setValueType("sub complex element");
			parameterItem.setImage(WebServicePluginImages.get("com.obnonor.webservice.element_obj.gif"));
			parameterItem.setParent(root);
			root.getChildren().add(parameterItem);
		}		
		IXSDAttributeFragment[] attributeFragments = ((IXSDComplexFragment)fragment).getAllAttributeFragments();
		for(int j=0;j<attributeFragments.length;j++){
			IXSDAttributeFragment attributeFragment = attributeFragments[j];
			// Attribute IDs are matched to an instance by their ID prefix.
			if(attributeFragment.getID().startsWith(instanceID)){
				IXSDFragment delegated = attributeFragment.getXSDDelegationFragment();
				createFragment(parameterItem, delegated,key);
			}
		}
	}
	
	private void createIXSDGroupAllFragment(ParameterItem root,IXSDFragment fragment,String key){
		System.out.println("IXSDGroupAllFragment: ");
		// An all-group is shown through a single instance; its members go under root with a null
		// key.
		String groupID = ((IXSDGroupAllFragment)fragment).getGroupAllInstance();		
		IXSDFragment[] fragmentArray = ((IXSDGroupAllFragment)fragment).getGroupMemberFragments(groupID);
		for(int i=0;i<fragmentArray.length;i++){				
			fragmentArray[i].getID();		
			createFragment(root,fragmentArray[i],null);
		}				
	}	
	
	/**
	 * Adds the listener for updating operation parameters.
	 * @param parameterListener
	 */
	public void addParameterChangedListener(IOperationParameterChangedListener parameterListener){
		if(!parameterListeners.contains(parameterListener)){
			parameterListeners.add(parameterListener);
		}		
	}
	
	public void removeParameterChangedListener(IOperationParameterChangedListener parameterListener){
		if(parameterListeners.contains(parameterListener)){
			parameterListeners.remove(parameterListener);			
		}
	}
	
	public ParameterItem getOperation(){
		return this.operation;
	}
		
	/**
	 * The listener list is cleared after the widget is disposed, so listeners registered on this
	 * table are not retained.
	 */
	public void dispose(){
		super.dispose();
		parameterListeners.clear();
	}
	
	/**
	 * Content provider of parameters table
	 */
	private class ParameterContentProvider implements ITreeContentProvider{

		/**
		 * Children come straight from the ParameterItem's list, so changes made by the buttons
		 * appear after a viewer refresh.
		 */
		public Object[] getChildren(Object parentElement) {		
			return ((ParameterItem)parentElement).getChildren().toArray();
		}

		/**
		 * No parent is reported to the viewer.
		 */
		public Object getParent(Object element) {
			return null;
		}

		/**
		 * A node counts as expandable only while its list is non-empty, so a parameter whose last
		 * value is removed loses its expander.
		 */
		public boolean hasChildren(Object element) {
			if(((ParameterItem)element).getChildren().size() > 0){
				return true;
			}else{
				return false;
			}
		}

		public Object[] getElements(Object inputElement) {		
			return (ParameterItem[])inputElement;
		}

		public void dispose() {			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {			
		}
	}
	
	private class ParameterCellModifier implements ICellModifier{
		
		private TreeViewer viewer;
		
		public ParameterCellModifier(TreeViewer viewer){
			this.viewer = viewer;
		}
		
		/**
		 * Only VALUE nodes in the Value column are editable. Parameter, element and operation rows
		 * are never editable, even in that column.
		 */
		public boolean canModify(Object element, String property) {			
			if(PROPERTY[2].equals(property)&&((ParameterItem)element).getType() == WSDLType.VALUE){
				return true;
			}else{
				return false;
			}
		}

		/**
		 * A null value is shown as an empty string, because the text cell editor needs a String.
		 */
		public Object getValue(Object element, String property) {			
			if(PROPERTY[2].equals(property)&&((ParameterItem)element).getValue()!= null){
				return ((ParameterItem)element).getValue();				
			}else{
				return "";
			}
		}

		public void modify(Object element, String property, Object value) {
			if(PROPERTY[2].equals(property) && value != null){
				// The viewer may pass the tree item instead of the model object, so the
				// ParameterItem is unwrapped from its data.
				if(element instanceof TreeItem)
					element = ((TreeItem)element).getData();
				if(element instanceof ParameterItem){
					((ParameterItem)element).setValue(value.toString());					
					viewer.refresh(element);
				}				
			}
		}		
	}
	
	/**
	 * Label provider for columns
	 */
	private class ParameterLabelProvider extends LabelProvider implements ITableLabelProvider{

		/**
		 * Only the Name column shows an icon.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			switch(columnIndex){
			case 0:
				return ((ParameterItem)element).getImage();
			default:
				return null;
			}			
		}

		/**
		 * Columns 0 to 2 map to name, value type and value, in the same order as PROPERTY.
		 */
		public String getColumnText(Object element, int columnIndex) {			
			switch(columnIndex){
			case 0:
				return ((ParameterItem)element).getName();
			case 1:
				return ((ParameterItem)element).getValueType();
			case 2:
				return ((ParameterItem)element).getValue();
			default:
				return null;
			}
		}
	}
}
