package com.obnonor.tests.datarequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.request.dataview.DataRequestDataViewObject;
import com.obnonor.data.views.DataPageBookView;
import com.obnonor.data.views.DataViewPage;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.tests.UI;
import com.obnonor.visualeditor.ui.Designer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.ServerWorkingCopy;
import org.junit.After;
import org.junit.Test;

/**
 * J56: Execute on a request of the Data view, with the application's server (the Tomcat stand-in
 * host) its default server. The Obnonor server's data service is not rebuilt, so the client
 * stand-in's retrieve fails without sending anything: what is seen is the server started, the
 * application published and, for a request that was built, the editor and Data view reloaded
 * after the failure.
 */
public class ExecuteDataRequestTest {

	private static IServer server;
	private static int port;

	/** The server stopped, as a next application's wizard needs it. */
	@After
	public void closeEditorsAndStopServer() {
		UI.window().getActivePage().closeAllEditors(false);
		if (server != null) {
			server.stop(true);
			UI.waitFor(() -> server.getServerState() == IServer.STATE_STOPPED, 15000);
		}
	}

	/**
	 * An embedded SQL request of a table: the server is started, the application published to it,
	 * and the failed retrieval reloads the editor.
	 */
	@Test
	public void executeStartsTheServerPublishesTheApplicationAndReloadsOnTheFailedRetrieval() throws Exception {
		IFile ui = applicationWithRequest(false);
		execute(ui, "embeddedServiceRequest"); //$NON-NLS-1$
		String published = get("http://localhost:" + port + "/" + ui.getProject().getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ui.getProjectRelativePath().removeFirstSegments(1));
		assertEquals(DataRequestFixture.contents(ui), published);
	}

	/**
	 * A service request of the client and server with a parameter, its parameters the first child
	 * element as the format (parameters?) wants: Execute builds the request (a rejected format
	 * builds none, and nothing is reloaded), whose failed retrieval reloads the editor.
	 */
	@Test
	public void serviceRequestWithParametersIsBuiltAndReloadsOnTheFailedRetrieval() throws Exception {
		IFile ui = applicationWithRequest(true);
		String text = DataRequestFixture.contents(ui);
		assertTrue(text, text.matches("(?s).*<[\\w:]*serviceRequest [^>]*>\\s*<[\\w:]*parameters.*")); //$NON-NLS-1$

		execute(ui, "serviceRequest"); //$NON-NLS-1$
	}

	/** An application whose UI file holds an SQL select request of a new table (Create Service Request), saved. */
	private static IFile applicationWithRequest(boolean clientAndServer) throws Exception {
		IConnectionProfile profile = DataRequestFixture.createProfile();
		String table = DataRequestFixture.createTable(profile);
		IFile ui = DataRequestFixture.openApplication(DataRequestFixture.FACET);
		UI.runWizard(CreateServiceRequestTest.createServiceRequestAction(),
				shell -> CreateServiceRequestTest.createSelect(shell, profile.getName(), table, clientAndServer));
		UI.window().getActivePage().getActiveEditor().doSave(null);
		return ui;
	}

	/**
	 * Makes the server the default of the application, then runs Execute on the Data view node of
	 * the request of the tag: waits until the failed retrieval of the built request has reloaded the
	 * editor, then checks that the server is started and the application published.
	 */
	private static void execute(IFile ui, String tag) throws Exception {
		IModule module = ServerUtil.getModule(ui.getProject());
		if (server == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			ServerWorkingCopy wc = (ServerWorkingCopy) ServerCore.findServerType("org.eclipse.jst.server.tomcat.55") //$NON-NLS-1$
					.createServer(null, null, (org.eclipse.wst.server.core.IRuntime) null, new NullProgressMonitor());
			wc.setHost("localhost"); //$NON-NLS-1$
			wc.setAttribute("port", port); //$NON-NLS-1$
			server = wc.save(true, new NullProgressMonitor());
		}
		ServerCore.setDefaultServer(module, server, new NullProgressMonitor());

		ObnonorXmlEditor editor = (ObnonorXmlEditor) UI.window().getActivePage().getActiveEditor();
		DataPageBookView view = (DataPageBookView) UI.window().getActivePage().showView(DataPageBookView.ID_DATA_VIEW);
		editor.setFocus();
		assertTrue(UI.waitFor(() -> view.getCurrentPage() instanceof DataViewPage, 10000));
		DataRequestDataViewObject[] request = new DataRequestDataViewObject[1];
		// the node that the Data view adds once the designer tells it of the new request
		assertTrue(tag, UI.waitFor(() -> (request[0] = node((DataViewPage) view.getCurrentPage(), tag)) != null, 10000));
		IObjectActionDelegate action = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", //$NON-NLS-1$
				"com.obnonor.data.request.dataview.ExecuteDataRequest"); //$NON-NLS-1$
		Action proxy = new Action() {
		};
		action.setActivePart(proxy, view);
		action.selectionChanged(proxy, new StructuredSelection(request[0]));
		Designer before = editor.getObnonorVisualEditor().getDesigner();
		action.run(proxy);

		assertTrue(UI.waitFor(() -> editor.getObnonorVisualEditor().getDesigner() != before, 90000));
		UI.waitForJobs(30000);
		assertEquals(IServer.STATE_STARTED, server.getServerState());
		assertEquals(IServer.PUBLISH_STATE_NONE, server.getModulePublishState(new IModule[] { module }));
	}

	private static DataRequestDataViewObject node(DataViewPage page, String tag) {
		for (TreeItem category : page.getTreeViewer().getTree().getItems())
			for (TreeItem item : category.getItems())
				if (item.getData() instanceof DataRequestDataViewObject
						&& tag.equals(((DataRequestDataViewObject) item.getData()).getElement().getLocalName()))
					return (DataRequestDataViewObject) item.getData();
		return null;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
