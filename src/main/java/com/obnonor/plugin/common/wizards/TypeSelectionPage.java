/*
 * Lists type names as a flat tree on an abstract wizard selection page and lets the user choose
 * which follow-on wizard runs. Subclasses supply the names through getTypes and one wizard node
 * per name through getWizardNode, and each node is kept as the data of its tree item. Selecting an
 * item hands its node to setSelectedNode. Double-clicking moves to the next page when one is
 * available, so the chosen node decides what WizardSelectionPage shows next.
 */
package com.obnonor.plugin.common.wizards;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that lets the user select a type from a tree.
 */
public abstract class TypeSelectionPage extends WizardSelectionPage {
	
	public static final String PAGE_NAME = "TypeSelectionPage";

	
	protected Tree typeTree;
	
	
	protected IWizard selectedWizard;

	protected TypeSelectionPage() {
		super(PAGE_NAME);
	}
	
	/**
	 * Returns the types shown in the tree; none by default.
	 */
	protected String[] getTypes() {
		return new String[0];
	}
	
	/**
	 * Creates the page contents: a group holding the type tree.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {
		// Main composite
		Composite main = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		main.setLayout(layout);
		
		// Type tree
		Group group = new Group(main, SWT.NULL);		
		group.setText("Please select a type from the list below:");
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		group.setLayout(gridLayout);
		
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// SWT.NONE gives single selection, so taking the first selected item in the listener
		// covers the whole selection.
		typeTree = new Tree(group, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		typeTree.setLayoutData(gridData);
		
		// Add selection listener
		typeTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Tree tree = (Tree)e.getSource();
				TreeItem[] selectedItems = tree.getSelection();
				if (selectedItems != null && selectedItems.length > 0) {
					TreeItem selected = selectedItems[0];
					Object data = selected.getData();
					// An item without data clears the selected node, which keeps the page from
					// moving on.
					if(data == null){
						setSelectedNode(null);
					} else {
						setSelectedNode((IWizardNode) data);					
					}
				}
			}
		});
		
		// Add double click listener
		typeTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click acts as a shortcut for Next, guarded by the same check that enables
				// the Next button.
				if (canFlipToNextPage()) {
					getContainer().showPage(getNextPage());
				}
			}
		});
		
		createElementTreeItems(typeTree);
		
		setControl(main);
	}

	protected void createElementTreeItems(Tree typeTree) {		
		for (String type : getTypes()) {
			TreeItem elementItem = new TreeItem(typeTree, SWT.NONE);
			elementItem.setText(type);
			elementItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT));
			// getWizardNode is called once per type while the page is built.
			elementItem.setData(getWizardNode(type));
		}
		
		// The first type is selected up front so the page opens with a node chosen; getItem(0)
		// needs getTypes to return at least one entry, otherwise SWT throws
		// IllegalArgumentException.
		TreeItem initialSelection = typeTree.getItem(0);
		typeTree.setSelection(initialSelection);
		// A setSelection made in code raises no selection event, so the node is set here by hand.
		setSelectedNode((IWizardNode) initialSelection.getData());
	}

	/**
	 * Returns the node whose wizard follows when the given type is chosen; a null result leaves
	 * the page unable to advance.
	 */
	protected abstract IWizardNode getWizardNode(String type);

}
