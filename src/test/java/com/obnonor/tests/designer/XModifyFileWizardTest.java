package com.obnonor.tests.designer;

import static org.junit.Assert.assertTrue;

import com.obnonor.designer.wizards.macro.table.NameValueTable;
import com.obnonor.tests.UI;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

/** File > New > Obnonor > XModify File writes an XModify (XUpdate) document of the project's UI syntax; Edit XModify opens it again. */
public class XModifyFileWizardTest {

	/**
	 * Clicks the first button whose trimmed label equals the label, and fails when none does.
	 */
	static void press(IWizardPage page, String label) {
		for (Button button : UI.find((Composite) page.getControl(), Button.class)) {
			if (label.equals(button.getText().trim())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** The macro page: the modifications action and, in it, the operation of the type. */
	static void addOperation(IWizardPage macroPage, String operation) {
		// The first table lists what can be added and the second what is defined.
		Table available = UI.find((Composite) macroPage.getControl(), Table.class).get(0);
		Table defined = UI.find((Composite) macroPage.getControl(), Table.class).get(1);
		// Adds the modifications action, selects it, switches to its operations, then adds the
		// operation in it.
		UI.select(available, "modifications");
		press(macroPage, "Add");
		UI.select(defined, "modifications");
		press(macroPage, "Operations >>");
		UI.select(available, operation);
		press(macroPage, "Add");
	}

	/** File > New > Obnonor > XModify File on the src folder selected in the Project Explorer, the file named, open on the macro page. */
	static WizardDialog newXModifyFile(IProject project, String name) throws Exception {
		// the user has selected the source folder in the Project Explorer
		IViewPart explorer = UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project.getFolder("src")));
		// Made from its registry id and given the src folder as the selection, as File > New does.
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.designer.wizards.NewXuFileWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("src")));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		// Opened without blocking, so the test goes on with the dialog up.
		dialog.setBlockOnOpen(false);
		dialog.open();
		((WizardNewFileCreationPage) wizard.getPages()[0]).setFileName(name);
		// Page 0 names the file, and page 1 is the macro page the tests fill.
		dialog.showPage(wizard.getPages()[1]);
		return dialog;
	}

	@Test
	public void writesAnXModifyFile() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerXmodify");
		WizardDialog dialog = newXModifyFile(project, "changes");
		IWizard wizard = dialog.getCurrentPage().getWizard();
		try {
			// an append operation, made from the operation's template
			addOperation(wizard.getPages()[1], "append");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IFile file = NewUiFileWizardTest.find(project, "changes");
		assertTrue(NewUiFileWizardTest.files(project), file != null && file.getFileExtension() != null);
		String xml = NewUiFileWizardTest.contents(file);
		// Either root is accepted. The operation must be written with a namespace prefix.
		assertTrue(xml, (xml.contains("<nxml") || xml.contains("<xal")) && xml.contains(":append select="));

		// Project Explorer: right-click the file > Edit XModify, no UI editor open
		UI.window().getActivePage().closeAllEditors(false);
		IViewPart explorer = UI.window().getActivePage().findView("org.eclipse.ui.navigator.ProjectExplorer");
		IViewActionDelegate edit = (IViewActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.designer.actions.EditXModify");
		// An empty Action only serves as the IAction the delegate needs.
		Action action = new Action() {
		};
		edit.init(explorer);
		edit.selectionChanged(action, new StructuredSelection(file));
		String[] operations = new String[1];
		// Registered before run(), because run() opens the dialog and the handler has to read it
		// and close it.
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
			operations[0] = Arrays.toString(UI.find((Composite) page.getControl(), Table.class).get(1).getItems());
			shell.close();
		});
		edit.run(action);
		// String.valueOf gives "null" instead of throwing when no wizard dialog opened.
		assertTrue(String.valueOf(operations[0]), String.valueOf(operations[0]).contains("modifications"));
	}

	/** Up on two operations moves both above the one before them, in the file as in the list. */
	@Test
	public void upMovesTwoOperationsInTheFile() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerXmodify");
		WizardDialog dialog = newXModifyFile(project, "moved");
		IWizard wizard = dialog.getCurrentPage().getWizard();
		try {
			IWizardPage page = wizard.getPages()[1];
			addOperation(page, "append");
			Table available = UI.find((Composite) page.getControl(), Table.class).get(0);
			UI.select(available, "remove-element");
			press(page, "Add");
			UI.select(available, "remove-attribute");
			press(page, "Add");
			// the user selects the last two operations and clicks Up
			Table defined = UI.find((Composite) page.getControl(), Table.class).get(1);
			// Rows 0 to 2 hold append, remove-element and remove-attribute, in the order they were
			// added.
			defined.setSelection(new int[] {1, 2});
			Event click = new Event();
			// setSelection sends no event, so a Selection event is sent by hand for the page to
			// see the two rows.
			click.item = defined.getItem(1);
			defined.notifyListeners(SWT.Selection, click);
			press(page, "Up");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		String xml = NewUiFileWizardTest.contents(NewUiFileWizardTest.find(project, "moved"));
		// After Up the file must list remove-element, then remove-attribute, then append.
		assertTrue(xml, xml.indexOf(":remove-element") >= 0 && xml.indexOf(":remove-element") < xml.indexOf(":remove-attribute")
				&& xml.indexOf(":remove-attribute") < xml.indexOf(":append"));
	}

	/** set-attribute shows its Attributes table; a row added there is an attribute that the operation sets. */
	@Test
	public void setAttributeSetsTheAttributesOfItsTable() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerXmodify");
		WizardDialog dialog = newXModifyFile(project, "attributes");
		IWizard wizard = dialog.getCurrentPage().getWizard();
		try {
			addOperation(wizard.getPages()[1], "set-attribute");
			UI.select(UI.find((Composite) wizard.getPages()[1].getControl(), Table.class).get(1), "set-attribute");
			NameValueTable attributes = UI.find((Composite) wizard.getPages()[1].getControl(), NameValueTable.class).get(0);
			// Waits until the Attributes table has a height, that is, until it is shown for the
			// selected operation.
			assertTrue(UI.waitFor(() -> attributes.getSize().y > 0, 5000));
			// Every Add button in the table is pressed, and each press adds one row.
			for (Button add : UI.find(attributes, Button.class)) {
				if ("Add".equals(add.getText().trim()))
					add.notifyListeners(SWT.Selection, new Event());
			}
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		String xml = NewUiFileWizardTest.contents(NewUiFileWizardTest.find(project, "attributes"));
		assertTrue(xml, xml.contains(":attribute name=\"name\""));
	}
}
