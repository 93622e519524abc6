package com.obnonor.tests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Platform;

/** Files the test fixtures put into the workspace. */
public final class Workspace {

	private Workspace() {
	}

	/** The jar of a platform plugin, from the manifest and schema that the bundle keeps under platform/plugins/{plugin}. */
	public static byte[] pluginJar(String bundle, String plugin, String schema) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			for (String entry : new String[] {"plugin.xml", "PLUGIN-INF/" + schema}) {
				URL url = Platform.getBundle(bundle).getEntry("platform/plugins/" + plugin + "/" + entry);
				jar.putNextEntry(new ZipEntry(entry));
				try (InputStream in = url.openStream()) {
					in.transferTo(jar);
				}
				jar.closeEntry();
			}
		}
		return bytes.toByteArray();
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
