package com.obnonor.tests.webservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;

/** J61: a SOAP service request made from an operation of a local WSDL file, embedded in a UI file, with its endpoint and body. */
public class SoapRequestTest {

	private CalcEndpoint endpoint;

	@After
	public void stop() {
		if (endpoint != null)
			endpoint.stop();
		UI.window().getActivePage().closeAllEditors(false);
	}

	@Test
	public void soapRequestOfTheWsdlOperationIsEmbeddedInTheUiFile() throws Exception {
		endpoint = new CalcEndpoint();
		IProject project = WebServiceTests.project("wsSoapRequest");
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] {"com.obnonor.common.obnonorProject"});
		project.setDescription(description, null);
		project.getFolder("WebContent").create(true, true, null);
		if (!project.getFolder(".settings").exists())
			project.getFolder(".settings").create(true, true, null);
		// the web module settings every Obnonor application project has
		project.getFile(".settings/org.eclipse.wst.common.component").create(new ByteArrayInputStream(("<project-modules id=\"moduleCoreId\">"
				+ "<wb-module deploy-name=\"wsSoapRequest\"><wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
				+ "<property name=\"context-root\" value=\"wsSoapRequest\"/></wb-module></project-modules>\n").getBytes(StandardCharsets.UTF_8)), true, null);
		Path platform = Files.createTempDirectory("platform");
		Files.write(platform.resolve("version.xml"), ("<version><major-version>4</major-version><minor-version>5</minor-version>"
				+ "<patch-version>1</patch-version><build-number>1</build-number></version>").getBytes(StandardCharsets.UTF_8));
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		settings.setPlatformDirectory(project, platform.toString());
		settings.addWebServiceSupport(true);
		project.getFolder("WebContent/WEB-INF").create(true, true, null);
		project.getFile("WebContent/WEB-INF/obnonor-client.xml").create(new ByteArrayInputStream("<client-app/>".getBytes(StandardCharsets.UTF_8)), true, null);
		IFile xal = project.getFile("WebContent/main.xal");
		xal.create(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xal xmlns=\"http://openxal.org/ui/java\" xmlns:d=\"http://obnonor.com/data\">\n"
				+ "    <d:documentDataSource id=\"orders\"/>\n    <rootPane>\n        <window title=\"Main\"/>\n    </rootPane>\n</xal>\n").getBytes(StandardCharsets.UTF_8)), true, null);
		IFile wsdl = project.getFile("calc.wsdl");
		try (InputStream in = new FileInputStream(endpoint.writeWsdl())) {
			wsdl.create(in, true, null);
		}
		com.obnonor.common.utils.ObnonorPreferences.getPreferenceStore()
				.setValue("switch_perspective_on_ui_file_open", MessageDialogWithToggle.NEVER);
		WebServiceTests.editorPage();

		// context menu Create SOAP Request on the WSDL file; the wizard walked to Finish
		String[] failure = new String[1];
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			try {
				next(shell, "Next >"); // embedded service request
				Tree files = UI.find(shell, Tree.class).get(0);
				TreeItem main = WebServiceTests.item(files.getItems(), "main.xal");
				files.setSelection(main);
				Event select = new Event();
				select.item = main;
				files.notifyListeners(SWT.Selection, select);
				next(shell, "Next >"); // the UI file
				for (Combo combo : UI.find(shell, Combo.class)) {
					if (combo.isVisible() && combo.indexOf("add") >= 0) { // the operation of the WSDL settings
						combo.select(combo.indexOf("add"));
						combo.notifyListeners(SWT.Selection, new Event());
					}
				}
				next(shell, "Next >"); // id and WSDL operation
				for (Text source : UI.find(shell, Text.class)) { // the SOAP body of add, as typed in its Source tab
					if (source.getText().startsWith("<add"))
						source.setText("<add><a>2</a><b>3</b></add>");
				}
				next(shell, "Next >"); // sub elements: the body and the endpoint of the WSDL
				next(shell, "Next >"); // attributes and parameters of the service request
				next(shell, "Finish"); // the UI file's data source as target
			} catch (Throwable e) {
				failure[0] = String.valueOf(e);
			} finally {
				if (!shell.isDisposed())
					shell.close();
			}
		});
		IActionDelegate action = (IActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.webservice.wsdl.actions.CreateSOAPRequestOnFile");
		action.selectionChanged(null, new StructuredSelection(wsdl));
		action.run(null);
		assertNull(failure[0], failure[0]);

		IEditorPart editor = UI.window().getActivePage().findEditor(new FileEditorInput(xal));
		editor.doSave(null);
		String text = new String(Files.readAllBytes(Paths.get(xal.getLocationURI())), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<embeddedServiceRequest target=\"dataSource://orders\"")
				&& text.contains("wsdlLocation=\"file:///" + wsdl.getLocation().toOSString() + "\"")
				&& text.contains("<endPointAddress>" + endpoint.address() + "</endPointAddress>")
				&& text.matches("(?s).*<body[^>]*>\\s*<q0:add>\\s*<q0:a>2</q0:a>\\s*<q0:b>3</q0:b>\\s*</q0:add>\\s*</body>.*"));
	}

	private static void next(Shell shell, String label) {
		for (Button button : UI.find(shell, Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				if (!button.isEnabled())
				{
					org.eclipse.jface.wizard.IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
					String pages = "";
					for (org.eclipse.jface.wizard.IWizardPage p : page.getWizard().getPages())
						pages += p.getName() + "=" + p.isPageComplete() + " ";
					throw new AssertionError(label + " disabled: " + page.getName() + " " + page.getErrorMessage() + " " + pages);
				}
				button.notifyListeners(SWT.Selection, new Event());
				UI.waitForJobs(10000);
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
