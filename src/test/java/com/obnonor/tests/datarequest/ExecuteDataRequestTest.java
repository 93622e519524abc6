package com.obnonor.tests.datarequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.data.request.dataview.DataRequestDataViewObject;
import com.obnonor.data.views.DataPageBookView;
import com.obnonor.data.views.DataViewContributor;
import com.obnonor.data.views.DataViewPage;
import com.obnonor.data.views.DocumentDataSourceDataViewOutlineObject;
import com.obnonor.data.views.XMLDataViewOutlineObject;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.tests.UI;
import com.obnonor.visualeditor.ui.Designer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.ServerWorkingCopy;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Execute on a request of the Data view, with the application's server (the Tomcat stand-in
 * host) its default server, on the port of the preferences that the UI editor's client session
 * sends its requests to: the server is started, the application published, and the data service
 * that runs there answers the request with the rows of the table, which the Data view shows
 * under the data source that the request's target names.
 */
public class ExecuteDataRequestTest {

	/**
	 * Shared by all tests of the class. The server is made once and stopped after each test.
	 */
	private static IServer server;
	private static int port;

	/** The server stopped, as a next application's wizard needs it. */
	@After
	public void closeEditorsAndStopServer() {
		UI.window().getActivePage().closeAllEditors(false);
		if (server != null) {
			server.stop(true);
			// The state is polled for up to 15 s, so the next test starts with the server stopped.
			UI.waitFor(() -> server.getServerState() == IServer.STATE_STOPPED, 15000);
		}
	}

	@AfterClass
	public static void resetPort() {
		// Each test sets the port preference; it returns to its default once the class is done.
		ObnonorPreferences.getPreferenceStore().setToDefault("portnumber"); //$NON-NLS-1$
	}

