/*
 * Wizard page where the user picks the formatter a data binding uses, or chooses to create a new
 * one through a nested wizard. The constructor builds the row list: a no-formatter row, then the
 * formatters found by six handler collectors for the bound element, then a create-new row.
 * createControl shows these rows in a single-select table and preselects the matching row. Picking
 * a row writes its id into the shared BindingModel. Only the create-new row sets a wizard node, so
 * Next enters the nested formatter wizard instead of the outer wizard's next page, and the page
 * stays incomplete while that row is selected.
 */
package com.obnonor.data.wizards.binding;

import com.obnonor.common.utils.CommonPluginImages;
import com.obnonor.data.wizard.event.CurrencyFormatterHandlerCollector;
import com.obnonor.data.wizard.event.DateFormatterHandlerCollector;
import com.obnonor.data.wizard.event.DecimalFormatterHandlerCollector;
import com.obnonor.data.wizard.event.FormatterChainHandlerCollector;
import com.obnonor.data.wizard.event.FormatterHandlerCollector;
import com.obnonor.data.wizard.event.MessageFormatterHandlerCollector;
import com.obnonor.data.wizards.formatter.CreateFormatterWizard;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.HandlerModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateBindingSelectFormatterWizardPage extends WizardSelectionPage {
	public static final String PAGE_NAME = "CreateBindingSelectFormatterWizardPage"; //$NON-NLS-1$
	private static final String EMPTY_FORMATTER = "Do not use formatter"; //$NON-NLS-1$
	/**
	 * The selection listener recognises the create-new row by comparing its text with this
	 * constant; collected rows use fixed type names, so they never match it.
	 */
	private static final String NEW_FORMATTER = "Create New Formatter..."; //$NON-NLS-1$

	private BindingModel bindingModel;
	/**
	 * One wizard node serves every create-new selection; it builds the nested wizard on first use
	 * and keeps it, so going back and forth reuses the same nested wizard.
	 */
	private CreateFormatterWizardNode createFormatter = new CreateFormatterWizardNode();
	/**
	 * Row to preselect: starts as the no-formatter row and is replaced by a collected formatter
	 * whose id equals the model's current formatter id.
	 */
	private FormatterNode defaultNode;
	/**
	 * Table input, in order: no-formatter row, collected formatters, create-new row.
	 */
	private ArrayList<FormatterNode> formatterNodes;

	public CreateBindingSelectFormatterWizardPage(BindingModel bindingModel) {
		super(PAGE_NAME);
		setTitle("Select the formatter of data binding");
		setDescription("Select an existing formatter or create a new one.");
		this.bindingModel = bindingModel;
		// The rows must exist before createControl, which hands formatterNodes and defaultNode to
		// the table.
		initial();
	}

	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout layout;
		GridData gd;

		layout = new GridLayout();
		content.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		content.setLayoutData(gd);
		Label l = new Label(content, SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		l.setText("Select Formatter");
		l.setLayoutData(gd);		
		
		TableViewer table = new TableViewer(content,SWT.BORDER | SWT.SINGLE);
		table.setContentProvider(new ArrayContentProvider());
		table.setLabelProvider(new FormatterLabelProvider());
		table.addSelectionChangedListener(new FormatterSelectionChangedListener());
		table.addDoubleClickListener(new FormatterDoubleClickListener());
		gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		table.getTable().setLayoutData(gd);
		table.setInput(formatterNodes);
		// The selection listener is already attached, so preselecting runs it: the preselected
		// row's id goes into the model and the page is validated before the user touches anything.
		table.setSelection(new StructuredSelection(defaultNode));
		
		l = new Label(content, SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		l.setText("Format");
		Text formatText = new Text(content, SWT.WRAP | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_BOTH);
		formatText.setText("formatter");
		formatText.setLayoutData(gd);
		
		setControl(content);
	}
	
	/**
	 * Builds the list of selectable formatters.
	 */
	protected void initial(){
		formatterNodes = new ArrayList<FormatterNode>();
		defaultNode = new FormatterNode();
		defaultNode.setText(EMPTY_FORMATTER);
		// A blank id keeps the label provider from adding an id suffix, and the wizard's
		// performFinish leaves out the formatter attribute for blank ids.
		defaultNode.setId("");
		defaultNode.setImage(DesignerPluginImages.getImage("com.obnonor.designer.empty_node.gif"));
		formatterNodes.add(defaultNode);
		// Collected formatters go between the two fixed rows, and this call may also replace
		// defaultNode.
		collectFormatter();
		FormatterNode newExp = new FormatterNode();
		newExp.setText(NEW_FORMATTER);
		newExp.setId("");
		newExp.setImage(DesignerPluginImages.getImage("com.obnonor.designer.create_new_object.gif"));
		formatterNodes.add(newExp);
	}
	
	/**
	 * Runs six collectors in a fixed order (currency, date, decimal, message, generic, chain) over
	 * one EventModel built from the bound element. Each handler with scope "current" becomes a row
	 * labelled with its type and its element's id attribute. If several ids equal the model's
	 * formatter id, the last one found becomes the preselected row.
	 */
	protected void collectFormatter(){
		Image formatterImage = CommonPluginImages.get("com.obnonor.common.ui.formatter.gif");
		Image formatterChainImage = CommonPluginImages.get("com.obnonor.common.ui.formatterChain.gif");
		BasicHandlerCollector collector = new CurrencyFormatterHandlerCollector();
		EventModel eventModel = new EventModel(bindingModel.getSelectedElement());
		collector.setEventModel(eventModel);
		List<HandlerModel> handlers = collector.getHandlers();
		for(HandlerModel handler:handlers){
			// Handlers of any other scope are left out of the list.
			if(handler.getScope().equals("current")){
				FormatterNode node = new FormatterNode();
				node.setId(handler.getElement().getAttribute("id"));
				// A null formatter id in the model never matches, so the no-formatter row stays
				// preselected.
				if(node.getId().equals(bindingModel.getFormatterId())){
					defaultNode = node;
				}
				node.setText("currencyFormatter");
				node.setImage(formatterImage);
				formatterNodes.add(node);
			}
		}
		
		collector = new DateFormatterHandlerCollector();
		collector.setEventModel(eventModel);
		handlers = collector.getHandlers();
		for(HandlerModel handler:handlers){
			if(handler.getScope().equals("current")){
				FormatterNode node = new FormatterNode();
				node.setId(handler.getElement().getAttribute("id"));
				if(node.getId().equals(bindingModel.getFormatterId())){
					defaultNode = node;
				}
				node.setText("dateFormatter");
				node.setImage(formatterImage);
				formatterNodes.add(node);
			}
		}
		
		collector = new DecimalFormatterHandlerCollector();
		collector.setEventModel(eventModel);
		handlers = collector.getHandlers();
		for(HandlerModel handler:handlers){
			if(handler.getScope().equals("current")){
				FormatterNode node = new FormatterNode();
				node.setId(handler.getElement().getAttribute("id"));
				if(node.getId().equals(bindingModel.getFormatterId())){
					defaultNode = node;
				}
				node.setText("decimalFormatter");
				node.setImage(formatterImage);
				formatterNodes.add(node);
			}
		}
		
		collector = new MessageFormatterHandlerCollector();
		collector.setEventModel(eventModel);
		handlers = collector.getHandlers();
		for(HandlerModel handler:handlers){
			if(handler.getScope().equals("current")){
				FormatterNode node = new FormatterNode();
				node.setId(handler.getElement().getAttribute("id"));
				if(node.getId().equals(bindingModel.getFormatterId())){
					defaultNode = node;
				}
				node.setText("messageFormatter");
				node.setImage(formatterImage);
				formatterNodes.add(node);
			}
		}
		
		collector = new FormatterHandlerCollector();
		collector.setEventModel(eventModel);
		handlers = collector.getHandlers();
		for(HandlerModel handler:handlers){
			if(handler.getScope().equals("current")){
				FormatterNode node = new FormatterNode();
				node.setId(handler.getElement().getAttribute("id"));
				if(node.getId().equals(bindingModel.getFormatterId())){
					defaultNode = node;
				}
				node.setText("formatter");
				node.setImage(formatterImage);
				formatterNodes.add(node);
			}
		}
		
		// Chains get their own image; the five other kinds share formatterImage.
		collector = new FormatterChainHandlerCollector();
		collector.setEventModel(eventModel);
		handlers = collector.getHandlers();
		for(HandlerModel handler:handlers){
			if(handler.getScope().equals("current")){
				FormatterNode node = new FormatterNode();
				node.setId(handler.getElement().getAttribute("id"));
				if(node.getId().equals(bindingModel.getFormatterId())){
					defaultNode = node;
				}
				node.setText("formatterChain");
				node.setImage(formatterChainImage);
				formatterNodes.add(node);
			}
		}
	}

	/**
	 * Next stays enabled even with no nested wizard selected; getNextPage then defers to the outer
	 * wizard.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}

	/**
	 * With no wizard node selected, the outer wizard chooses the next page through its own
	 * getNextPage. With the create-new node selected, WizardSelectionPage's getNextPage opens the
	 * nested formatter wizard's pages.
	 */
	public IWizardPage getNextPage() {
		if(getSelectedNode() == null){
			return getWizard().getNextPage(this);
		}
		return super.getNextPage();
	}
	
	/**
	 * The page is complete only when no nested wizard is chosen, so the outer wizard cannot finish
	 * while create-new is selected and no formatter has been made yet.
	 */
	protected void validatePage(){
		if(getSelectedNode() == null){
			setPageComplete(true);
		}else{
			setPageComplete(false);
		}
	}
	
	public void setVisible(boolean visible){
		if(visible){
			validatePage();
		}else{
			// When leaving, the page reports complete again. JFace's Wizard.canFinish needs every
			// page complete, so an incomplete state left over from the create-new choice would
			// otherwise keep Finish disabled on later pages.
			setPageComplete(true);
		}
		super.setVisible(visible);
	}
	
	private class FormatterSelectionChangedListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			ISelection sel = event.getSelection();
			if(sel instanceof StructuredSelection){
				// The table input holds only FormatterNode objects, so the cast holds.
				FormatterNode selection = (FormatterNode) ((StructuredSelection) sel).getFirstElement();
				// An empty selection returns before validatePage and leaves the model and
				// completion state unchanged.
				if(selection == null)
					return;
				// Rows are told apart by text because both fixed rows carry blank ids.
				if(selection.getText().equals(NEW_FORMATTER)){
					setSelectedNode(createFormatter);
				}else{
					setSelectedNode(null);
				}
				// The row's id is stored even for create-new, where it is blank; the summary page
				// later writes in the new formatter's id.
				bindingModel.setFormatterId(selection.getId());
			}
			validatePage();
		}

	}

	private class FormatterLabelProvider extends LabelProvider {
		/**
		 * Appends the id in parentheses when it is not blank. For example, text "dateFormatter"
		 * with id "df1" shows "dateFormatter(df1)", while the two fixed rows show only their text.
		 */
		public String getText(Object element) {
			FormatterNode node = (FormatterNode) element;
			String text = node.getText();
			String id = node.getId();
			if (id != null && id.trim().length() != 0) {
				text += "(" + id + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return text;
		}
		
		public Image getImage(Object obj) {
			FormatterNode node = (FormatterNode) obj;
			return node.getImage();
		}
		
	}
	
	/**
	 * Holds one table row: label text, formatter id and icon.
	 */
	private class FormatterNode {
		private String id;

		private String text;
		private Image image;

		/**
		 * @return Returns the id.
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id
		 *            The id to set.
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return Returns the image.
		 */
		public Image getImage() {
			return image;

		}

		/**
		 * @param descriptor
		 *            The image to set.
		 */
		public void setImage(Image descriptor) {
			this.image = descriptor;
		}

		/**
		 * @return Returns the text.
		 */
		public String getText() {
			return text;
		}

		/**
		 * @param text
		 *            The text to set.
		 */
		public void setText(String text) {
			this.text = text;
		}
	
	}
	
	private class FormatterDoubleClickListener implements IDoubleClickListener {

		public void doubleClick(DoubleClickEvent event) {
			// canFlipToNextPage is always true, so a double-click always advances. This relies on
			// the container being a ObnonorDataWizardDialog.
			if(canFlipToNextPage()){
				((ObnonorDataWizardDialog)getWizard().getContainer()).gotoNextPage();
			}
		}
		
	}
	
	/**
	 * Wizard node behind the create-new row. The nested wizard is built for the bound element on
	 * the first getWizard call and kept, so isContentCreated turns true from then on. A null
	 * extent gives no size hint, and dispose does nothing.
	 */
	private class CreateFormatterWizardNode implements IWizardNode{
		private Wizard wizard;
		public void dispose() {
		}

		public Point getExtent() {
			return null;
		}

		public IWizard getWizard() {
			if(wizard == null){
				wizard = new CreateFormatterWizard(bindingModel.getSelectedElement());
			}
			return wizard;
		}

		public boolean isContentCreated() {
			return wizard != null;
		}
		
	}
	
}
