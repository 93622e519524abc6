/*
 * These tests drive the Services Explorer and the WSDL and WSIL import wizards against a
 * CalcEndpoint rule, and every WSDL they use is written by the rule's writeWsdl. Wizards are
 * opened without blocking, their first Text is filled, and Finish or Next is pressed, after which
 * the explorer's expanded tree is read back as lists of labels. The explorer lists WSDL files of
 * several projects, so each test uses its own project name and checks only for presence or absence
 * of its own nodes, or picks its node by project.
 */
package com.obnonor.tests.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.WsdlService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Rule;
import org.junit.Test;

public class ServicesExplorerTest {

	@Rule
	public final CalcEndpoint endpoint = new CalcEndpoint();

	@Test
	public void importedWsdlIsCopiedIntoTheWorkspaceAndExploredDownToItsOperations() throws Exception {
		IProject project = WebServiceTests.project("wsImport");
		// Without an argument, writeWsdl writes calc.wsdl into a new temporary folder outside the
		// workspace, so the project file only exists if the import copies it in.
		File wsdl = endpoint.writeWsdl();

		WizardDialog dialog = wsdlImport(project);
		UI.find(dialog.getShell(), Text.class).get(0).setText(wsdl.getAbsolutePath());
		WebServiceTests.press(dialog.getShell(), "Finish");

		assertTrue(project.getFile("calc.wsdl").exists());
		List<String> nodes = WebServiceTests.texts(WebServiceTests.expandedTree(WebServiceTests.explorer()));
		// containsAll ignores order and extra entries, so nodes left by other tests' projects do
		// not matter.
		assertTrue(nodes.toString(), nodes.containsAll(List.of("WSDL Files", "calc.wsdl", "CalcService", "CalcBinding", "add")));
	}

	/** A WSDL path that names no file keeps the import wizard open, and the explorer gets no such file. */
	@Test
	public void wsdlThatCannotBeReadIsNotImported() throws Exception {
		IProject project = WebServiceTests.project("wsImportMissing");
		WizardDialog dialog = wsdlImport(project);
		try {
			// The folder exists, since writeWsdl just created it, but missing.wsdl does not, so
			// only the file itself is absent.
			UI.find(dialog.getShell(), Text.class).get(0).setText(new File(endpoint.writeWsdl().getParentFile(), "missing.wsdl").getAbsolutePath());
			// Any MessageDialog that opens during Finish is closed at once so the press can
			// return; its text is not checked.
			UI.whenShellOpens(shell -> shell.getData() instanceof MessageDialog, Shell::close);
			WebServiceTests.press(dialog.getShell(), "Finish");

			assertTrue("the wizard is closed", dialog.getShell() != null && !dialog.getShell().isDisposed());
			List<String> nodes = WebServiceTests.texts(WebServiceTests.expandedTree(WebServiceTests.explorer()));
			assertFalse(nodes.toString(), nodes.contains("missing.wsdl"));
		} finally {
			// Closed here because on the expected path the wizard stays open.
			dialog.close();
		}
	}

