/*
 * Offers a two-page wizard: a ServiceRequestLocationSelectPage followed by a file page limited to
 * xal files. Both pages receive the same SoapWizardModel and ServiceRequestModel, so what the
 * first page sets is visible to the second. The model is built from the project, the WSDL file and
 * the operation, just as in SoapRequestWizard.
 */
package com.obnonor.webservice.wizards.soap;

import com.obnonor.data.DataPluginImages;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;

public class SoapRequstWizardNew extends Wizard {

	// the webservice wizard model
	private SoapWizardModel soapWizardModel = null;

	private ServiceRequestModel requestModel = null;

	public SoapRequstWizardNew(Designer designer, IFile wsdlFile, WSDLOperationElement wsdlOperation,
			ServiceRequestModel model) {
		this(designer.getProject(), wsdlFile, wsdlOperation, model);
	}

	public SoapRequstWizardNew(IProject project, IFile wsdlFile, WSDLOperationElement wsdlOperation,
			ServiceRequestModel model) {
		setWindowTitle("New Web Service Request Wizard - Obnonor Studio");
		soapWizardModel = new SoapWizardModel(project, wsdlFile);
		soapWizardModel.setWsdlOperationElement(wsdlOperation);

		this.requestModel = model;
		// Forcing the buttons keeps Previous and Next visible however many pages are present.
		setForcePreviousAndNextButtons(true);
		this.setDefaultPageImageDescriptor(DataPluginImages.getDescriptor("com.obnonor.data.service_request_wizard.gif"));
	}

	public void addPages() {
		ServiceRequestLocationSelectPage selectPage = new ServiceRequestLocationSelectPage(soapWizardModel, requestModel);
		addPage(selectPage);
		// The file page gets both models before it is added, so they are already set when the
		// wizard creates its controls.
		SelectXalFileDialogPage initPage = this.getFileSelectPage();
		initPage.setSaopWizardModel(this.soapWizardModel);
		initPage.setRequestModel(this.requestModel);
		addPage(initPage);
		super.addPages();
	}

	private SelectXalFileDialogPage getFileSelectPage() {
		SelectXalFileDialogPage filePage = new SelectXalFileDialogPage(null);
		filePage.setFilters(new String[] { "xal" });
		boolean allowOtherLocation = false;
		String title = "Choose a file";
		boolean fileOnly = true;
		String filePageMessage = "Select a xal file to add";
		String messageOnFileSelectionError = "Please select a file";
		String defaultPath = "";

		// The model's WSDL file is the root resource for browsing, and it may be null when the
		// wizard was built without a WSDL file.
		filePage.setRootResource(soapWizardModel.getWsdlFile());
		filePage.setTitle(title);
		filePage.setMessage(filePageMessage);
		filePage.setAllowOtherFile(allowOtherLocation);
		filePage.setFileSelectionErrorMesasge(messageOnFileSelectionError);
		filePage.setFileOnly(fileOnly);
		filePage.setDefaultPath(defaultPath);
		// The page starts incomplete, so the wizard cannot advance past it until a file is
		// selected.
		filePage.setPageComplete(false);
		return filePage;
	}

	public boolean performFinish() {
		return false;
	}

}
