/*
 * Creates a REST service request through three pages: select an existing service, then the init
 * page, then the browse page. The last two share one RestWizardModel. In embedded mode it starts
 * at the init page and wraps the built request element into an embedded request. Otherwise it adds
 * a serviceRequest element to the active designer, pointing at either the chosen existing service
 * or a newly created web service request.
 */
package com.obnonor.webservice.wizards.rest;

import com.obnonor.common.utils.IDEHelper;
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

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class RestRequestWizard extends AbstractSRSubElementWizard {

    private IProject project;

    private SelectExistingServicePage selectServicePage;

    private RestRequestInitPage initPage;
    private BrowseRemoteURIWizardPage browsePage;
    private RestWizardModel restWizardModel;

    public RestRequestWizard(IProject project,
	    ServiceRequestModel model) {
	super(model);

	setWindowTitle("New Web Service Request Wizard - Obnonor Studio");

	this.project = project;

	// A null project falls back to the active project.
	if (this.project == null) {
	    this.project = IDEHelper.getActiveProject();
	}
	this.restWizardModel = new RestWizardModel(project);

    }

    @Override
    public void addPages() {
	// The selection page lists restRequest entries from the web service XML of the request model's
	// project.
	this.selectServicePage = new SelectExistingServicePage(
		FileUtil.getObnonorWebServiceXml(this.requestModel.getProject()),
		new String[] { "restRequest" }, this.requestModel);
	addPage(this.selectServicePage);
	this.initPage = new RestRequestInitPage(this.restWizardModel);
	addPage(this.initPage);
	this.browsePage = new BrowseRemoteURIWizardPage(this.restWizardModel);
	addPage(this.browsePage);
	// Any pages the base class adds come after these three.
	super.addPages();
    }

    @Override
    public IWizardPage getStartingPage() {
	// Embedded requests skip service selection.
	if (this.requestModel.isEmbedded()) {
	    return this.initPage;
	}
	return super.getStartingPage();
    }

    @Override
    public boolean performFinish() {
	// In non-embedded mode the init page is applied only when no existing service is chosen;
	// otherwise the chosen existing service id is referenced as is.
	if (!this.requestModel.isEmbedded()) {
	    String existingServiceId = this.requestModel
		    .getExistingServiceId();
	    if (existingServiceId == null) {
		// For a new request, the init page fills the element first; its id attribute then names
		// both the new web service request and the data request created from it.
		this.initPage.perfomPageFinish();
		Element wsrequestEl = this.restWizardModel.getRequestElement();
		existingServiceId = this.restWizardModel.getRequestID();
		WSUtils.createWSRequestInWSXml(this.project, wsrequestEl);
		DataRequestUtils.createDataRequestInDataXml(this.project,
			existingServiceId, "WebService", existingServiceId);
	    }
	    Designer designer = DesignerIDEHelper.getActiveDesigner();
	    ElementModel rootModel = DesignerIDEHelper.getActiveDesigner()
		    .getRootElement();

	    // The insert index comes from the root's file element, so the serviceRequest lands at the
	    // position the injector picks for that element type.
	    int index = DataComponentInjector.getInsertIndex("serviceRequest",
		    rootModel.getFileElement());
	    ElementModel serviceRequestModel = rootModel.getDesigner()
		    .createElementModel("serviceRequest",
			    "http://obnonor.com/service/data", "", rootModel,
			    index);
	    serviceRequestModel.setAttribute("onFailure",
		    this.requestModel.getOnFailure());
	    serviceRequestModel.setAttribute("onSuccess",
		    this.requestModel.getOnSuccess());
	    serviceRequestModel.setAttribute("id", this.requestModel.getId());
	    serviceRequestModel.setAttribute("target",
		    this.requestModel.getTarget());
	    serviceRequestModel.setAttribute("dataRequestId",
		    existingServiceId);
	    // Listeners are notified only after all attributes are set.
	    designer.fireElementAdded(serviceRequestModel, rootModel);

	    Element paramsEl = this.requestModel.getParameters();
	    if (paramsEl != null) {
		// The parameters element becomes a child model of the new serviceRequest and is announced
		// separately.
		ElementModel childModel = designer.load(paramsEl, null, false);
		serviceRequestModel.appendChild(childModel, true);
		designer.fireElementAdded(childModel, serviceRequestModel);
	    }
	    // Recomputes the editor's dirty state after the model changes.
	    DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
	} else {
	    // Embedded mode builds the same request element but wraps it into the active designer
	    // instead of writing it to the project XML files.
	    this.initPage.perfomPageFinish();
	    Element wrappedEl = this.restWizardModel.getRequestElement();
	    DataRequestUtils.wrapSRWithEmbeddedRequest(
		    DesignerIDEHelper.getActiveDesigner(), wrappedEl,
		    this.requestModel);
	}
	// Always reports success; this method never cancels the finish.
	return true;
    }
}
