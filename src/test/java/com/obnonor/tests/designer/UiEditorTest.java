/*
 * Tests of the UI editor open an NXML or XAL file in an ObnonorXmlEditor, drive its visual page
 * through the Designer, the property sheet, the Edit menu, the outline or a dialog, and then check
 * the file elements, the models' attributes or the files written. project() and file() prepare the
 * workspace, and open() and close() bracket each use of the editor. Selections are made by calling
 * Designer.selectionChanged directly, and most waits poll with UI.waitFor for up to 5000 ms. Most
 * tests close their editor in a finally block, discarding edits, so the next test reopens its file
 * from the text it writes.
 */
package com.obnonor.tests.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.NewTemplateFileWizard;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.dialogs.EditComponentSourceDialog;
import com.obnonor.designer.dialogs.PropertyDialog;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.properties.NxTabbedPropertySheetPage;
import com.obnonor.designer.wizards.ComponentTextWizard;
import com.obnonor.tests.UI;
import com.obnonor.tests.UiFileFixture;
import com.obnonor.tests.Workspace;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.Test;
import org.w3c.dom.Element;

/** A UI file opens in the visual + source editor; the properties view edits its components. */
public class UiEditorTest {

	/**
	 * Window with a free layout and two absolutely placed buttons, ok and cancel. Tests derive
	 * variants with String.replace on exact pieces such as text="Cancel", <freeLayout/> and
	 * <button id="cancel", so changing the spacing or attribute order here silently turns those
	 * replacements into no-ops.
	 */
	static final String NXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nxml>\n    <window title=\"Main\" width=\"300\" height=\"200\">\n"
			+ "        <freeLayout/>\n        <button id=\"ok\" text=\"OK\" x=\"10\" y=\"10\" width=\"80\" height=\"25\"/>\n"
			+ "        <button id=\"cancel\" text=\"Cancel\" x=\"40\" y=\"50\" width=\"60\" height=\"25\"/>\n    </window>\n</nxml>\n";

	/**
	 * Same window in the XAL syntax: a namespaced root, a rootPane, a box layout and one button.
	 * shiftClickSelectsTheComponentsBetween replaces the whole button line including its
	 * twelve-space indent and newline, so that indent must stay as it is.
	 */
	static final String XAL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xal xmlns=\"http://openxal.org/ui/java\">\n    <rootPane>\n"
			+ "        <window title=\"Main\" width=\"300px\" height=\"200px\">\n            <boxLayout orientation=\"vertical\"/>\n"
			+ "            <button id=\"ok\" text=\"OK\"/>\n        </window>\n    </rootPane>\n</xal>\n";