	/** A service request with a parameter, bound to the {0} of its where clause: the row it selects. */
	@Test
	public void serviceRequestWithAParameterFillsTheDataSourceWithTheRowsSelected() throws Exception {
		// With "order_id > {0}" and "1", only row 2 of the rows 1 and 2 is selected, so the one
		// customer is "customer 2".
		Request request = new Request(true, false, "order_id > {0}", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		String text = DataRequestFixture.contents(request.ui);
		// The parameters element must follow the serviceRequest start tag; [\w:]* allows any
		// namespace prefix.
		assertTrue(text, text.matches("(?s).*<[\\w:]*serviceRequest [^>]*>\\s*<[\\w:]*parameters.*")); //$NON-NLS-1$

		// The data source must end up holding exactly one row.
		Document rows = request.execute("serviceRequest", 1); //$NON-NLS-1$
		assertEquals("customer 2", rows.getElementsByTagName("customer").item(0).getTextContent()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** An embedded request whose where clause quotes its {0}: the value given in the parameter dialog selects its row. */
	@Test
	public void embeddedRequestWithAQuotedParameterSelectsTheRowOfTheValueGiven() throws Exception {
		Request request = new Request(false, false, "customer = '{0}'"); //$NON-NLS-1$
		// Registered before Execute because the dialog opens during it. Only editable fields get
		// the value.
		UI.whenShellOpens(shell -> "Service Request Parameters".equals(shell.getText()), shell -> { //$NON-NLS-1$
			for (Text field : UI.find(shell, Text.class))
				if ((field.getStyle() & SWT.READ_ONLY) == 0)
					field.setText("customer 2"); //$NON-NLS-1$
			for (Button ok : UI.find(shell, Button.class))
				if (ok.getText().equals(IDialogConstants.OK_LABEL))
					ok.notifyListeners(SWT.Selection, new Event());
		});
		// The one row must be that of "customer 2".
		Document rows = request.execute("embeddedServiceRequest", 1); //$NON-NLS-1$
		assertEquals("customer 2", rows.getElementsByTagName("customer").item(0).getTextContent()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A service request without parameters, as the wizard writes it when none is added (no child
	 * element), to a data source that the wizard's target page creates (target "dataSource:id"):
	 * all the rows, and after a row is added to the table, that row too.
	 */
	@Test
	public void serviceRequestWithoutParametersFillsTheDataSourceWithTheTablesRows() throws Exception {
		Request request = new Request(true, true, null);
		String text = DataRequestFixture.contents(request.ui);
		// A request without parameters is either self-closing or has nothing but whitespace before
		// its end tag.
		assertTrue(text, text.matches("(?s).*<[\\w:]*serviceRequest [^>]*(/>|>\\s*</[\\w:]*serviceRequest>).*")); //$NON-NLS-1$

		// First the two rows of the fixture. After row 3 is inserted, three rows come back, and
		// item(2) is the customer of the new row.
		request.execute("serviceRequest", 2); //$NON-NLS-1$
		request.sql("insert into " + request.table + " values (3, 'customer 3', 30)"); //$NON-NLS-1$ //$NON-NLS-2$
		Document rows = request.execute("serviceRequest", 3); //$NON-NLS-1$
		assertEquals("customer 3", rows.getElementsByTagName("customer").item(2).getTextContent()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * An embedded request whose table is gone: the data service's failure takes the code's error
	 * path (the editor and Data view reloaded, the request sent again), and the data source shows
	 * nothing; the server was started and the application published.
	 */
	@Test
	public void failedRequestReloadsTheEditorAndLeavesTheDataSourceEmpty() throws Exception {
		Request request = new Request(false, false, null);
		// With the table dropped, the data service fails on the request.
		request.sql("drop table " + request.table); //$NON-NLS-1$
		ObnonorXmlEditor editor = (ObnonorXmlEditor) UI.window().getActivePage().getActiveEditor();
		// The error path's reload gives the editor a new designer, which the wait below detects by
		// comparing against this one.
		Designer before = editor.getObnonorVisualEditor().getDesigner();
		// A negative count makes execute return right after running the action, without waiting
		// for rows.
		request.execute("embeddedServiceRequest", -1); //$NON-NLS-1$

		assertTrue(UI.waitFor(() -> editor.getObnonorVisualEditor().getDesigner() != before, 90000));
		UI.waitForJobs(30000);
		DataViewPage page = view();
		assertNull(shown(page, dataSource(page, "orders"))); //$NON-NLS-1$
		String published = get("http://localhost:" + port + "/" + request.ui.getProject().getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ request.ui.getProjectRelativePath().removeFirstSegments(1));
		assertEquals(DataRequestFixture.contents(request.ui), published);
	}

	/** An application whose UI file holds an SQL select request of a new table (Create Service Request), saved. */
	private static class Request {
		/**
		 * Each request gets a profile and a table of its own.
		 */
		final IConnectionProfile profile = DataRequestFixture.createProfile();
		final String table;
		final IFile ui;

		Request(boolean clientAndServer, boolean newDataSource, String where, String... parameters) throws Exception {
			serverOnThePortOfThePreferences();
			table = DataRequestFixture.createTable(profile);
			ui = DataRequestFixture.openApplication(DataRequestFixture.FACET, "jst.obnonor.data"); //$NON-NLS-1$
			UI.runWizard(CreateServiceRequestTest.createServiceRequestAction(),
					shell -> CreateServiceRequestTest.createSelect(shell, profile.getName(), table, clientAndServer, newDataSource, where, parameters));
			// Saved so the published file holds the request.
			UI.window().getActivePage().getActiveEditor().doSave(null);
		}

		void sql(String sql) throws Exception {
			Connection connection = DatabaseConnectionRegistry.getInstance().getConnectionForProfile(profile).getSharedConnection();
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql);
			}
		}

		/**
		 * Makes the server the default of the application, then runs Execute on the Data view node
		 * of the request of the tag; with rows >= 0, waits until the Data view shows under the
		 * request's data source a document of that many rows, checks that the server is started and
		 * the application published, and returns the document.
		 */
		Document execute(String tag, int rows) throws Exception {
			IModule module = ServerUtil.getModule(ui.getProject());
			// Execute runs the request on the module's default server, so that server is set
			// first.
			ServerCore.setDefaultServer(module, server, new NullProgressMonitor());
			DataViewPage page = view();
			DataRequestDataViewObject request = node(page, DataRequestDataViewObject.class, tag);
			DocumentDataSourceDataViewOutlineObject dataSource = dataSource(page, request.getElement().getAttribute("target").replaceAll(".*[:/]", "")); //$NON-NLS-1$ //$NON-NLS-2$
			// The document is kept so the wait below sees it replaced.
			Document before = dataSource.getDocument();
			IObjectActionDelegate action = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", //$NON-NLS-1$
					"com.obnonor.data.request.dataview.ExecuteDataRequest"); //$NON-NLS-1$
			// An empty Action stands in for the IAction that a menu would pass.
			Action proxy = new Action() {
			};
			action.setActivePart(proxy, UI.window().getActivePage().findView(DataPageBookView.ID_DATA_VIEW));
			action.selectionChanged(proxy, new StructuredSelection(request));
			action.run(proxy);
			if (rows < 0)
				return null;

			// Up to 90 s, covering the server start, the publish and the request.
			assertTrue(UI.waitFor(() -> dataSource.getDocument() != before, 90000));
			Document shown = shown(page, dataSource);
			// The tree must show the same document that the data source holds.
			assertEquals(dataSource.getDocument(), shown);
			assertEquals(rows, shown.getElementsByTagName("row").getLength()); //$NON-NLS-1$
			assertEquals(IServer.STATE_STARTED, server.getServerState());
			// PUBLISH_STATE_NONE means the module has nothing left to publish.
			assertEquals(IServer.PUBLISH_STATE_NONE, server.getModulePublishState(new IModule[] { module }));
			return shown;
		}
	}

	/** The Tomcat server (made once) on a free port, which the preferences name as the server's port. */
	private static void serverOnThePortOfThePreferences() throws Exception {
		if (server == null) {
			// Binding port 0 gets a free port from the system. The socket is closed again so
			// Tomcat can bind that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			// The server is made without a runtime and saved with its host and port.
			ServerWorkingCopy wc = (ServerWorkingCopy) ServerCore.findServerType("org.eclipse.jst.server.tomcat.55") //$NON-NLS-1$
					.createServer(null, null, (org.eclipse.wst.server.core.IRuntime) null, new NullProgressMonitor());
			wc.setHost("localhost"); //$NON-NLS-1$
			wc.setAttribute("port", port); //$NON-NLS-1$
			server = wc.save(true, new NullProgressMonitor());
		}
		// Set on every call, because resetPort puts the default back after the class.
		ObnonorPreferences.getPreferenceStore().setValue("portnumber", String.valueOf(port)); //$NON-NLS-1$
	}

	/** The Data view's page of the UI editor. */
	private static DataViewPage view() throws Exception {
		ObnonorXmlEditor editor = (ObnonorXmlEditor) UI.window().getActivePage().getActiveEditor();
		DataPageBookView view = (DataPageBookView) UI.window().getActivePage().showView(DataPageBookView.ID_DATA_VIEW);
		// Focus goes back to the editor, so the Data view's current page is the one of that
		// editor.
		editor.setFocus();
		assertTrue(UI.waitFor(() -> view.getCurrentPage() instanceof DataViewPage, 10000));
		return (DataViewPage) view.getCurrentPage();
	}

	/** The node of the data source of the id under the Data view's category of document data sources, once it is there. */
	private static DocumentDataSourceDataViewOutlineObject dataSource(DataViewPage page, String id) {
		// A one-element array, since the lambda cannot assign a local variable.
		Object[] found = new Object[1];
		assertTrue(id, UI.waitFor(() -> {
			for (NxTreeViewContributor contributor : page.getNxTreeViewContributors())
				if (contributor instanceof DataViewContributor && contributor.tagNameToRootComponent.get("documentDataSource") != null) //$NON-NLS-1$
					for (Object each : contributor.tagNameToRootComponent.get("documentDataSource").getChildren(null)) //$NON-NLS-1$
						if (each instanceof DocumentDataSourceDataViewOutlineObject && id.equals(((DocumentDataSourceDataViewOutlineObject) each).getElement().getAttribute("id"))) //$NON-NLS-1$
							found[0] = each;
			return found[0] != null;
		}, 10000));
		return (DocumentDataSourceDataViewOutlineObject) found[0];
	}

	/** The document that the Data view shows under the data source (the tree expanded to it), or null. */
	private static Document shown(DataViewPage page, DocumentDataSourceDataViewOutlineObject dataSource) {
		// Expanding three levels creates the tree items down to the data source's first child,
		// which the loop looks for.
		page.getTreeViewer().expandToLevel(3);
		for (TreeItem category : page.getTreeViewer().getTree().getItems())
			for (TreeItem item : category.getItems())
				if (item.getData() == dataSource && item.getItemCount() > 0
						&& item.getItem(0).getData() instanceof XMLDataViewOutlineObject)
					return ((XMLDataViewOutlineObject) item.getItem(0).getData()).getXmlElement().getOwnerDocument();
		return null;
	}

	/** The node of the type for the element of the tag, once the Data view adds it. */
	private static <T extends NxElementTreeViewObject> T node(DataViewPage page, Class<T> type, String tag) {
		Object[] found = new Object[1];
		assertTrue(tag, UI.waitFor(() -> {
			for (TreeItem category : page.getTreeViewer().getTree().getItems())
				for (TreeItem item : category.getItems())
					if (type.isInstance(item.getData()) && tag.equals(type.cast(item.getData()).getElement().getLocalName()))
						found[0] = item.getData();
			return found[0] != null;
		}, 10000));
		return type.cast(found[0]);
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
