package com.obnonor.tests.datarequest;

import static org.junit.Assert.assertTrue;

import com.obnonor.data.request.newImpl.wizards.OptionalParameterWizardPage;
import com.obnonor.data.request.newImpl.wizards.SelectDataSourceWizardPage;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.tests.UI;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.After;
import org.junit.Test;

/**
 * Obnonor > Create Service Request with a component of the application's UI file selected in
 * the visual editor.
 */
public class CreateServiceRequestTest {

	@After
	public void closeEditors() {
		UI.window().getActivePage().closeAllEditors(false);
	}

	/**
	 * An SQL statement request, embedded (the page's first choice), on a connection profile of the
	 * PostgreSQL database, selecting the columns of a table: its connection goes to the SQL
	 * configuration, the request into the UI file.
	 */
	@Test
	public void embeddedSqlRequestOfATableGoesIntoTheUiFile() throws Exception {
		IConnectionProfile profile = DataRequestFixture.createProfile();
		String table = DataRequestFixture.createTable(profile);
		IFile ui = DataRequestFixture.openApplication(DataRequestFixture.FACET);
		// Not client and server, no new data source and no where clause: an embedded select of the
		// table into the existing data source.
		UI.runWizard(createServiceRequestAction(), shell -> createSelect(shell, profile.getName(), table, false, false, null));

		IProject project = ui.getProject();
		String sql = DataRequestFixture.contents(FileUtil.getObnonorSqlXml(project));
		// The profile's connection URL must be in the SQL configuration.
		assertTrue(sql, sql.contains("url=\"" + profile.getBaseProperties().getProperty("org.eclipse.datatools.connectivity.db.URL") + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The request is in the editor's model until it is saved, so the file is read after
		// doSave.
		UI.window().getActivePage().getActiveEditor().doSave(null);
		String text = DataRequestFixture.contents(ui);
		// With (?s), .* crosses lines, and [\w:]* allows any namespace prefix. The order is fixed:
		// the service request, then sqlSelect, then the schema-qualified table, then order_id
		// before amount.
		assertTrue(text, text.matches("(?s).*<[\\w:]*embeddedServiceRequest [^>]*target=\"dataSource://orders\".*<[\\w:]*sqlSelect [^>]*connectionId=.*" //$NON-NLS-1$
				+ "<[\\w:]*table>public\\." + table + "</[\\w:]*table>.*name=\"order_id\".*name=\"amount\".*")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A REST request of the client and server, defining a new service of a URL with a parameter:
	 * the request goes to the web services configuration, its data request to the data service
	 * manager's, and the UI file's service request names it.
	 */
	@Test
	public void restRequestGoesToTheWebServicesConfiguration() throws Exception {
		IFile ui = DataRequestFixture.openApplication(DataRequestFixture.FACET, "jst.obnonor.webservice"); //$NON-NLS-1$
		UI.runWizard(createServiceRequestAction(), CreateServiceRequestTest::createRest);

		IProject project = ui.getProject();
		String ws = DataRequestFixture.contents(com.obnonor.webservice.utils.FileUtil.getObnonorWebServiceXml(project));
		assertTrue(ws, ws.matches("(?s).*<[\\w:]*restRequest [^>]*id=\"(\\w+)\"[^>]*method=\"GET\".*<url[^>]*>http://localhost/orders</url>" //$NON-NLS-1$
				+ ".*<urlParameter [^>]*name=\"customer\"[^>]*>1</urlParameter>.*")); //$NON-NLS-1$
		// The generated id of the REST request is taken from the file. The data configuration and
		// the UI file must both refer to it.
		String id = ws.replaceAll("(?s).*<[\\w:]*restRequest [^>]*id=\"(\\w+)\".*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
		String data = DataRequestFixture.contents(FileUtil.getObnonorDataXml(project));
		assertTrue(data, data.contains("WebService") && data.contains(id)); //$NON-NLS-1$
		UI.window().getActivePage().getActiveEditor().doSave(null);
		String text = DataRequestFixture.contents(ui);
		assertTrue(text, text.matches("(?s).*<[\\w:]*serviceRequest [^>]*dataRequestId=\"" + id + "\".*")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The window of the UI file selected in the visual editor, then Obnonor > Create Service Request. */
	static Runnable createServiceRequestAction() throws Exception {
		Designer designer = ((ObnonorXmlEditor) UI.window().getActivePage().getActiveEditor()).getObnonorVisualEditor().getDesigner();
		Vector<ElementModel> selected = new Vector<ElementModel>();
		// Only top-level windows are selected; the action works on the designer's selection.
		for (ElementModel child : designer.getRootElement().getChildren()) {
			if ("window".equals(child.getLocalName())) //$NON-NLS-1$
				selected.add(child);
		}
		designer.setSelectedElement(selected);
		IWorkbenchWindowActionDelegate action = (IWorkbenchWindowActionDelegate) UI.actionDelegate("org.eclipse.ui.actionSets", //$NON-NLS-1$
				"com.obnonor.data.request.actions.CreateServiceRequestAction"); //$NON-NLS-1$
		action.init(UI.window());
		// An empty Action stands for the menu item the workbench would pass.
		Action proxy = new Action() {
		};
		// The action reads the selection here, so this must come before run.
		action.selectionChanged(proxy, UI.window().getSelectionService().getSelection());
		// run is handed back as a Runnable, so runWizard can set up the shell handler before the
		// wizard opens.
		return () -> action.run(proxy);
	}

	/**
	 * An SQL select of the table, with the where clause (null: none); with clientAndServer a request
	 * of the client and server, given the parameters' values (Add on the parameters page); its target
	 * the first data source of the UI file or, with newDataSource, one that the target page creates.
	 */
	static void createSelect(Shell shell, String profileName, String table, boolean clientAndServer, boolean newDataSource, String where,
			String... parameters) {
		if (clientAndServer)
			DataRequestFixture.chooseClientAndServer(shell);
		Tree types = UI.find(page(shell), Tree.class).get(0);
		UI.select(types, DataRequestFixture.find(types, types.getItems(), "SQL Statement")); //$NON-NLS-1$
		if (clientAndServer)
			DataRequestFixture.press(shell, "Next >"); // a new or an existing service //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // connection //$NON-NLS-1$
		Tree connections = UI.find(page(shell), Tree.class).get(0);
		// Connection profiles are under the first root item, matched by the " - " suffix and the
		// profile name.
		for (TreeItem item : connections.getItem(0).getItems()) {
			if (item.getText().endsWith(" - " + profileName)) //$NON-NLS-1$
				UI.select(connections, item);
		}
		DataRequestFixture.press(shell, "Next >"); // connection id //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // statement type //$NON-NLS-1$
		Tree statementTypes = UI.find(page(shell), Tree.class).get(0);
		UI.select(statementTypes, DataRequestFixture.find(statementTypes, statementTypes.getItems(), "sqlSelect")); //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // statement //$NON-NLS-1$
		Tree tables = UI.find(page(shell), Tree.class).get(0);
		UI.select(tables, DataRequestFixture.find(tables, tables.getItems(), table));
		if (where != null)
			UI.find(page(shell), Text.class).stream().filter(t -> (t.getStyle() & SWT.MULTI) != 0).findFirst().get().setText(where);
		// attributes, parameters, the target data source
		boolean parametersGiven = parameters.length == 0;
		boolean targetChosen = !newDataSource;
		// At most 8 Nexts. The loop stops early once parameters are given, the target is chosen
		// and Finish is enabled. After 8 Nexts Finish is pressed anyway.
		for (int i = 0; i < 8 && !(parametersGiven && targetChosen && DataRequestFixture.button(shell, "Finish").isEnabled()); i++) { //$NON-NLS-1$
			if (!targetChosen && ((WizardDialog) shell.getData()).getCurrentPage() instanceof SelectDataSourceWizardPage) {
				// setSelection fires no event. The other radio is cleared by hand, and the new one
				// is notified so the page reads it.
				DataRequestFixture.button(shell, "Use an existing data source").setSelection(false); //$NON-NLS-1$
				Button create = DataRequestFixture.button(shell, "Create a new data source"); //$NON-NLS-1$
				create.setSelection(true);
				create.notifyListeners(SWT.Selection, new Event());
				targetChosen = true;
			}
			if (!parametersGiven)
				parametersGiven = addParameters(shell, parameters);
			DataRequestFixture.press(shell, "Next >"); //$NON-NLS-1$
		}
		DataRequestFixture.press(shell, "Finish"); //$NON-NLS-1$
	}

	/** On the parameters page (if it is the current page), Add for each value, the value typed in; whether it was. */
	static boolean addParameters(Shell shell, String... values) {
		// It returns false on any other page, so the caller tries again after the next Next.
		if (!(((WizardDialog) shell.getData()).getCurrentPage() instanceof OptionalParameterWizardPage))
			return false;
		for (String value : values) {
			// Each Add appends a row. The value goes into column 1 of the last row.
			for (Button add : UI.find(page(shell), Button.class))
				if (add.getText().equals("Add")) //$NON-NLS-1$
					add.notifyListeners(SWT.Selection, new Event());
			Table rows = UI.find(page(shell), Table.class).get(0);
			rows.getItem(rows.getItemCount() - 1).setText(1, value);
		}
		return true;
	}

	private static void createRest(Shell shell) {
		DataRequestFixture.chooseClientAndServer(shell);
		Tree types = UI.find(page(shell), Tree.class).get(0);
		UI.select(types, DataRequestFixture.find(types, types.getItems(), "REST Request")); //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // a new or an existing service //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // the request //$NON-NLS-1$
		// Text 1 is the URL field. The query yields the urlParameter customer with value 1.
		UI.find(page(shell), Text.class).get(1).setText("http://localhost/orders?customer=1"); // the URL //$NON-NLS-1$
		// the URL to browse, attributes, parameters, the target data source
		for (int i = 0; i < 5 && !DataRequestFixture.button(shell, "Finish").isEnabled(); i++) //$NON-NLS-1$
			DataRequestFixture.press(shell, "Next >"); //$NON-NLS-1$
		DataRequestFixture.press(shell, "Finish"); //$NON-NLS-1$
	}

	private static org.eclipse.swt.widgets.Control page(Shell shell) {
		return ((WizardDialog) shell.getData()).getCurrentPage().getControl();
	}
}
