package com.obnonor.tests.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.actions.FormatterActions;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.junit.Test;

/** The formatting pulldowns change the components selected in the visual editor. */
public class FormattingTest {

	/** Picks the item of the toolbar pulldown, as the user does. */
	static void pick(String actionId, String item) throws Exception {
		IWorkbenchWindowPulldownDelegate2 pulldown = (IWorkbenchWindowPulldownDelegate2) UI.actionDelegate("org.eclipse.ui.actionSets", actionId);
		pulldown.init(UI.window());
		// A new menu is made for each call and disposed in finally, also when no item matches.
		Menu menu = pulldown.getMenu(UI.window().getShell());
		try {
			for (MenuItem menuItem : menu.getItems()) {
				if (item.equals(menuItem.getText())) {
					// Only the first matching item is fired.
					menuItem.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no item " + item);
		} finally {
			menu.dispose();
		}
	}

	/**
	 * The first click selects the window, the next one the first element in it; control-clicks add
	 * the others, and the last one clicked is the reference component.
	 */
	static void select(Designer designer, ElementModel first, ElementModel... others) throws Exception {
		click(designer, first, 0);
		click(designer, first, 0);
		for (ElementModel other : others)
			click(designer, other, InputEvent.CTRL_DOWN_MASK);
		// The click on the window does not count, so one element plus each control-clicked one is
		// selected.
		assertEquals(1 + others.length, designer.getSelectedElement().size());
	}

	/** Clicks the component of the element in the visual editor, where AWT delivers the mouse. */
	static void click(Designer designer, ElementModel element, int modifiers) throws Exception {
		ClientPanel panel = ((ClientSessionImpl) designer.getClientSession()).getClientPanel();
		Point at = designer.getLocationFromTop(element.getScreenElement());
		// the AWT frame takes the size of its SWT composite a moment later
		UI.waitFor(() -> panel.getWidth() > at.x + 5 && panel.getHeight() > at.y + 5, 5000);
		// The events are dispatched on the AWT event thread, and the call waits for them.
		SwingUtilities.invokeAndWait(() -> {
			// The click point is 5 px right of and below the element's top-left corner.
			Component target = SwingUtilities.getDeepestComponentAt(panel, at.x + 5, at.y + 5);
			// The point is converted to the target's own coordinates.
			Point point = SwingUtilities.convertPoint(panel, at.x + 5, at.y + 5, target);
			long when = System.currentTimeMillis();
			// Press, release and click follow in that order; only the press carries the
			// button-down mask.
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
				int down = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
				target.dispatchEvent(new MouseEvent(target, id, when, modifiers | down, point.x, point.y, 1, false, MouseEvent.BUTTON1));
			}
		});
		// the designer takes the selection on the UI thread
		UI.drain(5000);
	}

	/** The UI file open in the design perspective, the Welcome closed; the visual editor shows the components that the platform's UI schema declares. */
	static ObnonorXmlEditor open(String name) throws Exception {
		return open(name, UiEditorTest.NXML);
	}

	static ObnonorXmlEditor open(String name, String text) throws Exception {
		IProject project = UiEditorTest.project("designerFormat");
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		// The Welcome is closed so the editor is not hidden behind it; getIntro is null when none
		// is shown.
		if (intro.getIntro() != null) {
			intro.closeIntro(intro.getIntro());
		}
		PlatformUI.getWorkbench().showPerspective("com.obnonor.designer.perspectives.ObnonorPerspective", UI.window());
		return UiEditorTest.open(UiEditorTest.file(project, name, text));
	}

	/** The item of the menu with the text, the menu shown as when the user opens it. */
	static MenuItem show(Menu menu, String text) {
		// Show lets the menu fill in its items before they are searched.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		throw new AssertionError("no item " + text + " in " + Arrays.toString(menu.getItems()));
	}

	/** From the context menu: Format > Border Style > None on the component selected in the outline. */
	@Test
	public void borderStyleNoneOfTheContextMenuRemovesTheBorder() throws Exception {
		ObnonorXmlEditor editor = open("border.nxml");
		try {
			UI.window().getActivePage().showView(IPageLayout.ID_OUTLINE);
			UI.window().getActivePage().activate(editor);
			// The outline's tree viewer exists only once the outline page is created, so the test
			// waits for it.
			assertTrue(UI.waitFor(() -> editor.getObnonorContentOutline().getTreeViewer() != null, 5000));
			Tree tree = (Tree) editor.getObnonorContentOutline().getControl();
			// Expanding makes the tree items for the button exist.
			editor.getObnonorContentOutline().getTreeViewer().expandAll();
			TreeItem ok = PaletteTest.item(tree.getItems(), "button");
			// The button is selected both in the outline and in the designer, as the two views
			// stay in step.
			editor.getObnonorContentOutline().getTreeViewer().setSelection(new StructuredSelection(ok.getData()));
			Vector<ElementModel> selection = new Vector<ElementModel>();
			selection.add(((ContentOutlineObject) ok.getData()).getElement());
			editor.getObnonorVisualEditor().getDesigner().selectionChanged(selection);
			// the editor enables the formatting actions for the selection a moment later, on the UI thread
			assertTrue(UI.waitFor(() -> FormatterActions._componentBorderStyleNoneAction.isEnabled(), 5000));
			Menu none = show(show(tree.getMenu(), "Format").getMenu(), "Border Style").getMenu();
			show(none, "None").notifyListeners(SWT.Selection, new Event());
			// Border Style None stores the value "none" on the element.
			assertEquals("none", ((ContentOutlineObject) ok.getData()).getElement().getFileElement().getAttribute("borderStyle"));
		} finally {
			UiEditorTest.close(editor);
		}
	}

	@Test
	public void alignLeftGivesTheClickedButtonsOneLeftEdge() throws Exception {
		ObnonorXmlEditor editor = open("format.nxml");
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			ElementModel cancel = designer.getElementModelByFileElement(designer.getElementsByID("cancel"));
			// OK is clicked first and Cancel last, so Cancel is the reference.
			select(designer, ok, cancel);

			pick("com.obnonor.designer.formatting.alignment", "Align Left");
			// the reference component's left edge prevails; the tops stay
			assertEquals(ok.getFileElement().getAttribute("x"), cancel.getFileElement().getAttribute("x"));
			// OK's and Cancel's tops, 10 and 50, are unchanged.
			assertEquals("10", ok.getFileElement().getAttribute("y"));
			assertEquals("50", cancel.getFileElement().getAttribute("y"));
		} finally {
			UiEditorTest.close(editor);
		}
	}

