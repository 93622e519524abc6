package com.obnonor.tests.webservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;
import com.obnonor.webservice.editors.operation.WSOperationEditor;
import com.obnonor.webservice.views.operationresults.OperationsResultsView;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OperationEditorTest {

	private CalcEndpoint endpoint;

	@Before
	public void serve() throws Exception {
		endpoint = new CalcEndpoint();
	}

	@After
	public void stop() {
		endpoint.stop();
	}

	@Test
	public void operationIsInvokedAtTheLocalEndpointAndItsResultShown() throws Exception {
		IFile wsdl = WebServiceTests.project("wsInvoke").getFile("invoke.wsdl");
		try (InputStream in = new FileInputStream(endpoint.writeWsdl())) {
			wsdl.create(in, true, null);
		}
		// in a perspective with an editor area
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		if (intro.getIntro() != null) {
			intro.closeIntro(intro.getIntro());
		}
		PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", UI.window());
		ServicesExplorer explorer = WebServiceTests.explorer();
		explorer.addWsdl(wsdl, true);
		TreeItem operation = WebServiceTests.item(
				WebServiceTests.item(WebServiceTests.expandedTree(explorer).getItems(), "invoke.wsdl").getItems(), "add");

		// context menu Open Operation Editor on the operation
		IObjectActionDelegate open = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.webservice.views.serviceexplorer.actions.OpenOperationEditor");
		open.setActivePart(null, explorer);
		open.selectionChanged(null, new StructuredSelection(operation.getData()));
		open.run(null);
		assertTrue(UI.window().getActivePage().getActiveEditor() instanceof WSOperationEditor);
		Tree request = WebServiceTests.tree("add");
		enter(request, "a", "2");
		enter(request, "b", "3");
		WebServiceTests.press(UI.window().getShell(), "Execute Request");

		OperationsResultsView results = (OperationsResultsView) UI.window().getActivePage()
				.findView(OperationsResultsView.VIEW_ID);
		assertNotNull(results);
		List<String> cells = new ArrayList<String>();
		for (Table table : UI.find(UI.window().getShell(), Table.class)) {
			for (TableItem item : table.getItems()) {
				cells.add(item.getText(0) + "=" + item.getText(1));
			}
		}
		assertTrue(cells.toString(), cells.contains("c:sum=5"));
	}

	/** Selects the parameter's Values node, presses Add... and answers the parameter wizard. */
	private static void enter(Tree request, String parameter, String value) {
		TreeItem values = WebServiceTests.item(WebServiceTests.item(request.getItems(), parameter).getItems(), "Values");
		request.setSelection(values);
		UI.whenShellOpens(shell -> "Add Operation Parameter".equals(shell.getText()), shell -> {
			UI.find(shell, Combo.class).get(0).setText(value);
			WebServiceTests.press(shell, "Finish");
		});
		WebServiceTests.press(request.getParent(), "Add...");
	}
}
