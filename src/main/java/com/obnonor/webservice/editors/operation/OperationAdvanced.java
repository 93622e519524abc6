/*
 * Builds the form section that shows a multi-line header field, a read-only endpoint address combo
 * and a SOAP action field for one WSDL operation. createSectionBody lays out the widgets and then
 * calls initSection, which fills them from the operation element held by the editor. getEndPoint
 * returns the chosen address; OperationExecution reads it when it sends a request.
 */
package com.obnonor.webservice.editors.operation;

import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.w3c.dom.Document;

public class OperationAdvanced  extends GenericSection {
	
	private Text _headerText = null;
	private Combo _endPointAddresses = null;
	private Text _soapActionURI = null;
	
	
	private WSDLOperationElement _wsdlOperationElement = null;

	
	public OperationAdvanced() {		
		super();
	}

	public void createSectionBody(final Composite client) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = false;
		client.setLayout(gridLayout);
		
		//headers
		_formToolkit.createLabel(client, "Header");
		_headerText = _formToolkit.createText(client, "", SWT.MULTI | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL |  GridData.FILL_VERTICAL);
		_headerText.setLayoutData(gridData);

		
		//this is a read-only combo box that displays the different endpoint addresses
		_formToolkit.createLabel(client, "Endpoint Address");
		// Because the combo is read-only, its text can only be one of the listed endpoint
		// addresses, or empty when nothing is selected.
		_endPointAddresses = new Combo(client,SWT.READ_ONLY);
		
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		_endPointAddresses.setLayoutData(gridData);

		//soap action
		_formToolkit.createLabel(client, "Soap Action URI");
		_soapActionURI = _formToolkit.createText(client, "");
		
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		_soapActionURI.setLayoutData(gridData);

		
		// initSection writes into the three widgets, so it has to run after they are created.
		initSection();
	}
	public void initSection() {
		// The editor must be a WSOperationEditor, or this cast fails.
		_wsdlOperationElement =  ((WSOperationEditor)_parentFormPage.getEditor()).getWSDLOperationElement();
		
		//populate soap action field
		String sSoapActionURI = _wsdlOperationElement.getSoapAction();
		// A null SOAP action leaves the field empty rather than setting null text.
		if (sSoapActionURI != null) {
			_soapActionURI.setText(sSoapActionURI);
		}
		//populate endpoint address
		WSDLBindingElement bindingElement = (WSDLBindingElement) _wsdlOperationElement.getParentElement();
		String[] sEndPointAddress = bindingElement.getEndPoints();
		// Addresses are added in the order the binding returns them, and the first one is then
		// selected as the default. With no endpoints there is nothing to select, and getEndPoint
		// returns an empty string.
		for (int i = 0; i < sEndPointAddress.length; i++) {
			_endPointAddresses.add(sEndPointAddress[i]);
		}
		
		//select default item in combo
		_endPointAddresses.select(0);
		
	}
	/**
	 * This section builds nothing from the document, so the method is left empty.
	 */
	public void initialize(Document doc) {
		
	}
	
	public String getEndPoint() {

		return _endPointAddresses.getText();
	}
}
