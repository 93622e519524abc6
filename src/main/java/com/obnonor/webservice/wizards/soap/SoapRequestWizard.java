/*
 * Creates a SOAP service request through up to three pages that share one SoapWizardModel: an
 * existing-service selection page, SoapRequestInitPage and SoapSubElementPage. getStartingPage
 * skips the selection page when the request is embedded or is not created in the current designer.
 * When it is not embedded, performFinish writes a new request to the web service XML and the data
 * XML unless an existing service id was chosen, then may insert a serviceRequest element into the
 * designer. When it is embedded, the created request element is wrapped through DataRequestUtils.
 */
package com.obnonor.webservice.wizards.soap;

import com.obnonor.data.request.newImpl.wizards.AbstractSRSubElementWizard;
import com.obnonor.data.request.newImpl.wizards.SelectExistingServicePage;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.webservice.utils.FileUtil;
import com.obnonor.webservice.utils.WSUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.w3c.dom.Element;

public class SoapRequestWizard extends AbstractSRSubElementWizard {

	// the first page wizard
	private SelectExistingServicePage selectServicePage;

	// the second page of wizard
	private SoapRequestInitPage initPage;

	// last the sub elements page(subElePage)
	private SoapSubElementPage subElePage;

	// the webservice wizard model
	private SoapWizardModel soapWizardModel = null;

	public void setDesigner(Designer designer) {
		this.designer = designer;
	}

	/**
	 * The project is taken from the designer, so the designer must be non-null here.
	 */
	public SoapRequestWizard(Designer designer, IFile wsdlFile, WSDLOperationElement wsdlOperation, ServiceRequestModel model) {
		this(designer.getProject(), wsdlFile, wsdlOperation, model);
		this.designer = designer;
	}

	/**
	 * The WSDL file and operation seed the shared model, so the init page can preselect the
	 * matching service, binding and operation.
	 */
	public SoapRequestWizard(IProject project, IFile wsdlFile, WSDLOperationElement wsdlOperation, ServiceRequestModel model) {
		super(model);
		setWindowTitle("New Web Service Request Wizard - Obnonor Studio");
		soapWizardModel = new SoapWizardModel(project, wsdlFile);
		soapWizardModel.setWsdlOperationElement(wsdlOperation);
	}

	/**
	 * The pages must be added in this order: the init page casts its next page to
	 * SoapSubElementPage.
	 */
	public void addPages() {
		IFile obnonorWebServiceDefinFile = FileUtil.getObnonorWebServiceXml(requestModel.getProject());
		// the first page of the wizard
		selectServicePage = new SelectExistingServicePage(obnonorWebServiceDefinFile, new String[] { "soapRequest" },
				requestModel);
		addPage(selectServicePage);
		// the second page of the wizard
		initPage = new SoapRequestInitPage(soapWizardModel);
		addPage(initPage);

		// the final page of the wizard
		this.subElePage = new SoapSubElementPage(soapWizardModel);
		addPage(subElePage);
		super.addPages();
	}

	/**
	 * Finish stays disabled on the init page, so the sub-element page is always shown before the
	 * request element is built.
	 */
	public boolean canFinish() {
		if (getContainer().getCurrentPage() == initPage)
			return false;
		else {
			return super.canFinish();
		}
	}

	public IWizardPage getStartingPage() {
		if (requestModel.isEmbedded()) {
			return initPage;
		}
		else {
			if (!requestModel.isCreateInCurrentDesigner())
				return initPage;
			else
				return super.getStartingPage();
		}
	}

	public boolean performFinish() {
		// A designer set through a constructor or setDesigner takes precedence over the active
		// one.
		if (designer == null && requestModel.isCreateInCurrentDesigner())
			designer = DesignerIDEHelper.getActiveDesigner();
		if (!requestModel.isEmbedded()) {
			String requestID = requestModel.getExistingServiceId();
			// A null or empty existing id means a new request is created, and its id comes from
			// the SOAP model.
			if (requestID == null || "".equals(requestID)) {
				requestID = soapWizardModel.getRequestID();

				// generate wsdl xml content
				this.subElePage.performPageFinish();
				Element createdReq = soapWizardModel.getRequestElement();

				// create web service request in webservice.xml
				WSUtils.createWSRequestInWSXml(soapWizardModel.getProject(), createdReq);

				// The new request id is passed both as the data request's id and as the id it
				// refers to, with type "WebService".
				DataRequestUtils.createDataRequestInDataXml(soapWizardModel.getProject(), requestID, "WebService", requestID);
			}

			// add into the designer
			if (requestModel.isCreateInCurrentDesigner()) {
				ElementModel designerRootElement = designer.getRootElement();

				// The insert index from DataComponentInjector places the serviceRequest element
				// among the designer root's children.
				int index = DataComponentInjector.getInsertIndex("serviceRequest", designerRootElement
						.getFileElement());

				ElementModel createdRequestModel = designerRootElement.getDesigner().createElementModel(
						"serviceRequest", "http://obnonor.com/service/data", "", designerRootElement, index);

				createdRequestModel.setAttribute("onFailure", requestModel.getOnFailure());
				createdRequestModel.setAttribute("onSuccess", requestModel.getOnSuccess());
				createdRequestModel.setAttribute("id", requestModel.getId());
				createdRequestModel.setAttribute("target", requestModel.getTarget());
				// dataRequestId is either the existing service id or the id of the request created
				// above.
				createdRequestModel.setAttribute("dataRequestId", requestID);
				designer.fireElementAdded(createdRequestModel, designerRootElement);

				// Parameters are optional; when present they are loaded as a child of the new
				// element, and the editor is then marked dirty so the change can be saved.
				Element parasEle = requestModel.getParameters();
				if (parasEle != null) {
					ElementModel parasEleModel = designer.load(parasEle, null, false);
					createdRequestModel.appendChild(parasEleModel, true);
					designer.fireElementAdded(parasEleModel, createdRequestModel);
				}
				DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
			}
		}
		else {
			// generate wsdl xml content
			this.subElePage.performPageFinish();
			Element createdReq = soapWizardModel.getRequestElement();
			DataRequestUtils.wrapSRWithEmbeddedRequest(designer, createdReq, requestModel);
		}

		return true;
	}

	public Element getSubElementCreated() {
		return soapWizardModel.getRequestElement();
	}

	public String getRequestIDofSubElementCreated() {
		return soapWizardModel.getRequestID();
	}

}
