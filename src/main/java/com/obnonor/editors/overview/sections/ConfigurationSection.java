/*
 * Shows two hyperlinks that open the project's client and server configuration files, each in its
 * own editor. createSectionBody reads both paths from the project settings and gives each link an
 * ElementActionListener holding the path, the editor id and the preference key of a template. When
 * the link fires, the listener creates a missing file from that template and then opens it.
 * setObnonorProject must be called before the section body is created.
 */
package com.obnonor.editors.overview.sections;

import com.obnonor.FormEditorsPlugin;
import com.obnonor.common.events.HyperlinkMouseListener;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.editors.core.HyperLinkSection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.part.FileEditorInput;

public class ConfigurationSection extends HyperLinkSection {

	/** Obnonor project */
	protected ObnonorProject _obnonorProject = null;

	/*
	 * @see FormSection#createSectionBody(Composite)
	 */
	@Override
	public void createSectionBody(Composite parent) {
		parent.setLayout(new GridLayout());

		// create hyperlinks
		ImageDescriptor imgDesc = FormEditorsPlugin
				.getImageDescriptor("icons/config_files_client.gif");
		Image img = new Image(parent.getDisplay(), imgDesc.getImageData());
		// The paths are read from the project settings when the body is built, so later changes to
		// the settings appear only when the body is built again.
		createHyperlink(parent, Messages.configurationSection_client_config,
				img, _obnonorProject.getObnonorProjectSettings().getClientConfigurationFile(),
				"com.obnonor.editors.clientxml.ClientXmlEditor", "project_client_file_location");

		imgDesc = FormEditorsPlugin
				.getImageDescriptor("icons/config_files_server.gif");
		img = new Image(parent.getDisplay(), imgDesc.getImageData());
		createHyperlink(parent, Messages.configurationSection_server_config,
				img, _obnonorProject.getObnonorProjectSettings().getServerConfigurationFile(),
				"com.obnonor.editors.serverxml.ServerXmlEditor", "project_server_file_location");

	}

	/**
	 * Create the hyperlink.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param text
	 *            the text
	 * @param image
	 *            the image
	 * @param file
	 *            the file name
	 * @param editorId
	 *            the editor ID
	 * @param configurationFileLocation
	 *            the preference key of the template used when the file is missing
	 */
	protected void createHyperlink(Composite parent, String text, Image image,
			String file, String editorId, String configurationFileLocation) {
		ImageHyperlink hyperlink = _formToolkit.createImageHyperlink(parent,
				128);
		hyperlink.setText(text);
		hyperlink.setImage(image);
		// Each link gets its own listener instance, so its file, editor id and template key stay
		// bound to that link.
		ElementActionListener listener = new ElementActionListener();
		listener._file = file;
		listener._editorId = editorId;
		listener._configurationFileLocation = configurationFileLocation;
		hyperlink.addMouseListener(listener);
	}

	/**
	 * Set the Obnonor project.
	 * 
	 * @param project
	 *            the Obnonor project
	 */
	public void setObnonorProject(ObnonorProject project) {
		_obnonorProject = project;
	}

	/*
	 * Element action listener.
	 */
	private class ElementActionListener extends HyperlinkMouseListener {
		/** File */
		public String _file = "";

		/** Editor ID */
		public String _editorId = "";
		
		/**
		 * Preference key whose read-only value names the template copied into a missing file.
		 */
		public String _configurationFileLocation = "";

		/** Creates an xml configuration file */
		private void createXmlConfigurationDocument(IFile file) {
			try {
				// Copies the template named by the preference into the file; a CoreException is
				// only printed, and execute still goes on to open the editor.
				FileUtil.createAndCopyFile(
						Messages.configurationSection_create_nx_config_file,
						file, PluginPreferenceStore.getReadOnlyPreferenceString(_configurationFileLocation), new NullProgressMonitor(), true);
			} catch (CoreException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void execute() {
			IWorkbenchPage activePage = IDEHelper
					.getActivePage();
			// _file is resolved relative to the project root.
			IFile file = _obnonorProject.getProject().getFile(_file);
			// A missing file is created first so the editor has a file to open.
			if (!file.exists())
				createXmlConfigurationDocument(file);
			FileEditorInput editorInput = new FileEditorInput(file);
			try {
				// Opens and activates the editor with the given id; a PartInitException is only
				// printed.
				activePage.openEditor(editorInput, _editorId, true);
			} catch (PartInitException ex) {
				ex.printStackTrace();
			}
		}
	}

}
