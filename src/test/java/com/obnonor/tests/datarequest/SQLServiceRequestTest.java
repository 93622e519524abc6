package com.obnonor.tests.datarequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.request.newImpl.wizards.sql.SQLOperationTypeSelectionPage;
import com.obnonor.data.request.newImpl.wizards.sql.types.SQLSelectPage;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.data.request.wizards.GeneralSRSubElementWizard;
import com.obnonor.tests.UI;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.Test;

/**
 * Create SQL Service Request on a connection profile of the Data Source Explorer, for a table
 * of the PostgreSQL database, with the application's UI file open.
 */
public class SQLServiceRequestTest {

	/** The request, with a parameter given on its parameters page, goes to the configurations; its parameters into the UI file. */
	@Test
	public void selectRequestOfATableGoesToTheSqlAndDataConfiguration() throws Exception {
		IConnectionProfile profile = DataRequestFixture.createProfile();
		String table = DataRequestFixture.createTable(profile);
		IFile uiFile = DataRequestFixture.openApplication(DataRequestFixture.FACET);
		IProject project = uiFile.getProject();
		IObjectActionDelegate action = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", //$NON-NLS-1$
				"com.obnonor.data.request.popup.CreateSQLServiceRequestOnProfile"); //$NON-NLS-1$
		action.selectionChanged(new Action() {
		}, new StructuredSelection(profile));
		UI.runWizard(() -> action.run(new Action() {
		}), shell -> createSelect(shell, table));

		String sql = DataRequestFixture.contents(FileUtil.getObnonorSqlXml(project));
		assertTrue(sql, sql.matches("(?s).*<sqlSelect [^>]*connectionId=.*<table>public\\." + table + "</table>.*<column name=\"order_id\".*<column name=\"amount\".*")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(sql, sql.contains("url=\"" + profile.getBaseProperties().getProperty("org.eclipse.datatools.connectivity.db.URL") + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String data = DataRequestFixture.contents(FileUtil.getObnonorDataXml(project));
		assertTrue(data, data.contains("Sql")); //$NON-NLS-1$
		IEditorPart editor = UI.window().getActivePage().getActiveEditor();
		editor.doSave(null);
		String ui = DataRequestFixture.contents(uiFile);
		assertTrue(ui, ui.matches("(?s).*serviceRequest [^>]*dataRequestId=.*target=\"dataSource://orders\"[^>]*>\\s*<[\\w:]*parameters>.*")); //$NON-NLS-1$
		UI.window().getActivePage().closeAllEditors(false);
	}

	/**
	 * The statement types of a project, on the type page made with no SQL model of a wizard (its SQL
	 * types only, or all as the sub-request wizard lists them): Next shows the statement page of the first.
	 */
	@Test
	public void statementTypeOfAProjectLeadsToItsStatementPage() throws Exception {
		IProject project = DataRequestFixture.openApplication(DataRequestFixture.FACET).getProject();
		Wizard sqlOnly = new Wizard() {
			public void addPages() {
				addPage(new SQLOperationTypeSelectionPage(project, false, true));
				setForcePreviousAndNextButtons(true);
			}
			public boolean performFinish() {
				return true;
			}
		};
		try {
			for (Wizard wizard : new Wizard[] { sqlOnly, new GeneralSRSubElementWizard(project, false) }) {
				WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					DataRequestFixture.press(dialog.getShell(), "Next >"); //$NON-NLS-1$
					assertTrue(String.valueOf(dialog.getCurrentPage()), dialog.getCurrentPage() instanceof SQLSelectPage);
				} finally {
					dialog.close();
				}
			}
		} finally {
			UI.window().getActivePage().closeAllEditors(false);
		}
	}

	/** A service request (client and server), in the open UI file, selecting all columns of the table. */
	private static void createSelect(Shell shell, String table) {
		DataRequestFixture.chooseClientAndServer(shell);
		DataRequestFixture.press(shell, "Next >"); // UI file //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // statement type //$NON-NLS-1$
		Tree types = UI.find(((WizardDialog) shell.getData()).getCurrentPage().getControl(), Tree.class).get(0);
		UI.select(types, DataRequestFixture.item(types.getItems(), "sqlSelect")); //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // statement //$NON-NLS-1$
		Tree tables = UI.find(((WizardDialog) shell.getData()).getCurrentPage().getControl(), Tree.class).get(0);
		UI.select(tables, DataRequestFixture.find(tables, tables.getItems(), table));
		// the statement handler's New... opens the statement handler wizard, which makes its class
		// without opening it over the UI file that the next pages and the finish work in
		String[] handlerWizard = new String[1];
		UI.whenShellOpens(opened -> opened.getData() instanceof WizardDialog, opened -> {
			handlerWizard[0] = opened.getText();
			DataRequestFixture.press(opened, "Next >"); // the class //$NON-NLS-1$
			((Text) next(opened, "Name:", 1)).setText("OrdersHandler"); //$NON-NLS-1$ //$NON-NLS-2$
			DataRequestFixture.press(opened, "Finish"); //$NON-NLS-1$
		});
		IEditorPart uiEditor = UI.window().getActivePage().getActiveEditor();
		((Button) next(shell, "StatementHandlerId:", 2)).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
		assertEquals("New StatementHandler Wizard", handlerWizard[0]); //$NON-NLS-1$
		assertFalse(UI.waitFor(() -> UI.window().getActivePage().getActiveEditor() != uiEditor, 2000));
		// attributes, parameters (one given), the target data source
		boolean parameterGiven = false;
		for (int i = 0; i < 4 && !(parameterGiven && DataRequestFixture.button(shell, "Finish").isEnabled()); i++) { //$NON-NLS-1$
			parameterGiven |= CreateServiceRequestTest.addParameters(shell, "1"); //$NON-NLS-1$
			DataRequestFixture.press(shell, "Next >"); //$NON-NLS-1$
		}
		DataRequestFixture.press(shell, "Finish"); //$NON-NLS-1$
	}

	/** The control the given steps after the label in its row (the attribute's New... button, a field). */
	private static Control next(Shell shell, String label, int steps) {
		for (Label each : UI.find(shell, Label.class)) {
			if (each.getText().replace("&", "").equals(label)) { //$NON-NLS-1$ //$NON-NLS-2$
				List<Control> row = Arrays.asList(each.getParent().getChildren());
				return row.get(row.indexOf(each) + steps);
			}
		}
		throw new AssertionError("no attribute " + label); //$NON-NLS-1$
	}
}
