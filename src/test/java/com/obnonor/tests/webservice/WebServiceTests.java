package com.obnonor.tests.webservice;

import com.obnonor.tests.UI;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.actions.ExpandAll;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.intro.IIntroManager;

/** What the web service tests share: a project, the Services Explorer and its tree. */
final class WebServiceTests {

	private WebServiceTests() {
	}

	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}

	/** The workbench page as a user edits in it: the Welcome closed, in a perspective with an editor area. */
	static IWorkbenchPage editorPage() throws WorkbenchException {
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		if (intro.getIntro() != null) {
			intro.closeIntro(intro.getIntro());
		}
		return PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", UI.window());
	}

	static ServicesExplorer explorer() throws PartInitException {
		return (ServicesExplorer) UI.window().getActivePage().showView(ServicesExplorer.VIEW_ID);
	}

	/** The explorer's tree, every node expanded by the view's Expand All action. */
	static Tree expandedTree(ServicesExplorer explorer) {
		ExpandAll expandAll = new ExpandAll();
		expandAll.init(explorer);
		expandAll.run(null);
		return tree("Services");
	}

	/** The tree of the workbench window whose first item has the given text. */
	static Tree tree(String firstItem) {
		Tree[] found = new Tree[1];
		UI.waitFor(() -> {
			for (Tree tree : UI.find(UI.window().getShell(), Tree.class)) {
				if (tree.getItemCount() > 0 && firstItem.equals(tree.getItem(0).getText())) {
					found[0] = tree;
				}
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	/** The first item under the given one (or the tree's roots) whose text is the name. */
	static TreeItem item(TreeItem[] items, String name) {
		for (TreeItem item : items) {
			if (name.equals(item.getText())) {
				return item;
			}
			TreeItem found = item(item.getItems(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static List<String> texts(TreeItem[] items, List<String> into) {
		for (TreeItem item : items) {
			into.add(item.getText());
			texts(item.getItems(), into);
		}
		return into;
	}

	static List<String> texts(Tree tree) {
		return texts(tree.getItems(), new ArrayList<String>());
	}

	static void press(Control root, String label) {
		for (Button button : UI.find(root, Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
