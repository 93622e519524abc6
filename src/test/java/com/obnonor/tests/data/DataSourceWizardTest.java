/*
 * Drives the data source wizards through their dialogs on a DataFixture opened for "datasource",
 * then checks the data element that the fixture finds by tag and id, and for one test the Java
 * files of the project. Pages are filled by finding widgets by type and index and pressing Next
 * and Finish through DataFixture; each dialog is closed in a finally block so a failing step
 * leaves no dialog open for the next test. One test builds its own table viewer to check
 * TableCellEditorHelper alone.
 */
package com.obnonor.tests.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.wizards.datasource.ConfigDataSourceWizard;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.data.wizards.datasource.TableCellEditorHelper;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** The data source wizards (Data view > New > Data Source..., Edit Configuration...). */
public class DataSourceWizardTest {

	/**
	 * Opened anew before each test and closed after it.
	 */
	private DataFixture fixture;

	@Before
	public void open() throws Exception {
		fixture = DataFixture.open("datasource");
	}

	@After
	public void close() throws Exception {
		fixture.close();
	}

	/** Type and id, source, then Finish: the data source is written into the UI file. */
	@Test
	public void createDataSourceWritesTheDataSource() throws Exception {
		CreateDataSourceWizard wizard = new CreateDataSourceWizard(fixture.designer().getRootElement());
		WizardDialog dialog = DataFixture.show(wizard);
		try {
			// The first text of the first page takes the id; the later lookup finds the element by
			// this id, "orders".
			UI.find(wizard.getPages()[0].getControl(), Text.class).get(0).setText("orders");
			DataFixture.next(dialog);
			// Two Next presses reach the page whose first table lists the attributes.
			DataFixture.next(dialog);
			Table attributes = UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
			DataFixture.editRow(attributes, "source", "orders.xml");
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		Element created = fixture.dataElement("documentDataSource", "id", "orders");
		// The saved text is the failure message, so a missing element shows what was written.
		assertTrue(fixture.saved(), created != null);
		assertEquals("orders.xml", created.getAttribute("source"));
		assertTrue(fixture.saved().contains("orders.xml"));
	}

	/** An object data source of a Java application takes a new Java MCO as its source. */
	@Test
	public void newJavaMcoBecomesTheSourceOfAnObjectDataSource() throws Exception {
		// the client source folder of an application, where the MCO class is made
		Workspace.create(fixture.project.getFolder("src-client"));
		IJavaProject java = JavaCore.create(fixture.project);
		// The copy is one entry longer and its last slot is null until the next line fills it with
		// the source folder.
		IClasspathEntry[] entries = Arrays.copyOf(java.getRawClasspath(), java.getRawClasspath().length + 1);
		entries[entries.length - 1] = JavaCore.newSourceEntry(fixture.project.getFullPath().append("src-client"));
		java.setRawClasspath(entries, null);
		CreateDataSourceWizard wizard = new CreateDataSourceWizard(fixture.designer().getRootElement());
		WizardDialog dialog = DataFixture.show(wizard);
		try {
			Control page = dialog.getCurrentPage().getControl();
			// The select helper searches the tree's top items and their direct children.
			select(UI.find(page, Tree.class).get(0), "Object Data Source (Java or JavaScript object)");
			UI.find(page, Text.class).get(0).setText("orders");
			DataFixture.next(dialog);
			page = dialog.getCurrentPage().getControl();
			select(UI.find(page, Tree.class).get(0), "MCO");
			// Index 1 is the second table of the page, which lists the MCO choices.
			UI.select(UI.find(page, Table.class).get(1), "New Java MCO");
			DataFixture.next(dialog); // the new MCO class
			DataFixture.next(dialog); // the attributes of the data source
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		// The source has the form "mco:<tag id>"; substring(4) drops the four characters of
		// "mco:", so "mco:ordersMco" gives "ordersMco", whose src attribute names the class.
		String source = fixture.dataElement("objectDataSource", "id", "orders").getAttribute("source");
		assertTrue(source, source.startsWith("mco:"));
		String mcoClass = fixture.designer().getElementsByID(source.substring(4)).getAttribute("src");
		// Waits up to 30 seconds for jobs before listing the project's resources.
		UI.waitForJobs(30000);
		List<String> files = new ArrayList<>();
		// Visits every resource of the project and records its full path.
		fixture.project.accept(r -> { files.add(r.requestFullPath().toString()); return true; }, 0);
		// The class name's dots become slashes, so "demo.Orders" must match a path ending in
		// "demo/Orders.java"; the message lists all paths.
		assertTrue(mcoClass + " " + files, files.stream().anyMatch(f -> f.endsWith(mcoClass.replace('.', '/') + ".java")));
	}

	/** As for a dropped class that has no MCO: the MCO tag of the class is made, under the id given, and is the source. */
	@Test
	public void mcoTagMadeOnInitializeIsTheSource() throws Exception {
		CreateDataSourceWizard wizard = new CreateDataSourceWizard(fixture.designer().getRootElement(), "objectDataSource", "");
		wizard.setCreateMcoTagOnInitialize(true);
		wizard.setMcoClassName("demo.Orders");
		// The id prompt is answered by a handler registered before the wizard is shown, since the
		// tag is made on initialize; it types "ordersMco" and fires OK's Selection event.
		UI.whenShellOpens(shell -> "Enter MCO tag id".equals(shell.getText()), shell -> {
			UI.find(shell, Text.class).get(0).setText("ordersMco");
			UI.find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals("OK")).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
		});
		WizardDialog dialog = DataFixture.show(wizard);
		try {
			UI.find(wizard.getPages()[0].getControl(), Text.class).get(0).setText("orders");
			DataFixture.next(dialog);
			DataFixture.next(dialog);
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		// The expected source is built with the designer's tag delimiter rather than a fixed
		// separator.
		assertEquals("mco" + fixture.designer().getTagDelimiter() + "ordersMco",
				fixture.dataElement("objectDataSource", "id", "orders").getAttribute("source"));
		assertEquals("demo.Orders", fixture.designer().getElementsByID("ordersMco").getAttribute("src"));
	}

	/** A value typed into the text of the attribute cell editor is applied to the row on Enter. */
	@Test
	public void attributeCellEditorAppliesTheValueOnEnter() {
		// A child shell of the workbench window holds the viewer and is disposed in finally.
		Shell shell = new Shell(UI.window().getShell());
		try {
			TableViewer viewer = new TableViewer(shell, SWT.BORDER);
			new TableColumn(viewer.getTable(), SWT.NONE).setWidth(100);
			new TableColumn(viewer.getTable(), SWT.NONE).setWidth(100);
			viewer.setColumnProperties(new String[] { "name", "value" });
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			// The helper edits column 1 and is given an empty array.
			TableCellEditorHelper editor = new TableCellEditorHelper(viewer, 1, new String[0]);
			// Only the value column has an editor, so editElement at column 1 activates it.
			viewer.setCellEditors(new CellEditor[] { null, editor });
			String[] row = { "source", "people.xml" };
			viewer.setCellModifier(new ICellModifier() {
				public boolean canModify(Object element, String property) {
					return true;
				}
				public Object getValue(Object element, String property) {
					// Every cell reads the value of the single row.
					return row[1];
				}
				// JFace hands modify the TableItem, so the row is reached through its data and its
				// second element is set.
				public void modify(Object element, String property, Object value) {
					((String[]) ((TableItem) element).getData())[1] = (String) value;
				}
			});
			viewer.setInput(new Object[] { row });
			shell.open();
			viewer.editElement(row, 1);
			Text text = (Text) editor.getControl();
			text.setText("orders.xml");
			// DefaultSelection on the text is what Enter sends; the value reaches row only through
			// the cell modifier.
			text.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals("orders.xml", row[1]);
		} finally {
			shell.dispose();
		}
	}

	/** Selects the item of the tree, or of its first level, with the text, as the user does. */
	private static void select(Tree tree, String text) {
		// Each top item is followed by its direct children; get() throws if no item has exactly
		// the text.
		UI.select(tree, Arrays.stream(tree.getItems()).flatMap(i -> Stream.concat(Stream.of(i), Arrays.stream(i.getItems())))
				.filter(i -> i.getText().equals(text)).findFirst().get());
	}

	/** Edit Configuration changes the source of a data source and keeps its id. */
	@Test
	public void configDataSourceChangesTheSource() throws Exception {
		ConfigDataSourceWizard wizard = new ConfigDataSourceWizard(fixture.component("people"));
		WizardDialog dialog = DataFixture.show(wizard);
		try {
			// One Next reaches the attributes page for the existing data source "people".
			DataFixture.next(dialog);
			Table attributes = UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
			DataFixture.editRow(attributes, "source", "others.xml");
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		// The lookup by the unchanged id "people" shows the id was kept along with the new source.
		assertEquals("others.xml", fixture.dataElement("documentDataSource", "id", "people").getAttribute("source"));
	}
}
