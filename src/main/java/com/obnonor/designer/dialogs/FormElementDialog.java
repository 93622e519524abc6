/*
 * Lets the user choose an element of the designer's file document to add to a form wizard page,
 * and returns that element's id. The combo is filled once from an XPath search, with each
 * element's label used as the data key so okPressed can get the DOM element back. Typed text is
 * checked against the wizard page for an empty or duplicate id, and OK stays disabled until an
 * item is picked from the list. If the chosen element has no id, one is generated and written into
 * the element before the dialog closes.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.designer.wizards.FormWizard;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormElementDialog extends TitleAreaDialog {
	private static final String ERROR_MESSAGE = "Please select the component you wish to add to the form.";
	private static final String DUPLICATE_ERROR_MESSAGE = "A component with that Id is already added to the form.";
    private static final String TITLE = "Obnonor Studio - Insert Form Element";

    private Combo _formElementCombo = null;
    /**
     * The chosen id, set in okPressed; the combo listeners store the raw combo text here first.
     */
    private String _formElement = null;
    private Designer _designer = null;
	private FormWizard.FormWizardPage _formWizardPage = null;

    public FormElementDialog(Shell parentShell, FormWizard.FormWizardPage formWizardPage, Designer designer) {
        super(parentShell);
        setTitle(TITLE);
        _designer = designer;
		_formWizardPage = formWizardPage;
        setHelpAvailable(false);
    }
	
	/*
	 * overriding buttons creation to disable OK button by default
	 */
	protected void createButtonsForButtonBar(Composite parent){
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
     * .Composite)
     */
    protected Control createDialogArea(Composite parent) {
        setTitle(TITLE);

        Composite mainContainer = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
        mainContainer.setLayout(layout);
        mainContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label sampleLabel = new Label(mainContainer, SWT.NONE);
        sampleLabel.setText("Form elements:");

        _formElementCombo = new Combo(mainContainer, SWT.BORDER
                | SWT.DROP_DOWN);
        GridData comboGridData = new GridData(GridData.FILL_HORIZONTAL);
        _formElementCombo.setLayoutData(comboGridData);
		
		//
		// add the selection listener for selecting an element in the combo
		//
		_formElementCombo.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent event){
				_formElement = _formElementCombo.getText();
				// enable the OK Button
				getButton(IDialogConstants.OK_ID).setEnabled(true);
				setErrorMessage(null);
			}
			// Enter records the text but does not enable OK; only a pick from the list does.
			public void widgetDefaultSelected(SelectionEvent event){
				_formElement = _formElementCombo.getText();
			}
		});
        _formElementCombo.addModifyListener(new ModifyListener(){
			// Runs on every text change, typed or selected, and only updates the message; it never
			// changes the OK button.
			public void modifyText(ModifyEvent event){
				String id = _formElementCombo.getText();
				if(id == null || id.length() == 0){
					setErrorMessage(ERROR_MESSAGE);
				}
				else{
					if(_formWizardPage.duplicateId(id)){
						setErrorMessage(DUPLICATE_ERROR_MESSAGE);
					}
					else{
						setErrorMessage(null);;
					}
				}
			}
		});

        initializeComboBox();

		// Set explicitly because filling the combo does not change its text, so the modify
		// listener has not yet run.
		setErrorMessage(ERROR_MESSAGE);

        return mainContainer;
    }
	
	protected void okPressed(){
		// The label text is the data key, so typed text that matches no listed label yields null
		// and the dialog stays open showing the error.
		Element element = (Element) _formElementCombo.getData(_formElementCombo.getText());
		if (element == null) {
			setErrorMessage(ERROR_MESSAGE);
			return;
		}
		_formElement = element.getAttribute("id");
		if (_formElement == null || _formElement.equals("")) {
			// Builds the prefix from an underscore plus the tag name, for example _input for an
			// input element, passes it with the file document to IDGenerator, and stores the
			// result on the element so the form refers to an id the element really has.
			_formElement = IDGenerator.getID("_" + element.getTagName(), _designer.getFileDocument());
			element.setAttribute("id", _formElement);
		}
		super.okPressed();
	}

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
     * .Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(TITLE);
    }

    public String getFormElement() {
        return _formElement;
    }

    /**
     * Elements without an id are included, since starts-with on an empty id is false; elements
     * whose local name is mco, or whose id the wizard page reports as a duplicate, are skipped. A
     * non-NodeList result leaves the combo empty.
     */
    private void initializeComboBox() {
        Object evaluatedObject = XPathUtil.evaluate("//*[not(starts-with(@id, 'nx:'))]",
				_designer.getFileDocument());
        if (evaluatedObject instanceof NodeList) {
            NodeList elementsList = (NodeList) evaluatedObject;
            int listLength = elementsList.getLength();
            for (int i = 0; i < listLength; i++) {
            	Node node = elementsList.item(i);
				if (node instanceof Element) {
					Element element = (Element) node;
					if (!"mco".equals(element.getLocalName()) &&
						!_formWizardPage.duplicateId(element.getAttribute("id"))) {
						String elementLabel = ElementModel.getElementLabel(element);

						_formElementCombo.add(elementLabel);
						_formElementCombo.setData(elementLabel, element);
					}
				}
			}
        }
    }
}
