package com.obnonor.tests.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.data.views.DataPageBookView;
import com.obnonor.data.views.DataSourceDataViewOutlineObject;
import com.obnonor.data.views.DataViewPage;
import com.obnonor.data.views.XMLDataViewOutlineObject;
import com.obnonor.data.wizards.binding.CreateBindingConfigureWizardPage;
import com.obnonor.data.wizards.datasource.ConfigDataSourceWizard;
import com.obnonor.designer.json.JSONHelper;
import com.obnonor.designer.json.JSONItem;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Data view of a UI file, and the data its data sources read (connect). */
public class DataViewTest {

	/**
	 * A new fixture is opened for each test in open and closed again in close, so no test sees
	 * another's changes.
	 */
	private DataFixture fixture;

	@Before
	public void open() throws Exception {
		fixture = DataFixture.open("dataview");
	}

	@After
	public void close() throws Exception {
		fixture.close();
	}

	/** The Data view (Window > Show View > Data) lists the data sources and formatters of the UI file. */
	@Test
	public void dataViewListsTheDataComponentsOfTheUiFile() throws Exception {
		DataViewPage page = showDataView();
		TreeViewer viewer = page.getTreeViewer();
		// JFace creates tree items only when their parent is expanded. Level 2 makes the category
		// rows and their data nodes, which item, labels and node then walk.
		viewer.expandToLevel(2);
		TreeItem dataSources = item(viewer.getTree().getItems(), "Data Sources");
		// The message lists the top-level labels, so a failure shows what the tree holds instead.
		assertTrue(labels(viewer.getTree().getItems()).toString(), dataSources != null);
		assertTrue(labels(dataSources.getItems()).toString(), labels(dataSources.getItems()).toString().contains("people"));
		TreeItem formatters = item(viewer.getTree().getItems(), "Formatters");
		assertTrue(labels(formatters.getItems()).toString(), labels(formatters.getItems()).toString().contains("money"));
	}

	/**
	 * Opening a data source in the Data view reads its source: the document beside the UI file
	 * gives its root; a source that is not there marks the data source failed.
	 */
	@Test
	public void dataSourceReadsItsDocument() throws Exception {
		DataViewPage page = showDataView();
		page.getTreeViewer().expandToLevel(2);
		DataSourceDataViewOutlineObject people = dataSource(page, "people");
		Object[] children = people.getChildren(null);
		assertEquals(1, children.length);
		assertEquals("people", ((XMLDataViewOutlineObject) children[0]).getText());
		assertEquals(DataSourceDataViewOutlineObject.CONNECTED_OK, people.getConnectedStatus());

		DataSourceDataViewOutlineObject missing = dataSource(page, "missing");
		// A source that does not load gives null children, not an empty array.
		assertEquals(null, missing.getChildren(null));
		assertEquals(DataSourceDataViewOutlineObject.CONNECTED_ERROR, missing.getConnectedStatus());
	}

	/** The binding text of a JSON element names its own index, also for an equal value met before it and in an inner array. */
	@Test
	public void bindingTextOfAJsonArrayElementNamesItsIndex() throws Exception {
		JSONItem root = JSONHelper.buildFullScaleJSONItem("this",
				JSONHelper.getJSONObject(new ByteArrayInputStream("{\"flags\": [true, true], \"grid\": [[1, 2], [3, 4]]}".getBytes("UTF-8"))));
		StringBuilder flag = new StringBuilder();
		JSONHelper.buildJSONExpression(flag, JSONHelper.evaluate("this.flags", root).getChildren().get(1));
		assertEquals("this.flags[1]", flag.toString());
		StringBuilder cell = new StringBuilder();
		JSONHelper.buildJSONExpression(cell, JSONHelper.evaluate("this.grid[1]", root).getChildren().get(1));
		assertEquals("this.grid[1][1]", cell.toString());
	}

