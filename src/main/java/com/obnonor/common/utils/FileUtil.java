package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.studio.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Element;

/**
 * File helpers: creating workspace files from the templates of this plugin or from files on
 * disk, copying files and folders, and converting between the path forms the project settings
 * use. Template paths are relative to PluginPreferenceStore.getTemplateDirectory().
 */
public class FileUtil {

	private static CoreException coreException(String message, Throwable cause) {
		// A cause that is not an Exception, such as an Error, is not attached to the status.
		return new CoreException(ObnonorCommonPlugin.createErrorStatus(message,
				cause instanceof Exception ? (Exception) cause : null));
	}

	private static IProgressMonitor monitor(IProgressMonitor monitor) {
		// A null monitor becomes a NullProgressMonitor, so the writes need no null checks.
		return monitor != null ? monitor : new NullProgressMonitor();
	}

	/**
	 * True when the file exists in the directory.
	 */
	public static boolean checkFileValid(String directory, String fileName) {
		if (directory == null || fileName == null)
			return false;
		// Only a regular file counts; a directory of that name gives false.
		return new File(directory, fileName).isFile();
	}

	public static boolean fileExists(String fileName) {
		// Here a directory counts as well.
		return fileName != null && new File(fileName).exists();
	}

	/**
	 * The path of the resource below the project's web application folder, without a leading
	 * separator, e.g. "pages/main.xal" (the whole project-relative path when that folder is the
	 * project); null when the resource lies outside that folder, as the server does not serve it.
	 */
	public static String convertFileToWebFolderRelativeString(IResource resource) {
		// A null resource gives an empty string, while null is kept for a resource outside the web
		// folder.
		if (resource == null)
			return ""; //$NON-NLS-1$
		IPath projectRelative = resource.getProjectRelativePath();
		com.obnonor.common.natures.ObnonorProjectSettings settings =
			com.obnonor.common.natures.ObnonorProjectSettings.getInstance(resource.getProject());
		if (settings != null) {
			// The setting may carry a leading separator and is made relative to compare with
			// project-relative paths. E.g. "/WebContent" and "WebContent/pages/main.xal" give
			// "pages/main.xal".
			IPath webFolder = new Path(settings.getWebApplicationFolder()).makeRelative();
			// isPrefixOf compares whole segments, so "Web" is no prefix of "WebContent/x".
			if (webFolder.isPrefixOf(projectRelative)) {
				return projectRelative.removeFirstSegments(webFolder.segmentCount()).toString();
			}
		}
		// A project without settings also gives null.
		return null;
	}

	/**
	 * As convertFileToWebFolderRelativeString, but the project-relative path when the resource lies
	 * outside the web application folder.
	 */
	public static String convertFileToAppRelativeString(IResource resource) {
		String appRelative = convertFileToWebFolderRelativeString(resource);
		return appRelative != null ? appRelative : resource.getProjectRelativePath().toString();
	}

	/**
	 * The project-relative path of a path given relative to the web application folder: the web
	 * application folder is put in front of it.
	 */
	public static String convertToProjectRelativeString(ObnonorProject project, String appRelativePath) {
		String path = appRelativePath == null ? "" : appRelativePath; //$NON-NLS-1$
		String webFolder = project.getObnonorProjectSettings().getWebApplicationFolder();
		// E.g. web folder "WebContent" and "pages/main.xal" give "WebContent/pages/main.xal"; a
		// null path gives the web folder itself.
		return new Path(webFolder).append(path).makeRelative().toString();
	}

	/**
	 * The workspace file of the project at the location of the file on disk, or null when the
	 * file lies outside the project.
	 */
	public static IFile getIFileFromProjectFile(File file, IProject project) {
		if (file == null || project == null || project.getLocation() == null)
			return null;
		IPath location = new Path(file.getAbsolutePath());
		IPath projectLocation = project.getLocation();
		if (!projectLocation.isPrefixOf(location))
			return null;
		// The project's segments are removed and the device cleared, so the rest is
		// project-relative. E.g. "C:/ws/p/a/b.xml" in a project at "C:/ws/p" gives "a/b.xml".
		return project.getFile(location.removeFirstSegments(projectLocation.segmentCount()).setDevice(null));
	}

	/**
	 * The handle of the file in the container (a project or folder); the file is not created.
	 * Missing parent folders are created when the file is written.
	 */
	public static IFile createFile(IResource container, String fileName) {
		// The container must be an IContainer, or the cast fails. A leading separator is dropped,
		// so the file stays below the container.
		return ((IContainer) container).getFile(new Path(fileName).makeRelative());
	}

	/**
	 * Creates the folder and every missing parent folder.
	 */
	public static IFolder createFolder(IFolder folder) throws CoreException {
		if (!folder.exists()) {
			IContainer parent = folder.getParent();
			// Parents are created first, from the top down; the recursion stops at the project,
			// which must already exist.
			if (parent instanceof IFolder)
				createFolder((IFolder) parent);
			folder.create(true, true, null);
		}
		return folder;
	}

	/**
	 * Creates the folder path below the container, segment by segment; an empty path gives the
	 * container's own folder handle when it is a folder.
	 */
	public static IFolder createFolder(IContainer container, String folderPath) throws CoreException {
		IPath path = new Path(folderPath == null ? "" : folderPath).makeRelative(); //$NON-NLS-1$
		if (path.segmentCount() == 0) {
			// Any other container with an empty path gives null.
			return (container instanceof IFolder) ? (IFolder) container : null;
		}
		return createFolder(container.getFolder(path));
	}

