package com.obnonor.tests.arex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** Platform folders and web projects the Ajax and desktop tests start from. */
public final class Fixtures {

	private Fixtures() {
	}

	/**
	 * A platform folder of the given version (major.minor.patch.build) holding the schemas, the Ajax and Dojoe
	 * platform and toolkit archives (an ajax-index.html each, naming archive and version) and, if asked, the desktop client and
	 * launcher.
	 */
	public static File platform(String version, boolean desktop) throws IOException {
		File dir = Files.createTempDirectory("platform").toFile();
		String[] v = version.split("\\.");
		write(new File(dir, "version.xml"), "<version><major-version>" + v[0] + "</major-version><minor-version>" + v[1]
				+ "</minor-version><patch-version>" + v[2] + "</patch-version><build-number>" + v[3]
				+ "</build-number></version>");
		new File(dir, "schemas").mkdirs();
		for (String archive : new String[] { "obnonor-ajax-platform.zip", "obnonor-ajax-toolkit.zip",
				"obnonor-dojoe-platform.zip" }) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, archive)))) {
				zip.putNextEntry(new ZipEntry("ajax-index.html"));
				zip.write(("<html><body>" + archive + " " + version + "</body></html>").getBytes(StandardCharsets.UTF_8));
			}
		}
		if (desktop) {
			write(new File(dir, "desktop/obnonor-desktop-client.jar"), "client");
			write(new File(dir, "desktop/obnonor-desktop-launcher.jar"), "launcher");
		}
		return dir;
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A dynamic web project as it stands on disk (Java and Dynamic Web Module facets, web module
	 * WebContent with context root the project name, sources in src), brought into the workspace.
	 */
	public static IProject webProject(String name) throws IOException, CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		File dir = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name).toFile();
		write(new File(dir, ".project"), "<projectDescription><name>" + name + "</name><buildSpec><buildCommand>"
				+ "<name>org.eclipse.jdt.core.javabuilder</name></buildCommand></buildSpec><natures>"
				+ "<nature>org.eclipse.jdt.core.javanature</nature><nature>org.eclipse.wst.common.project.facet.core.nature</nature>"
				+ "<nature>org.eclipse.wst.common.modulecore.ModuleCoreNature</nature></natures></projectDescription>");
		write(new File(dir, ".classpath"), "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"con\""
				+ " path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		new File(dir, "src").mkdirs();
		write(new File(dir, "WebContent/WEB-INF/web.xml"), "<web-app><display-name>" + name + "</display-name></web-app>");
		write(new File(dir, ".settings/org.eclipse.wst.common.component"), "<project-modules id=\"moduleCoreId\">"
				+ "<wb-module deploy-name=\"" + name + "\"><wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
				+ "<wb-resource deploy-path=\"/WEB-INF/classes\" source-path=\"/src\"/>"
				+ "<property name=\"context-root\" value=\"" + name + "\"/></wb-module></project-modules>");
		write(new File(dir, ".settings/org.eclipse.wst.common.project.facet.core.xml"), "<faceted-project>"
				+ "<installed facet=\"java\" version=\"1.8\"/><installed facet=\"jst.web\" version=\"2.5\"/></faceted-project>");
		project.create(null);
		project.open(null);
		return project;
	}
}
