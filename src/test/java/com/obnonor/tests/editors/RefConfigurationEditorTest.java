/*
 * Exercises the form editor for obnonor-ref.xml, from the General page to the Pages tab with its
 * page list, side bar fields and new page wizard, and checks each change in the saved file. Every
 * test writes the XML, opens the editor, and closes it without saving in a finally block. The
 * wizard tests open the wizard through the Pages tab's New... button and drive its shell with
 * helpers. One helper finds buttons by their label without mnemonics, and another ticks check
 * boxes by setting the selection and then firing the Selection event.
 */
package com.obnonor.tests.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.editors.ref.RefConfigurationEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.junit.Test;

import com.obnonor.tests.UI;

public class RefConfigurationEditorTest {

	/** The menu xal file edited on the General page is saved to obnonor-ref.xml. */
	@Test
	public void menuFileEditedInTheFormIsSavedToTheXml() throws Exception {
		// The preferences and security sections are filled in as well, so the save can be checked
		// against rewriting the settings around xalMenu.
		IFile file = EditorFiles.create("refxml", "WEB-INF/obnonor-ref.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application><preferences><pageStyle>tab</pageStyle>"
						+ "<menuStyle>xal</menuStyle><xalMenu>menu.xal</xalMenu>"
						+ "<commandbarLocation>top</commandbarLocation><statusbarVisible>true</statusbarVisible>"
						+ "</preferences>"
						+ "<security><enabled>false</enabled><loginPage/></security></application>\n");
		IEditorPart editor = EditorFiles.open(file);
		try {
			assertTrue(editor instanceof RefConfigurationEditor);
			// The field is found by its text menu.xal, which appears once in this file as an exact
			// value.
			EditorFiles.field("menu.xal").setText("mainmenu.xal");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("<xalMenu>mainmenu.xal</xalMenu>"));
			// A sibling setting that was not edited must come through the save unchanged.
			assertTrue(saved, saved.contains("<pageStyle>tab</pageStyle>"));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/** On the Pages tab the first page of the file is shown, and its edited title is saved. */
	@Test
	public void pageTitleEditedOnThePagesTabIsSavedToThePage() throws Exception {
		IFile file = EditorFiles.create("refxml", "WEB-INF/obnonor-ref.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application><pages>"
						+ "<page name=\"home\" title=\"Home\" xal=\"home.xal\"/><page name=\"orders\" title=\"Orders\" xal=\"orders.xal\"/>"
						+ "</pages></application>\n");
		FormEditor editor = (FormEditor) EditorFiles.open(file);
		try {
			// The Pages tab is made active first, so that its fields are on screen to be found by
			// their text.
			editor.setActivePage("com.obnonor.editors.ref.PageDefinitionPage");
			// The list shows home first, so the field reading Home is that page's title; the
			// orders page reads Orders, which is different text.
			EditorFiles.field("Home").setText("Start");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			String saved = EditorFiles.read(file);
			// The check covers the whole attribute run, so name and xal must stay in place beside
			// the new title.
			assertTrue(saved, saved.contains("name=\"home\" title=\"Start\" xal=\"home.xal\""));
			// The second page keeps its own title, which shows the edit went only to the shown
			// page.
			assertTrue(saved, saved.contains("title=\"Orders\""));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/** A side bar width and xal file typed on the Pages tab mark the editor dirty and are saved; choosing a page does not. */
	@Test
	public void sideBarWidthAndXalTypedOnThePagesTabAreSaved() throws Exception {
		IFile file = EditorFiles.create("refxml", "WEB-INF/obnonor-ref.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application><pages>"
						+ "<page name=\"home\" title=\"Home\" xal=\"home.xal\"><sideBar position=\"west\" width=\"200\" xal=\"side.xal\"/></page>"
						+ "<page name=\"orders\" title=\"Orders\" xal=\"orders.xal\"/></pages></application>\n");
		FormEditor editor = (FormEditor) EditorFiles.open(file);
		try {
			editor.setActivePage("com.obnonor.editors.ref.PageDefinitionPage");
			// 200 is the side bar width of home, the page that is shown first.
			EditorFiles.field("200").setText("250");
			assertTrue(editor.isDirty());
			// The save between the two edits checks that a later edit marks the editor dirty again
			// after a save, not only the first change.
			editor.doSave(new NullProgressMonitor());
			EditorFiles.field("side.xal").setText("menu.xal");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			String saved = EditorFiles.read(file);
			// Both new values must end up in the one sideBar element, with position unchanged.
			assertTrue(saved, saved.contains("<sideBar position=\"west\" width=\"250\" xal=\"menu.xal\"/>"));
			// The page list is the visible table with two rows whose second row is orders; the
			// editor is clean after the save above, and choosing orders must keep it clean.
			UI.select(UI.find(UI.window().getShell(), Table.class).stream()
					.filter(t -> t.isVisible() && t.getItemCount() == 2 && "orders".equals(t.getItem(1).getText())).findFirst().get(), "orders");
			assertFalse(editor.isDirty());
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/**
	 * In the new page wizard, a key picked and then unticked is not stored with the page, and ticking
	 * or unticking Access Key does not let the name of an existing page through.
	 */
	@Test
	public void newPageWizardKeepsNoUntickedKeyAndNoTakenName() throws Exception {
		IFile file = EditorFiles.create("refxml", "WEB-INF/obnonor-ref.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application><pages>"
						+ "<page accessKey=\"H\" name=\"home\" title=\"Home\" xal=\"home.xal\"/></pages></application>\n");
		// news.xal gives the wizard's file page a file for finishOnLastFile to pick.
		EditorFiles.file(file.getProject(), "news.xal", "<xal/>");
		FormEditor editor = (FormEditor) EditorFiles.open(file);
		try {
			// home already holds the access key H and the name home.
			Table pages = homePages(editor);
			Button newPage = UI.find(pages.getParent(), Button.class).stream().filter(b -> "New...".equals(b.getText())).findFirst().get();
			UI.runWizard(() -> newPage.notifyListeners(SWT.Selection, new Event()), shell -> {
				Text name = UI.find(shell, Text.class).get(0);
				Button accessKey = button(shell, "Access Key");
				// home is an existing name, so Next must stay disabled both with Access Key ticked
				// and after it is unticked again.
				name.setText("home");
				click(accessKey, true);
				assertFalse(button(shell, "Next >").isEnabled());
				click(accessKey, false);
				assertFalse(button(shell, "Next >").isEnabled());
				// With a free name, B is chosen and the box is unticked before finishing, so the
				// stored page must have no access key B.
				name.setText("news");
				click(accessKey, true);
				CCombo key = UI.find(shell, CCombo.class).get(0);
				key.select(key.indexOf("B"));
				click(accessKey, false);
				finishOnLastFile(shell);
			});
			UI.select(pages, "home");
			editor.doSave(new NullProgressMonitor());
			String saved = EditorFiles.read(file);
			// Both parts are checked in one assertion: the page was added and B was left out.
			assertTrue(saved, saved.contains("name=\"news\"") && !saved.contains("accessKey=\"B\""));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/** An access key given to a page by the new page wizard is taken for the next new page too. */
	@Test
	public void newPageWizardRefusesAKeyGivenByAnEarlierWizard() throws Exception {
		IFile file = EditorFiles.create("refxml", "WEB-INF/obnonor-ref.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application><pages>"
						+ "<page name=\"home\" title=\"Home\" xal=\"home.xal\"/></pages></application>\n");
		EditorFiles.file(file.getProject(), "news.xal", "<xal/>");
		FormEditor editor = (FormEditor) EditorFiles.open(file);
		try {
			Table pages = homePages(editor);
			Button newPage = UI.find(pages.getParent(), Button.class).stream().filter(b -> "New...".equals(b.getText())).findFirst().get();
			// The first wizard gives the new page news the key B and finishes.
			UI.runWizard(() -> newPage.notifyListeners(SWT.Selection, new Event()), shell -> {
				UI.find(shell, Text.class).get(0).setText("news");
				click(button(shell, "Access Key"), true);
				CCombo key = UI.find(shell, CCombo.class).get(0);
				key.select(key.indexOf("B"));
				finishOnLastFile(shell);
			});
			// The editor is not saved between the two wizards, so B must count as taken here
			// because of the first wizard alone.
			UI.runWizard(() -> newPage.notifyListeners(SWT.Selection, new Event()), shell -> {
				UI.find(shell, Text.class).get(0).setText("sport");
				click(button(shell, "Access Key"), true);
				CCombo key = UI.find(shell, CCombo.class).get(0);
				key.select(key.indexOf("B"));
				// Choosing the taken key B for sport must keep Next disabled.
				assertFalse(button(shell, "Next >").isEnabled());
			});
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/** The list of the Pages tab, holding the one page home. */
	private static Table homePages(FormEditor editor) {
		// Only the visible table with exactly one row labelled home matches, which sets aside any
		// other table in the window; get throws if none matches.
		editor.setActivePage("com.obnonor.editors.ref.PageDefinitionPage");
		return UI.find(UI.window().getShell(), Table.class).stream()
				.filter(t -> t.isVisible() && t.getItemCount() == 1 && "home".equals(t.getItem(0).getText())).findFirst().get();
	}

	/** Goes on to the file page of the new page wizard and finishes with its last file, after the folders. */
	private static void finishOnLastFile(Shell shell) {
		// Next moves to the file page, and the tree's last top-level item is selected there, so
		// the file the test wants must sort after any folders.
		button(shell, "Next >").notifyListeners(SWT.Selection, new Event());
		Tree files = UI.find(shell, Tree.class).get(0);
		UI.select(files, files.getItems()[files.getItemCount() - 1]);
		button(shell, "Finish").notifyListeners(SWT.Selection, new Event());
	}

	private static Button button(Shell shell, String label) {
		// Ampersands are stripped so that mnemonic labels such as &Next > match the plain text
		// given; get throws if no button matches.
		return UI.find(shell, Button.class).stream().filter(b -> label.equals(b.getText().replace("&", ""))).findFirst().get();
	}

	/** Ticks or unticks the check box as a click does. */
	private static void click(Button check, boolean selected) {
		// SWT's setSelection fires no event, so the Selection event is sent by hand for the
		// wizard's listeners to react.
		check.setSelection(selected);
		check.notifyListeners(SWT.Selection, new Event());
	}
}
