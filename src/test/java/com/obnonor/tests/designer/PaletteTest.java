/*
 * Tests drive a palette drag and drop with no real mouse by firing SWT drag and drop events
 * straight at the listeners. dragButton selects Components > button in the palette viewer and
 * fires DragStart then DragSetData at its drag source, which leaves the template in the event's
 * data. Each test then hands that data to a drop target, either the editor's outline tree or the
 * visual canvas, and sends DragEnter, DragOver and DropAccept, then Drop, and finally DragEnd back
 * to the drag source. The drag has to run before the drop, because the drop event is built from
 * drag.data.
 */
package com.obnonor.tests.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.eclipse.core.resources.IProject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.views.palette.PaletteView;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A component of the palette view next to the UI editor is dragged into the UI file. */
public class PaletteTest {

	/** The event SWT hands to drag and drop listeners (its class is internal to SWT), for a palette template. */
	static Event dndEvent(Widget widget, Object data) throws Exception {
		// The class is loaded through DND's class loader so that it resolves inside the SWT bundle
		// rather than the test bundle.
		Class<?> type = DND.class.getClassLoader().loadClass("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> constructor = type.getDeclaredConstructor();
		// The class is internal to SWT, so its constructor has to be made accessible before it can
		// be called.
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		event.widget = widget;
		event.display = widget.getDisplay();
		event.data = data;
		event.doit = true;
		// A copy is the operation the event starts with.
		event.detail = DND.DROP_COPY;
		Field dataType = type.getDeclaredField("dataType");
		dataType.setAccessible(true);
		// The first type TemplateTransfer supports is offered, so the listeners see a template
		// transfer being dragged.
		dataType.set(event, TemplateTransfer.getInstance().getSupportedTypes()[0]);
		Field operations = type.getDeclaredField("operations");
		operations.setAccessible(true);
		// Both copy and move are allowed, while detail already asks for a copy.
		operations.set(event, DND.DROP_COPY | DND.DROP_MOVE);
		return event;
	}

	/**
	 * Returns the first direct child whose label equals the given one, or null; nested containers
	 * are not searched.
	 */
	static PaletteEntry entry(PaletteContainer container, String label) {
		for (Object child : container.getChildren()) {
			PaletteEntry entry = (PaletteEntry) child;
			if (label.equals(entry.getLabel())) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * A depth-first, pre-order search for the first item whose outline object wraps an element
	 * with this local name. Callers expand the tree first, so that the child items exist to be
	 * searched.
	 */
	static TreeItem item(TreeItem[] items, String localName) {
		for (TreeItem item : items) {
			if (item.getData() instanceof ContentOutlineObject
					&& localName.equals(((ContentOutlineObject) item.getData()).getElement().getLocalName())) {
				return item;
			}
			TreeItem found = item(item.getItems(), localName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The user picks Components > button in the palette view and starts dragging it; the drag source's event. */
	static Event dragButton() throws Exception {
		IWorkbenchPage page = UI.window().getActivePage();
		// The outline view is shown as well, because the drop helpers use the editor's outline
		// tree.
		page.showView(IPageLayout.ID_OUTLINE);
		PaletteView paletteView = (PaletteView) page.showView("org.eclipse.gef.ui.palette_view");
		// The palette viewer is not reached from the view itself but from its current page,
		// through getAdapter.
		PaletteViewer viewer = ((IAdaptable) paletteView.getCurrentPage()).getAdapter(PaletteViewer.class);

		// the user picks Components > button
		PaletteEntry button = entry((PaletteContainer) entry(viewer.getPaletteRoot(), "Components"), "button");
		assertNotNull(button);
		// The edit part registry maps the palette entry to its edit part, and selecting that part
		// is what the drag source then drags.
		viewer.select((EditPart) viewer.getEditPartRegistry().get(button));

		// and drags it onto the window in the editor's outline
		DragSource source = (DragSource) viewer.getControl().getData(DND.DRAG_SOURCE_KEY);
		Event drag = dndEvent(source, null);
		// A DragStart listener can veto the drag by clearing doit, so the assert checks that the
		// drag was allowed.
		source.notifyListeners(DND.DragStart, drag);
		assertTrue(drag.doit);
		// DragSetData fills drag.data with the template, and the drop event is later built from
		// it.
		source.notifyListeners(DND.DragSetData, drag);
		return drag;
	}

	/** Drags Components > button from the palette view onto the window in the editor's outline; the window's file element. */
	static Element dropButtonOnWindow(ObnonorXmlEditor editor) throws Exception {
		Event drag = dragButton();
		editor.getObnonorContentOutline().getTreeViewer().expandAll(); // the outline's Expand All
		Tree tree = (Tree) editor.getObnonorContentOutline().getControl();
		TreeItem window = item(tree.getItems(), "window");
		// Before layout an item's bounds can be empty, which would put the drop point in the wrong
		// place; waiting for a height over 10 pixels makes sure it sits on the window row.
		assertTrue(UI.waitFor(() -> window.getBounds().height > 10, 5000));
		Rectangle bounds = window.getBounds();
		// The event carries display coordinates, so the item's centre is converted; for example,
		// bounds of x 0, y 20, width 100 and height 18 give the tree point (50, 29).
		Point at = tree.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		DropTarget target = (DropTarget) tree.getData(DND.DROP_TARGET_KEY);
		Event drop = dndEvent(target, drag.data);
		drop.x = at.x;
		drop.y = at.y;
		// The item under the pointer is set directly rather than being worked out from the
		// coordinates.
		drop.item = window;
		for (int step : new int[] {DND.DragEnter, DND.DragOver, DND.DropAccept}) {
			target.notifyListeners(step, drop);
		}
		// A listener rejects the drop by setting detail to DROP_NONE, so Drop is only sent once
		// the drop has been accepted.
		assertNotEquals(DND.DROP_NONE, drop.detail);
		target.notifyListeners(DND.Drop, drop);
		drag.widget.notifyListeners(DND.DragEnd, drag);

		// The window's file element is returned, and the tests search it for the buttons after the
		// drop.
		return ((ContentOutlineObject) window.getData()).getElement().getFileElement();
	}

	@Test
	public void buttonDraggedFromThePaletteOntoTheWindowIsAddedToTheFile() throws Exception {
		ObnonorXmlEditor editor = UiEditorTest.open(UiEditorTest.file(UiEditorTest.project("designerPalette"), "palette.nxml", UiEditorTest.NXML));
		try {
			NodeList buttons = dropButtonOnWindow(editor).getElementsByTagName("button");
			// Three buttons are expected after the drop, and the one from the palette is the last
			// of them, at index 2, so it was appended at the end.
			assertEquals(3, buttons.getLength());
			assertEquals("Button", ((Element) buttons.item(2)).getAttribute("text"));
			// The drop changed the document without saving it, so the editor must be dirty.
			assertTrue(editor.isDirty());
		} finally {
			UiEditorTest.close(editor);
		}
	}

	/** Dropped just above the cancel button in the outline, the palette's button goes in before it, not at the end. */
	@Test
	public void buttonDroppedBeforeANodeInTheOutlineGoesInBeforeIt() throws Exception {
		ObnonorXmlEditor editor = UiEditorTest.open(UiEditorTest.file(UiEditorTest.project("designerPalettebefore"), "before.nxml", UiEditorTest.NXML));
		try {
			Event drag = dragButton();
			editor.getObnonorContentOutline().getTreeViewer().expandAll();
			Tree tree = (Tree) editor.getObnonorContentOutline().getControl();
			TreeItem cancel = null;
			// Only the window's direct children are checked, and if several have the id cancel,
			// the last of them wins.
			for (TreeItem child : item(tree.getItems(), "window").getItems()) {
				if (child.getData() instanceof ContentOutlineObject
						&& "cancel".equals(((ContentOutlineObject) child.getData()).getElement().getAttribute("id"))) {
					cancel = child;
				}
			}
			// The item is copied into an effectively final variable so that the lambda below can
			// use it.
			TreeItem target = cancel;
			assertTrue(UI.waitFor(() -> target.getBounds().height > 10, 5000));
			Rectangle bounds = target.getBounds();
			Point at = tree.toDisplay(bounds.x + bounds.width / 2, bounds.y + 1); // the top edge: before the node
			DropTarget dropTarget = (DropTarget) tree.getData(DND.DROP_TARGET_KEY);
			Event drop = dndEvent(dropTarget, drag.data);
			drop.x = at.x;
			drop.y = at.y;
			drop.item = target;
			// This element is taken before the drop, and its owner document is the one searched
			// afterwards.
			Element cancelElement = ((ContentOutlineObject) target.getData()).getElement().getFileElement();
			for (int step : new int[] {DND.DragEnter, DND.DragOver, DND.DropAccept}) {
				dropTarget.notifyListeners(step, drop);
			}
			assertNotEquals(DND.DROP_NONE, drop.detail);
			dropTarget.notifyListeners(DND.Drop, drop);
			drag.widget.notifyListeners(DND.DragEnd, drag);

			NodeList buttons = cancelElement.getOwnerDocument().getElementsByTagName("button");
			assertEquals(3, buttons.getLength());
			// The new button sits at index 1, just ahead of cancel at index 2, so it was inserted
			// before cancel rather than after it.
			assertEquals("Button", ((Element) buttons.item(1)).getAttribute("text"));
			assertEquals("cancel", ((Element) buttons.item(2)).getAttribute("id"));
		} finally {
			UiEditorTest.close(editor);
		}
	}

	/** The palette of a Java platform application (4.5 and later) inserts its entries, which carry their xmlns, into the XAL UI file. */
	@Test
	public void buttonOfTheJavaPlatformPaletteIsAddedToTheXalFile() throws Exception {
		IProject project = UiEditorTest.project("designerPalettexal");
		// The platform directory is set before the editor opens.
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		ObnonorXmlEditor editor = UiEditorTest.open(UiEditorTest.file(project, "palette.xal", UiEditorTest.XAL));
		try {
			NodeList buttons = dropButtonOnWindow(editor).getElementsByTagName("button");
			// Two buttons are expected, with the dropped one second.
			assertEquals(2, buttons.getLength());
			assertEquals("Button", ((Element) buttons.item(1)).getAttribute("text"));
		} finally {
			UiEditorTest.close(editor);
		}
	}

	/** The button dragged from the palette onto the window in the visual editor's canvas of a XAL file is added to the window. */
	@Test
	public void buttonDroppedOnTheCanvasIsAddedToTheXalWindow() throws Exception {
		IProject project = UiEditorTest.project("designerPalettecanvas");
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		PlatformUI.getWorkbench().showPerspective("com.obnonor.designer.perspectives.ObnonorPerspective", UI.window());
		ObnonorXmlEditor editor = UiEditorTest.open(UiEditorTest.file(project, "canvas.xal", UiEditorTest.XAL));
		try {
			Event drag = dragButton();
			Composite canvas = editor.getObnonorVisualEditor().getObnonorClientComposite();
			// The canvas is an SWT_AWT frame; a height over 280 pixels makes the first pointer
			// row, at y 280, fall inside the canvas.
			assertTrue(UI.waitFor(() -> SWT_AWT.getFrame(canvas).getHeight() > 280, 5000)); // the canvas is laid out
			DropTarget target = (DropTarget) canvas.getData(DND.DROP_TARGET_KEY);
			Event drop = dndEvent(target, drag.data);
			// the pointer comes in below the window (300x200 at the canvas's top left), moves onto it and lets go
			int[][] steps = {{DND.DragEnter, 280}, {DND.DragOver, 230}, {DND.DragOver, 150}, {DND.DragOver, 120}, {DND.DragLeave, 120}, {DND.DropAccept, 120}, {DND.Drop, 120}};
			for (int[] step : steps) {
				// The offsets are relative to the canvas and are turned into the display
				// coordinates that the events carry.
				Point at = canvas.toDisplay(150, step[1]);
				drop.x = at.x;
				drop.y = at.y;
				target.notifyListeners(step[0], drop);
			}
			drag.widget.notifyListeners(DND.DragEnd, drag);
			// The window is found as the parent of the element whose id is ok.
			Element window = (Element) editor.getObnonorVisualEditor().getDesigner().getElementsByID("ok").getParentNode();
			assertEquals(2, window.getElementsByTagName("button").getLength());
		} finally {
			UiEditorTest.close(editor);
		}
	}
}
