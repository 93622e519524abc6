/*
 * Builds the advanced page of the client configuration editor as two equal columns: the preloaded
 * classpath and classpath list sections on the left and user defined parameters on the right. A
 * parsed document reaches the three sections through initializeForm or synchronizeData, which both
 * call each section's initialize. serializeFormToDOM writes nothing back. The page keeps its own
 * dirty flag and reports changes to the owning ClientXmlEditor.
 */
package com.obnonor.editors.clientxml;

import com.obnonor.editors.clientxml.sections.ClasspathSection;
import com.obnonor.editors.clientxml.sections.PreLoadedClasspathSection;
import com.obnonor.editors.clientxml.sections.UserParametersSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.w3c.dom.Document;

public class AdvancedPage extends FormPage {

	private boolean _bDirty = false;

	private ClasspathSection _classPathSection = null;
	private PreLoadedClasspathSection _preloadClassPathSection = null;
	private UserParametersSection _userParameterSection = null;
	/**
	 * Set during createFormContent so that synchronizeData does nothing while the sections are
	 * still null.
	 */
	private boolean _bCreated = false;

	public AdvancedPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();
		// A separate toolkit is created for this page on the form's display and handed to every
		// section it builds.
		FormToolkit toolkit = new FormToolkit(form.getDisplay());
		form.setText("Application Configuration Editor");
		Composite parent = form.getBody();
		// The true argument makes both columns the same width.
		GridLayout layout = new GridLayout(2, true);
		parent.setLayout(layout);

		Composite parent1 = toolkit.createComposite(parent, SWT.FLAT);
		GridData gd = new GridData(GridData.FILL_BOTH);
		parent1.setLayout(new GridLayout(1, false));
		parent1.setLayoutData(gd);

		Composite parent2 = toolkit.createComposite(parent, SWT.FLAT);
		gd = new GridData(GridData.FILL_BOTH);
		parent2.setLayout(new GridLayout(1, false));
		parent2.setLayoutData(gd);

		_preloadClassPathSection = new PreLoadedClasspathSection();
		_preloadClassPathSection
				.setDescription("Add resources to be specified in the clients classpath.");
		_preloadClassPathSection.setText("Preloaded Classpath Entries");
		_preloadClassPathSection.setToolkit(toolkit);
		_preloadClassPathSection.setParent(this);
		_preloadClassPathSection.setEditButton(false);
		_preloadClassPathSection.create(parent1, new GridData(
				GridData.FILL_BOTH));

		_classPathSection = new ClasspathSection();
		_classPathSection
				.setDescription("Add resources to be search for resources.");
		_classPathSection.setText("Classpath Entries");
		_classPathSection.setToolkit(toolkit);
		_classPathSection.setParent(this);
		_classPathSection.setEditButton(false);
		_classPathSection.create(parent1, new GridData(
				GridData.FILL_BOTH));

		// The flag turns true before the user parameters section exists, so synchronizeData could
		// reach a null section only if it ran in between these steps.
		_bCreated = true;

		_userParameterSection = new UserParametersSection();
		_userParameterSection
				.setDescription("Add user defined parameters that can be retrived via the ClientSession.getParameter(\"parameter-name\") method.");
		_userParameterSection.setText("User Defined Parameters");
		_userParameterSection.setToolkit(toolkit);
		_userParameterSection.setParent(this);
		_userParameterSection.create(parent2, new GridData(
				GridData.FILL_BOTH));

		form.setContent(parent);
		form.reflow(true);
	}

	public boolean isDirty() {
		return _bDirty;
	}

	/**
	 * The cast requires the owning editor to be a ClientXmlEditor; any other FormEditor throws
	 * ClassCastException here.
	 */
	public void setDirty(boolean dirty) {
		_bDirty = dirty;
		ClientXmlEditor editor = (ClientXmlEditor) getEditor();
		editor.fireDirtyChange();
	}

	/**
	 * Has no creation guard, so it must run only after createFormContent, when all three sections
	 * exist.
	 */
	public void initializeForm(Document document) {
		updateForm(document);
	}

	private void updateForm(Document doc) {
		// A null document leaves every section unchanged.
		if (doc != null) {
			_classPathSection.initialize(doc);
			_preloadClassPathSection.initialize(doc);
			_userParameterSection.initialize(doc);
		}
	}

	public void synchronizeData(Document doc) {
		if (_bCreated == false)
			return;
		updateForm(doc);
	}

	public void serializeFormToDOM(Document document) {

	}
}