	/**
	 * Creates the workspace file from the text. An existing file is only replaced when
	 * overwrite is set.
	 */
	public static void createFileWithContents(String taskName, IFile file, String contents,
			IProgressMonitor monitor, boolean overwrite) throws CoreException {
		// The text is written as UTF-8 whatever the file's charset setting.
		writeFile(taskName, file, new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)),
				monitor, overwrite);
	}

	/**
	 * Creates the workspace file as a copy of the file on disk. An existing file is only replaced
	 * when overwrite is set.
	 */
	public static void createAndCopyTemplateFile(String taskName, IFile file, String sourcePath,
			IProgressMonitor monitor, boolean overwrite) throws CoreException {
		// This is checked before the source is opened, so a missing source does not matter when
		// the file is kept.
		if (file.exists() && !overwrite)
			return;
		InputStream in;
		try {
			in = new FileInputStream(sourcePath);
		} catch (FileNotFoundException e) {
			throw coreException("Cannot find the file " + sourcePath, e); //$NON-NLS-1$
		}
		writeFile(taskName, file, in, monitor, overwrite);
	}

	/**
	 * As createAndCopyTemplateFile, with the source given relative to the template directory of
	 * this plugin.
	 */
	public static void createAndCopyFile(String taskName, IFile file, String templatePath,
			IProgressMonitor monitor, boolean overwrite) throws CoreException {
		// Plain concatenation: the template directory must end with a separator, or the template
		// path must start with one.
		createAndCopyTemplateFile(taskName, file, PluginPreferenceStore.getTemplateDirectory() + templatePath,
				monitor, overwrite);
	}

	private static void writeFile(String taskName, IFile file, InputStream in, IProgressMonitor monitor,
			boolean overwrite) throws CoreException {
		IProgressMonitor pm = monitor(monitor);
		try {
			pm.beginTask(taskName, 2);
			// The same stream either replaces the contents or creates the file. An existing file
			// without overwrite is left untouched.
			if (file.exists()) {
				if (overwrite)
					file.setContents(in, true, true, pm);
			} else {
				IContainer parent = file.getParent();
				// Missing parent folders are made first, as creating a file below a missing folder
				// fails.
				if (parent instanceof IFolder)
					createFolder((IFolder) parent);
				file.create(in, true, pm);
			}
		} finally {
			try {
				// The stream is closed here on every path, so callers hand it over and must not
				// use it afterwards.
				in.close();
			} catch (IOException e) {
				// nothing was written after the failed close
			}
			pm.done();
		}
	}

	public static void copy(String source, String destination) throws IOException {
		copy(new File(source), new File(destination));
	}

	/**
	 * Copies the file's bytes, replacing the destination.
	 */
	public static void copy(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at the end of the file; each pass writes only the bytes just
				// read.
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * As copy, creating the destination's folder first.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		File parent = destination.getAbsoluteFile().getParentFile();
		// Missing parent folders are made here. If that fails, the failure shows as the exception
		// from opening the destination.
		if (parent != null && !parent.exists())
			parent.mkdirs();
		copy(source, destination);
	}

	/**
	 * Copies with java.nio, keeping the file's dates.
	 */
	public static void copyFileNewIO(File source, File destination) {
		File parent = destination.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		try {
			// REPLACE_EXISTING overwrites the destination; COPY_ATTRIBUTES keeps the file times.
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
		} catch (IOException e) {
			// A failed copy is printed to standard error and not passed on.
			e.printStackTrace();
		}
	}

	public static void copyFolder(File sourceFolder, IFolder destination) throws FileNotFoundException, CoreException {
		copyFolder(sourceFolder, destination, null);
	}

	/**
	 * Copies the folder on disk with all its files and subfolders into the workspace folder,
	 * replacing files that exist.
	 */
	public static void copyFolder(File sourceFolder, IFolder destination, IProgressMonitor monitor)
			throws FileNotFoundException, CoreException {
		if (!sourceFolder.isDirectory())
			throw new FileNotFoundException(sourceFolder.getAbsolutePath());
		// This makes the destination and its missing parents.
		createFolder(destination);
		// listFiles gives the children in no set order.
		File[] children = sourceFolder.listFiles();
		for (int i = 0; i < children.length; i++) {
			if (children[i].isDirectory()) {
				copyFolder(children[i], destination.getFolder(children[i].getName()), monitor);
			} else {
				IFile file = destination.getFile(children[i].getName());
				// Existing files are replaced, and writeFile closes each stream.
				writeFile("Copying " + children[i].getName(), file, new FileInputStream(children[i]), monitor, true); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The file's text read as UTF-8, or null when it cannot be read.
	 */
	public static String readFile(String fileName) {
		try {
			// Bytes that are not valid UTF-8 are replaced in the text, not reported.
			return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogFactory.getLog(FileUtil.class.getName()).exception(e);
			return null;
		}
	}

	/**
	 * Opens the file of a template element (its "location" attribute, relative to the template
	 * directory) in an editor. A null template does nothing.
	 */
	public static void viewTemplate(Element template) {
		if (template == null)
			return;
		String location = template.getAttribute("location"); //$NON-NLS-1$
		// DOM getAttribute gives "" for a missing attribute, so the empty check covers absence.
		if (location == null || location.length() == 0)
			return;
		File file = new File(PluginPreferenceStore.getTemplateDirectory() + location);
		IWorkbenchPage page = IDEHelper.getActivePage();
		if (page == null || !file.isFile())
			return;
		try {
			// The file is opened from disk through the local file store, outside the workspace.
			IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().fromLocalFile(file));
		} catch (Exception e) {
			// Any failure is shown in a dialog, not thrown.
			SafeMessageDialog.errorMessage("Obnonor Studio - View Template", e.getMessage()); //$NON-NLS-1$
		}
	}
}
