/*
 * Lists the SQL statement types from DataRequestConstants and, for the chosen type, builds a
 * nested SQLStatementWizard on first use. That wizard is given the project, the default column and
 * table, the database, the connection ID and the service request model. Before building it,
 * initDesigner checks the host wizard for a file page. If a file was chosen there, the project
 * switches to that file's project, and the file is opened in an Obnonor XML editor unless it is
 * already the active one. Each constructor takes a column, table or database and resolves the
 * database in the same way as the hosting wizard.
 */
package com.obnonor.data.request.sql.wizards;

import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.DataRequestConstants;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.wizards.TypeSelectionPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Element;

public class SQLStatementTypeSelectionPage extends TypeSelectionPage {

	private IProject project;
	private Database database;
	private ServiceRequestModel serviceRequestModel = null;

	private Table defaultTable = null;
	private Column defaultColumn = null;
	private String connectionID;

	boolean createInSQLXml;

	public SQLStatementTypeSelectionPage(IProject project,
			Column defaultColumn, boolean createInSQLXml) {
		// Precondition: the column's table and that table's schema must not be null.
		this.defaultColumn = defaultColumn;
		defaultTable = this.defaultColumn.getTable();
		database = defaultTable.getSchema().getDatabase();
		setData(project, database, createInSQLXml);
	}

	public SQLStatementTypeSelectionPage(IProject project,
			Table defaultTable, boolean createInSQLXml) {
		defaultColumn = null;
		this.defaultTable = defaultTable;
		database = defaultTable.getSchema().getDatabase();
		setData(project, database, createInSQLXml);
	}

	public SQLStatementTypeSelectionPage(IProject project,
			Database database, boolean createInSQLXml) {
		// Both defaults are cleared, so a nested wizard built from this page gets only the
		// database.
		defaultColumn = null;
		defaultTable = null;
		setData(project, database, createInSQLXml);
	}

	public SQLStatementTypeSelectionPage(IProject project,
			Column defaultColumn, boolean createInSQLXml, ServiceRequestModel serviceRequestModel) {
		this(project, defaultColumn, createInSQLXml);
		this.serviceRequestModel = serviceRequestModel;
	}

	public SQLStatementTypeSelectionPage(IProject project,
			Table defaultTable, boolean createInSQLXml, ServiceRequestModel serviceRequestModel) {
		this(project, defaultTable, createInSQLXml);
		this.serviceRequestModel = serviceRequestModel;
	}

	public SQLStatementTypeSelectionPage(IProject project,
			Database database, boolean createInSQLXml, ServiceRequestModel serviceRequestModel) {
		this(project, database, createInSQLXml);
		this.serviceRequestModel = serviceRequestModel;
	}

	private void setData(IProject project, Database database,
			boolean createInSQLXml) {
		this.project = project;
		this.database = database;
		this.createInSQLXml = createInSQLXml;
		setTitle("Create SQL Service Request");
		setDescription("Select the type of sql service request to be created.");
	}

	@Override
	protected String[] getTypes() {
		return DataRequestConstants.SQL_STATEMENT_TYPES;
	}

	@Override
	protected IWizardNode getWizardNode(final String sqlStatementType) {
		SQLStatementWizardNode node = new SQLStatementWizardNode() {
			@Override
			public IWizard getWizard() {
				// Each node builds its wizard once and caches it. Fields are read at that moment,
				// so a later change to connectionID reaches an existing wizard only through
				// setConnectionID. initDesigner runs first so that a file chosen on the file page
				// can change project before the wizard captures it.
				if (wizard == null) {
					initDesigner();
					wizard = new SQLStatementWizard(project, sqlStatementType,
							defaultColumn, defaultTable, database, connectionID, serviceRequestModel);
				}
				return wizard;
			}
		};
		node.setRequestModel(serviceRequestModel);
		return node;
	}

	public void setConnectionID(String connectionID) {
		this.connectionID = connectionID;
		// If typeTree is still null no nodes exist yet, and the field alone carries the ID to
		// wizards built later.
		if (typeTree != null) {
			for (TreeItem item : typeTree.getItems()) {
				SQLStatementWizardNode node = (SQLStatementWizardNode) item
						.getData();
				// Only set for nodes we already may have content for -- all new
				// nodes will have access to the connectionID, no need to make
				// sure
				// they have it set
				if (node.isContentCreated())
					((SQLStatementWizard) node.getWizard())
							.setConnectionID(connectionID);
			}
		}
	}

	public String getRequestIDofSubElementCreated() {
		// Requires a selected node; the cast holds because getWizardNode only ever produces
		// SQLStatementWizard instances.
		return ((SQLStatementWizard) getSelectedNode().getWizard())
				.getRequestIDofSubElementCreated();
	}

	public Element getSQLStatementCreated() {
		return ((SQLStatementWizard) getSelectedNode().getWizard())
				.getSQLStatementCreated();
	}

	private void initDesigner() {

		// Returns null when the host wizard has no page of that name, as in the single-page setup;
		// project then stays as given to the constructor.
		SelectSQLXalFilePage page = (SelectSQLXalFilePage) getWizard()
				.getPage("SelectSQLXalFilePage");
		if (page != null) {
			IResource selectedResource = page.getSelectedResource();
			// Only a file selection counts; a folder or project chosen on the file page leaves
			// project and the editors untouched.
			if (selectedResource instanceof IFile) {
				IFile file = (IFile) selectedResource;
				project = file.getProject();
				ObnonorXmlEditor nexaEditor = DesignerIDEHelper
						.getActiveObnonorXmlEditor2();
				// Files are compared by their string form against the active editor's file, so a
				// file that is open but not active is opened again through IDE.openEditor.
				if (nexaEditor != null
						&& file.toString().equals(
								nexaEditor.getFile().toString())) {
					// Already open
				} else {
					try {
						// open if not already open
						ObnonorXmlEditor editor = (ObnonorXmlEditor) IDE
								.openEditor(PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow()
										.getActivePage(), file, false);
						editor.getObnonorVisualEditor().getDesigner();

					} catch (PartInitException e) {
						// If the editor fails to open, the stack trace is printed and the nested
						// wizard is still built with the file's project.
						e.printStackTrace();
					}
				}

			}

		}

	}

}
