package com.obnonor.tests.designer2;

import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** J29: the Event Wizard of the Java editor adds a handler method of the chosen component event to the class. */
public class EventWizardTest {

	/** A 4.5 platform (XAL UI syntax) whose Java UI schema has a button with the event onCommand. */
	static void withUiSchema(IProject project) throws Exception {
		File platform = Files.createTempDirectory("platform").toFile();
		Files.writeString(new File(platform, "version.xml").toPath(), "<version><major-version>4</major-version><minor-version>5</minor-version>"
				+ "<patch-version>1</patch-version><build-number>7</build-number></version>");
		new File(platform, "schemas/xal").mkdirs();
		Files.writeString(new File(platform, "schemas/xal/xal-java.xsd").toPath(),
				"<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://openxal.org/ui/java\">"
				+ "<xs:group name=\"root-level-elements-occurring-anywhere\"><xs:choice/></xs:group>"
				+ "<xs:complexType name=\"button-element-type\"><xs:attribute name=\"onCommand\" type=\"xs:string\"/></xs:complexType></xs:schema>");
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		settings.setPlatformDirectory(project, platform.getAbsolutePath());
	}

	@Test
	public void addsTheEventHandlerMethod() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("d2event");
		withUiSchema(project);
		IFile file = ThemeActionsTest.create(project, "src/Handlers.java", "public class Handlers {\n}\n");
		IEditorPart editor = IDE.openEditor(UI.window().getActivePage(), file, true);
		IEditorActionDelegate delegate = (IEditorActionDelegate) UI.actionDelegate("org.eclipse.ui.editorActions", "com.obnonor.designer.actions.EventWizard");
		Action action = new Action() {};
		delegate.setActiveEditor(action, editor);
		delegate.selectionChanged(action, editor.getSite().getSelectionProvider().getSelection());
		// the user picks the first event of the first component in the wizard's tree and presses Finish
		String[] chosen = new String[1];
		UI.whenShellOpens(shell -> "Event Code Generator".equals(shell.getText()), shell -> {
			Tree tree = UI.find(shell, Tree.class).get(0);
			if (tree.getItemCount() > 0) {
				TreeItem event = tree.getItem(0).getItem(0);
				chosen[0] = event.getText();
				tree.setSelection(event);
				tree.notifyListeners(SWT.Selection, new Event());
				((WizardDialog) shell.getData()).getCurrentPage().getWizard().performFinish();
			}
			shell.close();
		});
		delegate.run(action);
		assertTrue("no events in the wizard's tree", "onCommand".equals(chosen[0]));
		String java = ((ICompilationUnit) JavaCore.create(file)).getSource();
		assertTrue(java, java.contains("public void " + chosen[0] + "("));
	}
}
