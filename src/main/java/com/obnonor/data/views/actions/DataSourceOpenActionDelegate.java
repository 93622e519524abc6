/*
 * Opens the file or URL behind a datasource item of the data tree in an editor. Document
 * datasources resolve their "source" attribute relative to the folder of the designer's file,
 * object datasources use their own object file path; either way the path is made project-relative
 * and opened as a workspace file. When the source is a URL instead, the content is fetched over
 * HTTP through a read-only storage input and shown in the XML or the JavaScript multi-page editor.
 * Items of any other type open nothing.
 */
package com.obnonor.data.views.actions;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.views.DocumentDataSourceDataViewOutlineObject;
import com.obnonor.data.views.ObjectDataSourceDataViewOutlineObject;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class DataSourceOpenActionDelegate extends NxTreeViewBaseActionDelegate {

	/**
	 * Used for failures that are reported instead of shown to the user.
	 */
	private Logger log = LogFactory.getLog(DataSourceOpenActionDelegate.class
			.getName());

	protected void execute(AbstractNxTreeViewObject dataViewOutlineLabelObject) {
		IProject project = dataViewOutlineLabelObject.getDesigner()
				.getProject();
		String filePath = null;

		// filePath stays null for any other item type, and the final block then does nothing.
		if (dataViewOutlineLabelObject instanceof DocumentDataSourceDataViewOutlineObject) {
			ElementModel element = dataViewOutlineLabelObject.getElement();
			// URL sources take a separate path and return early; false selects the XML editor.
			if (DataUtil.isURLSource(dataViewOutlineLabelObject)) {
				openEditorForSourceUrl(dataViewOutlineLabelObject, false);
				return;
			} else {
				// get the fileName and find the full path from filePath.
				String fileName = dataViewOutlineLabelObject.getFileName();
				String fullPath = dataViewOutlineLabelObject.getFilePath();
				// fileName must occur in fullPath, otherwise lastIndexOf gives -1 and substring
				// throws. Example: fullPath "/proj/forms/page.xml", fileName "page.xml", source
				// "data/items.xml" gives "/proj/forms/data/items.xml".
				filePath = fullPath.substring(0, fullPath.lastIndexOf(fileName))
						+ element.getAttribute("source");
			}
		} else if (dataViewOutlineLabelObject instanceof ObjectDataSourceDataViewOutlineObject) {
			if (DataUtil.isURLSource(dataViewOutlineLabelObject)) {
				// Object datasources with a URL source open in the JavaScript editor (true).
				openEditorForSourceUrl(dataViewOutlineLabelObject, true);
				return;
			} else {
				ObjectDataSourceDataViewOutlineObject currentObject = (ObjectDataSourceDataViewOutlineObject) dataViewOutlineLabelObject;
				filePath = currentObject.getObjectFilePath();
			}
		}

		if (filePath != null) {
			// Continuing the example, the leading slash is removed: "proj/forms/data/items.xml".
			if (filePath.startsWith("/"))
				filePath = filePath.substring(1);

			String projectName = dataViewOutlineLabelObject.getDesigner()
					.getProject().getName();
			// The project name gets the same treatment so that the prefix test below compares like
			// with like.
			if (projectName.startsWith("/"))
				projectName = projectName.substring(1);

			if (filePath.startsWith(projectName)) {
				// The extra 1 drops the separator after the project name:
				// "proj/forms/data/items.xml" becomes "forms/data/items.xml", which
				// project.getFile resolves inside the project.
				filePath = filePath.substring(projectName.length() + 1);
			}
			IFile file = project.getFile(new Path(filePath));
			try {
				// The third argument activates the opened editor; a failure to open is only
				// logged.
				IDE.openEditor(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage(), file, true);
			} catch (PartInitException e) {
				log.error("opening file '" + filePath + "' failed: "
						+ e.getMessage());
			}
		}
	}

	/**
	 * Builds an absolute URL from the element's "source" attribute and opens it in a read-only
	 * editor; isJavaScript picks the editor id.
	 */
	private void openEditorForSourceUrl(
			AbstractNxTreeViewObject dataViewOutlineLabelObject,
			boolean isJavaScript) {
		IProject project = dataViewOutlineLabelObject.getDesigner()
				.getProject();
		ElementModel dataSourceElement = dataViewOutlineLabelObject
				.getElement();
		try {
			URL dataSourceURL = DataUtil.createFullURL(project,
					dataSourceElement.getAttribute("source"));
			// createFullURL may give null, and then nothing is opened and nothing is logged.
			if (dataSourceURL == null)
				return;
			IStorageEditorInput storageEditorInput = new DataSourceEditorInput(
					dataSourceURL, dataSourceElement);
			String editorId = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
			if (isJavaScript)
				editorId = "org.eclipse.wst.javascript.ui.internal.editor.JSMultiPageEditorPart";
			// The editor id is passed explicitly because the input has no file extension from
			// which the workbench could choose one.
			IDEHelper.getActivePage().openEditor((IEditorInput) storageEditorInput, editorId,
					true);
		} catch (PartInitException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			log
					.exception(
							"The URL given as source for the DataSource is malformed.",
							e);
		}
	}

	/**
	 * Editor input backed by a URL instead of a workspace file; its name and tooltip are the
	 * element's "source" attribute.
	 */
	private class DataSourceEditorInput implements IStorageEditorInput {

		private URL source;

		private ElementModel element;

		DataSourceEditorInput(URL source, ElementModel element) {
			this.source = source;
			this.element = element;
		}

		public IStorage getStorage() throws CoreException {
			return new IStorage() {

				// Each call sends a fresh HTTP GET; the response body stream is returned only for
				// status 200, and any other status or an IOException yields null.
				public InputStream getContents() throws CoreException {
					try {
						HttpClient client = new HttpClient();
						GetMethod get = new GetMethod(source.toString());
						int statusCode = client.executeMethod(get);
						if (statusCode == HttpStatus.SC_OK) {
							return get.getResponseBodyAsStream();
						} else {
							log
									.error("Error occured when try to load document from given URL.");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}

				public IPath getFullPath() {
					// No workspace path exists for a remote source, so null is returned.
					return null;
				}

				public String getName() {
					return element.getAttribute("source");
				}

				public boolean isReadOnly() {
					// Always read-only, so the editor cannot write back to the URL.
					return true;
				}

				public Object getAdapter(Class adapter) {
					return null;
				}
			};
		}

		public boolean exists() {
			// Returning false keeps the input out of the workbench's recently opened list, and the
			// null persistable below means it is not restored across sessions.
			return false;
		}

		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		public String getName() {
			return element.getAttribute("source");
		}

		public IPersistableElement getPersistable() {
			return null;
		}

		public String getToolTipText() {
			return getName();
		}

		public Object getAdapter(Class adapter) {
			return null;
		}

	}
}
