/*
 * Edits the application start URL for one project. A label, a text field and a browse button share
 * a three-column row, followed by a link that opens the referenced UI page and a disabled link
 * naming the UI syntax in use. The field starts with the project's stored URL. User edits and
 * browse picks call setDirty on the IApplicationOverview given through setApplicationOverview, and
 * storeApplicationUrl later writes the field back to the project. The NXML check picks both the
 * browse extension filter and the syntax label.
 */
package com.obnonor.editors.overview.sections;

import com.obnonor.FormEditorsPlugin;
import com.obnonor.common.events.HyperlinkMouseListener;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.overview.IApplicationOverview;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Document;

public class GeneralSection extends GenericSection {
	/**
	 * Holds the URL as typed; it reaches the project only through storeApplicationUrl.
	 */
	private Text _applicationURL = null;

	private ObnonorProject _obnonorProject = null;

	/**
	 * Must be set before the user edits the field or presses browse, since both listeners call it.
	 */
	private IApplicationOverview _applicationOverview = null;

	/**
	 * Constructor for the general section
	 * 
	 * @param projectRes
	 *            the project resource
	 */
	public GeneralSection(IProject projectRes) {
		this._obnonorProject = ObnonorProject.create(projectRes);
	}

	/*
	 * @see GenericSection#createSectionBody(Composite)
	 */
	@Override
	public void createSectionBody(Composite parent) {
		// putting controls
		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		parent.setLayout(gl);
		GridData gd = null;

		_formToolkit.createLabel(parent, Messages.default_ui_page_label);

		// create application url field
		this._applicationURL = _formToolkit.createText(parent, "");
		gd = new GridData(GridData.FILL_HORIZONTAL);

		this._applicationURL.setLayoutData(gd);
		// The initial text is set before the modify listener is attached, so loading the stored
		// URL does not mark the page dirty.
		this._applicationURL.setText(this._obnonorProject
				.getApplicationURL());
		this._applicationURL.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String modifiedUrl = _applicationURL.getText();
				// Converts the typed value to a project-relative path before checking whether that
				// file exists.
				String convertedURL = FileUtil
						.convertToProjectRelativeString(
								_obnonorProject, modifiedUrl);
				// Any edit marks the page dirty; an invalid path also shows an error description,
				// and a valid one restores the normal description.
				if (!_obnonorProject.getProject()
						.getFile(convertedURL).exists()) {
					getSection().setDescription(
							NLS.bind(Messages.err_not_valid_file,"\""+convertedURL + "\""));
					_applicationOverview.setDirty(true);
				} else {
					getSection().setDescription(
							Messages.general_section_description);
					_applicationOverview.setDirty(true);
				}
			}
		});

		// create browse button
		Button browseBtn = _formToolkit.createButton(parent, Messages.browse_button,
				SWT.NONE);
		gd = new GridData();
		// A fixed 80-pixel width hint keeps the button from stretching with the row.
		gd.widthHint = 80;
		browseBtn.setLayoutData(gd);
		// add listeners to the buttons
		browseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// The default UI extension comes from the preferences and is replaced by the NXML
				// one for NXML projects; xml and jsp are offered alongside it.
				String uiFileExtension = PluginPreferenceStore
						.getUIFileExtension();
				if (ObnonorProjectSettings
						.getProjectUiSyntaxType(_obnonorProject.getProject())== UISyntaxType.NXML) {
					uiFileExtension = PluginPreferenceStore
							.getNxmlUIFileExtension();
				}
				String chosenFile = FileDialogWizard.chooseFile(new String[] { "xml",
						"jsp", uiFileExtension }, _obnonorProject
					.getProject());
				// A null result leaves both the field and the dirty flag unchanged.
				if (chosenFile != null) {
					_applicationURL.setText(chosenFile);
					_applicationOverview.setDirty(true);
				}
			}
		});

		ImageHyperlink editDefaultUIPage = _formToolkit.createImageHyperlink(
				parent, 128);
		gd = new GridData();
		// Spans all three columns so the link sits on its own row.
		gd.horizontalSpan = 3;
		editDefaultUIPage.setLayoutData(gd);
		editDefaultUIPage.setText(Messages.edit_default_ui_page_label);
		editDefaultUIPage.setImage(ObnonorImages
				.createImage(ObnonorPluginResources.DESIGNER_ICON));
		editDefaultUIPage.addMouseListener(new HyperlinkMouseListener() {
			@Override
			public void execute() {
				// Builds the path by joining the web application folder and the field text as
				// plain strings, so a folder "web/" with text "index.xml" gives "web/index.xml".
				String fileName = _obnonorProject
						.getObnonorProjectSettings().getWebApplicationFolder()+ _applicationURL.getText();
				Path p = new Path(fileName);
				IFile file = _obnonorProject.getProject().getFile(p);
				try {
					// Opens the file with the editor the workbench associates with it; a
					// PartInitException is only printed.
					IDE.openEditor(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage(), file,
							true);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});

		String uiSyntaxMessage = null;
		Image uiSyntaxImage = null;
		// Any syntax type other than NXML is labelled XAL.
		if (ObnonorProjectSettings
				.getProjectUiSyntaxType(_obnonorProject.getProject()) == UISyntaxType.NXML) {
			uiSyntaxMessage = NLS.bind(Messages.ui_syntax_applied, "NXML");
			uiSyntaxImage = FormEditorsPlugin.getImageDescriptor("icons/nxml.gif").createImage();
		} else {
			uiSyntaxMessage = NLS.bind(Messages.ui_syntax_applied, "XAL");
			uiSyntaxImage = FormEditorsPlugin.getImageDescriptor("icons/xal.gif").createImage();
		}
		ImageHyperlink uiSyntaxApplied = _formToolkit.createImageHyperlink(
				parent, SWT.NONE);
		uiSyntaxApplied.setText(uiSyntaxMessage);
		uiSyntaxApplied.setImage(uiSyntaxImage);
		uiSyntaxApplied.setUnderlined(false);
		// Disabled and not underlined, this link serves only as a status label.
		uiSyntaxApplied.setEnabled(false);

	}

	/*
	 * @see GenericSection#initialize(Document)
	 */
	@Override
	public void initialize(Document document) {
	}

	/**
	 * Writes the field value to the project only when it differs from the stored URL; it reads the
	 * text widget, so the section body must have been created first.
	 */
	public void storeApplicationUrl() {
		 String nwProjUrl = this._obnonorProject.getApplicationURL();
		 String pageUergistedUrl = this._applicationURL.getText();
		 if(!nwProjUrl.equals(pageUergistedUrl)){
		 this._obnonorProject.setApplicationURL(pageUergistedUrl);
		 }
	}

	
	public void setApplicationOverview(IApplicationOverview section) {
		this._applicationOverview = section;
	}
}
