package com.obnonor.tests;

import com.obnonor.common.natures.ObnonorProjectSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;

/** Files the test fixtures put into the workspace, and the platform folder they make applications on. */
public final class Workspace {

	private Workspace() {
	}

	/** The stand-in Obnonor platform that the build assembles (stubs/obnonor-platform). */
	public static File platform() {
		// Throws NullPointerException when obnonor.platform is unset.
		return new File(System.getProperty("obnonor.platform"));
	}

	/** A copy of the stand-in platform whose version.xml names the version (major.minor.patch.build). */
	public static File platform(String version) throws IOException {
		Path from = platform().toPath();
		Path copy = Files.createTempDirectory("platform");
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists parents before children, so folders exist before their files. The
			// root lands on the new temp folder, which REPLACE_EXISTING allows.
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, copy.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		String[] parts = version.split("\\.");
		String[] tags = {"major-version", "minor-version", "patch-version", "build-number"};
		String xml = Files.readString(copy.resolve("version.xml"));
		for (int i = 0; i < tags.length; i++)
			xml = xml.replaceAll("<" + tags[i] + ">.*</", "<" + tags[i] + ">" + parts[i] + "</");
		Files.writeString(copy.resolve("version.xml"), xml);
		return copy.toFile();
	}

	/**
	 * A new Obnonor Java application of the name (a former one deleted) on the stand-in platform, with
	 * the web module settings and class path every application has.
	 */
	public static IProject application(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			// The old project is deleted with its disk contents, so no file from a former run is
			// left.
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		project.getFolder("src").create(true, true, null);
		// write makes the .settings folder first.
		write(project.getFile(".settings/org.eclipse.wst.common.component"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<project-modules id=\"moduleCoreId\" project-version=\"1.5.0\"><wb-module deploy-name=\"" + name + "\">"
				+ "<wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
				+ "<property name=\"context-root\" value=\"" + name + "\"/></wb-module></project-modules>\n");
		write(project.getFile(".classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>"
				+ "<classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>"
				+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] {"org.eclipse.jdt.core.javanature", "com.obnonor.common.obnonorProject", "com.obnonor.common.NxmlNature"});
		project.setDescription(description, null);
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, platform().getAbsolutePath());
		return project;
	}

	/** The platform's plugin jar of the name in the project's plugin folder, where the plugin's facet copies it. */
	public static void pluginJar(IProject project, String jar) throws Exception {
		IFolder plugins = ObnonorProjectSettings.getInstance(project).getPluginFolder();
		create(plugins);
		// create fails if the jar is already in the plugin folder.
		plugins.getFile(jar).create(new FileInputStream(new File(platform(), "plugins/" + jar)), true, null);
	}

	/** The test bundle's resource of the path, as text. */
	public static String resource(String path) throws IOException {
		// A missing resource gives null, so readAllBytes throws NullPointerException.
		try (InputStream in = Workspace.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void create(IFolder folder) throws Exception {
		if (!folder.exists()) {
			// Parent folders are made first, up to the project, which must already exist.
			if (folder.getParent() instanceof IFolder) {
				create((IFolder) folder.getParent());
			}
			folder.create(true, true, null);
		}
	}

	public static void write(IFile file, String contents) throws Exception {
		if (file.getParent() instanceof IFolder) {
			create((IFolder) file.getParent());
		}
		// Written as UTF-8. create fails if the file already exists.
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
	}
}
