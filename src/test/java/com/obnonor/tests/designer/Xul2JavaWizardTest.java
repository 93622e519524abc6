package com.obnonor.tests.designer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;

import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** Convert to Java, on the UI XML selected in the source page of the UI editor, writes a class that builds it. */
public class Xul2JavaWizardTest {

	/** The code of the class MainUi that Convert to Java writes from the text selected in the source page of the UI file. */
	static String convert(String projectName, String xul, String selected) throws Exception {
		// the class page is JDT's new-type page: its name set as a user types it, then Finish
		String[] failure = new String[1];
		// Errors are recorded, not thrown, so the shell is still closed in finally and the
		// assertion below reports them.
		IProject project = convert(projectName, xul, selected, shell -> {
			try {
				IWizard wizard = ((WizardDialog) shell.getData()).getCurrentPage().getWizard();
				Object page = wizard.getPages()[0];
				page.getClass().getMethod("setTypeName", String.class, boolean.class).invoke(page, "MainUi", true);
				// performFinish is called directly instead of pressing Finish.
				if (!wizard.performFinish())
					failure[0] = "Finish refused";
			} catch (Throwable e) {
				failure[0] = String.valueOf(e);
			} finally {
				// The shell is always closed, so run() returns even after a failure.
				shell.close();
			}
		});
		assertNull(failure[0], failure[0]);
		IFile java = NewUiFileWizardTest.find(project, "MainUi");
		assertTrue(NewUiFileWizardTest.files(project), java != null);
		return NewUiFileWizardTest.contents(java);
	}

	/** Convert to Java on the text selected in the source page of the UI file, the dialog that it opens handed to the handler; returns the project. */
	static IProject convert(String projectName, String xul, String selected, Consumer<Shell> handler) throws Exception {
		IProject project = NewUiFileWizardTest.uiEditorProject(projectName);
		IFile file = ThemeActionsTest.create(project, "src/main.xal", xul);
		IEditorPart editor = IDE.openEditor(UI.window().getActivePage(), file, "com.obnonor.designer.editors.ObnonorXmlEditor.XAL");
		((com.obnonor.designer.editors.ObnonorXmlEditor) editor).setActivePage(1);
		// The selection starts at the first occurrence of the text. A text found twice uses the
		// first one, and a text not in xul gives offset -1.
		editor.getSite().getSelectionProvider().setSelection(new TextSelection(xul.indexOf(selected), selected.length()));
		IEditorActionDelegate delegate = (IEditorActionDelegate) UI.actionDelegate("org.eclipse.ui.editorActions", "com.obnonor.designer.actions.Xul2Java");
		Action action = new Action() {};
		delegate.setActiveEditor(action, editor);
		delegate.selectionChanged(action, editor.getSite().getSelectionProvider().getSelection());
		// Matches any shell whose data is a Window, so an error dialog reaches the handler as well
		// as the wizard.
		UI.whenShellOpens(shell -> shell.getData() instanceof Window, handler);
		delegate.run(action);
		return project;
	}

	@Test
	public void convertsUiXmlToAJavaClass() throws Exception {
		// The &quot; entities must come out as escaped quotes in the Java string literal.
		String xul = "<window xmlns=\"http://openxal.org/ui/java\" title=\"Say &quot;hi&quot;\"><button text=\"OK\"/></window>";
		// the user selects the whole text in the source page
		String code = convert("designerXul2java", xul, xul);
		assertTrue(code, code.contains("public static Element createXul(Document document)")
				&& code.contains("document.createElementNS(\"http://openxal.org/ui/java\", \"window\")")
				&& code.contains("setAttribute(\"title\", \"Say \\\"hi\\\"\")")
				&& code.contains("element0.appendChild(element1)"));
	}

	/** An element selected inside the page is read in the namespaces that the page declares around it. */
	@Test
	public void convertsAnElementSelectedInsideThePageInItsNamespace() throws Exception {
		String code = convert("designerXul2javans", EventWizardTest.PAGE, "<button id=\"ok\" text=\"OK\"/>");
		assertTrue(code, code.contains("document.createElementNS(\"http://openxal.org/ui/java\", \"button\")"));
	}

	/** As on the visual page, a selection of more than one element (a label and the button beside it) is refused, not converted. */
	@Test
	public void refusesASelectionOfTwoSiblingElements() throws Exception {
		String xul = "<xal xmlns=\"http://openxal.org/ui/java\"><window title=\"Main\"><label text=\"Name\"/><button id=\"ok\" text=\"OK\"/></window></xal>";
		String[] dialog = new String[1];
		convert("designerXul2javatwo", xul, "<label text=\"Name\"/><button id=\"ok\" text=\"OK\"/>", shell -> {
			// The error dialog's title and labels are gathered into one string for the assertion.
			dialog[0] = shell.getText();
			for (Label label : UI.find(shell, Label.class))
				dialog[0] += "\n" + label.getText();
			shell.close();
		});
		assertTrue(dialog[0], dialog[0] != null && dialog[0].startsWith("Obnonor Studio - Refactor Error")
				&& dialog[0].contains("Only single selected Structural UI Components can be converted to Java"));
	}
}
