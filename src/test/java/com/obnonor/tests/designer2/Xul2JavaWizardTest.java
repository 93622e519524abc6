package com.obnonor.tests.designer2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** J30: Convert to Java, on the UI XML selected in the source page of the UI editor, writes a class that builds it. */
public class Xul2JavaWizardTest {

	/** The code of the class MainUi that Convert to Java writes from the text selected in the source page of the UI file. */
	static String convert(String projectName, String xul, String selected) throws Exception {
		IProject project = NewUiFileWizardTest.uiEditorProject(projectName);
		IFile file = ThemeActionsTest.create(project, "src/main.xal", xul);
		IEditorPart editor = IDE.openEditor(UI.window().getActivePage(), file, "com.obnonor.designer.editors.ObnonorXmlEditor.XAL");
		((com.obnonor.designer.editors.ObnonorXmlEditor) editor).setActivePage(1);
		editor.getSite().getSelectionProvider().setSelection(new TextSelection(xul.indexOf(selected), selected.length()));
		IEditorActionDelegate delegate = (IEditorActionDelegate) UI.actionDelegate("org.eclipse.ui.editorActions", "com.obnonor.designer.actions.Xul2Java");
		Action action = new Action() {};
		delegate.setActiveEditor(action, editor);
		delegate.selectionChanged(action, editor.getSite().getSelectionProvider().getSelection());
		// the class page is JDT's new-type page: its name set as a user types it, then Finish
		String[] failure = new String[1];
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			try {
				IWizard wizard = ((WizardDialog) shell.getData()).getCurrentPage().getWizard();
				Object page = wizard.getPages()[0];
				page.getClass().getMethod("setTypeName", String.class, boolean.class).invoke(page, "MainUi", true);
				if (!wizard.performFinish())
					failure[0] = "Finish refused";
			} catch (Throwable e) {
				failure[0] = String.valueOf(e);
			} finally {
				shell.close();
			}
		});
		delegate.run(action);
		assertNull(failure[0], failure[0]);
		IFile java = NewUiFileWizardTest.find(project, "MainUi");
		assertTrue(NewUiFileWizardTest.files(project), java != null);
		return NewUiFileWizardTest.contents(java);
	}

	@Test
	public void convertsUiXmlToAJavaClass() throws Exception {
		String xul = "<window xmlns=\"http://openxal.org/ui/java\" title=\"Say &quot;hi&quot;\"><button text=\"OK\"/></window>";
		// the user selects the whole text in the source page
		String code = convert("d2xul2java", xul, xul);
		assertTrue(code, code.contains("public static Element createXul(Document document)")
				&& code.contains("document.createElementNS(\"http://openxal.org/ui/java\", \"window\")")
				&& code.contains("setAttribute(\"title\", \"Say \\\"hi\\\"\")")
				&& code.contains("element0.appendChild(element1)"));
	}

	/** An element selected inside the page is read in the namespaces that the page declares around it. */
	@Test
	public void convertsAnElementSelectedInsideThePageInItsNamespace() throws Exception {
		String code = convert("d2xul2javans", EventWizardTest.PAGE, "<button id=\"ok\" text=\"OK\"/>");
		assertTrue(code, code.contains("document.createElementNS(\"http://openxal.org/ui/java\", \"button\")"));
	}
}
