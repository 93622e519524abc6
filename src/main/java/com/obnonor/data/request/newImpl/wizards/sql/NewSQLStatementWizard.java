/*
 * Wizard that adds a SQL-backed service request. Its pages for choosing an existing service,
 * picking a connection, configuring it and choosing the SQL operation share one SQLWizardModel and
 * the request model. On finish it first records the connection in the project's SQL XML when its
 * ID is accepted as new. It then either inserts a serviceRequest element into the active
 * designer's root or, for embedded requests, wraps the created sub element into the designer.
 */
package com.obnonor.data.request.newImpl.wizards.sql;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.DataPluginImages;
import com.obnonor.data.request.newImpl.wizards.AbstractSRSubElementWizard;
import com.obnonor.data.request.newImpl.wizards.SelectExistingServicePage;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.w3c.dom.Element;

public class NewSQLStatementWizard extends AbstractSRSubElementWizard {

	private IProject project;
	
	private SelectExistingServicePage selectServicePage;
	private SQLConnectionPage sqlConnectionPage;
	private NewConnectionConfigurationPage connectionPage;
	private SQLOperationTypeSelectionPage typePage;
	
	private SQLWizardModel sqlWizardModel;

	public NewSQLStatementWizard(ServiceRequestModel model) {
		super(model);

		this.setWindowTitle("New SQL Statement Wizard - Obnonor Studio");
		this.setDefaultPageImageDescriptor(DataPluginImages.getDescriptor("com.obnonor.data.service_request_wizard.gif"));
		
		this.project = IDEHelper.getActiveProject();
		// The SQL model is tied to the active workspace project, while the service selection page
		// uses the request model's project.
		sqlWizardModel = new SQLWizardModel(project, null, null, null);
	}

	@Override
	public void addPages() {
		// The selection page offers existing elements of the five SQL request kinds found in the
		// project's SQL XML.
		selectServicePage = new SelectExistingServicePage(FileUtil
				.getObnonorSqlXml(requestModel.getProject()), new String[] {
				"sqlInsert", "sqlDelete", "sqlUpdate", "sqlSelect",
				"sqlStatement" }, requestModel);
		this.addPage(selectServicePage);

		sqlConnectionPage = new SQLConnectionPage("sqlConnection",sqlWizardModel);
		this.addPage(sqlConnectionPage);
		connectionPage = new NewConnectionConfigurationPage(null, sqlWizardModel);
		this.addPage(connectionPage);
		
		typePage = new SQLOperationTypeSelectionPage(IDEHelper.getActiveProject(), requestModel, sqlWizardModel, true);
		this.addPage(typePage);
		// Pages added by the superclass come after the four added here.
		super.addPages();
	}


	@Override
	public IWizardPage getStartingPage() {
		// Embedded requests skip the service selection page and start at the connection page.
		if (this.requestModel.isEmbedded()) {
			return this.sqlConnectionPage;
		} else {
			return super.getStartingPage();
		}
	}

	public boolean performFinish() {
		
		String id = sqlWizardModel.getConnectionID();
		// A connection is written only when the model holds a non-blank ID that IDGenerator
		// accepts against the existing connectionDefinitions; a CoreException while reading the
		// file skips the write silently.
		if(id != null && id.trim().length() > 0) {
			try {
				if(IDGenerator.isValidID(id, XmlParser.read(FileUtil.getObnonorSqlXml(project).getContents()), "connectionDefinitions")){ //$NON-NLS-1$
					connectionPage.createConnConfInSQlXml();
				}
			} catch (CoreException e) {}
		}
		
		if (!this.requestModel.isEmbedded()) {
			String dataRequestId = null;
			// With no existing service chosen, both the SQL request and a data request with the
			// sub element's id are written; otherwise the chosen existing service id is used.
			if( requestModel.getExistingServiceId() == null) {
				Element subElement = typePage.getSubElementCreated();
				dataRequestId = subElement.getAttribute("id");
				DataRequestUtils.createSQLRequestInDataXml(project, subElement);
				DataRequestUtils.createDataRequestInDataXml(project, 
						subElement.getAttribute("id"), "Sql", dataRequestId);
			} else {
				dataRequestId = requestModel.getExistingServiceId();
			}

			
			// The new serviceRequest goes under the designer's root at the index
			// DataComponentInjector picks and carries the request model's handlers, id, target and
			// the resolved dataRequestId; listeners are notified before its parameters are loaded
			// and appended as a child.
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			
			ElementModel currentElement = designer.getRootElement();
			int ii = DataComponentInjector.getInsertIndex("serviceRequest",
					currentElement.getFileElement());
			ElementModel insertedElementModel = currentElement.getDesigner()
					.createElementModel("serviceRequest",
							"http://obnonor.com/service/data", "",
							currentElement, ii);
			insertedElementModel.setAttribute("onFailure", this.requestModel
					.getOnFailure());
			insertedElementModel.setAttribute("onSuccess", this.requestModel
					.getOnSuccess());
			insertedElementModel.setAttribute("id", this.requestModel.getId());
			insertedElementModel.setAttribute("target", this.requestModel
					.getTarget());
			insertedElementModel.setAttribute("dataRequestId", dataRequestId);
			designer.fireElementAdded(insertedElementModel, currentElement);
			Element ServiceRequestParaElement = this.requestModel
					.getParameters();
			if (ServiceRequestParaElement != null) {
				ElementModel importedEl = designer.load(
						ServiceRequestParaElement, null, false);
				insertedElementModel.appendChild(importedEl, true);
				designer.fireElementAdded(importedEl, insertedElementModel);
			}
			// Marks the editor dirty so the designer changes can be saved.
			DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
		} else {
			// Embedded requests write nothing to the data XML here; the sub element is wrapped
			// into the active designer instead.
			Element subElement = typePage.getSubElementCreated();
			DataRequestUtils.wrapSRWithEmbeddedRequest(DesignerIDEHelper.getActiveDesigner(), subElement,
					this.requestModel);
		}

		return true;
	}
	
	/**
	 * Delegates to the type page, which built the sub element.
	 */
	public String getRequestIDofSubElementCreated() {
		return typePage.getRequestIDofSubElementCreated();
	}

}
