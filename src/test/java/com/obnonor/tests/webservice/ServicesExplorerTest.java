package com.obnonor.tests.webservice;

import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServicesExplorerTest {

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
	public void importedWsdlIsCopiedIntoTheWorkspaceAndExploredDownToItsOperations() throws Exception {
		IProject project = WebServiceTests.project("wsImport");
		File wsdl = endpoint.writeWsdl();

		// File > Import > Obnonor Web Services > WSDL File, on the selected project
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("com.obnonor.webservice.wizards.importwizard.wsdl.Services").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		UI.find(dialog.getShell(), Text.class).get(0).setText(wsdl.getAbsolutePath());
		WebServiceTests.press(dialog.getShell(), "Finish");

		assertTrue(project.getFile("calc.wsdl").exists());
		List<String> nodes = WebServiceTests.texts(WebServiceTests.expandedTree(WebServiceTests.explorer()));
		assertTrue(nodes.toString(), nodes.containsAll(List.of("WSDL Files", "calc.wsdl", "CalcService", "CalcBinding", "add")));
	}
}