	@Test
	public void spaceEvenlyHorizontallyAlsoMovesAButtonSharingALeftEdge() throws Exception {
		// Cancel starts on OK's left edge; Help is the last one, at 200
		ObnonorXmlEditor editor = open("space.nxml", UiEditorTest.NXML.replace("x=\"40\" y=\"50\"", "x=\"10\" y=\"50\"")
				.replace("    </window>", "        <button id=\"help\" text=\"Help\" x=\"200\" y=\"90\" width=\"40\" height=\"25\"/>\n    </window>"));
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			ElementModel cancel = designer.getElementModelByFileElement(designer.getElementsByID("cancel"));
			ElementModel help = designer.getElementModelByFileElement(designer.getElementsByID("help"));
			select(designer, ok, cancel, help);

			pick("com.obnonor.designer.formatting.spacing", "Space Evenly Horizontally");
			// free space 200 + 40 - 10 - (80 + 60 + 40) = 50 gives two gaps of 25
			assertEquals("115", cancel.getFileElement().getAttribute("x"));
			// Help, the rightmost button, keeps its place; only the middle one moves.
			assertEquals("200", help.getFileElement().getAttribute("x"));
		} finally {
			UiEditorTest.close(editor);
		}
	}

	@Test
	public void alignRightOnAButtonWithoutXTakesItsLeftEdgeAsZero() throws Exception {
		// The OK button keeps no x attribute; the replaced text must occur in NXML, or the page is
		// left unchanged.
		ObnonorXmlEditor editor = open("right.nxml", UiEditorTest.NXML.replace("text=\"OK\" x=\"10\" ", "text=\"OK\" "));
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			ElementModel cancel = designer.getElementModelByFileElement(designer.getElementsByID("cancel"));
			// the component clicked last, OK, is the reference
			select(designer, cancel, ok);

			pick("com.obnonor.designer.formatting.alignment", "Align Right");
			// OK's right edge is 0 + 80, so Cancel, 60 wide, starts at 20
			assertEquals("20", cancel.getFileElement().getAttribute("x"));
		} finally {
			UiEditorTest.close(editor);
		}
	}
}
