package com.obnonor.tests.datarequest;

import static org.junit.Assert.assertTrue;

import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.tests.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * J55: Create SQL Service Request on a connection profile of the Data Source Explorer, for a table
 * of the PostgreSQL database, with the application's UI file open.
 */
public class SQLServiceRequestTest {

	@Test
	public void selectRequestOfATableGoesToTheSqlAndDataConfiguration() throws Exception {
		IConnectionProfile profile = DataRequestFixture.createProfile();
		String table = DataRequestFixture.createTable(profile);
		IProject project = DataRequestFixture.createProject();
		DataRequestFixture.installFacet(project);
		DataRequestFixture.ensurePlugin(project);
		List<IFile> uiFiles = new ArrayList<IFile>();
		project.accept(resource -> {
			if (resource.getType() == IResource.FILE && "xal".equals(resource.getFileExtension())) //$NON-NLS-1$
				uiFiles.add((IFile) resource);
			return true;
		});
		IDE.openEditor(UI.window().getActivePage(), uiFiles.get(0), true);
		UI.waitForJobs(10000);

		IObjectActionDelegate action = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", //$NON-NLS-1$
				"com.obnonor.data.request.popup.CreateSQLServiceRequestOnProfile"); //$NON-NLS-1$
		action.selectionChanged(new Action() {
		}, new StructuredSelection(profile));
		List<Throwable> failure = new ArrayList<Throwable>();
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			try {
				createSelect(shell, table);
			} catch (Throwable e) {
				failure.add(e);
				shell.close();
			}
		});
		action.run(new Action() {
		});
		if (!failure.isEmpty())
			throw new AssertionError(failure.get(0));

		String sql = DataRequestFixture.contents(FileUtil.getObnonorSqlXml(project));
		assertTrue(sql, sql.matches("(?s).*<sqlSelect [^>]*connectionId=.*<table>public\\." + table + "</table>.*<column name=\"order_id\".*<column name=\"amount\".*")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(sql, sql.contains("url=\"" + profile.getBaseProperties().getProperty("org.eclipse.datatools.connectivity.db.URL") + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String data = DataRequestFixture.contents(FileUtil.getObnonorDataXml(project));
		assertTrue(data, data.contains("Sql")); //$NON-NLS-1$
		IEditorPart editor = UI.window().getActivePage().getActiveEditor();
		editor.doSave(null);
		String ui = DataRequestFixture.contents(uiFiles.get(0));
		assertTrue(ui, ui.matches("(?s).*serviceRequest [^>]*dataRequestId=.*target=\"dataSource://orders\".*")); //$NON-NLS-1$
		UI.window().getActivePage().closeAllEditors(false);
	}

	/** A service request (client and server), in the open UI file, selecting all columns of the table. */
	private static void createSelect(Shell shell, String table) {
		Button embedded = button(shell, "Embedded Service Request(Client Only)"); //$NON-NLS-1$
		embedded.setSelection(false);
		button(shell, "Service Request(Client and Server)").setSelection(true); //$NON-NLS-1$
		embedded.notifyListeners(SWT.Selection, new Event());
		DataRequestFixture.press(shell, "Next >"); // UI file //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // statement type //$NON-NLS-1$
		Tree types = UI.find(((WizardDialog) shell.getData()).getCurrentPage().getControl(), Tree.class).get(0);
		select(types, item(types.getItems(), "sqlSelect")); //$NON-NLS-1$
		DataRequestFixture.press(shell, "Next >"); // statement //$NON-NLS-1$
		Tree tables = UI.find(((WizardDialog) shell.getData()).getCurrentPage().getControl(), Tree.class).get(0);
		select(tables, find(tables, tables.getItems(), table));
		// attributes, parameters, the target data source
		for (int i = 0; i < 4 && !button(shell, "Finish").isEnabled(); i++) { //$NON-NLS-1$
			DataRequestFixture.press(shell, "Next >"); //$NON-NLS-1$
		}
		DataRequestFixture.press(shell, "Finish"); //$NON-NLS-1$
	}

	private static Button button(Shell shell, String text) {
		for (Button button : UI.find(shell, Button.class)) {
			if (button.getText().replace("&", "").equals(text)) //$NON-NLS-1$ //$NON-NLS-2$
				return button;
		}
		throw new AssertionError("no button " + text); //$NON-NLS-1$
	}

	private static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	private static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text))
				return item;
		}
		throw new AssertionError("no item " + text); //$NON-NLS-1$
	}

	/** The item of the text, expanding the items above it as the user does. */
	private static TreeItem find(Tree tree, TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text))
				return item;
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Expand, event);
			item.setExpanded(true);
			TreeItem found = item.getItemCount() == 0 ? null : findOrNull(tree, item.getItems(), text);
			if (found != null)
				return found;
		}
		throw new AssertionError("no item " + text); //$NON-NLS-1$
	}

	private static TreeItem findOrNull(Tree tree, TreeItem[] items, String text) {
		try {
			return find(tree, items, text);
		} catch (AssertionError e) {
			return null;
		}
	}
}
