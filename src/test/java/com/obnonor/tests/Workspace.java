package com.obnonor.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/** Files the test fixtures put into the workspace, and the platform folder they make applications on. */
public final class Workspace {

	private Workspace() {
	}

	/** The stand-in Obnonor platform that the build assembles (stubs/obnonor-platform). */
	public static File platform() {
		return new File(System.getProperty("obnonor.platform"));
	}

	/** A copy of the stand-in platform whose version.xml names the version (major.minor.patch.build). */
	public static File platform(String version) throws IOException {
		Path from = platform().toPath();
		Path copy = Files.createTempDirectory("platform");
		try (Stream<Path> files = Files.walk(from)) {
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

	public static void create(IFolder folder) throws Exception {
		if (!folder.exists()) {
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
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
	}
}
