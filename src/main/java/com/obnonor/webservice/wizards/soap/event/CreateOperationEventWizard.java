/*
 * Runs a three-page wizard that attaches a SOAP service call to an event attribute of a selected
 * designer element. The first page supplies the event name and whether the service is embedded,
 * the second supplies the operation values, header, action and endpoint, and the third shares
 * requestModel, from which the target is read; finishing is offered only from the third page.
 * performFinish turns the non-blank parameter values into numbered placeholders "{0}", "{1}" and
 * so on, then either embeds a soapRequest inside an embeddedServiceRequest in the designer
 * document, or adds a serviceRequest there that points to a soapRequest written to the project's
 * web-service XML and registered as a data request. In both cases the element's event attribute is
 * finally set to an execute call that lists the collected values in placeholder order.
 */
package com.obnonor.webservice.wizards.soap.event;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.newImpl.wizards.SelectDataSourceWizardPage;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.webservice.controls.ParameterItem;
import com.obnonor.webservice.utils.FileUtil;
import com.obnonor.webservice.utils.WSUtils;

import java.util.ArrayList;

import javax.wsdl.Operation;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.wsdl.internal.impl.OperationImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateOperationEventWizard extends Wizard {
	private EventSelectionPage eventPage;	
	private ConfigureOperationParametersPage parametersPage; 
	private SelectDataSourceWizardPage dataSelectionPage;
	
	private ElementModel selectedElement;
	private WSDLOperationElement wsdlOperationElement;
	
	/**
	 * The same instance is handed to the data-source page, and performFinish reads its target
	 * after that page has been used.
	 */
	private ServiceRequestModel requestModel;
	
	public CreateOperationEventWizard(ElementModel selectedElement, WSDLOperationElement wsdlOperationElement) {
		super();
		
		setWindowTitle("SOAP Service");
		
		this.selectedElement = selectedElement;
		this.wsdlOperationElement = wsdlOperationElement;
		
		requestModel = new ServiceRequestModel(this.selectedElement.getDesigner().getProject());
	}
	
	public void addPages() {		
		eventPage = new EventSelectionPage(selectedElement);
		addPage(eventPage);
		
		parametersPage = new ConfigureOperationParametersPage(selectedElement.getDesigner(), wsdlOperationElement);
		addPage(parametersPage);
		
		dataSelectionPage = new SelectDataSourceWizardPage(selectedElement.getDesigner(), requestModel);
		addPage(dataSelectionPage);
	}
	
	public boolean canFinish() {
		// Earlier pages never allow finishing, even when they are complete; only the data-source
		// page decides.
		if (getContainer().getCurrentPage() == dataSelectionPage) {
			return dataSelectionPage.isCanFinish();
		}
		
		return false;
	}	
	
	public boolean performFinish() {
		String event = eventPage.getEvent();
		boolean addEmbeddedService = eventPage.isEmbedded();
		
		ParameterItem operation = parametersPage.getOperation();
		String header = parametersPage.getHeader();
		String soapActionUri = parametersPage.getSoapActionUri();
		String address = parametersPage.getEndPointAddress();
		String targetNamespace = getTargetNamespace();
		
		// list holds the values in placeholder order, so the value at position i fills "{i}"; for
		// values "a", blank, "b" the placeholders are {0} and {1} and list is [a, b].
		ArrayList<String> list = new ArrayList<String>();
		int index = 0;
		
		Designer designer = selectedElement.getDesigner();

		// The previous trap flag is saved here and restored after both branches, so it is true
		// only while the element and attribute changes below are fired.
		boolean bBreak = designer.getUndoRedoAction().isMultipleUndoRedoTrap();
		designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
		
		if (addEmbeddedService) {
			Document document = designer.getFileDocument();
			String target = requestModel.getTarget();			
			
			// Construct operation xml element
			Element opElement = document.createElement("q0:" + operation.getName());
			for (ParameterItem parameterItem : operation.getChildren()) {
				String parameterName = parameterItem.getName();
				for (ParameterItem tempItem : parameterItem.getChildren()) {
					String value = tempItem.getValue();
					// A blank value creates no element and uses up no index, so the placeholders
					// stay consecutive.
					if (value == null || value.trim().length() <= 0) {
						continue;
					}
					
					list.add(value);
					Element element = document.createElement("q0:" + parameterName);
					element.setTextContent("{" + index + "}");
					opElement.appendChild(element);
					++index;
				}
			}
			
			// Construct soap request xml element
			String requestId = "soapRequest_" + operation.getName();
			Element requestElement = createSOAPRequest(requestId, header, address, soapActionUri, targetNamespace, opElement, document);
			
			// Construct embeded service request xml element
			String serviceRequestId = IDGenerator.getID("embeddedRequest_" + operation.getName(), designer.getFileDocument());
			Element embededElement = document.createElementNS("http://obnonor.com/service/data", "embeddedServiceRequest");
			embededElement.setAttribute("id", serviceRequestId);
			embededElement.setAttribute("target", target);
			embededElement.appendChild(requestElement);
			
			// The insert position is found from the element's local name "embeddedServiceRequest"
			// against the root's file element.
			int insertIndex = DataComponentInjector.getInsertIndex(embededElement.getLocalName(), designer.getRootElement().getFileElement());
			
	        designer.fireElementAdded(designer.createElementModel(embededElement, designer.getRootElement(), insertIndex), designer.getRootElement());
			
			// The handler calls the outer embedded request id, not the inner soapRequest id.
			createEventHandler(serviceRequestId, event, list, designer);
		} else {
			Document document = designer.getFileDocument();
			String target = requestModel.getTarget();
			
			// Construct service request element			
			String serviceRequestId = IDGenerator.getID("request_" + operation.getName(), designer.getFileDocument());
			Element serviceRequestElement = document.createElementNS("http://obnonor.com/service/data", "serviceRequest");
			serviceRequestElement.setAttribute("id", serviceRequestId);
			
			Element parametersElement = document.createElement("parameters");			
			for (ParameterItem parameterItem : operation.getChildren()) {
				String parameterName = parameterItem.getName();
				for (ParameterItem tempItem : parameterItem.getChildren()) {
					String value = tempItem.getValue();
					if (value == null || value.trim().length() <= 0) {
						continue;
					}
					
					list.add(value);
					
					Element pElement = document.createElement("parameter");
					pElement.setTextContent("{" + index + "}");
					pElement.setAttribute("name", parameterName);
					
					parametersElement.appendChild(pElement);		
					++index;
				}
			}
			
			// The parameters element is attached only when at least one value was collected, so an
			// operation with no values gives a bare serviceRequest.
			if (index > 0) {
				serviceRequestElement.appendChild(parametersElement);
			}
			
			int insertIndex = DataComponentInjector.getInsertIndex(serviceRequestElement.getLocalName(), designer.getRootElement().getFileElement());
			
	        designer.fireElementAdded(designer.createElementModel(serviceRequestElement, designer.getRootElement(), insertIndex), designer.getRootElement());
			        
			// Construct soap request element
			String requestId = "soapRequest_" + operation.getName();
			Document workspaceDoc = null;
			// A CoreException while reading the contents is printed and leaves workspaceDoc null,
			// which triggers the fallback below.
			try {
				IFile file = FileUtil.getObnonorWebServiceXml(designer.getProject());
				if (file != null) {
					workspaceDoc = XmlParser.read(file.getContents());					
				}
			} catch (CoreException e) {				
				e.printStackTrace();
			}
			if (workspaceDoc == null) {
				workspaceDoc = document;
			}
			// If the file is missing or reading fails, the elements are built with the designer
			// document instead. The operation element is left without parameter
			// children here; values are passed through the serviceRequest parameters instead.
			Element element = workspaceDoc.createElement("q0:" + operation.getName());
			Element requestElement = createSOAPRequest(requestId, header, address, soapActionUri, targetNamespace, element, workspaceDoc);
						
			// Add the soap request to the web service xml and register it as a data request
			WSUtils.createWSRequestInWSXml(designer.getProject(), requestElement);
			// createSOAPRequest stores the generated id, which may differ from requestId, so the
			// id is read back from the element.
			String soapReqId = requestElement.getAttribute("id");
			
			// The soapRequest id serves both as the data request's id and as its reference, under
			// the type "WebService".
			DataRequestUtils.createDataRequestInDataXml(designer.getProject(), soapReqId, "WebService", soapReqId);
			
			// Fill the "dataRequestId" value in Service Request Element with requestId created previously.
			serviceRequestElement.setAttribute("dataRequestId", requestElement.getAttribute("id"));			
			serviceRequestElement.setAttribute("target", target);
			
			createEventHandler(serviceRequestId, event, list, designer);
		}
		
		designer.getUndoRedoAction().setMultipleUndoRedoTrap(bBreak);
				
		return true;
	}
	
	/**
	 * Returns "" when there is no operation element or the operation is not an OperationImpl, in
	 * which case xmlns:q0 is declared as an empty string.
	 */
	private String getTargetNamespace() {
		String targetNamespace = "";
		
		if (wsdlOperationElement != null) {
			Operation operation = wsdlOperationElement.getOperation();
			if (operation instanceof OperationImpl) {
				OperationImpl operationImpl = (OperationImpl)operation;
				targetNamespace = operationImpl.getEnclosingDefinition().getTargetNamespace();
			}
		}		
		
		return targetNamespace;
	}
		
	/**
	 * Produces a soapRequest whose children come in the order endPointAddress, soapActionUri, an
	 * optional header and body, and moves operationElement into the body; the element is created
	 * in the given document but not attached to it.
	 */
	private Element createSOAPRequest(String requestId, String header, String endPointAddress, String soapActionURI, String targetNamespace, Element operationElement, Document document) {
		String requestName = IDGenerator.getID(requestId, document);	
				
		Element requestElement = document.createElementNS("http://obnonor.com/service/data/webservice", "soapRequest");		
		requestElement.setAttribute("id", requestName);
		
		Element endPointAddressElement = document.createElement("endPointAddress");
		endPointAddressElement.setTextContent(endPointAddress);
		requestElement.appendChild(endPointAddressElement);
		
		Element soapActionUriElement = document.createElement("soapActionUri");		
		soapActionUriElement.setTextContent(soapActionURI);
		requestElement.appendChild(soapActionUriElement);
		
		// A null or whitespace-only header adds no header element at all.
		if (header != null && header.trim().length() > 0) {
			Element headerElement = document.createElement("header");
			headerElement.setTextContent(header);
			requestElement.appendChild(headerElement);
		}
		
		Element bodyElement = document.createElement("body");
		bodyElement.setAttribute("xmlns:q0", targetNamespace);		
		bodyElement.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope");
		bodyElement.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		bodyElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		bodyElement.appendChild(operationElement);		
		requestElement.appendChild(bodyElement);
		
		return requestElement;
	}
	
	/**
	 * Builds the handler text from the request id and the values; for id "request_Foo" and list
	 * [a, b] the result is "serviceRequest:request_Foo.execute('a', 'b')", and an empty list gives
	 * "execute(null)".
	 */
	private void createEventHandler(String serviceRequestId, String event, ArrayList<String> list, Designer designer) {
		String eventHandler = "serviceRequest:" + serviceRequestId + ".execute(";
				
		StringBuilder builder = new StringBuilder();
		if (list.size() > 0) {
			builder.append("'" + list.get(0) + "'");
			
			for (int i = 1; i < list.size(); i++) {
				builder.append(", '" + list.get(i) + "'");
			}
		} else {
			builder.append("null");
		}		
		
		eventHandler = eventHandler + builder + ")";

		// A missing attribute is reported to fireAttributeChanged as an empty old value rather
		// than null.
		String oldValue = selectedElement.getAttribute(event);
		if (oldValue == null) {
			oldValue = "";
		}			
		
		selectedElement.setAttribute(event, eventHandler);
		designer.fireAttributeChanged(selectedElement, event, eventHandler, oldValue);
	}		
}
