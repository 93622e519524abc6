package com.obnonor.tests.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.editors.ref.RefConfigurationEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

public class RefConfigurationEditorTest {

	/** J38: the menu xal file edited on the General page is saved to obnonor-ref.xml. */
	@Test
	public void menuFileEditedInTheFormIsSavedToTheXml() throws Exception {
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
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}
}
