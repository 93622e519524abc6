/*
 * Creates and extracts zip archives for workspace resources and plain file-system paths. zipFiles
 * writes an archive through java.io at a workspace file's raw location, walks the resources
 * recursively through zipResourceContents, and then refreshes the project. unzipPluginLibraries
 * and copyFileFromZipedSource read entries with ZipFile and write them through the IFile API,
 * replacing existing contents. Both unzipZippedFile overloads stream an archive into a directory
 * on disk, and they pass every entry name through resolveEntryFile before writing.
 */
package com.obnonor.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class ZipHelper {
	/**
	 * Chunk size in bytes for the copy buffers and for the buffered streams wrapped around them.
	 */
	final static int BUFFER = 2048;

	/**
	 * Writes the given resources into the zip file and refreshes the zip file's
	 * project.
	 * 
	 * @param file
	 *            IResource[] the resources to archive; containers are added
	 *            recursively.
	 * @param zipFile
	 *            IFile the target zip file
	 * @param pathSegments
	 *            int the number of leading project-relative path segments
	 *            dropped from the entry names.
	 * @param monitor
	 *            IProgressMonitor
	 */
	public static void zipFiles(IResource[] file, IFile zipFile, int pathSegments, IProgressMonitor monitor) {
		ZipOutputStream out = null;

		try {
			// The archive is written through java.io, outside the workspace API, which is why the
			// project is refreshed at the end.
			out = new ZipOutputStream(new FileOutputStream(zipFile.getRawLocation().toOSString()));
			out.setLevel(Deflater.DEFAULT_COMPRESSION);

			zipResourceContents(file, out, pathSegments, monitor);
			// Closing writes the zip's central directory, so it has to happen before the refresh
			// for the workspace to see a complete file.
			out.close();
			zipFile.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds each file as an entry and recurses into containers with the same stream. An empty
	 * folder adds no entry, because only files are written.
	 */
	private static void zipResourceContents(IResource[] file, ZipOutputStream out, int segments, IProgressMonitor monitor)
			throws IOException {
		byte[] data = new byte[BUFFER];

		for (int iIndex = 0; iIndex < file.length; iIndex++) {
			monitor.beginTask("Ziping resource \"" + file[iIndex].getFullPath().toOSString() + "\"", 1);

			if (file[iIndex].getType() == IResource.FILE) {
				FileInputStream fi = null;
				BufferedInputStream origin = null;

				try {
					// The input is opened before putNextEntry. A missing file therefore throws
					// FileNotFoundException before any entry is started, and that file is left out
					// of the archive.
					fi = new FileInputStream(file[iIndex].getRawLocation().toFile());
					origin = new BufferedInputStream(fi, BUFFER);

					// Dropping leading segments sets the entry depth. For example, "src/a/b.txt"
					// with segments 1 becomes "a/b.txt". Zip entry names use '/', hence the
					// separator swap.
					String filelocation = file[iIndex].getProjectRelativePath().removeFirstSegments(segments).toOSString();

					String entryName = filelocation.replace(File.separatorChar, '/');
					ZipEntry entry = new ZipEntry(entryName);
					out.putNextEntry(entry);

					int count = origin.read(data, 0, BUFFER);

					while (count != -1) {
						out.write(data, 0, count);
						count = origin.read(data, 0, BUFFER);
					}

					out.closeEntry();
				} catch (FileNotFoundException fnf) {
					fnf.printStackTrace();
				} finally {
					if (origin != null) {
						origin.close();
					}
					if (fi != null) {
						fi.close();
					}
				}

			} else if (file[iIndex] instanceof IContainer) {
				try {
					// A CoreException from members() is printed and the loop moves on to the next
					// sibling, so that container's contents are absent from the archive.
					zipResourceContents(((IContainer) file[iIndex]).members(), out, segments, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}	
		}
	}

	/**
	 * Copies each non-directory entry under the "lib/" prefix into subfolder of targetFolder,
	 * creating the subfolder first if it does not exist. The ZipFile is closed in finally, and
	 * exceptions propagate to the caller.
	 */
	public static void unzipPluginLibraries(IFolder targetFolder, String sourceZipPath, String subfolder, IProgressMonitor monitor)
			throws IOException, CoreException {
		ZipFile ziPlugin = null;
		ziPlugin = new ZipFile(sourceZipPath);
		try {
			IFolder destinationFolder = targetFolder.getFolder(new Path(subfolder));
			if (destinationFolder == null || !destinationFolder.exists()) {
				destinationFolder = FileUtil.createFolder(targetFolder, subfolder);
			}
			Enumeration enumeration = ziPlugin.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				String name = entry.getName();
				if (name.startsWith("lib/") && !"lib/".equals(name) && !entry.isDirectory()) {
					// For "lib/ext/a.jar", libName is "ext/a.jar", and its parent path "ext" is
					// passed to FileUtil.createFolder before the file handle is taken.
					String libName = name.substring("lib/".length());
					IFile newFile = FileUtil.createFolder(destinationFolder.getFolder(new Path(libName).removeLastSegments(1)))
							.getFile(libName);
					InputStream input = null;
					try {
						input = ziPlugin.getInputStream(entry);
						// New files are created and existing ones have their contents replaced,
						// both with force true. setContents keeps no local history.
						if (!newFile.exists()) {
							newFile.create(input, true, monitor);
						} else {
							newFile.setContents(input, true, false, monitor);
						}
					} finally {
						if (input != null) {
							input.close();
						}
					}
				}
			}
		} finally {
			ziPlugin.close();
		}
	}

	/**
	 * Writes each entry whose name begins with entryName into targetFolder, under the last
	 * '/'-separated segment of entryName. Matching is by prefix, so several entries can write the
	 * same file, and the last match in enumeration order remains.
	 */
	public static void copyFileFromZipedSource(IFolder targetFolder, String sourceZipPath, String entryName,
			IProgressMonitor monitor) throws IOException, CoreException {
		ZipFile ziPlugin = null;
		ziPlugin = new ZipFile(sourceZipPath);
		try {

			Enumeration enumeration = ziPlugin.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				String name = entry.getName();
				if (name.startsWith(entryName)) {
					String fileName = entryName;
					if (fileName.indexOf("/") != -1) {
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
					IFile newFile = targetFolder.getFile(fileName);
					InputStream input = null;
					try {
						input = ziPlugin.getInputStream(entry);
						if (!newFile.exists()) {
							newFile.create(input, true, monitor);
						} else {
							newFile.setContents(input, true, false, monitor);
						}
					} finally {
						if (input != null) {
							input.close();
						}
					}
				}
			}
		} finally {
			ziPlugin.close();
		}
	}

	/**
	 * Unzip the entries of the zipped file into unzippedFolder, optionally
	 * creating a unique dir in the unzippedFolder corresponding to the zipped
	 * file
	 * 
	 * @param zippedFolder
	 *            the zipped file
	 * 
	 * @param unzippedFolder
	 *            the folder where you would like to unzip the files in
	 * 
	 * @param needCreateUniqueFolder
	 *            a boolean flag. Set "true" if you like to create a unique dir
	 *            in the unzippedfolder
	 * 
	 * @return true if successfully unzipped, otherwise, return false
	 * 
	 * @exception IOException
	 */
	public static boolean unzipZippedFile(String zippedFolder, String unzippedFolder, boolean needCreateUniqueFolder)
			throws IOException {
		// Returns false, without throwing, when the zip path is not an existing file or the target
		// is not an existing directory. Returns true only after every entry has been written.
		boolean isSuccessful = false;

		File zipFolder = new File(zippedFolder);
		File unzippFolder = new File(unzippedFolder);

		if (zipFolder != null && zipFolder.exists() && zipFolder.isFile()) {
			if (unzippFolder != null && unzippFolder.exists() && unzippFolder.isDirectory()) {
				// The extra folder is named by the zip's file name cut at its first '.', so
				// "libs.v2.zip" gives "libs". mkdir creates just that one level.
				if (needCreateUniqueFolder) {
					String folderName = zipFolder.getName();
					int offset = folderName.indexOf('.');
					if (offset != -1) {
						folderName = folderName.substring(0, offset);
					}

					unzippedFolder = unzippedFolder + "/" + folderName + "/";

					new File(unzippedFolder).mkdir();
				}

				FileInputStream fi = new FileInputStream(zipFolder);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fi));
				try {
					ZipEntry entry;

					while ((entry = zis.getNextEntry()) != null) {
						// resolveEntryFile throws IOException for an entry that would land outside
						// the target, which ends the extraction; the stream is still closed in
						// finally.
						File entryFile = resolveEntryFile(unzippedFolder, entry.getName());
						// mkdir creates only the last level of a directory entry. A file entry
						// needs its parent directory to exist already for FileOutputStream to open
						// it.
						if (entry.isDirectory())
							entryFile.mkdir();
						else {

							byte data[] = new byte[BUFFER];
							FileOutputStream fo = new FileOutputStream(entryFile);
							BufferedOutputStream dest = new BufferedOutputStream(fo, BUFFER);

							int count;

							while ((count = zis.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
							dest.close();
						}
					}

					isSuccessful = true;
				} finally {
					zis.close();
				}
			}
		}

		return isSuccessful;
	}

	/**
	 * Performs the same extraction as the three-argument overload, and also reports each directory
	 * entry to the monitor as a subtask. File entries are not reported.
	 */
	public static boolean unzipZippedFile(String zippedFolder, String unzippedFolder, boolean needCreateUniqueFolder,
			IProgressMonitor monitor) throws IOException {
		boolean isSuccessful = false;

		File zipFolder = new File(zippedFolder);
		File unzippFolder = new File(unzippedFolder);

		if (zipFolder != null && zipFolder.exists() && zipFolder.isFile()) {
			if (unzippFolder != null && unzippFolder.exists() && unzippFolder.isDirectory()) {
				if (needCreateUniqueFolder) {
					String folderName = zipFolder.getName();
					int offset = folderName.indexOf('.');
					if (offset != -1) {
						folderName = folderName.substring(0, offset);
					}

					unzippedFolder = unzippedFolder + "/" + folderName + "/";

					new File(unzippedFolder).mkdir();
				}

				FileInputStream fi = new FileInputStream(zipFolder);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fi));
				try {
					ZipEntry entry;

					while ((entry = zis.getNextEntry()) != null) {
						File entryFile = resolveEntryFile(unzippedFolder, entry.getName());
						if (entry.isDirectory()) {
							entryFile.mkdir();
							monitor.subTask(unzippedFolder + entry.getName());
						} else {
							byte data[] = new byte[BUFFER];
							FileOutputStream fo = new FileOutputStream(entryFile);
							BufferedOutputStream dest = new BufferedOutputStream(fo, BUFFER);

							int count;

							while ((count = zis.read(data, 0, BUFFER)) != -1)

							{
								dest.write(data, 0, count);
							}
							dest.flush();
							dest.close();
						}
					}

					isSuccessful = true;
				} finally {
					zis.close();
				}
			}
		}

		return isSuccessful;
	}

	private static File resolveEntryFile(String targetPrefix, String entryName) throws IOException {
		// The base is the folder named by targetPrefix, so a prefix with or without a trailing
		// slash resolves to the same base.
		File base = new File(targetPrefix).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling with a longer name from passing the prefix test.
		// For example, base "/tmp/out/" rejects "/tmp/outer/x".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File target = new File(targetPrefix, entryName);
		// Canonical paths resolve "..", so under base "/tmp/out" an entry "../x" becomes "/tmp/x"
		// and is rejected.
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Zip entry \"" + entryName + "\" is outside of the target folder");
		}
		return target;
	}
}// end class ZipHelper
