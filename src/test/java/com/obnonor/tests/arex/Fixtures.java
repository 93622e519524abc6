package com.obnonor.tests.arex;

import com.obnonor.tests.Workspace;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** Platforms and web projects the Ajax and desktop tests start from. */
public final class Fixtures {

	private Fixtures() {
	}

	/** A copy of the stand-in platform of the version (major.minor.patch.build), without its desktop client if asked. */
	public static File platform(String version, boolean desktop) throws IOException {
		File dir = Workspace.platform(version);
		if (!desktop)
			new File(dir, "desktop/obnonor-desktop-client.jar").delete();
		return dir;
	}

	private static void write(File file, String text) throws IOException {
		// Creates the parent folders, such as WebContent/WEB-INF and .settings.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A dynamic web project as it stands on disk (Java and Dynamic Web Module facets, web module
	 * WebContent with context root the project name, sources in src), brought into the workspace.
	 */
	public static IProject webProject(String name) throws IOException, CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The files are written in the project's default location under the workspace root.
		// create() then finds the .project written here and takes its natures and builder from it.
		File dir = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name).toFile();
		// The Java builder and the Java, faceted-project and module-core natures.
		write(new File(dir, ".project"), "<projectDescription><name>" + name + "</name><buildSpec><buildCommand>"
				+ "<name>org.eclipse.jdt.core.javabuilder</name></buildCommand></buildSpec><natures>"
				+ "<nature>org.eclipse.jdt.core.javanature</nature><nature>org.eclipse.wst.common.project.facet.core.nature</nature>"
				+ "<nature>org.eclipse.wst.common.modulecore.ModuleCoreNature</nature></natures></projectDescription>");
		write(new File(dir, ".classpath"), "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"con\""
				+ " path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		new File(dir, "src").mkdirs();
		write(new File(dir, "WebContent/WEB-INF/web.xml"), "<web-app><display-name>" + name + "</display-name></web-app>");
		// The context root is the project name, so pages are served under "/" plus that name.
		write(new File(dir, ".settings/org.eclipse.wst.common.component"), "<project-modules id=\"moduleCoreId\">"
				+ "<wb-module deploy-name=\"" + name + "\"><wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
				+ "<wb-resource deploy-path=\"/WEB-INF/classes\" source-path=\"/src\"/>"
				+ "<property name=\"context-root\" value=\"" + name + "\"/></wb-module></project-modules>");
		// Java 1.8 and Dynamic Web Module 2.5 are installed before any Obnonor facet.
		write(new File(dir, ".settings/org.eclipse.wst.common.project.facet.core.xml"), "<faceted-project>"
				+ "<installed facet=\"java\" version=\"1.8\"/><installed facet=\"jst.web\" version=\"2.5\"/></faceted-project>");
		// Fails if a project of the name is already in the workspace.
		project.create(null);
		project.open(null);
		return project;
	}
}
