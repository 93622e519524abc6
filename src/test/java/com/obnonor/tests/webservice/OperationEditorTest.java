package com.obnonor.tests.webservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.webservice.editors.operation.WSOperationEditor;
import com.obnonor.webservice.views.operationresults.OperationsResultsView;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class OperationEditorTest {

	/**
	 * The rule serves the calc endpoint that the WSDL copies point at.
	 */
	@Rule
	public final CalcEndpoint endpoint = new CalcEndpoint();

	@After
	public void close() {
		// Closes editors without saving, so the next test opens a fresh operation editor.
		UI.window().getActivePage().closeAllEditors(false);
	}

	@Test
	public void operationIsInvokedAtTheLocalEndpointAndItsResultShown() throws Exception {
		Tree request = openOperation("invoke.wsdl");
		enter(request, "a", "2");
		enter(request, "b", "3");
		WebServiceTests.press(UI.window().getShell(), "Execute Request");

		assertNotNull(UI.window().getActivePage().findView(OperationsResultsView.VIEW_ID));
		// 2 + 3 must come back from the endpoint as sum 5.
		assertTrue(results().toString(), results().contains("c:sum=5"));
	}

	@Test
	public void unreachableEndpointIsReportedAndNoResultShown() throws Exception {
		Tree request = openOperation("unreachable.wsdl");
		enter(request, "a", "4");
		enter(request, "b", "4");
		// Stopped after the values are entered, so only Execute Request meets the unreachable
		// endpoint.
		endpoint.stop();
		String[] message = new String[1];
		// The handler is registered before the press, because the message dialog opens during the
		// press.
		UI.whenShellOpens(shell -> "Execute Request".equals(shell.getText()), shell -> {
			message[0] = "";
			for (Label label : UI.find(shell, Label.class)) {
				message[0] = message[0] + label.getText();
			}
			shell.close();
		});
		WebServiceTests.press(UI.window().getShell(), "Execute Request");

		assertTrue(message[0], message[0].contains(endpoint.address()));
		// 4 + 4 = 8 must not appear in the results.
		assertFalse(results().toString(), results().contains("c:sum=8"));
	}

	/** b may repeat (minOccurs 1, maxOccurs unbounded): the editor shows its Values, and the operation is invoked with the b entered. */
	@Test
	public void repeatableParameterIsShownAndInvoked() throws Exception {
		IFile wsdl = WebServiceTests.project("wsInvoke").getFile("repeat.wsdl");
		// Puts in the endpoint's address and makes b repeatable (maxOccurs unbounded).
		Workspace.write(wsdl, Workspace.resource("/webservice/calc.wsdl").replace("@ENDPOINT@", endpoint.address())
				.replace("name=\"b\" type=\"xsd:int\"", "name=\"b\" type=\"xsd:int\" maxOccurs=\"unbounded\""));
		Tree request = openOperation(wsdl);
		enter(request, "a", "2");
		enter(request, "b", "3");
		WebServiceTests.press(UI.window().getShell(), "Execute Request");

		assertTrue(results().toString(), results().contains("c:sum=5"));
	}

	/** The text of a result element that also has attributes (here its namespace declaration) is shown as a row. */
	@Test
	public void textOfAResultWithAttributesIsShown() throws Exception {
		OperationsResultsView view = (OperationsResultsView) UI.window().getActivePage().showView(OperationsResultsView.VIEW_ID);
		// The xmlns attribute gives c:sum an attribute next to its text 5.
		view.setOutputText("<c:sum xmlns:c=\"" + CalcEndpoint.NS + "\">5</c:sum>");

		assertTrue(results().toString(), results().contains("#text=5"));
	}

	/** The request tree of the operation editor opened on "add" of a copy of the endpoint's WSDL. */
	private Tree openOperation(String wsdlName) throws Exception {
		// Writes a copy of the endpoint's WSDL under this name into the project.
		return openOperation(endpoint.writeWsdl(WebServiceTests.project("wsInvoke").getFile(wsdlName)));
	}

	/** The request tree of the operation editor opened on "add" of the WSDL file. */
	private Tree openOperation(IFile wsdl) throws Exception {
		String wsdlName = wsdl.getName();
		UI.editorPage();
		ServicesExplorer explorer = WebServiceTests.explorer();
		explorer.addWsdl(wsdl, true);
		TreeItem operation = WebServiceTests.item(
				WebServiceTests.item(WebServiceTests.expandedTree(explorer).getItems(), wsdlName).getItems(), "add");

		// context menu Open Operation Editor on the operation
		IObjectActionDelegate open = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.webservice.views.serviceexplorer.actions.OpenOperationEditor");
		open.setActivePart(null, explorer);
		open.selectionChanged(null, new StructuredSelection(operation.getData()));
		open.run(null);
		assertTrue(UI.window().getActivePage().getActiveEditor() instanceof WSOperationEditor);
		return WebServiceTests.tree("add");
	}

	/** Selects the parameter's Values node, presses Add... and answers the parameter wizard. */
	private static void enter(Tree request, String parameter, String value) {
		TreeItem values = WebServiceTests.item(WebServiceTests.item(request.getItems(), parameter).getItems(), "Values");
		request.setSelection(values);
		UI.whenShellOpens(shell -> "Add Operation Parameter".equals(shell.getText()), shell -> {
			// When the wizard has no Combo, the value is typed into the first editable Text
			// instead.
			if (UI.find(shell, Combo.class).isEmpty()) // a repeatable parameter's value is typed in a text
				UI.find(shell, Text.class).stream().filter(Text::getEditable).findFirst().get().setText(value);
			else
				UI.find(shell, Combo.class).get(0).setText(value);
			WebServiceTests.press(shell, "Finish");
		});
		// Add... is looked up among the request tree's siblings.
		WebServiceTests.press(request.getParent(), "Add...");
	}

	/** The rows of the results view's tables, as "type=value". */
	private static List<String> results() {
		List<String> cells = new ArrayList<String>();
		for (Table table : UI.find(UI.window().getShell(), Table.class)) {
			for (TableItem item : table.getItems()) {
				// Column 0 is the type and column 1 the value. For example, "c:sum" and "5" give
				// "c:sum=5".
				cells.add(item.getText(0) + "=" + item.getText(1));
			}
		}
		return cells;
	}
}
