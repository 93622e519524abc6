/*
 * Checks the plugin builder's output jar, the Plugin Builder property page, publishing of the
 * built jar into applications, and adding a plugin to an application. Tests create plugin projects
 * on a platform with or without its client library, build, and inspect the results with two
 * helpers. entries lists the zip entry names of a stream. bytes refreshes a file before reading
 * it, so the read matches what is on disk. The publish action is created from its popupMenus
 * contribution and run directly, with a throwaway Action as its argument.
 */
package com.obnonor.tests.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.tests.wtp.Wtp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class PluginPackageTest {

	/**
	 * The id selects the Plugin Builder page and is also the only page id the property dialog is
	 * given.
	 */
	private static final String PAGE_ID = "com.obnonor.plugin.propertypages.PluginBuilderPropertyPage";

	@Test
	public void builderPacksThePluginContentAndItsClassesIntoTheOutputJar() throws Exception {
		// No explicit build is called before reading dist/pluginPackage.jar, so creating the
		// project alone must produce it.
		IProject project = PluginProjects.create("pluginPackage", PluginProjects.platform(true), "http://example.com/package");

		List<String> entries = entries(project.getFile("dist/pluginPackage.jar").getContents());
		assertTrue(entries.toString(), entries.contains("plugin.xml"));
		assertTrue(entries.toString(), entries.contains("PLUGIN-INF/schema/plugin.xsd"));
		assertTrue(entries.toString(), entries.contains("lib/pluginPackage-classes.jar"));
		// The outer jar is read a second time; the empty loop only skips entries until the stream
		// is positioned at the nested class jar.
		ZipInputStream jar = new ZipInputStream(project.getFile("dist/pluginPackage.jar").getContents());
		for (ZipEntry entry = jar.getNextEntry(); !entry.getName().equals("lib/pluginPackage-classes.jar"); entry = jar.getNextEntry()) {
		}
		// A ZipInputStream over the outer stream at that entry reads the nested jar, whose only
		// entry must be the lifecycle class.
		assertEquals("[pluginPackage/PluginPackageLifeCycle.class]", entries(new ZipInputStream(jar)).toString());
		// the intermediate class jar is gone
		assertFalse(project.getFile("PluginContent/lib/pluginPackage-classes.jar").exists());
	}

	@Test
	public void nothingIsPackagedWhenThePlatformLacksTheClientLibrary() throws Exception {
		IProject project = PluginProjects.create("pluginNoClient", PluginProjects.platform(false), "http://example.com/nc");

		// The class file in bin shows that compilation still ran, yet dist stays empty.
		assertTrue(project.getFile("bin/pluginNoClient/PluginNoClientLifeCycle.class").exists());
		assertFalse(project.getFolder("dist").members().length > 0);
	}

	@Test
	public void withAutoPublishOffTheBuildLeavesApplicationsAloneAndPublishCopiesTheJarUnderItsOwnName() throws Exception {
		IProject project = PluginProjects.create("pluginPub", PluginProjects.platform(true), "http://example.com/pub");
		// appPub is set up by hand with only the Obnonor project nature and a published.jar
		// holding the bytes old. Any copy by the build or by publish then shows up as changed
		// bytes.
		IProject app = ResourcesPlugin.getWorkspace().getRoot().getProject("appPub");
		app.create(null);
		app.open(null);
		IProjectDescription description = app.getDescription();
		description.setNatureIds(new String[] { "com.obnonor.common.obnonorProject" });
		app.setDescription(description, null);
		IFile copy = app.getFile("WEB-INF/client/plugins/published.jar");
		app.getFolder("WEB-INF").create(true, true, null);
		app.getFolder("WEB-INF/client").create(true, true, null);
		app.getFolder("WEB-INF/client/plugins").create(true, true, null);
		copy.create(new ByteArrayInputStream("old".getBytes()), true, null);

		// Project > Properties > Plugin Builder
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(UI.window().getShell(), project, PAGE_ID,
				new String[] { PAGE_ID }, null);
		// Without blocking on open, the test can work the page and then close the dialog itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			Text output = UI.find(page.getControl(), Text.class).get(0);
			// The default output location is dist/ followed by the project name and .jar.
			assertEquals("dist/pluginPub.jar", output.getText());
			output.setText("out/published.jar");
			// The first button on the page is the Auto publish box, which is ticked by default.
			Button autoPublish = UI.find(page.getControl(), Button.class).get(0);
			assertTrue(autoPublish.getSelection());
			autoPublish.setSelection(false);
			// performOk stores the new output location and the unticked Auto publish.
			assertTrue(page.performOk());
		} finally {
			dialog.close();
		}

		// A new content file makes the rebuilt jar differ, and the jar must now contain that file.
		project.getFile("PluginContent/images/logo.png").create(new ByteArrayInputStream(new byte[] { 1 }), true, null);
		PluginProjects.build();
		IFile jar = project.getFile("out/published.jar");
		assertTrue(entries(jar.getContents()).contains("images/logo.png"));
		// With Auto publish off, the application's copy still holds old after the build.
		assertArrayEquals("old".getBytes(), bytes(copy));

		// The action class comes from its popupMenus contribution, and a plain Action is enough to
		// serve as its IAction argument.
		IObjectActionDelegate publish = (IObjectActionDelegate) popupAction("com.obnonor.plugin.actions.PublishPlugin")
				.createExecutableExtension("class");
		Action action = new Action() {
		};
		publish.selectionChanged(action, new StructuredSelection(project));
		publish.run(action);
		// After publish, the copy holds the same bytes as the jar built under out/published.jar.
		assertArrayEquals(bytes(jar), bytes(copy));
	}

	/** With the output location outside dist/, Auto publish copies the built jar into the application that holds the plugin. */
	@Test
	public void withTheOutputLocationOutsideDistTheBuiltJarIsAutoPublished() throws Exception {
		IProject plugin = PluginProjects.create("pluginOut", PluginProjects.platform(true), "http://example.com/out");
		// The output name pluginOut-5.jar is also the name the application's copy gets, as checked
		// at the end of the test.
		PluginProjectSettings.getInstance(plugin).setOutputLocation("out/pluginOut-5.jar");
		plugin.getFile("PluginContent/images/a.png").create(new ByteArrayInputStream(new byte[] { 1 }), true, null);
		PluginProjects.build();
		IProject app = Wtp.createApplication("appOut", Workspace.platform());
		// addPluginJarFile returns true when the add succeeds.
		assertTrue(PluginInfoManager.getInstance().addPluginJarFile(plugin, app));

		// The second content change and build run after the add, and the application's copy must
		// follow them without another add, since Auto publish is on by default.
		plugin.getFile("PluginContent/images/b.png").create(new ByteArrayInputStream(new byte[] { 2 }), true, null);
		PluginProjects.build();
		IFile jar = plugin.getFile("out/pluginOut-5.jar");
		assertTrue(entries(jar.getContents()).contains("images/b.png"));
		assertArrayEquals(bytes(jar), bytes(ObnonorProjectSettings.getInstance(app).getPluginFolder().getFile("pluginOut-5.jar")));
	}

	/** A plugin added to an application: its libraries are unpacked where the Plugin Library reads them, none into the project's root. */
	@Test
	public void aPluginAddedToAnApplicationHasItsClassesOnTheApplicationsBuildPath() throws Exception {
		IProject plugin = PluginProjects.create("pluginLib", PluginProjects.platform(true), "http://example.com/lib");
		IProject app = Wtp.createApplication("appLib", Workspace.platform());
		assertTrue(PluginInfoManager.getInstance().addPluginJarFile(plugin, app));
		PluginProjects.build();
		// findType resolves the lifecycle class through the application's Java build path, so a
		// non-null type shows that the plugin's classes are on it.
		assertNotNull(JavaCore.create(app).findType("pluginLib.PluginLibLifeCycle"));
		assertFalse(app.getFolder("WEB-INF").exists());
	}

	/** Adding the plugin again when its copy in the application is read-only fails, with an error, and returns false. */
	@Test
	public void addingAPluginOverAReadOnlyCopyFails() throws Exception {
		IProject plugin = PluginProjects.create("pluginReadOnly", PluginProjects.platform(true), "http://example.com/readonly");
		IProject app = Wtp.createApplication("appReadOnly", Workspace.platform());
		assertTrue(PluginInfoManager.getInstance().addPluginJarFile(plugin, app));
		IFile copy = ObnonorProjectSettings.getInstance(app).getPluginFolder().getFile("pluginReadOnly.jar");
		// The copy is made read-only through its resource attributes before the second add.
		ResourceAttributes attributes = copy.getResourceAttributes();
		attributes.setReadOnly(true);
		copy.setResourceAttributes(attributes);
		UI.whenShellOpens(shell -> "Error".equals(shell.getText()), Shell::close);
		assertFalse(PluginInfoManager.getInstance().addPluginJarFile(plugin, app));
	}

	/**
	 * Searches the action children of every popupMenus contribution for the id, and fails the test
	 * with AssertionError if none has it.
	 */
	private static IConfigurationElement popupAction(String id) {
		for (IConfigurationElement contribution : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
			for (IConfigurationElement action : contribution.getChildren("action")) {
				if (id.equals(action.getAttribute("id"))) {
					return action;
				}
			}
		}
		throw new AssertionError("no action " + id);
	}

	private static byte[] bytes(IFile file) throws Exception {
		// Depth 0 refreshes only this file, so the read below matches the file on disk.
		file.refreshLocal(0, null);
		try (InputStream in = file.getContents()) {
			return in.readAllBytes();
		}
	}

	private static List<String> entries(InputStream in) throws Exception {
		List<String> names = new ArrayList<String>();
		// A stream that is already a ZipInputStream is used as it is, so a stream positioned
		// inside an outer jar lists the nested jar; any other stream is wrapped.
		ZipInputStream zip = in instanceof ZipInputStream ? (ZipInputStream) in : new ZipInputStream(in);
		// The loop ends when getNextEntry returns null at the end of the archive, and the names
		// keep archive order.
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			names.add(entry.getName());
		}
		return names;
	}
}