	/**
	 * Creates and sets up the project only when it is missing. A project already in the workspace
	 * is returned as it stands, so a second call with the same name neither resets its natures nor
	 * rewrites its settings.
	 */
	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] {"com.obnonor.common.obnonorProject"});
			project.setDescription(description, null);
			// the web module settings every Obnonor application project has
			if (!project.getFolder(".settings").exists()) {
				project.getFolder(".settings").create(true, true, null);
			}
			// Maps the web root / to WebContent, with a context root equal to the project name.
			file(project, ".settings/org.eclipse.wst.common.component", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<project-modules id=\"moduleCoreId\" project-version=\"1.5.0\"><wb-module deploy-name=\"" + name + "\">"
					+ "<wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
					+ "<property name=\"context-root\" value=\"" + name + "\"/></wb-module></project-modules>\n");
		}
		return project;
	}

	/**
	 * Writes the text as UTF-8. It overwrites an existing file through setContents (forced, no
	 * local history) instead of create, which would throw, so tests can reuse names such as
	 * main.nxml across runs.
	 */
	static IFile file(IProject project, String name, String text) throws Exception {
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	static ObnonorXmlEditor open(IFile file) throws Exception {
		// Stores NEVER for the switch-perspective-on-open preference before every open, so each
		// open runs under the same setting whatever an earlier test left.
		com.obnonor.common.utils.ObnonorPreferences.getPreferenceStore()
				.setValue("switch_perspective_on_ui_file_open", MessageDialogWithToggle.NEVER);
		IEditorPart editor = IDE.openEditor(UI.window().getActivePage(), file);
		// Lets background jobs finish, up to 5000 ms, before callers ask for the designer. The
		// cast below fails with ClassCastException if the file's editor is not an
		// ObnonorXmlEditor.
		UI.waitForJobs(5000);
		return (ObnonorXmlEditor) editor;
	}

	static void close(ObnonorXmlEditor editor) {
		// Closing with save false discards unsaved edits without a prompt, so a dirty editor does
		// not block the test and the file keeps the text the test wrote.
		editor.getSite().getPage().closeEditor(editor, false);
	}

	@Test
	public void nxmlAndXalFilesOpenInTheVisualAndSourcePages() throws Exception {
		IProject project = project("designerEditor");
		// The same project and the base name main serve both syntaxes, and the file name is the
		// message of every assertion, to show which syntax failed.
		for (String[] ui : new String[][] {{"main.nxml", NXML}, {"main.xal", XAL}}) {
			ObnonorXmlEditor editor = open(file(project, ui[0], ui[1]));
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			assertNotNull(ui[0], designer.getRootElement());
			// getElementsByID gives the file element of id ok, and getElementModelByFileElement
			// maps it to the model the visual page built from it.
			assertEquals(ui[0], "OK", designer.getElementModelByFileElement(designer.getElementsByID("ok")).getAttribute("text"));
			// The source page's text widget is reached through its Control adapter.
			StyledText source = (StyledText) editor._sourceEditorPart.getAdapter(Control.class);
			assertTrue(ui[0], source.getText().contains("<button id=\"ok\""));
			close(editor);
		}
	}

	@Test
	public void propertiesViewEditsTheSelectedComponent() throws Exception {
		ObnonorXmlEditor editor = open(file(project("designerEditor"), "props.nxml", NXML));
		try {
			// The sheet is shown before the editor is activated, so that the activation makes the
			// sheet switch to the editor's page.
			PropertySheet sheet = (PropertySheet) UI.window().getActivePage().showView(IPageLayout.ID_PROP_SHEET);
			UI.window().getActivePage().activate(editor);
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			Vector<ElementModel> selection = new Vector<ElementModel>();
			selection.add(ok);
			// Selects ok the same way a click on the visual page would report it.
			designer.selectionChanged(selection);
			Table table = UI.find(sheet.getCurrentPage().getControl(), Table.class).get(0);
			TableItem[] row = new TableItem[1];
			// Polls until a row whose first column reads text exists and its value cell has a
			// nonzero width, that is, it has been laid out. editCell clicks the centre of that
			// cell, which needs real bounds. The array lets the lambda hand the row out.
			assertTrue(UI.waitFor(() -> (row[0] = Arrays.stream(table.getItems()).filter(r -> "text".equals(r.getText(0))).findFirst()
					.orElse(null)) != null && row[0].getBounds(1).width > 0, 5000));

			// a click on the value of the text row opens its editor; Enter applies the new value
			assertEquals("OK", row[0].getText(1));
			// The row is selected first because the click opens the cell editor only on the
			// selected row.
			table.setSelection(row[0]);
			editCell(table, row[0].getBounds(1), "Save");

			// The value typed into the cell must reach the file element and mark the editor dirty.
			assertEquals("Save", ok.getFileElement().getAttribute("text"));
			assertTrue(editor.isDirty());
		} finally {
			close(editor);
		}
	}

	/** A click on the cell of the selected row opens its editor, where the user types the value and presses Enter. */
	static void editCell(Table table, Rectangle cell, String text) {
		// Builds a left-button MouseDown at the centre of the cell. For example, a cell at x 100,
		// width 80, y 20, height 18 gives a click at (140, 29).
		Event click = new Event();
		click.button = 1;
		click.x = cell.x + cell.width / 2;
		click.y = cell.y + cell.height / 2;
		table.notifyListeners(SWT.MouseDown, click);
		// The first Text below the table is taken as the cell editor the click opened, and a
		// DefaultSelection on it is what Enter sends.
		Text value = UI.find(table, Text.class).get(0);
		value.setText(text);
		value.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** Add Attribute on two selected components keeps the custom attribute the second one already has. */
	@Test
	public void addAttributeKeepsTheAttributeOfALaterSelectedComponent() throws Exception {
		// cancel gets a custom attribute named property_name before the file is opened.
		ObnonorXmlEditor editor = open(file(project("designerEditor"), "addattr.nxml",
				NXML.replace("text=\"Cancel\"", "text=\"Cancel\" property_name=\"kept\"")));
		try {
			PropertySheet sheet = (PropertySheet) UI.window().getActivePage().showView(IPageLayout.ID_PROP_SHEET);
			UI.window().getActivePage().activate(editor);
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			ElementModel cancel = designer.getElementModelByFileElement(designer.getElementsByID("cancel"));
			Vector<ElementModel> selection = new Vector<ElementModel>();
			selection.add(ok);
			selection.add(cancel);
			// Both buttons are selected, ok first, so Add Attribute acts on a selection where only
			// the later component already has the attribute.
			designer.selectionChanged(selection);
			NxTabbedPropertySheetPage page = editor.getPropertyPage();
			// Waits until the view shows this editor's tabbed page and the page has a current tab,
			// because the action's state follows that page.
			assertTrue(UI.waitFor(() -> sheet.getCurrentPage() == page && page.getCurrentNxTab() != null, 5000));
			// the page's own button: find() of the view's tool bar may give one a closed editor's page left there
			IAction add = Arrays.stream(page.getSite().getActionBars().getToolBarManager().getItems())
					.filter(item -> "com.obnonor.designer.properties.addAttribute".equals(item.getId()))
					.map(item -> ((ActionContributionItem) item).getAction()).findFirst().get();
			// The action runs only once it has been enabled, within 5000 ms.
			assertTrue(UI.waitFor(add::isEnabled, 5000));
			add.run();
			// On cancel, the added attribute takes the next free name property_name1 with the
			// value property_value, and the existing property_name keeps its value kept.
			assertEquals("kept", cancel.getFileElement().getAttribute("property_name"));
			assertEquals("property_value", cancel.getFileElement().getAttribute("property_name1"));
		} finally {
			close(editor);
		}
	}

	/** The label or button of the text that the visual page shows. */
	static Component shown(Component[] components, String text) {
		// Searches depth first and checks each component before its children. Only a displayable
		// JLabel whose text equals the given text matches, and the first match is returned. Null
		// means nothing matched in the whole tree.
		for (Component c : components) {
			if (c.isDisplayable() && c instanceof JLabel && text.equals(((JLabel) c).getText())) {
				return c;
			}
			Component found = c instanceof Container ? shown(((Container) c).getComponents(), text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aBackgroundColourTakenAwayIsNoLongerShownOnTheVisualPage() throws Exception {
		ObnonorXmlEditor editor = openWithOkSelected("designerColour");
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			// Waits until the designer has bounds for ok's screen element, i.e. the visual page
			// has laid it out.
			assertTrue(UI.waitFor(() -> designer.getBounds(ok.getScreenElement()) != null, 5000));
			Component[] button = new Component[1];
			// The label is looked up among every AWT frame, since the visual page draws the form
			// with Swing components.
			assertTrue(UI.waitFor(() -> (button[0] = shown(java.awt.Frame.getFrames(), "OK")) != null, 5000));
			Component peer = button[0];
			// Keeps the background the label had before any bgColor, to compare against once the
			// attribute is removed.
			Color own = peer.getBackground();
			designer.changeComponentAttribute(ok, "bgColor", "red");
			assertTrue(UI.waitFor(() -> Color.red.equals(peer.getBackground()), 5000));
			// as Undo of that change does
			designer.changeComponentAttribute(ok, "bgColor", null);
			// A null value removes bgColor, and the label must return to the background it had
			// first.
			assertTrue(UI.waitFor(() -> own.equals(peer.getBackground()), 5000));
		} finally {
			close(editor);
		}
	}

	@Test
	public void editComponentSourceDialogShowsItsToolBarIcons() throws Exception {
		ObnonorXmlEditor editor = open(file(project("designerEditor"), "source.nxml", NXML));
		Designer designer = editor.getObnonorVisualEditor().getDesigner();
		// The dialog edits the source of the ok model. create() builds the shell and its tool bar
		// without opening the dialog, so nothing blocks.
		EditComponentSourceDialog dialog = new EditComponentSourceDialog(UI.window().getShell(),
				designer.getElementModelByFileElement(designer.getElementsByID("ok")));
		try {
			// the undo, redo, cut, copy and paste icons come from the designer's plugin.properties
			dialog.create();
			for (ToolItem item : UI.find(dialog.getShell(), ToolBar.class).get(0).getItems()) {
				// Every tool item's image must be 16 pixels wide. The tool tip is the assertion
				// message, so a failure names the item.
				assertEquals(item.getToolTipText(), 16, item.getImage().getBounds().width);
			}
		} finally {
			dialog.close();
		}
	}

	/** The XAL file of a Java application open on the visual page, its OK button selected there. */
	static ObnonorXmlEditor openWithOkSelected(String projectName) throws Exception {
		// The file is written to WebContent of the application project before it is opened. The
		// selection is made right after the open, without a further wait.
		IProject project = Workspace.application(projectName);
		Workspace.write(project.getFile("WebContent/main.xal"), XAL);
		ObnonorXmlEditor editor = open(project.getFile("WebContent/main.xal"));
		Designer designer = editor.getObnonorVisualEditor().getDesigner();
		Vector<ElementModel> selection = new Vector<ElementModel>();
		selection.add(designer.getElementModelByFileElement(designer.getElementsByID("ok")));
		designer.selectionChanged(selection);
		return editor;
	}

	/** The item of the window's Edit menu that the action of the id fills, once the editor enables it; a Selection on it picks it. */
	static MenuItem editMenuItem(String actionId) {
		// Walks the workbench menu bar, comparing labels with the & mnemonic removed.
		for (MenuItem top : UI.window().getShell().getMenuBar().getItems()) {
			if ("Edit".equals(top.getText().replace("&", ""))) {
				// A Show event on the Edit menu makes its JFace menu manager fill and update the
				// items, as opening the menu would, before they are read.
				top.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem item : top.getMenu().getItems()) {
					// Each item's data is its contribution item, whose id is the action id. The
					// item must become enabled within 5000 ms, or the assertion fails naming the
					// id.
					if (item.getData() instanceof IContributionItem && actionId.equals(((IContributionItem) item.getData()).getId())) {
						assertTrue(actionId, UI.waitFor(item::isEnabled, 5000));
						return item;
					}
				}
			}
		}
		// Reached when there is no Edit menu or it has no item of that id.
		throw new AssertionError("no " + actionId + " in the Edit menu");
	}

	/** On the visual page: Edit > Convert to Java... writes the class that builds the selected component. */
	@Test
	public void convertToJavaOfTheEditMenuConvertsTheComponentSelectedOnTheVisualPage() throws Exception {
		ObnonorXmlEditor editor = openWithOkSelected("designerConvert");
		try {
			MenuItem item = editMenuItem("com.obnonor.designer.actions.Xul2Java");
			// runWizard gets two callbacks: the first selects the menu item, which opens the
			// wizard, and the second fills in the wizard's shell, whose data is its WizardDialog.
			UI.runWizard(() -> item.notifyListeners(SWT.Selection, new Event()), shell -> {
				WizardDialog dialog = (WizardDialog) shell.getData();
				try {
					Object page = dialog.getCurrentPage();
					// setTypeName is called by reflection on whatever class the first page has,
					// giving the type name OkUi and true as the second argument. A missing method
					// becomes an AssertionError.
					page.getClass().getMethod("setTypeName", String.class, boolean.class).invoke(page, "OkUi", true);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				UiFileFixture.press(dialog, "Finish");
			});
			// The class is expected in src, in a package named after the project.
			IFile java = editor.getFile().getProject().getFile("src/designerConvert/OkUi.java");
			String code = new String(java.getContents().readAllBytes(), StandardCharsets.UTF_8);
			// The generated code must create the button in the XAL namespace with its text OK, and
			// must not mention the window, so only the selected component is converted.
			assertTrue(code, code.contains("document.createElementNS(\"http://openxal.org/ui/java\", \"button\")")
					&& code.contains("setAttribute(\"text\", \"OK\")") && !code.contains("\"window\""));
		} finally {
			close(editor);
		}
	}

	/** Edit > Extract to Include file... moves the selected component to a new UI file that the page includes. */
	@Test
	public void extractToIncludeFileOfTheEditMenuWritesTheIncludeFileAndTheReference() throws Exception {
		ObnonorXmlEditor editor = openWithOkSelected("designerInclude");
		IProject project = editor.getFile().getProject();
		// A one-element array lets the wizard callback hand out the wizard, so its new file can be
		// read afterwards.
		NewTemplateFileWizard[] wizard = new NewTemplateFileWizard[1];
		try {
			MenuItem item = editMenuItem("com.obnonor.designer.retargetable.refactorxinclude");
			UI.runWizard(() -> item.notifyListeners(SWT.Selection, new Event()), shell -> {
				WizardDialog dialog = (WizardDialog) shell.getData();
				WizardNewFileCreationPage page = (WizardNewFileCreationPage) dialog.getCurrentPage();
				wizard[0] = (NewTemplateFileWizard) page.getWizard();
				// The include file goes to WebContent with the name ok; the wizard decides the
				// extension.
				page.setContainerFullPath(project.getFolder("WebContent").getFullPath());
				page.setFileName("ok");
				UiFileFixture.press(dialog, "Finish");
			});
			String include = new String(wizard[0].getNewFile().getContents().readAllBytes(), StandardCharsets.UTF_8);
			// The new file must parse and hold the button with text OK.
			Element root = XmlParser.parseString(include, true).getDocumentElement();
			assertEquals(include, "OK", ((Element) root.getElementsByTagName("button").item(0)).getAttribute("text"));
			String page = editor.getObnonorVisualEditor().getDesigner().getRootElement().toString();
			// (?s) lets .* span line breaks. The page must now hold an include element whose href
			// ends with the new file's name and no button element.
			assertTrue(page, page.matches("(?s).*:include href=\"[^\"]*" + wizard[0].getNewFile().getName() + "\".*") && !page.contains("<button"));
		} finally {
			// Closes every editor, not only this one, and discards their edits, so any editor
			// opened during the extraction is closed as well.
			UI.window().getActivePage().closeAllEditors(false);
		}
	}

	/** A shift-click in a box layout selects every component between the selected ones and the clicked one. */
	@Test
	public void shiftClickSelectsTheComponentsBetween() throws Exception {
		// Builds four buttons, b0 to b3, with the same indent as XAL's ok line, so the replace
		// below swaps the single button for all four.
		String buttons = "";
		for (int i = 0; i < 4; i++) {
			buttons += "            <button id=\"b" + i + "\" text=\"B" + i + "\"/>\n";
		}
		close(FormattingTest.open("range.nxml")); // the design perspective, the Welcome closed
		ObnonorXmlEditor editor = open(file(project("designerFormat"), "range.xal", XAL.replace("            <button id=\"ok\" text=\"OK\"/>\n", buttons)));
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel[] b = new ElementModel[4];
			for (int i = 0; i < 4; i++) {
				b[i] = designer.getElementModelByFileElement(designer.getElementsByID("b" + i));
			}
			// the first click selects the window, the next one B3 in it; a control-click adds B2
			FormattingTest.click(designer, b[3], 0);
			FormattingTest.click(designer, b[3], 0);
			FormattingTest.click(designer, b[2], InputEvent.CTRL_DOWN_MASK);
			// With B3 and B2 selected, a shift-click on B0 must select B0, B1 and B2. The
			// assertion does not require B3 to stay selected.
			FormattingTest.click(designer, b[0], InputEvent.SHIFT_DOWN_MASK);
			Vector<ElementModel> selected = designer.getSelectedElement();
			assertTrue(selected.toString(), selected.contains(b[0]) && selected.contains(b[1]) && selected.contains(b[2]));
		} finally {
			close(editor);
		}
	}

	/** The outline's context menu on the window of a XAL file offers the components it may hold, under Insert/Replace. */
	@Test
	public void insertMenuOfAXalWindowOffersItsComponents() throws Exception {
		IProject project = project("designerInsert");
		// Points the project at Workspace.platform(), whose UI schema the editor uses to know
		// which components a window may hold.
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		ObnonorXmlEditor editor = open(file(project, "insert.xal", XAL));
		try {
			UI.window().getActivePage().showView(IPageLayout.ID_OUTLINE);
			UI.window().getActivePage().activate(editor);
			// Expands the whole outline, so that the window item exists among the tree items
			// before it is looked up.
			editor.getObnonorContentOutline().getTreeViewer().expandAll();
			Tree tree = (Tree) editor.getObnonorContentOutline().getControl();
			TreeItem window = PaletteTest.item(tree.getItems(), "window");
			// Selects the window through the viewer, which is what the context menu acts on.
			editor.getObnonorContentOutline().getTreeViewer().setSelection(new StructuredSelection(window.getData()));
			// Looks for Insert/Replace... in the outline's context menu and then for button in its
			// submenu.
			FormattingTest.show(FormattingTest.show(tree.getMenu(), "Insert/Replace...").getMenu(), "button");
		} finally {
			close(editor);
		}
	}

	/** Presses the button of the label in the dialog's shell, as the user does. */
	static void press(Shell shell, String label) {
		// Picks the first button whose label without & equals the given one. get() throws
		// NoSuchElementException if there is none. An empty label matches the first button with no
		// text.
		UI.find(shell, Button.class).stream().filter(button -> label.equals(button.getText().replace("&", ""))).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** The text wizard on a window edits the window's title, which it shows: Finish writes the title. */
	@Test
	public void componentTextWizardOfAWindowWritesItsTitle() throws Exception {
		ObnonorXmlEditor editor = open(file(project("designerEditor"), "title.nxml", NXML));
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			// The window is reached as ok's parent element, which has no id of its own.
			ElementModel window = designer.getElementModelByFileElement(designer.getElementsByID("ok")).getParentElement();
			ComponentTextWizard wizard = new ComponentTextWizard(window);
			WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The wizard's first StyledText must show the window's current title, Main.
			StyledText text = UI.find(dialog.getShell(), StyledText.class).get(0);
			assertEquals("Main", text.getText());
			text.setText("Orders");
			UiFileFixture.press(dialog, "Finish");
			// Finish writes the typed text into the window's title attribute.
			assertEquals("Orders", window.getAttribute("title"));
		} finally {
			close(editor);
		}
	}

	/** The order dialog of a container lists its components in their tab order; OK numbers them as listed. */
	@Test
	public void propertyDialogListsTheComponentsOfTheContainerInTabOrder() throws Exception {
		IProject project = project("designerTabs");
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		// The tab order is the reverse of document order: ok is 1, cancel is 0.
		ObnonorXmlEditor editor = open(file(project, "tabs.xal", XAL.replace("<button id=\"ok\" text=\"OK\"/>",
				"<button id=\"ok\" text=\"OK\" tabOrder=\"1\"/><button id=\"cancel\" text=\"Cancel\" tabOrder=\"0\"/>")));
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			ElementModel cancel = designer.getElementModelByFileElement(designer.getElementsByID("cancel"));
			PropertyDialog dialog = new PropertyDialog(UI.window().getShell(), ok.getParentElement(), designer);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Table table = UI.find(dialog.getShell(), Table.class).get(0);
			// The rows must come in tab order, cancel then ok, not in document order.
			assertEquals(Arrays.asList(cancel, ok), Arrays.stream(table.getItems()).map(TableItem::getData).collect(Collectors.toList()));
			// the user moves OK up to the top and presses OK
			UI.select(table, ok.getElementLabel());
			// The empty label picks the first button with no text, which the test presses to move
			// the selected OK row up.
			press(dialog.getShell(), "");
			press(dialog.getShell(), "OK");
			// OK renumbers the components by their position in the list: ok now first gets 0, and
			// cancel gets 1.
			assertEquals("0", ok.getAttribute("tabOrder"));
			assertEquals("1", cancel.getAttribute("tabOrder"));
		} finally {
			close(editor);
		}
	}

	/** A page that fails to show (two layout managers in its window) leaves the edits of the page shown next undoable. */
	@Test
	public void editsAfterAPageThatFailedToShowCanBeUndone() throws Exception {
		// A second layout manager in the window makes this page fail to show.
		ObnonorXmlEditor editor = open(file(project("designerEditor"), "twolayouts.nxml", NXML.replace("<freeLayout/>", "<freeLayout/><boxLayout/>")));
		try {
			// Shows the valid NXML next, in the same visual editor.
			editor.getObnonorVisualEditor().updateContents(NXML);
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel ok = designer.getElementModelByFileElement(designer.getElementsByID("ok"));
			designer.changeComponentAttribute(ok, "text", "Save");
			// The undo must restore the text that the change on the page shown after the failure
			// replaced.
			designer.getUndoRedoAction().undoAction();
			assertEquals("OK", ok.getAttribute("text"));
		} finally {
			close(editor);
		}
	}

	/** A panel dragged over a tabbed pane whose selected tab holds nothing moves on without an error. */
	@Test
	public void aPanelDraggedOverATabWithoutViewMovesOn() throws Exception {
		// a project of no nature: the stand-in platform's UI schema has no tabbed pane
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("designerTabs");
		// Only a missing project is created, and it is given no natures and no settings files.
		if (!project.exists()) {
			project.create(null);
			project.open(null);
		}
		// Adds before cancel a panel p, 60 by 40 at (10, 60), and a tabbed pane t, 150 by 150 at
		// (120, 10), whose only tab Empty has no content.
		ObnonorXmlEditor editor = open(file(project, "tabdrag.nxml", NXML.replace("<button id=\"cancel\"",
				"<panel id=\"p\" x=\"10\" y=\"60\" width=\"60\" height=\"40\"><freeLayout/></panel>\n"
						+ "        <tabbedPane id=\"t\" x=\"120\" y=\"10\" width=\"150\" height=\"150\"><tab text=\"Empty\"/></tabbedPane>\n        <button id=\"cancel\"")));
		try {
			Designer designer = editor.getObnonorVisualEditor().getDesigner();
			ElementModel p = designer.getElementModelByFileElement(designer.getElementsByID("p"));
			Vector<ElementModel> selection = new Vector<ElementModel>();
			selection.add(p);
			designer.selectionChanged(selection);
			// Lets pending events run, up to 5000 ms, so the selection outline around the panel
			// exists before the press.
			UI.drain(5000);
			// The drag is sent to the Swing panel of the designer's client session, where the form
			// is drawn.
			ClientPanel panel = ((ClientSessionImpl) designer.getClientSession()).getClientPanel();
			Point from = designer.getLocationFromTop(p.getScreenElement());
			Point to = designer.getLocationFromTop(designer.getElementModelByFileElement(designer.getElementsByID("t")).getScreenElement());
			// pressed on the outline around the selected panel, dragged into the tabbed pane
			SwingUtilities.invokeAndWait(() -> {
				// The press point lies 3 pixels left of the panel's top-left and 10 below it, on
				// the outline drawn around the selected panel.
				Component target = SwingUtilities.getDeepestComponentAt(panel, from.x - 3, from.y + 10);
				// Sends one press and ten drags, stepping linearly with integer division. For
				// example, from (10, 60) to (120, 10) the points run from (7, 70) through (92, 70)
				// at step 5 to (177, 80). The end keeps the press offset from a point 60 pixels
				// inside the tabbed pane. Each point is converted into the target's coordinates.
				// No release is sent.
				for (int i = 0; i <= 10; i++) {
					int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
					Point at = SwingUtilities.convertPoint(panel, from.x - 3 + (to.x + 60 - from.x) * i / 10, from.y + 10 + (to.y + 60 - from.y) * i / 10, target);
					target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
				}
			});
		} finally {
			close(editor);
		}
	}
}
