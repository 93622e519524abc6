package com.obnonor.tests.designer1;

import static org.junit.Assert.assertEquals;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.tests.UI;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.junit.Test;

/** J28: the formatting pulldowns change the selected components. */
public class FormattingTest {

	/** Picks the item of the toolbar pulldown, as the user does. */
	static void pick(String actionId, String item) throws Exception {
		IWorkbenchWindowPulldownDelegate2 pulldown = (IWorkbenchWindowPulldownDelegate2) UI.actionDelegate("org.eclipse.ui.actionSets", actionId);
		pulldown.init(UI.window());
		Menu menu = pulldown.getMenu(UI.window().getShell());
		try {
			for (MenuItem menuItem : menu.getItems()) {
				if (item.equals(menuItem.getText())) {
					menuItem.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no item " + item);
		} finally {
			menu.dispose();
		}
	}

	@Test
	public void alignLeftGivesTheSelectedButtonsOneLeftEdge() throws Exception {
		ObnonorXmlEditor editor = UiEditorTest.open(UiEditorTest.file(UiEditorTest.project("d1format"), "format.nxml", UiEditorTest.NXML));
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			ElementModel cancel = designer.getElementModelByFileElement(designer.getElementsByID("cancel"));
			Vector<ElementModel> selection = new Vector<ElementModel>();
			selection.add(ok);
			selection.add(cancel);
			designer.selectionChanged(selection);

			// the actions' states follow the selection on the UI thread
			UI.waitFor(() -> false, 1000);

			pick("com.obnonor.designer.formatting.alignment", "Align Left");
			// the reference component's left edge prevails; the tops stay
			assertEquals(ok.getFileElement().getAttribute("x"), cancel.getFileElement().getAttribute("x"));
			assertEquals("10", ok.getFileElement().getAttribute("y"));
			assertEquals("50", cancel.getFileElement().getAttribute("y"));
		} finally {
			UiEditorTest.close(editor);
		}
	}
}