	/** File > Import > Obnonor Web Services > WSDL File, on the selected project. */
	private static WizardDialog wsdlImport(IProject project) throws Exception {
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("com.obnonor.webservice.wizards.importwizard.wsdl.Services").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		// With blocking off, open() returns at once, so the test can drive the dialog's widgets on
		// the same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Expand All, Collapse All and Expand All again list the WSDL's service, binding and operation once each. */
	@Test
	public void wsdlExpandedAgainListsEachNodeOnce() throws Exception {
		ServicesExplorer explorer = WebServiceTests.explorer();
		explorer.addWsdl(endpoint.writeWsdl(WebServiceTests.project("wsExpand").getFile("calc.wsdl")), true);
		WebServiceTests.expandedTree(explorer);
		explorer.collapseAll();
		TreeItem wsdl = null;
		// Several projects hold a calc.wsdl; only the node whose WsdlService file lies in wsExpand
		// is kept, and items with other data are skipped.
		for (TreeItem item : WebServiceTests.item(WebServiceTests.expandedTree(explorer).getItems(), "WSDL Files").getItems())
			if (item.getData() instanceof WsdlService && ((WsdlService) item.getData()).getFile().getProject().getName().equals("wsExpand"))
				wsdl = item;
		// The labels come parent first, then its children, as the expected string shows; a node
		// that Collapse All and the second Expand All duplicated would appear twice here.
		assertEquals("[Services, CalcService, Bindings, CalcBinding, Operations, add]",
				WebServiceTests.texts(wsdl.getItems(), new ArrayList<String>()).toString());
	}

	@Test
	public void wsilServiceInTheStandardNamespaceIsListedAndAddedToTheExplorer() throws Exception {
		File wsdl = endpoint.writeWsdl();
		File wsil = new File(wsdl.getParentFile(), "inspection.wsil");
		// One service in the 2001/10 inspection namespace, whose description refers to the WSDL
		// namespace and points at the temporary calc.wsdl by file URI.
		Files.writeString(wsil.toPath(), "<inspection xmlns=\"http://schemas.xmlsoap.org/ws/2001/10/inspection/\"><service>"
				+ "<abstract>Calc service</abstract><description referencedNamespace=\"http://schemas.xmlsoap.org/wsdl/\" location=\""
				+ wsdl.toURI() + "\"/></service></inspection>");

		// File > Import > Obnonor Web Services > WSIL Service: the location, Next, the listed service, Finish
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("com.obnonor.webservice.wizards.importwizard.wsil.Services").createWizard();
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		UI.find(dialog.getShell(), Text.class).get(0).setText(wsil.toURI().toString());
		WebServiceTests.next(dialog.getShell(), "Next >");
		Table services = UI.find(dialog.getShell(), Table.class).get(0);
		assertEquals(1, services.getItemCount());
		assertEquals("Calc service", services.getItem(0).getText());
		services.select(0);
		// Table.select fires no event, so Selection is sent by hand for the wizard to register the
		// chosen service.
		services.notifyListeners(SWT.Selection, new Event());
		WebServiceTests.next(dialog.getShell(), "Finish");

		ServicesExplorer explorer = WebServiceTests.explorer();
		List<String> nodes = WebServiceTests.texts(WebServiceTests.expandedTree(explorer));
		assertTrue(nodes.toString(), nodes.contains("Calc"));
		// expanded again, the service has its one implementation
		explorer.collapseAll();
		TreeItem service = WebServiceTests.item(WebServiceTests.expandedTree(explorer).getItems(), "Calc");
		assertEquals(1, WebServiceTests.item(service.getItems(), "Implementations").getItemCount());
	}

	@Test
	public void deletedWsdlLeavesTheExplorerAndItsSavedState() throws Exception {
		IProject project = WebServiceTests.project("wsDelete");
		ServicesExplorer explorer = WebServiceTests.explorer();
		// Two files are added so that deleting one can be checked against the other, which must
		// remain.
		for (String name : List.of("kept.wsdl", "dropped.wsdl")) {
			explorer.addWsdl(endpoint.writeWsdl(project.getFile(name)), true);
		}
		TreeItem dropped = WebServiceTests.item(WebServiceTests.expandedTree(explorer).getItems(), "dropped.wsdl");

		// context menu Delete on the WSDL file, then the explorer as saved
		IObjectActionDelegate delete = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.webservice.views.serviceexplorer.actions.DeleteService");
		delete.setActivePart(null, explorer);
		delete.selectionChanged(null, new StructuredSelection(dropped.getData()));
		delete.run(null);
		// The tree is rebuilt from what the explorer saved, so the checks below cover the saved
		// state and not only the tree in memory.
		explorer.reloadExplorerItems();

		List<String> nodes = WebServiceTests.texts(WebServiceTests.expandedTree(explorer));
		assertTrue(nodes.toString(), nodes.contains("kept.wsdl"));
		assertFalse(nodes.toString(), nodes.contains("dropped.wsdl"));
	}
}
