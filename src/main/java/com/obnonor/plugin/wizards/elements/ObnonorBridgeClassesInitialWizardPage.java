/*
 * Selection page that shows five bridge-class wizard nodes (composite, container, layout, simple,
 * Swing) in a single-selection table, all under one shared root object. createControl builds a
 * bold title, the table and a read-only description box. The content provider calls getCategories,
 * which builds the node list, whenever it is asked for the root's elements or children. Selecting
 * a row records that node as the selected node, shows its description, or a fallback text if it
 * has none, and marks the page complete.
 */
package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.wizards.event.EventMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class contains the initial page of the bridge classes wizard. It displays the available
 * bridge class types to the user, and allows the selection of one of them.
 */
public class ObnonorBridgeClassesInitialWizardPage extends WizardSelectionPage {

	/**
	 * Read-only box holding the description of the last selected node.
	 */
	private Text fDescription;

	/**
	 * Table of nodes; its input is the root object BRIDGE_CLASSES_NODE.
	 */
	private TableViewer fbridgeClasses;
	
	/**
	 * The tree item representing all bridge classes available
	 */
	protected static final Object BRIDGE_CLASSES_NODE = Messages.obnonorBridgeClassesInitialWizardPage_bridge_classes_title;
		
	/**
	 * Creates new ObnonorBridgeClassesInitialWizardPage.
	 */
	protected ObnonorBridgeClassesInitialWizardPage(String pageName) {
		super(pageName);
		setTitle(Messages.obnonorBridgeClassesBaseWizard_title);
		setDescription(Messages.obnonorBridgeClassesBaseWizard_desc);
	}
	
	/* createControl
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));

        Label title = new Label(composite, SWT.NONE);
		title.setText(Messages.obnonorBridgeClassesInitialWizardPage_bridge_classes_title);
		title.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		SWTUtil.setBold(title);
		fbridgeClasses = new TableViewer(composite, SWT.SINGLE | SWT.BORDER);

		fbridgeClasses.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		fbridgeClasses.setLabelProvider(new BridgeClassesLabelProvider());
		fbridgeClasses.setContentProvider(new BridgeClassesContentProvider());
		fbridgeClasses.addSelectionChangedListener(new BridgeClassesSelectionChangedListener());
		
		// The content provider compares against this exact object by identity, so another input,
		// even an equal string, gives an empty table.
		this.fbridgeClasses.setInput(BRIDGE_CLASSES_NODE);
		// Sets the selection to the root object, which is not one of the rows that getElements
		// returns.
		this.fbridgeClasses.setSelection(new StructuredSelection(BRIDGE_CLASSES_NODE), true);
		
		fDescription = new Text(composite, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(fDescription); 
		GridData gd= new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// Eight lines of text, converted to pixels using the font of the description box.
		gd.heightHint= new PixelConverter(fDescription).convertHeightInCharsToPixels(8);		
		fDescription.setLayoutData(gd);	
				
		setControl(composite);

	}

	/**
	 * Categories of the available bridge classes. 
	 * 
	 * 
	 * @return BridgeClassesWizardNode[]
	 */    
	private BridgeClassesWizardNode[] getCategories() {
		
		// Builds new node instances on each call, so nothing from an earlier call is reused; the
		// order they are added is the order of the rows.
		List result = new ArrayList();
		
		// Get the Composite Bridge Object Wizard Node
		result.add(new NewCompositeBridgeObjectWizardNode());
		
		// Get the Container Bridge Object Wizard Node
		result.add(new NewContainerBridgeObjectWizardNode());
        //   Get the Layout Bridge Object Wizard Node
        result.add(new NewLayoutBridgeObjectWizardNode());
		
		// Get the Simple Bridge Object Wizard Node
		result.add(new NewSimpleBridgeObjectWizardNode());
		
		// Get the Swing Bridge Object Wizard Node
		result.add(new NewSwingBridgeObjectWizardNode());
		
		return (BridgeClassesWizardNode[]) result.toArray(new BridgeClassesWizardNode[result.size()]);
	}

	
	/*
	 * @see ISelectionChangedListener
	 */
	private class BridgeClassesSelectionChangedListener implements ISelectionChangedListener {
		
		/*
		 * @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			// Selections that are not structured are ignored, so the page's complete state is left
			// as it was.
			if (selection instanceof StructuredSelection) {
				Object element = ((StructuredSelection) selection).getFirstElement();
				// An empty selection keeps the previous node and description.
				if (element == null)
					return;
				
				if (element instanceof BridgeClassesWizardNode) {
					BridgeClassesWizardNode selectedNode = (BridgeClassesWizardNode) element;
					setSelectedNode(selectedNode);												
			
					String desc= selectedNode.getDescription();
					// Null or blank text gets the fallback; for example "  " trims to length 0.
					if (desc == null || desc.trim().length() == 0) {
						desc= EventMessages.No_description;
					}
					fDescription.setText(desc);
				}
				// Runs for any non-empty structured selection, including one whose element is not
				// a node.
				setPageComplete(true);
			}	
		} 	
	}
	
	private class BridgeClassesLabelProvider extends LabelProvider {
		
		public String getText(Object element) {
			// Identity check: the root is a string and is shown as its own label.
			if (element == BRIDGE_CLASSES_NODE) {
				return (String) element;
			}
			else if (element instanceof BridgeClassesWizardNode) {
				return ((BridgeClassesWizardNode) element).getText();
			}
			
			// Any other element gets an empty label.
			return "";
		}		
		public Image getImage(Object element) {
			Image result= null;
			if (element instanceof BridgeClassesWizardNode) {
				return ((BridgeClassesWizardNode) element).getImage();
			}
			return result;
		}
	}
	
	private class BridgeClassesContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			// Only the root yields nodes; any other input gives an empty table.
			if( inputElement == BRIDGE_CLASSES_NODE ) {
				return getCategories();
			}
			else {
				return new Object[0];
			}
		}
		
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			System.out.println("input changed");
		}
		public Object[] getChildren(Object parentElement) {
			if( parentElement == BRIDGE_CLASSES_NODE ) {
				return getCategories();
			}
			else {
				return new Object[0];
			}
		}

		public Object getParent(Object element) {
			// Each node reports the root as its parent.
			if( element instanceof BridgeClassesWizardNode ) {
				return BRIDGE_CLASSES_NODE;
			}
			else {
				return null;
			}
		}

		public boolean hasChildren(Object element) {
			// Only the root has children, so every node is a leaf.
			if( element == BRIDGE_CLASSES_NODE ) {
				return true;
			}
			else {
				return false;
			}
		}
		
	}
		
}
