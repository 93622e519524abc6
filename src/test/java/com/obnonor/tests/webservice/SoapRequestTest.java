package com.obnonor.tests.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.webservice.dialog.NewServiceDefinitionDialog;
import com.obnonor.webservice.utils.FileUtil;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.WsdlService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/** A SOAP service request made from an operation of a local WSDL, embedded in a UI file with its endpoint and body. */
public class SoapRequestTest {

	@Rule
	public final CalcEndpoint endpoint = new CalcEndpoint();

	@After
	public void close() {
		UI.window().getActivePage().closeAllEditors(false);
	}

	@Test
	public void soapRequestOfTheExploredOperationIsEmbeddedInTheUiFile() throws Exception {
		IFile xal = WebServiceTests.uiFile("wsSoapRequest");
		IFile wsdl = endpoint.writeWsdl(xal.getProject().getFile("calc.wsdl"));
		UI.runWizard(newWebServiceRequest(wsdl), shell -> {
			WebServiceTests.next(shell, "Next >"); // embedded service request
			Tree files = UI.find(shell, Tree.class).get(0);
			TreeItem main = WebServiceTests.item(files.getItems(), "main.xal");
			UI.select(files, main);
			WebServiceTests.next(shell, "Next >"); // the UI file
			WebServiceTests.next(shell, "Next >"); // id and the WSDL settings of the operation
			for (Text source : UI.find(shell, Text.class)) { // the SOAP body of add, as typed in its Source tab
				if (source.getText().startsWith("<add"))
					source.setText("<add><a>2</a><b>3</b></add>");
			}
			WebServiceTests.next(shell, "Next >"); // sub elements: the body and the endpoint of the WSDL
			WebServiceTests.next(shell, "Next >"); // attributes and parameters of the service request
			WebServiceTests.next(shell, "Finish"); // the UI file's data source as target
		});

		String text = WebServiceTests.saved(xal);
		assertTrue(text, text.contains("<embeddedServiceRequest target=\"dataSource://orders\"")
				&& text.contains("wsdlLocation=\"file:///" + wsdl.getLocation().toOSString() + "\"")
				&& text.contains("<endPointAddress>" + endpoint.address() + "</endPointAddress>")
				&& text.matches("(?s).*<body[^>]*>\\s*<q0:add>\\s*<q0:a>2</q0:a>\\s*<q0:b>3</q0:b>\\s*</q0:add>\\s*</body>.*"));
	}

	/** An element deleted from the body's Source is gone from it after a visit of the View tab. */
	@Test
	public void elementDeletedInTheBodySourceStaysDeletedAfterTheView() throws Exception {
		IFile xal = WebServiceTests.uiFile("wsSoapBodyView");
		IFile wsdl = endpoint.writeWsdl(xal.getProject().getFile("calc.wsdl"));
		String[] shown = new String[1];
		UI.runWizard(newWebServiceRequest(wsdl), shell -> {
			Text source = bodySource(shell);
			TabFolder tabs = (TabFolder) source.getParent().getParent();
			for (String body : new String[] { "<add><a>2</a><b>3</b></add>", "<add><a>2</a></add>" }) {
				source.setText(body);
				tab(tabs, 1);
				tab(tabs, 0);
			}
			shown[0] = source.getText();
		});
		assertFalse(shown[0], shown[0].contains("<b>"));
	}

	/** The body offered is that of the operation of the binding's port type, where another port type has an operation of the same name. */
	@Test
	public void bodyIsThatOfTheOperationOfTheBindingsPortType() throws Exception {
		IFile xal = WebServiceTests.uiFile("wsSoapPortType");
		IFile wsdl = xal.getProject().getFile("calc.wsdl");
		Workspace.write(wsdl, Workspace.resource("/webservice/calc.wsdl").replace("@ENDPOINT@", endpoint.address()).replace("</portType>",
				"</portType><portType name=\"TotalPortType\"><operation name=\"add\"><input message=\"tns:addResponse\"/></operation></portType>"));
		String[] shown = new String[1];
		UI.runWizard(newWebServiceRequest(wsdl), shell -> {
			Text source = bodySource(shell);
			shown[0] = source == null ? null : source.getText();
		});
		assertTrue(String.valueOf(shown[0]), shown[0] != null && shown[0].contains("<a>"));
	}

	/** Malformed XML typed in the header of the sub elements page keeps the page from completing. */
	@Test
	public void malformedHeaderKeepsTheSubElementsPageIncomplete() throws Exception {
		IFile xal = WebServiceTests.uiFile("wsSoapBadHeader");
		IFile wsdl = endpoint.writeWsdl(xal.getProject().getFile("calc.wsdl"));
		UI.runWizard(newWebServiceRequest(wsdl), shell -> {
			bodySource(shell).setText("<add><a>2</a><b>3</b></add>");
			for (Label label : UI.find(shell, Label.class)) { // the header field follows its label
				List<Control> siblings = Arrays.asList(label.getParent().getChildren());
				if ("Header".equals(label.getText()))
					((Text) siblings.get(siblings.indexOf(label) + 1)).setText("<auth>");
			}
			IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
			assertFalse(page.getErrorMessage(), page.isPageComplete());
		});
	}

	private static void tab(TabFolder tabs, int index) {
		tabs.setSelection(index);
		tabs.notifyListeners(SWT.Selection, new Event());
	}

