package com.obnonor.tests.designer2;

import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;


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

	/** On the platform (XAL UI syntax), whose Java UI schema has a button with the event onCommand. */
	static void withUiSchema(IProject project) throws Exception {
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		settings.setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
	}

	/** The event onCommand of the button, in a tree of the components and their events. */
	static TreeItem onCommand(Tree tree) {
		for (TreeItem component : tree.getItems())
			if ("button".equals(component.getText()))
				for (TreeItem event : component.getItems())
					if ("onCommand".equals(event.getText()))
						return event;
		return null;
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
		// the user picks the button's onCommand in the wizard's tree and presses Finish
		String[] chosen = new String[1];
		UI.whenShellOpens(shell -> "Event Code Generator".equals(shell.getText()), shell -> {
			Tree tree = UI.find(shell, Tree.class).get(0);
			TreeItem event = onCommand(tree);
			if (event != null) {
				chosen[0] = event.getText();
				tree.setSelection(event);
				tree.notifyListeners(SWT.Selection, new Event());
				((WizardDialog) shell.getData()).getCurrentPage().getWizard().performFinish();
			}
			shell.close();
		});
		delegate.run(action);
		assertTrue("no button onCommand in the wizard's tree", "onCommand".equals(chosen[0]));
		String java = ((ICompilationUnit) JavaCore.create(file)).getSource();
		assertTrue(java, java.contains("public void " + chosen[0] + "("));
	}
}
