/*
 * Creates a plugin project through the project wizard and checks what Finish leaves behind:
 * natures, builder order, manifest, schema, stylesheet, lifecycle source and compiled class,
 * classpath containers and the open editor. The compiled-class check relies on
 * PluginProjects.create waiting for the build after Finish.
 */
package com.obnonor.tests.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.plugin.editors.PluginXmlEditor;
import com.obnonor.tests.UI;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

public class NewPluginProjectTest {

	@Test
	public void wizardCreatesAJavaPluginProjectWithManifestSchemaAndLifecycleClass() throws Exception {
		File platform = PluginProjects.platform(true);
		IProject project = PluginProjects.create("pluginNew", platform, "http://example.com/new");

		assertTrue(project.hasNature("org.eclipse.jdt.core.javanature"));
		assertTrue(project.hasNature("com.obnonor.plugin.obnonorPluginProject"));
		ICommand[] builders = project.getDescription().getBuildSpec();
		// assertArrayEquals compares element by element, so the Java builder must run before the
		// package builder and no other builder may be listed.
		assertArrayEquals(new String[] { "org.eclipse.jdt.core.javabuilder", "com.obnonor.plugin.PluginPackageBuilder" },
				Arrays.stream(builders).map(ICommand::getBuilderName).toArray());

		String manifest = new String(project.getFile("PluginContent/plugin.xml").getContents().readAllBytes(), "UTF-8");
		// The lifecycle class is named from the project, with its first letter upper-cased plus
		// LifeCycle: pluginNew gives pluginNew.PluginNewLifeCycle.
		assertTrue(manifest, manifest.contains("<plugin class=\"pluginNew.PluginNewLifeCycle\">"));
		assertTrue(manifest, manifest.contains("<tag-mappings namespace=\"http://example.com/new\">"));
		assertTrue(manifest, manifest.contains("<schema-location>PLUGIN-INF/schema/plugin.xsd</schema-location>"));
		String schema = new String(project.getFile("PluginContent/PLUGIN-INF/schema/plugin.xsd").getContents().readAllBytes(), "UTF-8");
		assertTrue(schema, schema.contains("targetNamespace=\"http://example.com/new\""));
		assertTrue(project.getFile("PluginContent/stylesheets/stylesheet.xss").exists());
		assertTrue(project.getFile("source/pluginNew/PluginNewLifeCycle.java").exists());
		// compiled by the Java builder against the plugin's classpath containers
		assertTrue(project.getFile("bin/pluginNew/PluginNewLifeCycle.class").exists());
		String classpath = new String(project.getFile(".classpath").getContents().readAllBytes(), "UTF-8");
		assertTrue(classpath, classpath.contains("com.obnonor.plugin.classpath.ClasspathContainerEntry"));
		assertTrue(classpath, classpath.contains("com.obnonor.plugin.classpath.PluginClasspathContainerEntry"));
		// the wizard ends with the manifest open in its editor
		IEditorPart editor = UI.window().getActivePage().getActiveEditor();
		assertTrue(String.valueOf(editor), editor instanceof PluginXmlEditor);
		// The editor input is adapted back to a workspace file, so the editor must be open on this
		// project's manifest and not on a copy elsewhere.
		assertEquals(project.getFile("PluginContent/plugin.xml"), editor.getEditorInput().getAdapter(IFile.class));
	}
}