	/** A service request of the client and server that uses an existing service of the web services configuration goes into the UI file. */
	@Test
	public void soapRequestOfAnExistingServiceGoesIntoTheUiFile() throws Exception {
		IFile xal = WebServiceTests.uiFile("wsSoapExistingRequest");
		IFile wsdl = endpoint.writeWsdl(xal.getProject().getFile("calc.wsdl"));
		Workspace.write(FileUtil.getObnonorWebServiceXml(xal.getProject()), "<webServices xmlns=\"http://obnonor.com/service/data/webservice\">"
				+ "<webServiceDefinitions/><webServiceRequests><soapRequest id=\"calcAdd\"/></webServiceRequests></webServices>");
		UI.runWizard(newWebServiceRequest(wsdl), shell -> {
			Button embedded = button(shell, "Embedded Service Request(Client Only)");
			embedded.setSelection(false);
			button(shell, "Service Request(Client and Server)").setSelection(true);
			embedded.notifyListeners(SWT.Selection, new Event());
			WebServiceTests.next(shell, "Next >");
			Tree files = UI.find(shell, Tree.class).get(0);
			UI.select(files, WebServiceTests.item(files.getItems(), "main.xal"));
			WebServiceTests.next(shell, "Next >"); // the UI file
			button(shell, "Define a new service").setSelection(false);
			Button existing = button(shell, "Use an existing service"); // the list's first service, calcAdd
			existing.setSelection(true);
			existing.notifyListeners(SWT.Selection, new Event());
			WebServiceTests.next(shell, "Next >"); // the service
			WebServiceTests.next(shell, "Next >"); // attributes of the service request
			WebServiceTests.next(shell, "Next >"); // its parameters
			WebServiceTests.next(shell, "Finish"); // the UI file's data source as target
		});

		assertTrue("the UI file is not dirty", UI.window().getActivePage().findEditor(new FileEditorInput(xal)).isDirty());
		String text = WebServiceTests.saved(xal);
		assertTrue(text, text.matches("(?s).*<[\\w:]*serviceRequest [^>]*dataRequestId=\"calcAdd\".*"));
	}

	/** New... of the wizard's service definitions, in an application without a web services configuration yet, writes the definition to a new one. */
	@Test
	public void newServiceDefinitionIsWrittenWhenTheConfigurationIsMissing() throws Exception {
		IProject project = WebServiceTests.uiFile("wsNewDefinition").getProject();
		NewServiceDefinitionDialog dialog = new NewServiceDefinitionDialog(UI.window().getShell(), project, "soapServiceDefinition");
		UI.whenShellOpens(shell -> "Create New Web Service Definition".equals(shell.getText()), shell -> {
			try {
				List<Text> fields = UI.find(shell, Text.class).stream().filter(Text::getEditable).collect(Collectors.toList());
				fields.get(0).setText("calc"); // id
				fields.get(1).setText("calc.wsdl"); // wsdlLocation
				WebServiceTests.press(shell, "OK");
			} finally {
				if (!shell.isDisposed())
					shell.close();
			}
		});
		assertEquals(Window.OK, dialog.open());
		String saved = new String(FileUtil.getObnonorWebServiceXml(project).getContents(true).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(saved, saved.matches("(?s).*<soapServiceDefinition [^>]*id=\"calc\".*"));
	}

	/** Services Explorer context menu New Web Service Request on the operation add of the WSDL file. */
	private static Runnable newWebServiceRequest(IFile wsdl) throws Exception {
		ServicesExplorer explorer = WebServiceTests.explorer();
		explorer.addWsdl(wsdl, true);
		// the explorer also lists the calc.wsdl of other projects: the operation under this project's file
		TreeItem operation = WebServiceTests.item(wsdlNode(WebServiceTests.expandedTree(explorer).getItems(), wsdl).getItems(), "add");
		IObjectActionDelegate action = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.webservice.views.serviceexplorer.actions.NewWebServiceRequest");
		action.setActivePart(null, explorer);
		action.selectionChanged(null, new StructuredSelection(operation.getData()));
		return () -> action.run(null);
	}

	/** Next, main.xal, Next, Next: the Source text of the body of add on the page of the body, which opens on its View tab. */
	private static Text bodySource(Shell shell) {
		WebServiceTests.next(shell, "Next >");
		Tree files = UI.find(shell, Tree.class).get(0);
		UI.select(files, WebServiceTests.item(files.getItems(), "main.xal"));
		WebServiceTests.next(shell, "Next >");
		WebServiceTests.next(shell, "Next >");
		Text source = null;
		for (Text text : UI.find(shell, Text.class)) {
			if (text.getText().startsWith("<add"))
				source = text;
		}
		return source;
	}

	private static Button button(Shell shell, String text) {
		for (Button button : UI.find(shell, Button.class)) {
			if (button.getText().equals(text))
				return button;
		}
		throw new AssertionError("no button " + text);
	}

	/** The explorer's node of the WSDL file. */
	private static TreeItem wsdlNode(TreeItem[] items, IFile wsdl) {
		for (TreeItem item : items) {
			if (item.getData() instanceof WsdlService && wsdl.equals(((WsdlService) item.getData()).getFile()))
				return item;
			TreeItem found = wsdlNode(item.getItems(), wsdl);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void wsdlFileContextMenuOpensTheSoapRequestWizard() throws Exception {
		IFile wsdl = endpoint.writeWsdl(WebServiceTests.uiFile("wsSoapRequestOnFile").getProject().getFile("calc.wsdl"));
		String[] title = new String[1];
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			title[0] = shell.getText();
			shell.close();
		});
		// context menu Create SOAP Request on the WSDL file in the Project Explorer
		IActionDelegate action = (IActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.webservice.wsdl.actions.CreateSOAPRequestOnFile");
		action.selectionChanged(null, new StructuredSelection(wsdl));
		action.run(null);
		assertEquals("New Web Service Request Wizard - Obnonor Studio", title[0]);
	}
}
