/*
 * Runs the MDA code generation action from the project popup menu on a project that create builds
 * and delete removes, so each test starts from the same workspace. The project has the Java and
 * Obnonor natures and a src folder on its classpath. Its WebContent web folder holds one model,
 * one file that is not a model, and a model under WEB-INF. The wizard is driven through
 * UI.runWizard, and the test checks which models it lists and which source folder it proposes.
 */
package com.obnonor.tests.mda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.mda.actions.MdaCodeGenerationAction;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Project menu Obnonor > MDA Code Generation... on the selected project. */
public class MdaCodeGenerationTest {

	/**
	 * Set in create before each test and deleted with its contents after each test.
	 */
	private IProject project;

	@Before
	public void create() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("mdaproject");
		project.create(null);
		project.open(null);
		project.getFolder("src").create(true, true, null);
		write(project.getFile(".classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>"
				+ "<classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>"
				+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		IProjectDescription description = project.getDescription();
		// The natures are set after .classpath exists, so the Java nature finds the src entry and
		// the JRE container already declared.
		description.setNatureIds(new String[] {"org.eclipse.jdt.core.javanature", "com.obnonor.common.obnonorProject"});
		project.setDescription(description, null);
		// The web application folder is set to WebContent, where the files below are placed.
		ObnonorProjectSettings.getInstance(project).setWebApplicationFolder("WebContent");
		IFolder web = project.getFolder("WebContent");
		write(web.getFile("models/order.uml"), "<uml/>");
		// readme.txt is not a model, and platform.uml sits under WEB-INF; the wizard must list
		// neither.
		write(web.getFile("models/readme.txt"), "not a model");
		write(web.getFile("WEB-INF/platform.uml"), "<uml/>");
	}

	@After
	public void delete() throws Exception {
		project.delete(true, true, null);
	}

	/**
	 * The wizard opens on the project: the model type MDA > UML Models lists the model files of the
	 * web application (not those of WEB-INF), and the settings page starts on the project's source folder.
	 */
	@Test
	public void actionOpensTheWizardOnTheModelsOfTheProject() throws Exception {
		IViewPart explorer = UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
		explorer.setFocus();
		// The explorer's selection may lag behind selectReveal, so the test waits until it is not
		// empty.
		UI.waitFor(() -> !explorer.getSite().getSelectionProvider().getSelection().isEmpty(), 5000);
		MdaCodeGenerationAction delegate = (MdaCodeGenerationAction) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.mda.actions.MdaCodeGenerationAction");
		IAction action = new Action() {};
		// The delegate is given the project selection directly, as the popup menu would give it.
		delegate.selectionChanged(action, new StructuredSelection(project));
		final List<String> models = new ArrayList<String>();
		// One-element array and list let the wizard callback pass results out; they are asserted
		// after runWizard returns.
		final String[] folder = new String[1];
		UI.runWizard(() -> delegate.run(action), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Tree types = UI.find(dialog.getCurrentPage().getControl(), Tree.class).get(0);
			// The first child of the first root should be UML Models under MDA, which the next
			// assertion checks by text.
			TreeItem uml = types.getItem(0).getItem(0);
			assertEquals("MDA/UML Models", types.getItem(0).getText() + "/" + uml.getText());
			UI.select(types, uml);
			Table table = UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
			for (TableItem row : table.getItems()) {
				models.add(row.getText());
			}
			// the list is shown, not one pixel small
			assertTrue(UI.waitFor(() -> table.getBounds().height > 20, 2000));
			// press fails with the page's error message when Next is disabled, so a rejected
			// selection shows why.
			press(dialog, "Next >");
			folder[0] = UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).getText();
		});
		assertEquals("[models/order.uml]", models.toString());
		// The proposed folder is the workspace path of src, without a leading slash.
		assertEquals("mdaproject/src", folder[0]);
	}

	private static void press(WizardDialog dialog, String label) {
		for (Button button : UI.find(dialog.getShell(), Button.class)) {
			// Mnemonic markers are removed from button text, so "&Next >" matches "Next >".
			if (button.getText().replace("&", "").equals(label)) {
				assertTrue(label + " is not enabled: " + dialog.getCurrentPage().getErrorMessage(), button.isEnabled());
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static void write(IFile file, String contents) throws Exception {
		// A file directly in the project has the project as its parent, which needs no creating.
		if (file.getParent() instanceof IFolder) {
			create((IFolder) file.getParent());
		}
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	/**
	 * Missing parents are created first, from the outermost down, because a folder can only be
	 * made inside an existing container.
	 */
	private static void create(IFolder folder) throws Exception {
		if (!folder.exists()) {
			if (folder.getParent() instanceof IFolder) {
				create((IFolder) folder.getParent());
			}
			folder.create(true, true, null);
		}
	}
}
