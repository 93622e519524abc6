package com.obnonor.tests.data;

import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;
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
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;

/**
 * The project the data tests work in: an Obnonor Java application with data binding support, the
 * platform's data plugin in its plugin folder (as the Data facet puts it there), and the UI file
 * people.nxml with its data people.xml, opened in the UI editor.
 */
final class DataFixture {

	static final String DATA_NS = "http://obnonor.com/data";

	final IProject project;
	final IFile uiFile;
	final ObnonorXmlEditor editor;

	private DataFixture(IProject project, IFile uiFile, ObnonorXmlEditor editor) {
		this.project = project;
		this.uiFile = uiFile;
		this.editor = editor;
	}

	static DataFixture open(String projectName) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		project.getFolder("src").create(true, true, null);
		// the web module settings every Obnonor application project has
		Workspace.write(project.getFile(".settings/org.eclipse.wst.common.component"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<project-modules id=\"moduleCoreId\" project-version=\"1.5.0\"><wb-module deploy-name=\"" + projectName + "\">"
				+ "<wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
				+ "<property name=\"context-root\" value=\"" + projectName + "\"/></wb-module></project-modules>\n");
		Workspace.write(project.getFile(".classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>"
				+ "<classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>"
				+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] {"org.eclipse.jdt.core.javanature", "com.obnonor.common.obnonorProject", "com.obnonor.common.NxmlNature"});
		project.setDescription(description, null);

		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		settings.setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		Workspace.write(project.getFile("WebContent/WEB-INF/obnonor-client.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<client-app/>\n");
		settings.addDataBindingSupport(true);
		// the platform's data plugin, with the data schema
		IFolder plugins = settings.getPluginFolder();
		Workspace.create(plugins);
		plugins.getFile("obnonor-data.jar").create(new FileInputStream(new File(Workspace.platform(), "plugins/obnonor-data.jar")), true, null);

		IFile data = project.getFile("src/people.xml");
		Workspace.write(data, resource("people.xml"));
		IFile uiFile = project.getFile("src/people.nxml");
		Workspace.write(uiFile, resource("people.nxml"));

		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		if (intro.getIntro() != null) {
			intro.closeIntro(intro.getIntro());
		}
		ObnonorPreferences.getPreferenceStore().setValue("switch_perspective_on_ui_file_open", MessageDialogWithToggle.NEVER);
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", UI.window());
		ObnonorXmlEditor editor = (ObnonorXmlEditor) IDE.openEditor(page, uiFile, true);
		UI.waitForJobs(10000);
		return new DataFixture(project, uiFile, editor);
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

	/** The data elements of the tag in the UI file's document. */
	NodeList dataElements(String tag) {
		return designer().getFileDocument().getElementsByTagNameNS(DATA_NS, tag);
	}

	/** The first data element of the tag whose attribute has the value, or null. */
	Element dataElement(String tag, String attribute, String value) {
		NodeList elements = dataElements(tag);
		for (int i = 0; i < elements.getLength(); i++) {
			if (value.equals(((Element) elements.item(i)).getAttribute(attribute))) {
				return (Element) elements.item(i);
			}
		}
		return null;
	}

	String saved() throws Exception {
		editor.doSave(new NullProgressMonitor());
		try (InputStream in = uiFile.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The wizard in the data wizard dialog, as the data actions open it, not blocking. */
	static WizardDialog show(IWizard wizard) {
		WizardDialog dialog = new ObnonorDataWizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Next, as the user presses it. */
	static void next(WizardDialog dialog) {
		press(dialog, "Next >");
	}

	/** Finish, as the user presses it. */
	static void finish(WizardDialog dialog) {
		press(dialog, "Finish");
	}

	private static void press(WizardDialog dialog, String label) {
		for (Button button : UI.find(dialog.getShell(), Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				assertTrue(label + " is not enabled on " + dialog.getCurrentPage().getName()
						+ ": " + dialog.getCurrentPage().getErrorMessage(), button.isEnabled());
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Types the value into the row of the table whose first column is the name, as the user does. */
	static void editRow(Table table, String name, String value) {
		for (TableItem item : table.getItems()) {
			if (item.getText(0).equals(name)) {
				Event select = new Event();
				select.item = item;
				table.setSelection(item);
				table.notifyListeners(SWT.Selection, select);
				Text editor = UI.find(table, Text.class).get(0);
				editor.setText(value);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static String resource(String name) throws Exception {
		try (InputStream in = DataFixture.class.getResourceAsStream("/data/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
