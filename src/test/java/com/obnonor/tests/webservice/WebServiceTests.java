package com.obnonor.tests.webservice;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.tests.UI;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.actions.ExpandAll;
import com.obnonor.tests.Workspace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/** What the web service tests share: a project, the Services Explorer and its tree, an application's UI file and its wizards. */
final class WebServiceTests {

	private WebServiceTests() {
	}

	/**
	 * An existing project is reused; it is opened in either case.
	 */
	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}

	/**
	 * The UI file WebContent/main.xal, with the data source "orders", of a new Obnonor application
	 * project (platform 4.5, web service and data request support), on the page as a user edits.
	 */
	static IFile uiFile(String name) throws CoreException, IOException {
		IProject project = project(name);
		IProjectDescription description = project.getDescription();
		// This replaces every nature of the project with the Obnonor one.
		description.setNatureIds(new String[] {"com.obnonor.common.obnonorProject"});
		project.setDescription(description, null);
		// create fails if WebContent exists, so each name can be given to uiFile only once per
		// workspace.
		project.getFolder("WebContent").create(true, true, null);
		// .settings may already exist, so it is made only if missing.
		if (!project.getFolder(".settings").exists())
			project.getFolder(".settings").create(true, true, null);
		// the web module settings every Obnonor application project has
		project.getFile(".settings/org.eclipse.wst.common.component").create(new ByteArrayInputStream(("<project-modules id=\"moduleCoreId\">"
				+ "<wb-module deploy-name=\"" + name + "\"><wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
				+ "<property name=\"context-root\" value=\"" + name + "\"/></wb-module></project-modules>\n").getBytes(StandardCharsets.UTF_8)), true, null);
		// Settings are written after the nature is set and the web module file exists.
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		settings.setPlatformDirectory(project, Workspace.platform().toString());
		settings.addWebServiceSupport(true);
		settings.addDataRequestSupport(true);
		project.getFolder("WebContent/WEB-INF").create(true, true, null);
		project.getFile("WebContent/WEB-INF/obnonor-client.xml").create(new ByteArrayInputStream("<client-app/>".getBytes(StandardCharsets.UTF_8)), true, null);
		IFile xal = project.getFile("WebContent/main.xal");
		xal.create(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xal xmlns=\"http://openxal.org/ui/java\" xmlns:d=\"http://obnonor.com/data\">\n"
				+ "    <d:documentDataSource id=\"orders\"/>\n    <rootPane>\n        <window title=\"Main\"/>\n    </rootPane>\n</xal>\n").getBytes(StandardCharsets.UTF_8)), true, null);
		// NEVER keeps opening the UI file from asking about a perspective switch, so no dialog
		// blocks the test.
		ObnonorPreferences.getPreferenceStore().setValue("switch_perspective_on_ui_file_open", MessageDialogWithToggle.NEVER);
		UI.editorPage();
		return xal;
	}

	/** The UI file as its open editor saves it. */
	static String saved(IFile xal) throws IOException {
		// The file must be open in an editor; findEditor gives null otherwise and this call fails.
		UI.window().getActivePage().findEditor(new FileEditorInput(xal)).doSave(null);
		// The text is read from disk through the file's location, as the save wrote it.
		return new String(Files.readAllBytes(Paths.get(xal.getLocationURI())), StandardCharsets.UTF_8);
	}

	/** Presses the wizard's button, failing with the state of its pages when the button is disabled. */
	static void next(Shell shell, String label) {
		for (Button button : UI.find(shell, Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				if (!button.isEnabled()) {
					// The failure lists each page's name and whether it is complete, so a test
					// shows which page blocked the button.
					IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
					String pages = "";
					for (IWizardPage p : page.getWizard().getPages())
						pages += p.getName() + "=" + p.isPageComplete() + " ";
					throw new AssertionError(label + " disabled: " + page.getName() + " " + page.getErrorMessage() + " " + pages);
				}
				button.notifyListeners(SWT.Selection, new Event());
				// Jobs are waited on for up to 10 seconds so the next page is ready before the
				// test reads it.
				UI.waitForJobs(10000);
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	static ServicesExplorer explorer() throws PartInitException {
		// showView opens the view, or brings it forward if already open.
		return (ServicesExplorer) UI.window().getActivePage().showView(ServicesExplorer.VIEW_ID);
	}

	/** The explorer's tree, every node expanded by the view's Expand All action. */
	static Tree expandedTree(ServicesExplorer explorer) {
		// Expand All is run as the view's action; the view's tree is the one whose first item is
		// "Services".
		ExpandAll expandAll = new ExpandAll();
		expandAll.init(explorer);
		expandAll.run(null);
		return tree("Services");
	}

	/** The tree of the workbench window whose first item has the given text. */
	static Tree tree(String firstItem) {
		Tree[] found = new Tree[1];
		// Polled for up to 5 seconds; when several trees match, the last one found is kept.
		UI.waitFor(() -> {
			for (Tree tree : UI.find(UI.window().getShell(), Tree.class)) {
				if (tree.getItemCount() > 0 && firstItem.equals(tree.getItem(0).getText())) {
					found[0] = tree;
				}
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	/** The first item under the given one (or the tree's roots) whose text is the name. */
	static TreeItem item(TreeItem[] items, String name) {
		// Depth first, each node before its children; null when no item has the name.
		for (TreeItem item : items) {
			if (name.equals(item.getText())) {
				return item;
			}
			TreeItem found = item(item.getItems(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth first, each node before its children, appended to the given list.
	 */
	static List<String> texts(TreeItem[] items, List<String> into) {
		for (TreeItem item : items) {
			into.add(item.getText());
			texts(item.getItems(), into);
		}
		return into;
	}

	static List<String> texts(Tree tree) {
		return texts(tree.getItems(), new ArrayList<String>());
	}

	/**
	 * Unlike next, it does not check that the button is enabled or wait for jobs.
	 */
	static void press(Control root, String label) {
		for (Button button : UI.find(root, Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