	/**
	 * Edit Configuration on a binding of the Data view: the binding wizard is on the component
	 * whose attribute refers to the binding, with the binding's data source and select statement.
	 */
	@Test
	public void editBindingShowsTheBindingOfItsComponent() throws Exception {
		DataViewPage page = showDataView();
		page.getTreeViewer().expandToLevel(2);
		// The handler runs when the wizard shell opens, inside edit.run. The one-element array
		// carries its result back out. On failure it holds the error text, so the assertion shows
		// it.
		String[] seen = new String[1];
		// This must be registered before edit.run, because run opens the wizard.
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			try {
				WizardDialog dialog = (WizardDialog) shell.getData();
				DataFixture.next(dialog);
				CreateBindingConfigureWizardPage configure = (CreateBindingConfigureWizardPage) dialog.getCurrentPage();
				UI.find(configure.getControl(), Text.class).get(0).setText("text");
				seen[0] = configure.getPreview();
			} catch (Throwable e) {
				seen[0] = String.valueOf(e);
			} finally {
				// Closing in finally ends the wizard however the handler ends, so the test goes on
				// to the assertion.
				shell.close();
			}
		});
		IObjectActionDelegate edit = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.data.dataview.EditBinding");
		// The action reads its node from the selection given here, so selectionChanged has to come
		// before run.
		edit.selectionChanged(null, new StructuredSelection(node(page, "ageBinding")));
		edit.run(null);
		assertTrue(seen[0], seen[0].trim().equals("<label text=\"{bind('people','/people/person/age')}\" />"));
	}

	/**
	 * The data source's own Disconnect, then Connect, reads its source again: a document that no
	 * longer parses shows no child, not the one read before.
	 */
	@Test
	public void connectAgainReadsTheSourceAsItIsNow() throws Exception {
		DataViewPage page = showDataView();
		page.getTreeViewer().expandToLevel(2);
		DataSourceDataViewOutlineObject people = dataSource(page, "people");
		run("com.obnonor.wtp.data.actions.DataSourceConnect", people, "true");
		assertEquals(1, people.getChildren(null).length);
		// The file changes only after the disconnect. The connect that follows must read the new
		// contents, not what it read before.
		run("com.obnonor.wtp.data.actions.DataSourceDisconnect", people, "false");
		// The document is left unclosed, so it does not parse.
		fixture.project.getFile("WebContent/people.xml").setContents(new ByteArrayInputStream("<people><person>".getBytes()), true, false, null);
		run("com.obnonor.wtp.data.actions.DataSourceConnect", people, "true");
		assertEquals(null, people.getChildren(null));
	}

	/**
	 * Edit Configuration of a connected data source, its source changed to another file: the node
	 * reads the new file, and shows the error and no child for a file that does not load.
	 */
	@Test
	public void changedSourceOfAConnectedDataSourceIsReadAgain() throws Exception {
		DataViewPage page = showDataView();
		page.getTreeViewer().expandToLevel(2);
		DataSourceDataViewOutlineObject people = dataSource(page, "people");
		run("com.obnonor.wtp.data.actions.DataSourceConnect", people, "true");
		// The file is written before the wizard points the source at it, so the first edit loads.
		Workspace.write(fixture.project.getFile("WebContent/rows.xml"), "<rows/>");
		editSource("/rows.xml");
		assertEquals("rows", ((XMLDataViewOutlineObject) people.getChildren(null)[0]).getText());
		editSource("nowhere.xml");
		assertEquals(null, people.getChildren(null));
		assertEquals(DataSourceDataViewOutlineObject.CONNECTED_ERROR, people.getConnectedStatus());
		// A failed reload only sets the error status; the node still counts as connected.
		assertTrue(people.testAttribute(people, "connected", "true"));
	}

	/** Edit Configuration of the data source people, its source changed to the value, then Finish. */
	private void editSource(String source) {
		WizardDialog dialog = DataFixture.show(new ConfigDataSourceWizard(fixture.component("people")));
		try {
			DataFixture.next(dialog);
			DataFixture.editRow(UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0), "source", source);
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
	}

	/** Runs the Data view's popup action on the node, as its menu item does, until the node's "connected" is the value. */
	private static void run(String actionId, DataSourceDataViewOutlineObject node, String connected) throws Exception {
		IObjectActionDelegate action = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", actionId);
		action.selectionChanged(null, new StructuredSelection(node));
		action.run(null);
		// The action may finish in a job, so jobs are drained before polling the node's state for
		// up to 10 seconds.
		UI.waitForJobs(10000);
		assertTrue(actionId, UI.waitFor(() -> node.testAttribute(node, "connected", connected), 10000));
	}

	/** A changed plugin jar of the project reloads the open UI file's designer: the Data view's nodes are the new designer's. */
	@Test
	public void dataViewFollowsTheDesignerThatAChangedPluginReloaded() throws Exception {
		DataViewPage page = showDataView();
		Designer before = fixture.designer();
		// Touching the jar changes its timestamp, and that is what reloads the designer. Identity
		// against before shows the reload happened.
		ObnonorProjectSettings.getInstance(fixture.project).getPluginFolder().getFile("obnonor-data.jar").touch(null);
		assertTrue(UI.waitFor(() -> fixture.designer() != before, 30000));
		// The view is rebuilt for the new designer in jobs. Expanding before they end could find
		// the old nodes.
		UI.waitForJobs(30000);
		page.getTreeViewer().expandToLevel(2);
		assertTrue(node(page, "people").getDesigner() == fixture.designer());
	}

	/** The Data Binding perspective shows the Data view. */
	@Test
	public void dataBindingPerspectiveShowsTheDataView() throws Exception {
		IWorkbenchPage page = UI.window().getWorkbench().showPerspective("com.obnonor.data.perspective.DataMappingPerspective", UI.window());
		assertTrue(page.findView(DataPageBookView.ID_DATA_VIEW) != null);
	}

	private DataViewPage showDataView() throws Exception {
		DataPageBookView view = (DataPageBookView) UI.window().getActivePage().showView(DataPageBookView.ID_DATA_VIEW);
		// The page book shows the page of the active editor, so the editor gets focus after the
		// view opens.
		fixture.editor.setFocus();
		assertTrue(UI.waitFor(() -> view.getCurrentPage() instanceof DataViewPage, 10000));
		return (DataViewPage) view.getCurrentPage();
	}

	private DataSourceDataViewOutlineObject dataSource(DataViewPage page, String id) {
		return (DataSourceDataViewOutlineObject) node(page, id);
	}

	/** The node of the Data view whose element has the id. */
	private AbstractNxTreeViewObject node(DataViewPage page, String id) {
		for (TreeItem category : page.getTreeViewer().getTree().getItems()) {
			for (TreeItem item : category.getItems()) {
				// Only the second level is searched. Rows without an element are skipped.
				if (item.getData() instanceof AbstractNxTreeViewObject && ((AbstractNxTreeViewObject) item.getData()).getElement() != null
						&& id.equals(((AbstractNxTreeViewObject) item.getData()).getElement().getAttribute("id"))) {
					return (AbstractNxTreeViewObject) item.getData();
				}
			}
		}
		// It throws instead of returning null, so a missing node fails with its id.
		throw new AssertionError("no node " + id);
	}

	private static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		// Null when no row has the text; the caller asserts on it.
		return null;
	}

	private static List<String> labels(TreeItem[] items) {
		List<String> labels = new ArrayList<String>();
		for (TreeItem item : items) {
			labels.add(item.getText());
		}
		return labels;
	}
}
