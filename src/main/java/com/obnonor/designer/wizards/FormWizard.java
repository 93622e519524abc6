/*
 * Creates a new form MCO in the designer document, or rewrites an existing one, from an id, a
 * submission page and a list of element ids. When the page is built, populateForm picks the mode:
 * if exactly one form MCO is selected it edits that one and prefills the fields from the document
 * by XPath; otherwise it lists the ids of the selected non-mco elements. performFinish then reads
 * the page's live widgets. In edit mode it replaces the MCO's children; in create mode it inserts
 * a new mco element and fills it with property children.
 */
package com.obnonor.designer.wizards;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.designer.dialogs.FormElementDialog;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.xml.xpath.XPathFactory;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormWizard extends Wizard {
	
	private FormWizardPage _page = null;
	/**
	 * Taken from the editor once at construction and shared by the wizard and its page.
	 */
	private Designer _designer = null;
	private ObnonorVisualEditor _visualEditor = null;
	
	public FormWizard(ObnonorVisualEditor visualEditor) {
		setWindowTitle("Obnonor Studio - Form Wizard");
		_visualEditor = visualEditor;
		_designer = _visualEditor.getDesigner();
	}
	
	public boolean performFinish() {
		
		Hashtable formElement = new Hashtable();
		
		// A non-null model means the page found a form MCO to edit, so that element is rebuilt in
		// place and nothing new is inserted.
		ElementModel element = _page.getElementModel();
		String formID = _page.getFormID();
		String submissionPage = _page.getSubmissionPage();
		
		if(element != null) {
			
			// Update the form id
			element.setAttribute("id", formID);
			
			// Remove all the children and re-insert them
			element.removeAllChildren();
			
			// In edit mode the defaultUrl property is recreated even when the submission page is
			// empty, unlike create mode, which skips it.
			ElementModel sm = _designer.createElementModel(
					"property",
					_designer.getMcoNamespace(),
					_designer.getMcoPrefix(),
					element, 
					Integer.MAX_VALUE);
			
			sm.setElementText(submissionPage, false);
			sm.setAttribute("name", "defaultUrl");
			
			Table elementTable = _page.getElementTable();
			
			// Adds one formElement property per table row, in table order, after the defaultUrl
			// property.
			for(int i=0; i<elementTable.getItemCount(); i++) {
				
				ElementModel property = _designer.createElementModel(
						"property",
						_designer.getMcoNamespace(),
						_designer.getMcoPrefix(),
						element, 
						Integer.MAX_VALUE);
				
				property.setAttribute("name", "formElement");
				property.setElementText(elementTable.getItem(i).getText(), false);
			}

			// The element already sits in the tree, so the designer is told to refresh it rather
			// than that an element was added.
			_designer.fireRefreshComponent(element);
			
			return true;
		}
		
		ElementModel rootElement = _designer.getRootElement();
		ElementModel parentElement= null;

		// Searches the whole document for declarations elements. The first match becomes the
		// parent of the new mco; with no match the mco goes directly under the root.
		NodeList nl = XPathUtil.evaluate("//declarations", rootElement.getFileElement());
		
		String mcoNameSpace = _designer.getMcoNamespace();
		String mcoPrefix = _designer.getMcoPrefix();
		
		// Create the MCO
		if(nl == null || nl.getLength() == 0) {
			parentElement = rootElement;
		} else  if(nl != null && nl.getLength() > 0) {
			Element e = (Element)nl.item(0);
			parentElement= _designer.getElementModelByFileElement(e);
		}
		
		// Inserted at position 0 of the chosen parent.
		ElementModel model = _designer.createElementModel(
				"mco", 
				mcoNameSpace, 
				mcoPrefix, 
				parentElement, 
				0);
		
		// populateForm looks for this src value when it decides whether a selected mco is a form,
		// so this value is what lets the wizard reopen the MCO for editing.
		model.setAttribute("src", "com.obnonor.client.form.Form");
		model.setAttribute("id", formID);
		
		// Create submission location property
		if(submissionPage != null && submissionPage.length() != 0) {
			
			ElementModel smp = _designer.createElementModel(
					"property",
					mcoNameSpace,
					mcoPrefix,
					model, 
					Integer.MAX_VALUE);
			
			smp.setAttribute("name", "defaultUrl");
			// Writes the text straight into the underlying DOM node.
			smp.getFileElement().setTextContent(submissionPage);
		}
		
		// Create form element property
		Table elementTable = _page.getElementTable();
		
		for(int i=0; i<elementTable.getItemCount(); i++) {
			
			ElementModel property = _designer.createElementModel(
					"property",
					mcoNameSpace,
					mcoPrefix,
					model, 
					Integer.MAX_VALUE);
			
			property.setAttribute("name", "formElement");
			property.getFileElement().setTextContent(elementTable.getItem(i).getText());
		}
		
		// Fired once, after all property children exist, so the listeners see the complete MCO.
		_designer.fireElementAdded(model, parentElement);
		
		return true;
	}
	
	public void addPages() {
		
		_page = new FormWizardPage();
		addPage(_page);
	}
	
	public class FormWizardPage extends WizardPage {
		
		private Table _table = null;
		private Text _idField = null;
		private Text _submissionPage = null;
		private Button _deleteButton = null;
		private Button _addButton = null;
		private ElementModel _editForm = null;

		/**
		 * Points to the page itself so the anonymous listeners below can pass it to
		 * FormElementDialog, because inside them "this" is the listener.
		 */
		private FormWizardPage _formWizardPage = null;
			
		public FormWizardPage() {
			super("Create Obnonor Form");
			setMessage("Please fill in the information below. The \"Form Elements\" will have there information sent to the server when the form is submitted");
			_formWizardPage = this;
		}
		
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			setControl(composite);
			
			GridLayout layout = new GridLayout();
			// The grid has three columns. Labels and the id field span all three, while the
			// submission field and the table take two and leave the third for the Browse button
			// and the button panel.
			layout.numColumns = 3;
			layout.verticalSpacing = 9;
			composite.setLayout(layout);

			// The form id section
			Label label = new Label(composite, SWT.NONE);
			label.setText("Form ID:");

			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			label.setLayoutData(gd);
			_idField = new Text(composite, SWT.BORDER);

			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			_idField.setLayoutData(gd);
			_idField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateForm();
				}
			});

			// The submission page section
			label = new Label(composite, SWT.NONE);
			label.setText("Submission page:");

			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			label.setLayoutData(gd);
			_submissionPage = new Text(composite, SWT.BORDER);

			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			_submissionPage.setLayoutData(gd);
			_submissionPage.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateForm();
				}
			});

			Button button = new Button(composite, SWT.NONE);
			gd = new GridData();
			gd.widthHint = 70;
			button.setLayoutData(gd);
			button.setText("Browse...");
			button.addSelectionListener(new SelectionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					
					
					// Offers XML files from the designer's project; a null result leaves the field
					// as it is.
					String controllerPath = FileDialogWizard.chooseFile(
							FileDialogWizard.XML_FILE_FILTER,
							_designer.getProject());
					
					if(controllerPath != null)
						_submissionPage.setText(controllerPath);
				}
			});

			// The form element list section
			label = new Label(composite, SWT.NONE);
			label.setText("Form elements");

			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			label.setLayoutData(gd);
			_table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);

			gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 2;
			_table.setLayoutData(gd);
			_table.addSelectionListener(new SelectionListener() {
				
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					// Delete is usable only while a row is selected.
					_deleteButton.setEnabled(_table.getSelectionCount() != 0 ? true : false);
				}
			});

			// The button panel on the right of the table
			Composite buttonPanel = new Composite(composite, SWT.NONE);
			GridLayout buttonPanelLayout = new GridLayout();
			buttonPanelLayout.marginWidth = 0;
			buttonPanelLayout.marginHeight = 0;
			buttonPanel.setLayout(buttonPanelLayout);
			gd = new GridData(GridData.FILL_VERTICAL);
			buttonPanel.setLayoutData(gd);
			_addButton = new Button(buttonPanel, SWT.NONE);
			gd = new GridData();
			gd.widthHint = 70;
			_addButton.setLayoutData(gd);
			_addButton.setText("Add...");
			_addButton.addSelectionListener(new SelectionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					// Opens a modal dialog that is given the page and the designer.
					FormElementDialog dialog = new FormElementDialog(Display.getCurrent().getActiveShell(), _formWizardPage, _designer);
					
					int ret_val = dialog.open();
					
					String targetedElement = dialog.getFormElement();
					
					// 0 is the JFace Window.OK return code, so a cancelled dialog adds nothing.
					if(ret_val == 0) {
						
						// Rejects an id that already appears in the table, so each element id is
						// listed at most once.
						boolean result = duplicateId(targetedElement); 
						
						if(result == false)							
							new TableItem(_table, SWT.NONE).setText(targetedElement);
						else {
							SafeMessageDialog.errorMessage("Obnonor Studio - Duplicate Id", "The element whose Id is \"" + targetedElement + "\" is already in the table.");
						}
					}
				}
			});
			_deleteButton = new Button(buttonPanel, SWT.NONE);
			gd = new GridData();
			gd.widthHint = 70;
			_deleteButton.setLayoutData(gd);
			_deleteButton.setText("Delete");
			_deleteButton.setEnabled(false);
			_deleteButton.addSelectionListener(new SelectionListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					// The table has no SWT.MULTI style, so a selection holds at most one row.
					// Removing that row clears the selection, so the button is disabled again.
					_table.getSelection()[0].dispose();
					_deleteButton.setEnabled(false);
				}
			});

			// The id field is still empty at this point, so the page starts incomplete with an
			// error. In edit mode populateForm sets _editForm before it writes the id field, so
			// the revalidation this triggers accepts the form's own existing id.
			validateForm();
			populateForm();
		}

		private void populateForm() {
			
			Vector selectedElement = _visualEditor.getDesigner().getSelectedElement();
			
			// Edit mode needs exactly one selected element that is an mco with the form src; any
			// other selection, including several elements, leads to create mode.
			if(selectedElement.size() == 1) {
				ElementModel em = (ElementModel)selectedElement.elementAt(0);
				
				String localName = em.getLocalName();
				
				if(localName.equals("mco") && em.getAttribute("src").equals("com.obnonor.client.form.Form")) {
					_editForm = em;
				}
			}
			
			if(_editForm != null) {
				
				String id = _editForm.getAttribute("id");
				_idField.setText(id);
				
				/* Determine submission page */
        		String xpathexpr = "//mco[@id='" + id + "']/property[@name='defaultUrl']";      

        		// Finds the defaultUrl property of the mco with this id anywhere in the document
        		// and shows its text as the submission page.
        		String value = XPathFactory.createXPath(xpathexpr).evaluateAsString(_designer.getRootElement().getFileElement());
        		
        		_submissionPage.setText(value);
				
				populateTableWithFormElements();
				
				this.setTitle("Modify the selected Obnonor form.");
			}
			else {
				// Populate the table with the id's of the selected elements.
				populateTableWithAllElements();
				this.setTitle("Create a Obnonor form to be used as an event handler.");
			}
			
		}
		
		private void populateTableWithAllElements() {
			// Example: selecting a button with id "b1", a label with no id and an mco lists only
			// "b1".
			Vector selectedElement = FormWizard.this._visualEditor.getDesigner().getSelectedElement();

			for (int i = 0; i < selectedElement.size(); i++) {

				ElementModel em = (ElementModel) selectedElement.elementAt(i);

				String id = em.getAttribute("id");
				
				if(id != null && id.length() != 0 && !em.getLocalName().equals("mco"))
				{
					TableItem ti = new TableItem(_table, SWT.NONE);
					ti.setText(id);
				}
			}
		}
		
		private void populateTableWithFormElements() {
		
			String formid = this._editForm.getAttribute("id");
    		// Lists every formElement property under any mco with this form's id; non-element
    		// nodes are skipped, and a null result adds no rows.
    		String xpathexpr = "//mco[@id='" + formid + "']/property[@name='formElement']";      

    		NodeList nl = XPathUtil.evaluate(xpathexpr, _designer.getRootElement().getFileElement()); 
    		
    		for(int i=0; nl != null && i<nl.getLength(); i++) {
    			
    			Node value = nl.item(i);
    			
    			if(value instanceof Element) {
    				
    				String targetedElement = value.getTextContent();
    				
    				TableItem ti = new TableItem(_table, SWT.NONE);
    				ti.setText(targetedElement);
    			}
    		}
		}

		/**
		 * Page completion drives the Finish button, so Finish stays disabled while the id is
		 * invalid.
		 */
		private void validateForm() {
			if (validateID())
				setPageComplete(true);
			else
				setPageComplete(false);
		}

		/**
		 * validate id entered from UI
		 * 
		 * @return true if the id is valid
		 */
		private boolean validateID() {
			// Checks run in order: blank, then whitespace via IDGenerator, then uniqueness in the
			// document. Uniqueness is skipped when editing with the id unchanged, because that id
			// already exists in the document. Example: editing form "f1" and keeping "f1" passes,
			// but changing it to "f2" fails if "f2" is already defined.
			boolean bResult = true;
			String newID = _idField.getText();
			if (newID == null || newID.trim().length() == 0) {
				setErrorMessage("Please enter an ID for the form");
				bResult = false;
			} else if (IDGenerator.isValidStringValue(newID) == false) {
				setErrorMessage("ID '" + newID
						+ "' is not a valid string, contains invalid white space.");
				bResult = false;
			} else if ((_editForm == null || !newID.equals(_editForm.getAttribute("id")))
					&& IDGenerator.isValidID(newID, _designer.getFileDocument()) == false) {
				setErrorMessage("ID '" + newID
						+ "' is already defined, please specify different id.");
				bResult = false;
			} else {
				setErrorMessage(null);
			}
			return bResult;
		}
		
		/**
		 * These getters read live widgets, so they are called from performFinish while the dialog
		 * is still open.
		 */
		public String getFormID() {
			return _idField.getText();
		}

		public String getSubmissionPage() {
			return _submissionPage.getText();
		}
		
		public Table getElementTable() {
			return _table;
		}
		
		public ElementModel getElementModel() {
			return _editForm;
		}
		
		/**
		 * Returns true at the first exact, case-sensitive match in the table; otherwise it returns
		 * false.
		 */
		public boolean duplicateId(String targetedElement) {
			
			boolean dup = false;
			for(int i=0; i<_table.getItemCount(); i++) {
				
				if(_table.getItem(i).getText().equals(targetedElement))
					return true;
			}
			return dup;
		}
	}
}
