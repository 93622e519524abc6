/*
 * Wizard page that shows a read-only summary of one element model. It shows the active visual
 * editor's file name, the element's local name and namespace, its toString text, and an outline
 * tree whose new root has one child for the element. A model set before the controls exist is
 * filled in by createControl; after that, updatePage rebuilds the labels, text and tree for
 * whatever model it is given. createControl always marks the page complete.
 */
package com.obnonor.plugin.common.wizards;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.RootNxTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class NxElementSummaryPage extends WizardPage
{
	Table 		 fixedTable;
	TableColumn  fixedNameColumn;
	TableColumn  fixedValueColumn;
	Label 		 typeText;
	Label 		 namespaceText;
	NxOutlineComposite nxOutlineComposite;
	Text		textArea;
	TreeViewer	structView;
	RootNxTreeViewObject _root;
	/**
	 * Set through setElementModel and read only by createControl; updatePage does not store its
	 * argument here.
	 */
	ElementModel elementModel;
	
	/**
	 * Create a new wizard page instance.
	 * 
	 * @param pageName
	 *            the name of the page
	 */
	protected NxElementSummaryPage(String pageName)
	{
		super(pageName);
		this.setTitle("Element Summary");
		this.setDescription("Select items in the tree to show attribute information in the table.");
	}
	
	public void createControl(Composite parent)
	{		
	
		Composite composite = new Composite(parent, SWT.NONE);
	
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create basic info panel
		this.createGeneralInfoPanel(composite);
	
		// updatePage writes into the labels, text area and outline, so it can only run after
		// createGeneralInfoPanel has built them.
		if(elementModel != null)
		{
			this.updatePage(elementModel);
		}
	
		this.setPageComplete(true);
		this.setControl(composite);
	}
	
	protected void createGeneralInfoPanel(Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
	
		panel.setLayout(gridLayout);
	
		(new Label(panel, SWT.NONE)).setText("File Name:"); //$NON-NLS-1$
		Label label = new Label(panel, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The file name comes from the currently active visual editor, not from the element model,
		// so it reflects whichever editor is active when the page is built.
		label.setText(DesignerIDEHelper.getActiveObnonorVisualEditor().getFile().getName());
	
		(new Label(panel, SWT.NONE)).setText("Type:"); //$NON-NLS-1$
		typeText = new Label(panel, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		typeText.setLayoutData(gd);
		
		(new Label(panel, SWT.NONE)).setText("Namespace:"); //$NON-NLS-1$
		namespaceText = new Label(panel, SWT.NONE);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		namespaceText.setLayoutData(gd2);
		
		
		this.createTextArea(panel);
		// The text area and the outline each span both grid columns, so they use the full width
		// below the label/value rows.
		this.createNxOutlineComposite(panel);
	}
	
	private void createTextArea(Composite panel)
	{
		textArea = new Text(panel, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		textArea.setLayoutData(data);
		
	}
	
	private void createNxOutlineComposite(Composite panel)
	{
		nxOutlineComposite = new NxOutlineComposite(panel, false);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		nxOutlineComposite.setLayoutData(data);
		
	}
	
	public void updatePage(ElementModel elementModel)
	{
		// A null model leaves the earlier contents in place.
		if(elementModel == null) return;
		
		this.setTitle(new StringBuilder(String.valueOf(StringUtil.capitalizeFirstChar(elementModel.getLocalName()))).append(" Summary").toString());
		typeText.setText(elementModel.getLocalName());
		// Without a namespace URI the label keeps its previous text, which is empty the first time
		// the page is filled.
		if(elementModel.getNamespaceUri() != null)
		{
			namespaceText.setText(elementModel.getNamespaceUri());
		}
		
		textArea.setText(elementModel.toString());
		// A new root on each call replaces the earlier tree instead of adding to it.
		_root = new RootNxTreeViewObject();
		// The display text wraps the local name in angle brackets, so a local name of table gives
		// "<table>"; the other constructor arguments are passed as null.
		NxElementTreeViewObject nxObject = new NxElementTreeViewObject(null, new StringBuilder("<").append(elementModel.getLocalName()).append(">").toString(), _root, elementModel, null,  null, null);
		_root.addChild(nxObject);
		nxOutlineComposite.setTreeViewerInput(_root);
		
	}
	
	public ElementModel getElementModel() 
	{
		return elementModel;
	}

	
	/**
	 * Only stores the model and does not touch controls that already exist; call updatePage to
	 * refresh them.
	 */
	public void setElementModel(ElementModel elementModel) 
	{
		this.elementModel = elementModel;
	}
	
}
