/*
 * Checks the plugin explorer view in the Obnonor Plugin perspective, and the plugin's Stylesheet
 * Location property, against real plugin projects in the workspace. Each test creates a plugin
 * project, changes its plugin.xml or its properties, builds, and then reads the manifest back or
 * looks for the plugin in the explorer tree. The explorer tree is the one whose first item reads
 * Obnonor Apps, and item walks it by label. On the way, item expands each level and fires Expand
 * so that listeners filling children on expansion run. Items that show up through later refreshes
 * are waited for rather than checked once.
 */
package com.obnonor.tests.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.plugin.properties.PluginPropertyManager;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.junit.Test;

public class PluginExplorerTest {

	/**
	 * Adds a clock tag mapping to plugin.xml, finds the tag under Plugins in the explorer, removes
	 * it through the tree's context menu, and checks that both the manifest and the tree lose it.
	 */
	@Test
	public void perspectiveShowsThePluginsTagsAndRemoveTagDropsTheMapping() throws Exception {
		IProject project = PluginProjects.create("pluginExplorer", PluginProjects.platform(true), "http://example.com/explorer");
		IFile manifest = project.getFile("PluginContent/plugin.xml");
		String xml = new String(manifest.getContents().readAllBytes(), "UTF-8");
		// The mapping goes right after the opening tag-mappings tag; the group keeps that tag's
		// attributes, and replaceFirst changes only the first match.
		xml = xml.replaceFirst("(<tag-mappings[^>]*>)", "$1<mapping name=\"clock\" class=\"pluginExplorer.Clock\"/>");
		manifest.setContents(new ByteArrayInputStream(xml.getBytes("UTF-8")), true, false, null);
		PluginProjects.build();

		// Window > Open Perspective > Obnonor Plugin
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.obnonor.plugin.perspective.PluginPerspective",
				UI.window());
		IViewPart view = page.findView("com.obnonor.plugin.projectexplorer.ProjectExplorerView");
		assertNotNull(view);
		// Among all trees in the window, the explorer's is the one whose first item is Obnonor
		// Apps; get throws if none matches.
		Tree tree = UI.find(view.getSite().getShell(), Tree.class).stream()
				.filter(t -> t.getItemCount() > 0 && "Obnonor Apps".equals(t.getItem(0).getText())).findFirst().get();
		// The tag is waited for rather than checked once, since it may appear only after a later
		// refresh.
		assertTrue(UI.waitFor(() -> item(tree, "Plugins", "pluginExplorer", "clock") != null, 5000));

		TreeItem tag = item(tree, "Plugins", "pluginExplorer", "clock");
		// setSelection fires no event, so a Selection event naming the tag lets selection
		// listeners see it before the menu is shown.
		tree.setSelection(tag);
		Event event = new Event();
		event.item = tag;
		tree.notifyListeners(SWT.Selection, event);
		Menu menu = tree.getMenu();
		// The Show event lets menu listeners fill in or enable the entries, and the matching Hide
		// is sent once the entry has run.
		menu.notifyListeners(SWT.Show, new Event());
		// Every entry labelled Remove Tag is run; if there is none, nothing runs and the
		// assertions below fail.
		for (MenuItem entry : menu.getItems()) {
			if (entry.getText().equals("Remove Tag")) {
				entry.notifyListeners(SWT.Selection, new Event());
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		PluginProjects.build();

		xml = new String(manifest.getContents().readAllBytes(), "UTF-8");
		// Only the mapping's name attribute held the lowercase text clock, so its absence shows
		// the mapping is gone.
		assertFalse(xml, xml.contains("clock"));
		assertTrue(UI.waitFor(() -> item(tree, "Plugins", "pluginExplorer", "clock") == null, 5000));
	}

	/** A plugin project made while the explorer is closed queues no refresh on its disposed tree; the reopened explorer lists it. */
	@Test
	public void closedExplorerLeavesNoRefreshAndReopenedOneListsNewPlugins() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.obnonor.plugin.perspective.PluginPerspective",
				UI.window());
		// what the open explorer has queued runs before it closes
		UI.drain(10000);
		page.hideView(page.findView("com.obnonor.plugin.projectexplorer.ProjectExplorerView"));
		List<IStatus> errors = new ArrayList<IStatus>();
		// The listener keeps only statuses caused by SWTException, the exception SWT raises when
		// code touches a disposed widget.
		ILogListener log = (status, plugin) -> {
			if (status.getException() instanceof SWTException)
				errors.add(status);
		};
		Platform.addLogListener(log);
		try {
			PluginProjects.create("pluginExplorerClosed", PluginProjects.platform(true), "http://example.com/explorer-closed");
			UI.drain(10000);
		} finally {
			// The listener is removed in finally, so it cannot collect errors from later tests.
			Platform.removeLogListener(log);
		}
		// errors.toString() puts any captured statuses into the failure message.
		assertTrue(errors.toString(), errors.isEmpty());

