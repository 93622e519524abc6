/*
 * Each test gets a new ValidatorFixture on the project "validatorview", made before it and closed
 * after it. The first test shows the Validators view and finds the category whose label starts
 * with "String Length Validators". It collects the id attribute of the element behind each child
 * of that category and expects exactly codeLength. It then runs the Go to Declaration popup
 * delegate on that item and expects the fixture's editor to become the active part. The second
 * test switches to the Validator perspective and always switches back.
 */
package com.obnonor.tests.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.tests.UI;
import com.obnonor.validator.views.ValidatorPageBookView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Validator view of a UI file and the Validator perspective. */
public class ValidatorViewTest {

	/**
	 * Assigned by open before each test and closed by close after it, so the fixture's project and
	 * editor serve one test only.
	 */
	private ValidatorFixture fixture;

	@Before
	public void open() throws Exception {
		fixture = ValidatorFixture.open("validatorview");
	}

	@After
	public void close() throws Exception {
		fixture.close();
	}

	/**
	 * Window > Show View > Validators lists the validators of the UI file by type, each under its
	 * own label; Go to Declaration on one opens its UI file.
	 */
	@Test
	public void validatorViewListsTheValidatorsOfTheUiFile() throws Exception {
		TreeViewer viewer = fixture.validatorTree();
		TreeItem stringLength = null;
		for (TreeItem category : viewer.getTree().getItems()) {
			// Matched by prefix, so text after the category name does not matter; if several items
			// match, the last one wins.
			if (category.getText().startsWith("String Length Validators")) {
				stringLength = category;
			}
		}
		// The message lists every top-level label, so a failure shows which categories the tree
		// did have.
		assertTrue(labels(viewer.getTree().getItems()).toString(), stringLength != null);
		List<String> ids = new ArrayList<String>();
		for (TreeItem item : stringLength.getItems()) {
			// Each child's data is an AbstractNxTreeViewObject over the validator's XML element,
			// and its id attribute names the validator; the expected "[codeLength]" means exactly
			// one string length validator.
			ids.add(((AbstractNxTreeViewObject) item.getData()).getElement().getAttribute("id"));
		}
		assertEquals("[codeLength]", ids.toString());
		assertTrue(labels(stringLength.getItems()).toString(), stringLength.getItem(0).getText().endsWith("codeLength"));

		// The view is activated first so that the editor being the active part afterwards shows
		// that the action moved focus there.
		UI.window().getActivePage().activate(UI.window().getActivePage().findView(ValidatorPageBookView.ID_VALIDATOR_VIEW));
		IObjectActionDelegate goTo = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.plugin.treeView.GoToDeclaration");
		// Action and part are passed as null; the selection carries the codeLength item's data
		// object as the element to go to.
		goTo.selectionChanged(null, new StructuredSelection(stringLength.getItem(0).getData()));
		goTo.run(null);
		assertEquals(fixture.editor, UI.window().getActivePage().getActivePart());
	}

	/** The Validator perspective shows the Validator view. */
	@Test
	public void validatorPerspectiveShowsTheValidatorView() throws Exception {
		// The perspective in use is kept so the finally block restores it even when the assertion
		// fails, leaving later tests in the layout they started with.
		String before = UI.window().getActivePage().getPerspective().getId();
		IWorkbenchPage page = UI.window().getWorkbench().showPerspective("com.obnonor.validator.perspective.ValidatorPerspective", UI.window());
		try {
			assertTrue(page.findView(ValidatorPageBookView.ID_VALIDATOR_VIEW) != null);
		} finally {
			UI.window().getWorkbench().showPerspective(before, UI.window());
		}
	}

	/**
	 * Item texts in tree order, used only to build failure messages.
	 */
	private static List<String> labels(TreeItem[] items) {
		List<String> labels = new ArrayList<String>();
		for (TreeItem item : items) {
			labels.add(item.getText());
		}
		return labels;
	}
}
