package com.obnonor.tests.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.editors.ref.RefConfigurationEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.junit.Test;

import com.obnonor.tests.UI;

public class RefConfigurationEditorTest {

	/** The menu xal file edited on the General page is saved to obnonor-ref.xml. */
	@Test
	public void menuFileEditedInTheFormIsSavedToTheXml() throws Exception {
		// The file carries settings beside xalMenu, so the pageStyle check below shows that a save
		// rewrites only the edited value and keeps the rest.
		IFile file = EditorFiles.create("refxml", "WEB-INF/obnonor-ref.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application><preferences><pageStyle>tab</pageStyle>"
						+ "<menuStyle>xal</menuStyle><xalMenu>menu.xal</xalMenu>"
						+ "<commandbarLocation>top</commandbarLocation><statusbarVisible>true</statusbarVisible>"
						+ "</preferences>"
						+ "<security><enabled>false</enabled><loginPage/></security></application>\n");
		IEditorPart editor = EditorFiles.open(file);
		try {
			assertTrue(editor instanceof RefConfigurationEditor);
			EditorFiles.field("menu.xal").setText("mainmenu.xal");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("<xalMenu>mainmenu.xal</xalMenu>"));
			assertTrue(saved, saved.contains("<pageStyle>tab</pageStyle>"));
		} finally {
			// Closing with false drops unsaved changes, so a failed assertion leaves no dirty
			// editor or save prompt behind for the next test.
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
			// The Pages tab is activated by its page id.
			editor.setActivePage("com.obnonor.editors.ref.PageDefinitionPage");
			EditorFiles.field("Home").setText("Start");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("name=\"home\" title=\"Start\" xal=\"home.xal\""));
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
			// The first edit is saved before the second is typed, so the second isDirty check
			// shows that typing after a save marks the editor dirty again.
			EditorFiles.field("200").setText("250");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			EditorFiles.field("side.xal").setText("menu.xal");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("<sideBar position=\"west\" width=\"250\" xal=\"menu.xal\"/>"));
			// The Pages table is the visible one with two rows whose second row reads "orders".
			// Choosing that page just after a save must leave the editor clean.
			UI.select(UI.find(UI.window().getShell(), Table.class).stream()
					.filter(t -> t.isVisible() && t.getItemCount() == 2 && "orders".equals(t.getItem(1).getText())).findFirst().get(), "orders");
			assertFalse(editor.isDirty());
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}
}
