/*
 * Init page for an embedded service request, with two radio choices: build the child request
 * through a sub-wizard, or type its XML by hand. The create choice selects the sub-wizard node, so
 * Next leads into GeneralSRSubElementWizard. The specify choice clears that node and enables the
 * text area, and every edit there revalidates the page. handleChildrenControl later reads the same
 * radio state and appends either the parsed typed XML or the sub-wizard's created element to the
 * new element.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.xml.ParserFactory;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

public class EmbeddedServiceRequestInitPage extends ServiceRequestInitPage {

	protected Button specifyButton;
	private IWizardNode sqlStateWizardNode;
	private boolean isSpecify = false;
	private Button createNewButton;
	private Text requestText;
	
	public EmbeddedServiceRequestInitPage(Designer designer) {
		super(designer);
	}

	@Override
	protected String getType() {
		return "embeddedServiceRequest";
	}

	@Override
	protected void createChildrenSettingControls(Composite parent) {
		// The node is created and selected before any control exists, so the default create choice
		// starts with a usable next step.
		sqlStateWizardNode = new ServiceRequestSubElementWizardNode();
		setSelectedNode(sqlStateWizardNode);
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		group.setText("Request Definition");
		group.setLayout(new GridLayout());
		createNewButton = new Button(group, SWT.RADIO);
		createNewButton.setSelection(true);
		createNewButton.setText("Create Data Request");
		createNewButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				requestText.setEnabled(false);
				setSelectedNode(sqlStateWizardNode);
				validatePage();
				isSpecify = false;
			}
		});
		specifyButton = new Button(group, SWT.RADIO);
		specifyButton.setSelection(false);
		specifyButton.setText("Specify Data Request");
		specifyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				requestText.setEnabled(true);
				// With no selected node there is no following wizard, and canFlipToNextPage also
				// refuses Next while specify is chosen.
				setSelectedNode(null);
				validatePage();
				isSpecify = true;
			}
		});
		requestText = new Text(group, SWT.WRAP|SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
		requestText.setEnabled(false);
		requestText.setLayoutData(new GridData(GridData.FILL_BOTH));
		requestText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent event){
				validatePage();
			}
		});
	}
	@Override
	public boolean canFlipToNextPage() {
		// Before the controls exist, the base rule decides alone. After that, Next also needs the
		// create choice and a complete page.
		if(createNewButton != null){
			if(super.canFlipToNextPage()
				   && createNewButton.getSelection()
				   && isPageComplete())
				   return true;
			else 
				return false;
		} else {
			return super.canFlipToNextPage();
		}
	}
	@Override
	protected boolean validatePage() {
		if(!super.validatePage())
			return false;
		// Typed XML is checked only while the text area is enabled, which happens only under the
		// specify choice. Text the parser rejects marks the page incomplete and shows an error.
		if(requestText != null && requestText.getEnabled() && !validateRequest()) {
			setErrorMessage("Please specify valid data request.");
			setPageComplete(false);
			return false;
		}
		setPageComplete(true);
		setErrorMessage(null);
		return true;
	}

	private boolean validateRequest() {
		try{
			ParserFactory.getParser().parseXml(requestText.getText());
			return true;
		} catch (Exception e){
			return false;
		}
	}

	@Override
	protected void handleChildrenControl(ElementModel newElement) {
		if(specifyButton.getSelection()){
			String userDefined = requestText.getText();
			// Blank or whitespace-only input appends nothing.
			if(userDefined.trim().length() > 0){
				Element element = XmlParser.parseString(userDefined).getDocumentElement();
				newElement.appendChild(designer.load(element, null, false),true);
			}
		} else{
			IWizard subWizard = getSelectedNode().getWizard();
			// Only a GeneralSRSubElementWizard yields a created element; any other wizard type
			// appends nothing.
			if(subWizard instanceof GeneralSRSubElementWizard){
				GeneralSRSubElementWizard wizard = (GeneralSRSubElementWizard)subWizard;
				Element element = wizard.getSubElementCreated();
				newElement.appendChild(designer.load(element, null, false),true);
			}
		}

	}
	public boolean isSpecify(){
		return isSpecify;
	}
	class ServiceRequestSubElementWizardNode extends ServiceRequestWizardNode{
		@Override
		public IWizard getWizard() {
			if (wizard == null) {
				// Built on first use in embedded mode for the designer's project, then reused.
				wizard = new GeneralSRSubElementWizard(designer.getProject(),true);
			}
			return wizard;
		}		
	}

}
