/*
 * Builds a wizard page that shows an operation's parameter table above a form for a SOAP header, a
 * SOAPAction URI and an endpoint address, and hands those values to the wizard through getters.
 * createControl builds the table first and then the form, and building the form ends by prefilling
 * the action and the endpoint choices from the operation and its parent binding. The endpoint
 * combo controls page completion: every selection or text change, and each time the page becomes
 * visible, reruns validatePage, which allows the page to complete only with a non-blank address.
 * The getters read the widgets directly, so createControl must have run before they are called.
 */
package com.obnonor.webservice.wizards.soap.event;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.webservice.controls.ParameterItem;
import com.obnonor.webservice.controls.SOAPOperationConfigureTable;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;

public class ConfigureOperationParametersPage extends WizardPage {
	public static final String PAGE_NAME = "ConfigureOperationParametersPage";		
	
	private Designer designer;	
	
	private WSDLOperationElement operationElement;
	
	private SOAPOperationConfigureTable operationTable;	
	
	/**
	 * Editable combo: the user may pick one of the binding's endpoints or type any address, and
	 * its text is the only value the page validates.
	 */
	private Combo address;			
	private Text soapAction;
	private Text header;
				
	public ConfigureOperationParametersPage(Designer designer, WSDLOperationElement operationElement) {
		super(PAGE_NAME);
		
		setTitle("Configure SOAP Service");				
		setDescription("Select binding event in top area, configure service parameters in bottom area.");
				
		this.designer = designer;
		this.operationElement = operationElement;		
	}

	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		main.setLayout(gridLayout);
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		main.setLayoutData(gridData);		
		
		createConfigreParameterArea(main);
		createConfigureDataArea(main);		
				
		setControl(main);		
	}
	
	private void createConfigreParameterArea(Composite parent) {
		operationTable = new SOAPOperationConfigureTable(parent, SWT.NONE, designer);
		// The table is bound to the operation here, so getOperation later returns the values
		// entered in this table.
		operationTable.setWSDLOperation(operationElement);
	}
	
	private void createConfigureDataArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
				
		GridLayout gridLayout = new GridLayout(2, false);
		container.setLayout(gridLayout);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;		
		container.setLayoutData(gridData);		
		
		Label label = new Label(container, SWT.LEFT);
		label.setText("Header");
		SWTUtil.setBold(label);
		
		// The label spans both columns, so the header text area below it gets its own full-width
		// row.
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;		
		label.setLayoutData(gridData);
		
		header = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		SWTUtil.autoHideVerticalScrollBar(header);		
		
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		// The multi-line header area is given a fixed height hint of 50 pixels instead of growing
		// with its content.
		gridData.heightHint = 50;
		header.setLayoutData(gridData);
		
		label = new Label(container, SWT.LEFT);
		label.setText("SOAPActionUri");
		SWTUtil.setBold(label);
		
		soapAction = new Text(container, SWT.BORDER);
		
		gridData = new GridData(GridData.FILL_HORIZONTAL);		
		soapAction.setLayoutData(gridData);
		
		label = new Label(container, SWT.LEFT);
		label.setText("EndPointAddress*");
		SWTUtil.setBold(label);
		
		address = new Combo(container, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);		
		address.setLayoutData(gridData);
								
		// Picking a drop-down item fires a selection event and typing fires a modify event, so
		// both listeners are needed to keep validation current.
		address.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}
		});
		address.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		initData();		
	}
	
	private void initData() {
		String action = operationElement.getSoapAction();
		// A blank or whitespace-only action leaves the field empty rather than filling it with
		// spaces.
		if (action != null && action.trim().length() > 0) {			
			soapAction.setText(action);
		}
		
		// The cast requires the operation's parent to be a WSDLBindingElement; any other parent
		// type throws ClassCastException.
		String[] endPointAddresses = ((WSDLBindingElement)operationElement.getParentElement()).getEndPoints();
		// With no endpoints the combo stays empty, and the page stays incomplete until the user
		// types an address.
		if (endPointAddresses == null || endPointAddresses.length <= 0)
			return;
		
		for (String endPoint : endPointAddresses) {
			// Null and blank entries are dropped, so for endpoints {null, " ", "a"} only "a" is
			// added.
			if (endPoint != null && endPoint.trim().length() > 0) {
				address.add(endPoint);
			}			
		}
		
		// Selects the first kept endpoint; if every entry was dropped, the combo is empty and SWT
		// ignores the out-of-range index.
		address.select(0);
	}	
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {			
			// Validating on show sets the error message and completion state as soon as the user
			// reaches this page.
			validatePage();
		}
	}	

    public void validatePage() {
    	// Whitespace-only text such as "  " counts as missing.
    	if (address.getText() != null && address.getText().trim().length() != 0) {
    		setErrorMessage(null);
    		setPageComplete(true);
    		
    		return;
    	}

    	setErrorMessage("Please type or select an valid end point address.");
    	setPageComplete(false);
    }
	
	public ParameterItem getOperation() {
		return operationTable.getOperation();
	}
	
	/*
	 * If header is null or empty, we will not set header in service call.
	 */	
	public String getHeader() {
		return header.getText();
	}
	
	public String getSoapActionUri() {
		return soapAction.getText();
	}
	
	/**
	 * Returns the text exactly as typed, untrimmed; validatePage only checks that it is not blank.
	 */
	public String getEndPointAddress() {
		return address.getText();
	}
}
