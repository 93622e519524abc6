package com.obnonor.tests.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.plugin.editors.PluginXmlEditor;
import com.obnonor.tests.UI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class PluginXmlEditorTest {

	@Test
	public void generalPageShowsTheManifestAndSavesAnEditedProviderName() throws Exception {
		IProject project = PluginProjects.create("pluginJ67", PluginProjects.platform(true), "http://example.com/j67");
		IWorkbenchPage page = UI.window().getActivePage();
		page.closeAllEditors(false);

		// double-click on PluginContent/plugin.xml
		IFile manifest = project.getFile("PluginContent/plugin.xml");
		IEditorPart editor = IDE.openEditor(page, manifest);
		assertTrue(editor.getClass().getName(), editor instanceof PluginXmlEditor);
		IFormPage general = ((PluginXmlEditor) editor).findPage("General");
		((PluginXmlEditor) editor).setActivePage("General");
		Control body = general.getManagedForm().getForm().getBody();
		assertEquals("pluginJ67.PluginJ67LifeCycle", PluginProjects.field(body, "Plugin Class:").getText());
		assertEquals("http://example.com/j67", PluginProjects.field(body, "Plugin Namespace:").getText());

		PluginProjects.field(body, "Provider Name:").setText("Example Provider");
		assertTrue(editor.isDirty());
		editor.doSave(new NullProgressMonitor());
		assertFalse(editor.isDirty());
		String xml = new String(manifest.getContents().readAllBytes(), "UTF-8");
		assertTrue(xml, xml.contains("<provider-name>Example Provider</provider-name>"));
		assertTrue(xml, xml.contains("<plugin class=\"pluginJ67.PluginJ67LifeCycle\">"));
	}
}
