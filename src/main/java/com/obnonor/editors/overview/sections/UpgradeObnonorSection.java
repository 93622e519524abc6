/*
 * Builds the body of the Overview page's upgrade section as hyperlinks. One link upgrades Obnonor
 * support for _project. For Java platform projects a second link adds or upgrades reference
 * framework support, and when that support is already present a third link opens the framework's
 * configuration file in the reference editor, copying a template into place first if the file is
 * missing. _formToolkit and _project come from HyperLinkSection, and setObnonorProject must be
 * called before createSectionBody because both the third link's setup and its click handler read
 * _obnonorProject.
 */
package com.obnonor.editors.overview.sections;

import com.obnonor.FormEditorsPlugin;
import com.obnonor.common.actions.AddRefSupportAction;
import com.obnonor.common.actions.UpgradeRefSupportAction;
import com.obnonor.common.events.HyperlinkMouseListener;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.ReferenceFrameworkProject;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.editors.core.HyperLinkSection;
import com.obnonor.wtp.actions.AddObnonorSupportAction;

import java.text.MessageFormat;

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

/**
 * Upgrade the Obnonor support section of the "Overview" page of the 
 *  ObnonorProjectPage
 */
public class UpgradeObnonorSection extends HyperLinkSection{
	/**
	 * Supplies the reference framework configuration file path and the IProject used when that
	 * file's link is clicked; stays null until setObnonorProject is called.
	 */
	protected ObnonorProject _obnonorProject = null;

	/**
	 * creates the section client
	 * 
	 * @param parent
	 *            the <code>Composite</code> parent of the section.
	 */
	@Override
	public void createSectionBody(Composite parent) {

		// set the layout
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		// upgrade the obnonor support
		ImageHyperlink upgradeObnonorSupport = _formToolkit
				.createImageHyperlink(parent, 128);
		upgradeObnonorSupport.setImage(ObnonorImages.obnonorImage);
		upgradeObnonorSupport.setText("Upgrade Obnonor Support..."); //$NON-NLS-1$
		upgradeObnonorSupport.addMouseListener(new HyperlinkMouseListener(){
			public void execute() {
				// The jRex flag is read from the project's settings at click time, so the upgrade
				// uses the current setting rather than one captured when the body was built.
				boolean getjRexSupport = ObnonorProjectSettings.getInstance(_project).getjRexSupport();
				AddObnonorSupportAction.upgradeObnonorSupport(_project, getjRexSupport);
			}
		});
		
		if (ObnonorProject.isJavaPlatformProject(_project)) {
			// Evaluated once while the body is built: the link label, its action and whether the
			// configuration link appears all follow this value until the section body is created
			// again.
			final boolean rfSupported = ReferenceFrameworkProject.isRefProject(_project); 
			// upgrade the reference framework support
			ImageHyperlink upgradeReferenceFrameworkSupport = _formToolkit
					.createImageHyperlink(parent, 128);
			upgradeReferenceFrameworkSupport.setImage(ObnonorImages.obnonorImage);
			// The label starts with Upgrade when rfSupported is true and Add otherwise, e.g. Add
			// Reference Framework Support... for a project without it.
			upgradeReferenceFrameworkSupport.setText(MessageFormat.format(
					"{0} Reference Framework Support...", new Object[] { 
							rfSupported ? "Upgrade" : "Add"}));
			upgradeReferenceFrameworkSupport.addMouseListener(new HyperlinkMouseListener(){
				public void execute() {
					if (rfSupported)
						UpgradeRefSupportAction.upgradeRefSupport(_project);
					else
						AddRefSupportAction.addRefSupport(_project);
				}
			});

			if (rfSupported) {
				ImageDescriptor descriptor = FormEditorsPlugin.getImageDescriptor("icons/config_files_client.gif"); //$NON-NLS-1$
				final Image iconImage = new Image(parent.getDisplay(), descriptor.getImageData());
				
				ImageHyperlink referenceFrameworkLink = _formToolkit
						.createImageHyperlink(parent, 128);
				referenceFrameworkLink.setText(Messages.upgradeProjectSection_reference_framework_config);
				referenceFrameworkLink.setImage(iconImage);
				ElementActionListener refActionListener = new ElementActionListener();
				// Needs setObnonorProject to have been called before the body is created;
				// otherwise _obnonorProject is null here.
				refActionListener._file = _obnonorProject.getObnonorProjectSettings().getRefConfigurationFile();
				refActionListener._editorId = "com.obnonor.form.editors.refeditor"; //$NON-NLS-1$
				refActionListener._configurationFileLocation = "reference_framework_file_location"; //$NON-NLS-1$
				referenceFrameworkLink.addMouseListener(refActionListener);
			}
        }
	}

	public void setObnonorProject(final ObnonorProject obnonorProject) {
		this._obnonorProject = obnonorProject;
	}
	
	/**
	 * Opens _file from the project in the editor named by _editorId; _configurationFileLocation is
	 * the preference key whose value is passed to the copy that runs when the file is missing.
	 */
	private class ElementActionListener extends HyperlinkMouseListener {
		public String _file = ""; //$NON-NLS-1$
		public String _editorId = ""; //$NON-NLS-1$
		public String _configurationFileLocation = ""; //$NON-NLS-1$

		private void createXmlConfigurationDocument(IFile file){

			// A CoreException from the copy is only printed, so execute still goes on to open the
			// editor on a file that may not exist.
			try {				
				// copy file
				FileUtil.createAndCopyFile(
						Messages.upgradeProjectSection_reference_framework_config_file,
						file, PluginPreferenceStore.getReadOnlyPreferenceString(_configurationFileLocation),
						new NullProgressMonitor(), true);

			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

		public void execute() {
			final IWorkbenchPage page = IDEHelper.getActivePage();
			// The path in _file is resolved relative to the project, which makes _obnonorProject
			// required here as well.
			IFile file = _obnonorProject.getProject().getFile(_file);

			if (!file.exists()) {
				createXmlConfigurationDocument(file);
			}

			FileEditorInput editorInput = new FileEditorInput(file);
			try {
				// The final true activates the opened editor; if the editor cannot be initialized
				// the error is only printed.
				page.openEditor(editorInput, _editorId, true);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
}
