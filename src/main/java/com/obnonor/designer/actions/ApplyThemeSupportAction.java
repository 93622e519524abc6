/*
 * Adds a theme to the selected project: the user picks a zip archive, which is unpacked into the
 * project's web application folder. The first .xss file in the folder named after the archive is
 * then registered as a stylesheet in the project's client configuration XML, and open visual
 * editors reload it. selectionChanged has to run before run, because run acts only on the project
 * recorded in activeProject. With no recorded project, or one that is not a Java platform, Java
 * toolkit or plugin project, run does nothing after the file dialog. Exceptions from unzipping,
 * refreshing or updating the XML are printed and shown in an error dialog.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.ZipHelper;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the logic for adding theme support to the Obnonor Java
 * Application Project (including a Toolkit Project).
 */

public class ApplyThemeSupportAction implements IObjectActionDelegate {
	/**
	 * Project of the first resource or Java project in the latest selection, or null when the
	 * selection held neither.
	 */
	protected IProject activeProject = null;

	/**
	 * Constructs new action for adding theme support to the selected Obnonor
	 * Application Project
	 */

	public ApplyThemeSupportAction() {
		super();
	}

	/**
	 * The run method is invoked upon action selection and is used by this
	 * action to perform its function on the given project
	 */
	public void run(IAction action) {
		FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(),
				SWT.OPEN);
		// The dialog filter lists only zip archives.
		fd.setFilterExtensions(new String[] { "*.zip" }); // Windows Wild Card
		String fileName = fd.open();

		if (null != fileName && fileName.length() > 0) {
			File f = new File(fileName);
			if (f != null && f.exists()) {
				if (null != activeProject && activeProject.isAccessible()
						&& (ObnonorProject.isJavaPlatformProject(activeProject)
								|| ObnonorProject.isJavaToolkitProject(activeProject) 
								|| PluginProject.isPluginProject(activeProject))
								) {
					ObnonorProjectSettings obnonorProjectSettings = ObnonorProjectSettings
							.getInstance(activeProject);
					String webApplicationFolderName = obnonorProjectSettings
							.getWebApplicationFolder();

					if (null != webApplicationFolderName
							&& webApplicationFolderName.length() > 0) {
						IFolder webAppFolder = activeProject
								.getFolder(webApplicationFolderName);

						if (webAppFolder.isAccessible()) {
							try {
								boolean ret = ZipHelper.unzipZippedFile(
										fileName, webAppFolder
												.getRawLocation()
												.toOSString(), true);
								// The archive is unpacked straight to the file system, so this
								// refresh is needed for the workspace to see the new files before
								// setStyleSheet reads the theme folder's members.
								webAppFolder.refreshLocal(
										IFolder.DEPTH_INFINITE, null);
								// The stylesheet is registered and editors refreshed only when the
								// unzip reports success.
								if (ret) {
									IFile ssFile = setStyleSheet(fileName,
											webAppFolder);
									if (ssFile != null)
										refreshVisualEditors(activeProject,
												ssFile);
								}
							} catch (Exception e) {
								e.printStackTrace();
								SafeMessageDialog
										.errorMessage(
												"Obnonor Application Project - Obnonor Studio",
												"The Obnonor Application Project faild to add theme with the following error: "
														+ e.getMessage());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the selection of the project if one exists.
	 */

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first, so a selection without any resource or Java project leaves the action
		// with no target.
		activeProject = null;
		if (!selection.isEmpty()) {
			if (selection instanceof IStructuredSelection) {
				for (Iterator i = ((IStructuredSelection) selection).iterator(); i
						.hasNext();) {
					Object element = i.next();
					// The first element that is a resource or Java project decides the project,
					// and later elements are ignored.
					if (element instanceof IResource) {
						activeProject = ((IResource) element).getProject();
						return;
					}
					if (element instanceof IJavaProject) {
						activeProject = ((IJavaProject) element).getProject();
						return;
					}

				}
			}
		}
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/*
	 * Set the style sheet in the client XML for the new loaded theme.
	 */
	private IFile setStyleSheet(String fileName, IFolder webAppFolder)
			throws CoreException {
		String zipName = new File(fileName).getName();
		IFile ss = null;
		// The theme folder name is the archive name up to its first dot, so "blue.theme.zip" gives
		// "blue"; a name without a dot is used whole.
		int rIndex = zipName.indexOf('.');
		if (rIndex != -1)
			zipName = zipName.substring(0, rIndex);
		IFolder themeFolder = webAppFolder.getFolder(zipName);
		// If the archive did not create this folder, members() throws CoreException, which run
		// reports in its error dialog.
		IResource themeFolderElements[] = themeFolder.members();
		for (int i = 0; i < themeFolderElements.length; i++) {
			IResource res = themeFolderElements[i];
			if (res.getType() == IResource.FILE) {
				IFile file = (IFile) res;
				// Only direct children are searched, and the first file with the extension "xss"
				// wins.
				if ("xss".equals(file.getFileExtension())) {
					ss = file;
					break;
				}
			}
		}
		if (null != ss && ss.exists()) {
			// The path is relative to the web application folder, for example "blue/blue.xss".
			String ssFileName = zipName + "/" + ss.getName();
			ObnonorProject obnonorProject = ObnonorProject
					.create(activeProject);
			Document clientDOM = obnonorProject.getClientXmlDocument();
			boolean exists = false;
			// check to see whether this theme has already been registered in the
			// client configuration file
			Element stylesheetsNode = ClientConfigurationParser
					.getOrCreateStylesheets(clientDOM);
			NodeList stylesheets = stylesheetsNode.getChildNodes();
			// Each element child's text is compared with the new path, so applying the same theme
			// twice adds no second entry.
			for (int i = 0, len = stylesheets.getLength(); i < len; i++) {
				Node ss_node = stylesheets.item(i);
				if (ss_node.getNodeType() == Node.ELEMENT_NODE) {
					String stylesheetFile = XmlParser.getTextNodeValue(ss_node);
					if (null != stylesheetFile
							&& stylesheetFile.equals(ssFileName)) {
						exists = true;
						break;
					}
				}
			}
			if (!exists) {
				ClientConfigurationParser.createStylesheet(clientDOM,
						ssFileName);
				// The client XML is saved only when a new entry was added.
				obnonorProject.saveClientDOM();
			}
		}
		// Null when no .xss file was found, which makes run skip the editor refresh; an already
		// registered sheet is still returned, so editors reload it.
		return ss;
	}

	/*
	 * Refresh the current Visual Editors.
	 */
	private void refreshVisualEditors(IProject activeProject, IFile ssFile) {
		Vector editor = IDEHelper.getAllOpenEditors(activeProject);
		for (int i = 0; i < editor.size(); i++) {
			IEditorPart ed = (IEditorPart) editor.elementAt(i);
			// Only visual XML editors reload, each given the sheet's project-relative path.
			if (ed instanceof ObnonorXmlEditor) {
				ObnonorXmlEditor se = (ObnonorXmlEditor) ed;
				String styleSheetName = ssFile.getProjectRelativePath()
								.toString();
				se.getObnonorVisualEditor().getObnonorClientComposite()
						.refreshStylesheet(activeProject, styleSheetName);
			}
		}
	}
}
