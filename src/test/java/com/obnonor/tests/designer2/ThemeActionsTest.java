package com.obnonor.tests.designer2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.Test;

/** J31: Remove All Themes, run from the project's context menu, unregisters the theme stylesheets of obnonor-client.xml. */
public class ThemeActionsTest {

	static IFile create(IProject project, String path, String text) throws Exception {
		IFile file = project.getFile(path);
		for (int i = 1; i < file.getFullPath().segmentCount() - 1; i++) {
			IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		}
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, false, null);
		} else {
			file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		}
		return file;
	}

	@Test
	public void removeAllThemesUnregistersTheStylesheets() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("d2themes");
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		create(project, settings.getWebApplicationFolder() + "/blue/blue.xss", "<styleSheet/>");
		IFile client = create(project, settings.getClientConfigurationFile(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<client-app><style-sheets><style-sheet>blue/blue.xss</style-sheet></style-sheets></client-app>\n");
		IObjectActionDelegate remove = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.designer.actions.RemoveAllThemes");
		Action action = new Action() {};
		remove.selectionChanged(action, new StructuredSelection(project));
		remove.run(action);
		String xml = NewUiFileWizardTest.contents(client);
		assertTrue(xml, xml.contains("style-sheets"));
		assertFalse(xml, xml.contains("blue/blue.xss"));
	}
}
