package com.obnonor.tests.designer;

import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.Test;

/** File > New > Obnonor > UI Window, File from Template and UI Stylesheet write files from their templates. */
public class NewUiFileWizardTest {

	/** A Java project with the Obnonor Java platform nature and a source folder src. */
	static IProject obnonorJavaProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			project.getFolder("src").create(true, true, null);
			project.getFile(".classpath").create(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>"
					+ "<classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>"
					+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>").getBytes(StandardCharsets.UTF_8)), true, null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] {"org.eclipse.jdt.core.javanature", "com.obnonor.common.obnonorProject"});
			project.setDescription(description, null);
		}
		return project;
	}

	/** The same project with the web module settings every Obnonor application project has, which the UI editor reads; UI files open there. */
	static IProject uiEditorProject(String name) throws Exception {
		IProject project = obnonorJavaProject(name);
		ThemeActionsTest.create(project, ".settings/org.eclipse.wst.common.component", "<project-modules id=\"moduleCoreId\"><wb-module deploy-name=\""
				+ name + "\"><wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/><property name=\"context-root\" value=\"" + name + "\"/></wb-module></project-modules>\n");
		com.obnonor.common.utils.ObnonorPreferences.getPreferenceStore()
				.setValue("switch_perspective_on_ui_file_open", org.eclipse.jface.dialogs.MessageDialogWithToggle.NEVER);
		return project;
	}

	/** The files of the project, for failure messages. */
	static String files(IProject project) throws Exception {
		StringBuilder names = new StringBuilder();
		project.accept(resource -> {
			names.append(resource.getFullPath()).append(' ');
			return true;
		});
		return names.toString();
	}

	/** The first file under src with the given name without its extension, or null. */
	static IFile find(IProject project, String baseName) throws Exception {
		return findIn(project.getFolder("src"), baseName);
	}

	/** The first file under the container whose name, or name without its extension, is the given one. */
	static IFile findIn(org.eclipse.core.resources.IContainer container, String name) throws Exception {
		IFile[] found = new IFile[1];
		container.accept(resource -> {
			if (found[0] == null && resource instanceof IFile && (resource.getName().equals(name)
					|| resource.getFullPath().removeFileExtension().lastSegment().equals(name))) {
				found[0] = (IFile) resource;
			}
			return true;
		});
		return found[0];
	}

	static String contents(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void newWindowWizardWritesAWindowFile() throws Exception {
		IProject project = obnonorJavaProject("designerUifiles");
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.designer.wizards.NewWindowWizard");
		INewWizard wizard = (INewWizard) descriptor.createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("src")));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			IWizardPage page = wizard.getPages()[0];
			((WizardNewFileCreationPage) page).setFileName("main");
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		// the project's UI syntax decides the template: window.nxml here, window-java.xal in a XAL project
		IFile file = find(project, "main");
		assertTrue(files(project), file != null && file.getParent().getName().equals("src"));
		String xml = contents(file);
		assertTrue(xml, xml.contains("<window"));
	}

	@Test
	public void uiFileWizardAddsTheExtensionToAPlainName() throws Exception {
		IProject project = obnonorJavaProject("designerUifiles");
		// the wizard the visual editor and the event wizard open for a new UI file
		com.obnonor.designer.wizards.data.file.NewXulFileWizard wizard = new com.obnonor.designer.wizards.data.file.NewXulFileWizard(
				new StructuredSelection(project.getFolder("src")));
		wizard.setOpenFileInEditor(false);
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			wizard.get_basicFileWizard().setFileName("plain");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IFile file = wizard.getNewFile();
		assertTrue(files(project), file.getName().startsWith("plain.") && file.exists());
		assertTrue(contents(file).contains("<"));
	}

	@Test
	public void fileFromTemplateWizardWritesTheChosenTemplate() throws Exception {
		IProject project = obnonorJavaProject("designerUifiles");
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.designer.wizards.NewFromTemplateWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("src")));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// the user picks "Dialog UI File" in the list of the first page
			org.eclipse.swt.widgets.List templates = UI.find(dialog.getShell(), org.eclipse.swt.widgets.List.class).get(0);
			templates.setSelection(java.util.Arrays.asList(templates.getItems()).indexOf("Dialog UI File"));
			templates.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			((WizardNewFileCreationPage) wizard.getPages()[1]).setFileName("fromtemplate");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IFile file = find(project, "fromtemplate");
		assertTrue(files(project), file != null);
		assertTrue(contents(file).contains("<dialog"));
	}

	/** Finishes the stylesheet wizard with a file of the name, answering the question about obnonor-client.xml by the button. */
	private static void finishStylesheet(INewWizard wizard, String name, String answer) {
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		org.eclipse.swt.widgets.Display display = dialog.getShell().getDisplay();
		Runnable answerIt = new Runnable() {
			public void run() {
				for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
					if (shell.getText().endsWith("Update Client Configuration")) {
						for (org.eclipse.swt.widgets.Button button : UI.find(shell, org.eclipse.swt.widgets.Button.class))
							if (button.getText().replace("&", "").equals(answer))
								button.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
						return;
					}
				}
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, answerIt);
		try {
			((WizardNewFileCreationPage) wizard.getPages()[0]).setFileName(name);
			assertTrue(wizard.performFinish());
		} finally {
			display.timerExec(-1, answerIt);
			dialog.close();
		}
	}

	@Test
	public void stylesheetWizardWritesAStylesheet() throws Exception {
		IProject project = obnonorJavaProject("designerUifiles");
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.designer.wizards.NewDynamicXMLStylesheetWizard").createWizard(); // the design perspective's File > New
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("src")));
		// the user answers No to registering the stylesheet in obnonor-client.xml
		finishStylesheet(wizard, "look", "No");
		IFile file = find(project, "look");
		assertTrue(files(project), file != null && file.getName().equals("look.xss"));
		assertTrue(contents(file).contains("<styleSheet"));
	}

	@Test
	public void stylesheetAddedToTheClientConfigurationGetsNoWebApplicationDoctype() throws Exception {
		IProject project = obnonorJavaProject("designerStylesheets");
		EventWizardTest.withUiSchema(project);
		IFile client = ThemeActionsTest.create(project, "WebContent/WEB-INF/obnonor-client.xml", "<client-app/>");
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.designer.wizards.NewXMLStylesheetWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("WebContent")));
		// the user answers Yes to registering the stylesheet in obnonor-client.xml
		finishStylesheet(wizard, "site", "Yes");
		String xml = contents(client);
		assertTrue(xml, xml.contains("<style-sheet>site.xss</style-sheet>") && !xml.contains("web-app"));
	}
}
