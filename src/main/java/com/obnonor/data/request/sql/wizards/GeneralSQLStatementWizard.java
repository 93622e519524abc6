/*
 * Hosts the SQL statement type selection page, which can be preceded by extra pages chosen by the
 * label of a ServiceRequestModel. Each constructor takes a starting point (column, table or
 * database) and derives the database from the column's table schema where needed. addPages gives
 * the most specific of these to SQLStatementTypeSelectionPage. Results come back through
 * getRequestID and getSQLStatementCreated, which ask that page for the output of its selected
 * nested wizard.
 */
package com.obnonor.data.request.sql.wizards;

import com.obnonor.data.DataPluginImages;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Element;

public class GeneralSQLStatementWizard extends Wizard {

	private IProject project;
	private DatabaseServiceTypeSelectPage serviceTypeSelectPage;
	private SelectSQLXalFilePage selectFilePage;
	private SQLStatementTypeSelectionPage typeSelectionPage;
	private ServiceRequestModel requestModel;
	private Database database;
	private boolean createInSQLXml;
	private Table defaultTable = null;
	private Column defaultColumn = null;

	/**
	 * Precondition: the column must belong to a table whose schema has a database, or the chained
	 * getTable/getSchema calls fail.
	 */
	public GeneralSQLStatementWizard(IProject project, Column defaultColumn,
			boolean createInSQLXml) {
		// setData clears defaultColumn and defaultTable, so it has to run before those fields are
		// assigned; called after, it would wipe the defaults.
		setData(project, createInSQLXml);
		this.defaultColumn = defaultColumn;
		defaultTable = this.defaultColumn.getTable();
		database = defaultTable.getSchema().getDatabase();
	}

	public GeneralSQLStatementWizard(IProject project, Column defaultColumn,
			boolean createInSQLXml, ServiceRequestModel requestModel) {
		this(project, defaultColumn, createInSQLXml);
		// requestModel is set only after the chained constructor returns. That is enough because
		// it is first read in addPages.
		this.requestModel = requestModel;
	}

	public GeneralSQLStatementWizard(IProject project, Table defaultTable,
			boolean createInSQLXml) {
		setData(project, createInSQLXml);
		this.defaultTable = defaultTable;
		database = defaultTable.getSchema().getDatabase();
	}

	public GeneralSQLStatementWizard(IProject project, Table defaultTable,
			boolean createInSQLXml, ServiceRequestModel requestModel) {
		this(project, defaultTable, createInSQLXml);
		this.requestModel = requestModel;
	}

	/**
	 * With a bare database both defaults stay null, so addPages falls through to the database form
	 * of the type selection page.
	 */
	public GeneralSQLStatementWizard(IProject project, Database database,
			boolean createInSQLXml) {
		setData(project, createInSQLXml);
		this.database = database;
	}

	public GeneralSQLStatementWizard(IProject project, Database database,
			boolean createInSQLXml, ServiceRequestModel requestModel) {
		this(project, database, createInSQLXml);
		this.requestModel = requestModel;
	}

	private void setData(IProject project, boolean createInSQLXml) {
		this.project = project;
		defaultColumn = null;
		defaultTable = null;
		this.createInSQLXml = createInSQLXml;
		setWindowTitle("New SQL Statement Wizard - Obnonor Studio");
		setDefaultPageImageDescriptor(DataPluginImages
				.getDescriptor("com.obnonor.data.service_request_wizard.gif"));
	}

	public void addPages() {
		// A model labelled "ServiceTypeSelect" adds only the service type page. The separate
		// "pageSelect" check below adds that page plus the file page. A null model or any other
		// label adds neither, leaving the type selection page alone.
		if (requestModel != null
				&& "ServiceTypeSelect".equals(requestModel.getLabel())) {
			serviceTypeSelectPage = new DatabaseServiceTypeSelectPage(
					requestModel);
			addPage(serviceTypeSelectPage);
		}

		if (requestModel != null
				&& "pageSelect".equals(requestModel.getLabel())) {
			serviceTypeSelectPage = new DatabaseServiceTypeSelectPage(
					requestModel);
			selectFilePage = new SelectSQLXalFilePage(requestModel);
			// setup the root resource
			selectFilePage.setRootResource(ResourcesPlugin.getWorkspace()
					.getRoot());
			addPage(serviceTypeSelectPage);
			addPage(selectFilePage);
		}

		// The order goes from most specific to least. The column constructor also fills
		// defaultTable, so checking the column first keeps the column form from being replaced by
		// the table form.
		if (defaultColumn != null) {
			typeSelectionPage = new SQLStatementTypeSelectionPage(project,
					defaultColumn, createInSQLXml, requestModel);
		} else if (defaultTable != null) {
			typeSelectionPage = new SQLStatementTypeSelectionPage(project,
					defaultTable, createInSQLXml, requestModel);
		} else {
			typeSelectionPage = new SQLStatementTypeSelectionPage(project,
					database, createInSQLXml, requestModel);
		}
		addPage(typeSelectionPage);
		// Back and Next are shown even when the type selection page is the only page, because
		// picking a type moves on to a nested wizard.
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public boolean performFinish() {
		// Nothing is written here; callers fetch the outcome afterwards through the two getters
		// below.
		return false;
	}

	/**
	 * Requires addPages to have run and a statement type to be selected, since the call goes to
	 * the selected node's wizard.
	 */
	public String getRequestID() {
		return typeSelectionPage.getRequestIDofSubElementCreated();
	}

	public Element getSQLStatementCreated() {
		return typeSelectionPage.getSQLStatementCreated();
	}
}
