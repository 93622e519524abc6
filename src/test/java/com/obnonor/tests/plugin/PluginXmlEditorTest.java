/*
 * Opens the generated manifest in the plugin manifest editor, and separately parses it many times
 * while two threads read the same result. The first test edits a field on the General form page
 * and checks the dirty flag around the save. It then checks that the saved XML holds both the new
 * provider name and the unchanged plugin class. The second test reads the manifest bytes once,
 * then in each of 10000 rounds parses a fresh Document and hands that one Document to two pool
 * threads at once.
 */
package com.obnonor.tests.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.plugin.editors.PluginXmlEditor;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;
import org.w3c.dom.Document;

public class PluginXmlEditorTest {

	@Test
	public void generalPageShowsTheManifestAndSavesAnEditedProviderName() throws Exception {
		IProject project = PluginProjects.create("pluginEditor", PluginProjects.platform(true), "http://example.com/editor");
		IWorkbenchPage page = UI.window().getActivePage();
		// Closes, without saving, the manifest editor that the project wizard left open, so
		// openEditor below opens it afresh, as a double-click would.
		page.closeAllEditors(false);

		// double-click on PluginContent/plugin.xml
		IFile manifest = project.getFile("PluginContent/plugin.xml");
		IEditorPart editor = IDE.openEditor(page, manifest);
		assertTrue(editor.getClass().getName(), editor instanceof PluginXmlEditor);
		IFormPage general = ((PluginXmlEditor) editor).findPage("General");
		((PluginXmlEditor) editor).setActivePage("General");
		// Activating the General page first lets its managed form and body exist before the fields
		// are looked up by label.
		Control body = general.getManagedForm().getForm().getBody();
		assertEquals("pluginEditor.PluginEditorLifeCycle", PluginProjects.field(body, "Plugin Class:").getText());
		assertEquals("http://example.com/editor", PluginProjects.field(body, "Plugin Namespace:").getText());

		PluginProjects.field(body, "Provider Name:").setText("Example Provider");
		// setText fires the field's modify listeners, which must mark the editor dirty for doSave
		// to have anything to write.
		assertTrue(editor.isDirty());
		editor.doSave(new NullProgressMonitor());
		assertFalse(editor.isDirty());
		String xml = new String(manifest.getContents().readAllBytes(), "UTF-8");
		assertTrue(xml, xml.contains("<provider-name>Example Provider</provider-name>"));
		assertTrue(xml, xml.contains("<plugin class=\"pluginEditor.PluginEditorLifeCycle\">"));
	}

	/**
	 * A saved manifest is reloaded at once by the plugin explorer, on the job that
	 * publishes the plugin, and by the palette, on the UI thread; each finds the plugin element of
	 * the manifest it read (PluginProject.updatePluginXml: XmlParser.read, then the schema location).
	 */
	@Test
	public void manifestReadOnTwoThreadsAtOnceFindsItsPluginElement() throws Exception {
		IProject project = PluginProjects.create("pluginEditorThreads", PluginProjects.platform(true), "http://example.com/editor-threads");
		byte[] xml = project.getFile("PluginContent/plugin.xml").getContents().readAllBytes();
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			for (int i = 0; i < 10000; i++) {
				// A new Document is parsed each round and shared by both callables, so the two
				// getSchemaLocation calls run over the same DOM at the same time.
				Document manifest = XmlParser.read(new ByteArrayInputStream(xml));
				Callable<String> reload = () -> PluginManifestParser.getSchemaLocation(manifest);
				Future<String> explorer = threads.submit(reload);
				Future<String> palette = threads.submit(reload);
				// get waits for each task and rethrows any failure inside it as an
				// ExecutionException, which fails the test.
				assertEquals("PLUGIN-INF/schema/plugin.xsd", explorer.get());
				assertEquals("PLUGIN-INF/schema/plugin.xsd", palette.get());
			}
		} finally {
			// shutdown lets the two pool threads end even when an assertion has failed.
			threads.shutdown();
		}
	}
}
