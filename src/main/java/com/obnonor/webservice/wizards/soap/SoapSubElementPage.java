package com.obnonor.webservice.wizards.soap;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;

import java.io.ByteArrayInputStream;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wizard page for entering elements for soap request
 */
public class SoapSubElementPage extends WizardPage {

	private com.obnonor.webservice.wizards.soap.composite.WSRequestBodyComposite bodyComp;

	private Text headerText;
	
	private Combo endPointAddressCombo;
	private Text soapActionUriText;
	
	
	private WSDLOperationElement operationElement;
	
	private SoapWizardModel soapWizardModel= null;
	
	/**
	 * Wizard page for creating sub-elements of web service request
	 */
	public SoapSubElementPage(SoapWizardModel soapWizardModel) {
		super("SoapSubElementPage");
		this.setTitle("Create Sub Elements for Web Service Request");
		this.setDescription("Fill in information for elements.  Elements with * are required.");
		this.soapWizardModel= soapWizardModel;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));	
		container.setLayoutData(new GridData(GridData.FILL_BOTH));	
		setControl(container);
		
		Label lbl= new Label(container, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2,1));		
		lbl.setFont(SWTUtil.getBoldFont());
		lbl.setText("Body*");
		
		bodyComp= new com.obnonor.webservice.wizards.soap.composite.WSRequestBodyComposite(container, SWT.NONE);
		GridData gd= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.horizontalIndent= -5;
		bodyComp.setLayoutData(gd);
		bodyComp.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}});
			
		
		lbl= new Label(container, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		lbl.setText("Header");
		lbl.setFont(SWTUtil.getBoldFont());
		
		headerText= new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
		gd= new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd.heightHint= 50;
		headerText.setLayoutData(gd);
		headerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}});
		
		lbl= new Label(container, SWT.NONE);
		lbl.setLayoutData(new GridData());
		lbl.setText("SoapActionUri");
		lbl.setFont(SWTUtil.getBoldFont());
		
		soapActionUriText= new Text(container, SWT.BORDER);
		soapActionUriText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		lbl= new Label(container, SWT.NONE);
		lbl.setText("EndPointAddress*");
		SWTUtil.setBold(lbl);
		
		endPointAddressCombo= new Combo(container, SWT.BORDER);
		endPointAddressCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		endPointAddressCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}});
	}

	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Only reload the fragments when the model's operation differs from the last one shown, so
		// going back and forth between pages keeps what the user typed; validation runs on every
		// show anyway.
		if (visible && operationElement != soapWizardModel.getWsdlOperationElement()) {
			updateFragments(soapWizardModel.getWsdlOperationElement(), soapWizardModel.getWsdlBindingElement(), soapWizardModel.getWsdlLoc());
			// Record the operation after the update, so the next show compares against what is now
			// displayed.
			operationElement= soapWizardModel.getWsdlOperationElement();
		}
		 validatePage();
	}
	
	/**
	 * Fills the body, endpoint and SOAP action fields from the operation. With no operation every
	 * field is cleared; with an operation but no WSDL location nothing changes.
	 */
	private void updateFragments(final WSDLOperationElement operation, WSDLBindingElement bindingElement, String wsdlLoc) {
		// Set the body and soap message based on the selected operation
		
		if (operation != null && wsdlLoc != null) {
			bodyComp.updateNewView(operation, bindingElement, wsdlLoc);
		
			// Fill the endpoint combo with values
			
			WSDLBindingElement bindElement= (WSDLBindingElement)operation.getParentElement();
			String [] endPoints = bindElement.getEndPoints();
			endPointAddressCombo.setItems(endPoints);
			// The first endpoint is preselected so the required endpoint field starts valid when
			// the binding declares one.
			if (endPoints.length > 0) endPointAddressCombo.setText(endPoints[0]);
			
			// fill the soapactionuri field
			String soapAction = operation.getSoapAction();
			if (soapAction != null && soapAction.trim().length() > 0)
				soapActionUriText.setText(soapAction);
			else
				soapActionUriText.setText("");
		} else if (operation == null) {
			bodyComp.updateNewView(operation, bindingElement, wsdlLoc);
			endPointAddressCombo.setItems(new String[]{});
			soapActionUriText.setText("");			
		}			
	}
	
	
	/**
	 * Appends endPointAddress, soapActionUri, an optional header and an optional body to the
	 * model's request element, in that order. Endpoint and action elements are always added, empty
	 * when their fields are blank.
	 */
	public void performPageFinish() {
		Element requestElement= soapWizardModel.getRequestElement();
		
		if (requestElement == null) return;

		Document doc= requestElement.getOwnerDocument();
		
		// Endpoint address
		Document tempDoc= XmlParser.createEmptyDocument();
		Element epEl= tempDoc.createElement("endPointAddress");
		String endPointStr= endPointAddressCombo.getText();
		if (endPointStr != null && endPointStr.trim().length() > 0) {
			epEl.setTextContent(endPointStr);
		}
		requestElement.appendChild(doc.importNode(epEl, true));
		
		// soap action uri		
		Element saEl= XmlParser.createEmptyDocument().createElement("soapActionUri");
		String saStr= soapActionUriText.getText();
		if (saStr != null && saStr.trim().length() > 0) {
			saEl.setTextContent(saStr);
		}
		requestElement.appendChild(doc.importNode(saEl, true));
		
		// header
		Element headerEl= null;
		String headerStr= headerText.getText();
		// The header text is a fragment that may hold several sibling elements, so it is wrapped
		// in one header root in the webservice namespace before parsing. validatePage keeps the
		// page incomplete while the text does not parse, so no header is lost here.
		if (headerStr.trim().length() > 0) {
			try {
				headerEl= readHeader(headerStr);
			} catch (Exception e) {}
		}
		if (headerEl != null) {
			requestElement.appendChild(doc.importNode(headerEl, true));
		}
		
		// body
		Element bodyEl= createBody();
		if (bodyEl != null) {
			requestElement.appendChild(doc.importNode(bodyEl, true));
		}
	}

	/**
	 * Parses the header text wrapped in one header root in the webservice namespace.
	 */
	private Element readHeader(String headerStr) throws Exception {
		String str= "<header xmlns=\"http://obnonor.com/service/data/webservice\">" + headerStr + "</header>";
		return XmlParser.readWithException(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(str))).getDocumentElement();
	}

	/**
	 * Prefers the element built by the body composite; otherwise wraps its raw source text in a
	 * body root. Returns null for blank or unparsable source.
	 */
	private Element createBody() {
		Element bodyEl= bodyComp.createBody();
		if (bodyEl != null) {
			return bodyEl;
		} else {
			String str= bodyComp.getSourceText();
			if (str.trim().length() == 0) return null;
			
			String namespace= bodyComp.getTargetNsmespace();
			// The q0 prefix is declared only when a target namespace exists, and the
			// addNamespacePrefix call below puts q0: on every element only in that case.
			String namespaceStr= (namespace == null || namespace.trim().length() == 0) ? "" : "xmlns:q0=\"" + bodyComp.getTargetNsmespace() + "\" ";
			if (namespaceStr.length() != 0) str= addNamespacePrefix(str, "q0:");
			if (str == null) return null;
			// The wrapper declares the default, soapenv, xsd and xsi namespaces so prefixes used
			// in the user's source resolve when the string is parsed.
			str= "<body " + 
				namespaceStr + 
				"xmlns=\"http://obnonor.com/service/data/webservice\" " +
				"xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope\" " +
				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + str + "</body>";
			
			try {
				Document d= XmlParser.readWithException(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(str)));
				if (d == null) return null;
				return d.getDocumentElement();
			} catch (Exception e) {}
		}
		return null;
	}	
	
	/**
	 * Puts the prefix on every element name in the parsed fragment, including the root. For
	 * example, <a><b/></a> with "q0:" becomes <q0:a><q0:b/></q0:a>. The names are renamed with an
	 * empty namespace URI, so the result only carries a namespace once it is reparsed inside an
	 * element that declares the prefix. Gives null for text that does not parse.
	 */
	public String addNamespacePrefix(String xml, String prefix) {
		Document doc = XmlParser.parseString(xml);
		if (doc == null) return null;
		NodeList allNL = doc.getElementsByTagName("*");
		
		Node node;
		for (int i = 0; i < allNL.getLength() ; i++) {
			node = allNL.item(i);
			doc.renameNode(node,"",prefix+node.getNodeName());
		}
		
		return XmlParser.convertDocumentToString(doc);
	}

	private boolean validateBodySource() {
		String bodyErr= bodyComp.getErrorText();
		// The composite reports either an empty string or "XML OK" when its source is valid; any
		// other text counts as an error.
		if ("".equals(bodyErr) || "XML OK".equals(bodyErr)) return true;
		return false;
	}
	
	/**
	 * Builds the body on each call, so every keystroke in the body, header or endpoint reparses it.
	 * The body is checked before the endpoint and the endpoint before the header, so the first
	 * invalid one's error message wins.
	 */
	private boolean validatePage() {
		Element bodyEl= createBody();
		if (bodyEl != null && validateBodySource()) {
			String endPoint= endPointAddressCombo.getText();
			if (endPoint == null || endPoint.trim().length() == 0) {
				setErrorMessage("Please fill in valid endpoint element.");
				setPageComplete(false);
				return false;
			}
			String headerStr= headerText.getText();
			try {
				if (headerStr.trim().length() > 0)
					readHeader(headerStr);
			} catch (Exception e) {
				setErrorMessage("Please fill in valid header element.");
				setPageComplete(false);
				return false;
			}
		} else {
			setErrorMessage("Please fill in valid body element.");
			setPageComplete(false);
			return false;
		}
		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}
}