		// showView reopens the explorer, which must then list the project that was created while
		// it was closed.
		IViewPart view = page.showView("com.obnonor.plugin.projectexplorer.ProjectExplorerView");
		Tree tree = UI.find(view.getSite().getShell(), Tree.class).stream()
				.filter(t -> t.getItemCount() > 0 && "Obnonor Apps".equals(t.getItem(0).getText())).findFirst().get();
		assertTrue(UI.waitFor(() -> item(tree, "Plugins", "pluginExplorerClosed") != null, 5000));
	}

	/** The plugin's Stylesheet Location property, as the Properties view of the explorer sets it, keeps its Schema Location. */
	@Test
	public void stylesheetLocationPropertyKeepsTheSchemaLocation() throws Exception {
		IProject project = PluginProjects.create("pluginExplorerStylesheet", PluginProjects.platform(true), "http://example.com/explorer-stylesheet");
		IFile manifest = project.getFile("PluginContent/plugin.xml");
		// The schema location is read before the change, so the manifest can be checked to hold
		// this exact value afterwards.
		String schema = PluginInfoManager.getInstance().getSchemaLocation(project);
		// The descriptor is found by its display name, and its id is the key that setPropertyValue
		// takes.
		for (IPropertyDescriptor descriptor : PluginPropertyManager.getInstance().getPluginPropertyDescriptors(project)) {
			if (descriptor.getDisplayName().equals("Stylesheet Location")) {
				PluginPropertyManager.getInstance().setPropertyValue(descriptor.getId(), "stylesheets/other.xss");
			}
		}
		PluginProjects.build();
		UI.drain(10000);
		String xml = new String(manifest.getContents().readAllBytes(), "UTF-8");
		// Setting one location must not drop or change the other one in the manifest.
		assertTrue(xml, xml.contains("<schema-location>" + schema + "</schema-location>"));
		assertTrue(xml, xml.contains("<stylesheet-location>stylesheets/other.xss</stylesheet-location>"));
	}

	/** The tree item at the given path of labels, expanding on the way, or null. */
	private static TreeItem item(Tree tree, String... path) {
		TreeItem[] items = tree.getItems();
		TreeItem found = null;
		// Each label is matched only against the current level, and when several items share a
		// label the last one wins.
		for (String label : path) {
			found = null;
			for (TreeItem item : items) {
				if (label.equals(item.getText())) {
					found = item;
				}
			}
			// A label missing at any level ends the walk with null, which the waits above treat as
			// not shown yet.
			if (found == null) {
				return null;
			}
			// Expanding in code fires no event, so Expand is sent by hand before the next level's
			// items are read.
			found.setExpanded(true);
			Event expand = new Event();
			expand.item = found;
			tree.notifyListeners(SWT.Expand, expand);
			items = found.getItems();
		}
		return found;
	}
}
