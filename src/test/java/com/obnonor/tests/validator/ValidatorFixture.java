package com.obnonor.tests.validator;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroManager;

/**
 * The project the validator tests work in: an Obnonor application with validation support, the
 * platform's validator plugin in its plugin folder (as the Validator facet puts it there), and the
 * UI file order.nxml, with one validator, opened in the UI editor.
 */
final class ValidatorFixture {

	static final String VALIDATOR_NS = "http://obnonor.com/validator";

	final IProject project;
	final IFile uiFile;
	final ObnonorXmlEditor editor;

	private ValidatorFixture(IProject project, IFile uiFile, ObnonorXmlEditor editor) {
		this.project = project;
		this.uiFile = uiFile;
		this.editor = editor;
	}

	static ValidatorFixture open(String projectName) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		project.getFolder("src").create(true, true, null);
		Workspace.write(project.getFile(".classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>"
				+ "<classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>"
				+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		Workspace.write(project.getFile(".settings/org.eclipse.wst.common.component"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project-modules id=\"moduleCoreId\" project-version=\"1.5.0\">"
				+ "<wb-module deploy-name=\"" + projectName + "\"><property name=\"context-root\" value=\"" + projectName + "\"/></wb-module></project-modules>");
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] {"org.eclipse.jdt.core.javanature", "com.obnonor.common.obnonorProject", "com.obnonor.common.NxmlNature"});
		project.setDescription(description, null);

		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		settings.addValidationSupport(true);
		IFolder plugins = settings.getPluginFolder();
		Workspace.create(plugins);
		plugins.getFile("obnonor-validator.jar").create(new FileInputStream(new File(Workspace.platform(), "plugins/obnonor-validator.jar")), true, null);

		IFile uiFile = project.getFile("src/order.nxml");
		try (InputStream in = ValidatorFixture.class.getResourceAsStream("/validator/order.nxml")) {
			Workspace.write(uiFile, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		if (intro.getIntro() != null) {
			intro.closeIntro(intro.getIntro());
		}
		IWorkbenchPage page = UI.window().getActivePage();
		if (page == null) {
			// no perspective open yet: the design perspective, where UI files are edited
			page = PlatformUI.getWorkbench().showPerspective("com.obnonor.designer.perspectives.ObnonorPerspective", UI.window());
		}
		ObnonorXmlEditor editor = (ObnonorXmlEditor) IDE.openEditor(page, uiFile, true);
		UI.waitForJobs(10000);
		return new ValidatorFixture(project, uiFile, editor);
	}

	void close() throws Exception {
		editor.getSite().getPage().closeEditor(editor, false);
		project.delete(true, true, null);
	}

	Designer designer() {
		return editor.getObnonorVisualEditor().getDesigner();
	}

	/** The element model of the component with the id. */
	ElementModel component(String id) {
		return designer().getElementModelByFileElement(designer().getElementsByID(id));
	}

	String saved() throws Exception {
		editor.doSave(new NullProgressMonitor());
		try (InputStream in = uiFile.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The wizard dialog of the shell. */
	static WizardDialog dialog(Shell shell) {
		return (WizardDialog) shell.getData();
	}

	/** Presses the button of the dialog, as the user does. */
	static void press(WizardDialog dialog, String label) {
		for (Button button : UI.find(dialog.getShell(), Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				if (!button.isEnabled()) {
					throw new AssertionError(label + " is not enabled on " + dialog.getCurrentPage().getName()
							+ ": " + dialog.getCurrentPage().getErrorMessage());
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
