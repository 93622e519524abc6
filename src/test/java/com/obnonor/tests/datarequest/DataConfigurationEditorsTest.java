/*
 * Creates a fresh project, writes the SQL and data service manager configuration files from the
 * preference store's templates, then opens each with the workbench's default editor for that file
 * and checks both the editor's class and the heading of its form page. The write helper makes the
 * parent folder before creating the file, and the heading helper activates a form page by id
 * before reading its form's text.
 */
package com.obnonor.tests.datarequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.request.editors.DataManagerConfigurationEditor;
import com.obnonor.data.request.editors.DataSQLConfigurationEditor;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.data.request.utils.PreferenceStore;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** The data service manager and SQL configuration files open in their form editors. */
public class DataConfigurationEditorsTest {

	@Test
	public void configurationFilesOpenInTheirFormEditors() throws Exception {
		// The nanoTime suffix gives each run a project name not used before, since create fails on
		// a project that already exists.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("dreditors" + System.nanoTime()); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		// Both files must exist before openEditor is called on them.
		write(FileUtil.getObnonorSqlXml(project), PreferenceStore.getObnonorSqlXmlTemplate());
		write(FileUtil.getObnonorDataXml(project), PreferenceStore.getObnonorDataXmlTemplate());
		IEditorPart sqlEditor = IDE.openEditor(UI.window().getActivePage(), FileUtil.getObnonorSqlXml(project));
		assertTrue(sqlEditor instanceof DataSQLConfigurationEditor);
		assertEquals("Data Service SQL Configuration Editor", heading(sqlEditor, "DataSQLForm")); //$NON-NLS-1$ //$NON-NLS-2$
		IEditorPart dataEditor = IDE.openEditor(UI.window().getActivePage(), FileUtil.getObnonorDataXml(project));
		assertTrue(dataEditor instanceof DataManagerConfigurationEditor);
		assertEquals("Data Service Manager Configuration Editor", heading(dataEditor, "DataManagerForm")); //$NON-NLS-1$
		// The false argument closes the editors without asking to save.
		UI.window().getActivePage().closeAllEditors(false);
	}

	private static void write(IFile file, String contents) throws Exception {
		// File.create fails if the parent folder does not exist, so the folder is made first. The
		// cast takes the parent to be a folder, not the project itself.
		com.obnonor.common.utils.FileUtil.createFolder((IFolder) file.getParent());
		// Passing true forces the create.
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	/** The heading of the editor's Design page (its form page of the given id). */
	private static String heading(IEditorPart editor, String pageId) {
		// Activating the page by id makes its managed form exist before its text is read.
		IFormPage page = ((FormEditor) editor).setActivePage(pageId);
		return page.getManagedForm().getForm().getText();
	}
}
