/*
 * Builds the general page of the client configuration editor as two content-sized columns. The
 * left column stacks general information, a session section for pre-4.1 projects only, loading
 * screen information and, for Java Obnonor projects, a start application section. The right column
 * holds the tag mapping and stylesheet list sections, which receive the Obnonor project resolved
 * from the editor's natures. set4dot1FileFormat must be called before createFormContent, because
 * the layout reads the flag. Documents flow through updateForm into the sections, and
 * serializeFormToDOM writes back only the general, session and loading screen sections.
 */
package com.obnonor.editors.clientxml;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.editors.clientxml.sections.GeneralInformationSection;
import com.obnonor.editors.clientxml.sections.LoadingScreenSection;
import com.obnonor.editors.clientxml.sections.SessionInformationSection;
import com.obnonor.editors.clientxml.sections.StylesheetSection;
import com.obnonor.editors.clientxml.sections.TagMappingSection;
import com.obnonor.editors.core.FormSourceEditor;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.core.StartApplicationSection;

import org.eclipse.core.resources.IProject;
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

/**
 * Form page with the general client configuration sections.
 * 
 */
public class GeneralFormPage extends FormPage {
	private GeneralInformationSection _generalInformationSection = null;
	private LoadingScreenSection _loadingScreenSection = null;
	/**
	 * Declared as GenericSection and built as StartApplicationSection; it stays null when the
	 * editor or project does not qualify, and updateForm and serializeFormToDOM never touch it.
	 */
	private GenericSection _startPageSection = null;
	private TagMappingSection _tagMappingSection = null;
	private StylesheetSection _stylesheetSection = null;
	/**
	 * Stays false unless the editor sets it, so a page built without the setter shows the session
	 * section.
	 */
	private boolean _bis4dot1FileFormat = false;// will be true if version>=4.1
	/**
	 * Created only for the pre-4.1 format; every later use checks it for null.
	 */
	private SessionInformationSection _sessionInformationSection = null;

	public GeneralFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = new FormToolkit(form.getDisplay());
		form.setText("Application Configuration Editor");
		Composite parent = form.getBody();
		// The false argument lets each column take the width of its content instead of splitting
		// the width evenly.
		GridLayout layout = new GridLayout(2, false);
		parent.setLayout(layout);

		Composite parent1 = toolkit.createComposite(parent, SWT.FLAT);
		GridData gd = new GridData(GridData.FILL_BOTH);
		parent1.setLayout(new GridLayout(1, false));
		parent1.setLayoutData(gd);

		Composite parent2 = toolkit.createComposite(parent, SWT.FLAT);
		gd = new GridData(GridData.FILL_BOTH);
		parent2.setLayout(new GridLayout(1, false));
		parent2.setLayoutData(gd);

		// ---General
		// Information-----------------------------------------------------------------------------------
		_generalInformationSection = new GeneralInformationSection();
		_generalInformationSection
				.setDescription("Enter general client information");
		_generalInformationSection.setText("General Client Information");
		_generalInformationSection.setToolkit(toolkit);
		_generalInformationSection.setParent(this);
		_generalInformationSection.set4dot1FileFormat(_bis4dot1FileFormat);
		_generalInformationSection.create(parent1, new GridData(
				GridData.FILL_HORIZONTAL));
		// ---End General Information---------------------------------------------------------------------------

		// ---Session Information---------------------------------------------------------------------------
		if (_bis4dot1FileFormat == false) {// <4.1
			_sessionInformationSection = new SessionInformationSection();
			_sessionInformationSection
					.setDescription("Enter session configuration information");
			_sessionInformationSection.setText("Session Configuration");
			_sessionInformationSection.setToolkit(toolkit);
			_sessionInformationSection.setParent(this);
			_sessionInformationSection.create(parent1, new GridData(
					GridData.FILL_HORIZONTAL));
		}
		// ---End Session Information-----------------------------------------------------------------------------

		// ---Loading Screen
		// Information-----------------------------------------------------------------------------------
		_loadingScreenSection = new LoadingScreenSection();
		_loadingScreenSection
				.setDescription("Enter information used during the loading process.");
		_loadingScreenSection.setText("Loading Screen Information");
		_loadingScreenSection.setToolkit(toolkit);
		_loadingScreenSection.setParent(this);
		_loadingScreenSection.create(parent1, new GridData(
				GridData.FILL_HORIZONTAL));
		// End Loading Screen
		// Information-----------------------------------------------------------------------------------

		// ----Start Application
		// Section-----------------------------------------------------------------------------------
		createStartApplicationSection(toolkit, parent1);
		// ----End Start Application
		// Section-----------------------------------------------------------------------------------

		// ----Add Tag Mapping
		// Section-----------------------------------------------------------------------------------
		_tagMappingSection = new TagMappingSection();
		_tagMappingSection
				.setDescription("Add tag mapping files that define custom tag used in the Obnonor client.");
		_tagMappingSection.setText("Custom Tag Mapping Files");
		_tagMappingSection.setToolkit(toolkit);
		_tagMappingSection.setParent(this);
		_tagMappingSection.setEditButton(false);
		_tagMappingSection.create(parent2, new GridData(
				GridData.FILL_BOTH));
		// ----end Add Tag Mapping
		// Section-----------------------------------------------------------------------------------

		// ----add stylesheet
		// section-----------------------------------------------------------------------------------
		_stylesheetSection = new StylesheetSection();
		_stylesheetSection
				.setDescription("Add global stylesheet file to your application.");
		_stylesheetSection.setText("Stylesheet files");
		_stylesheetSection.setToolkit(toolkit);
		_stylesheetSection.setParent(this);
		_stylesheetSection.setEditButton(false);
		_stylesheetSection.create(parent2, new GridData(
				GridData.FILL_BOTH));
		// end add stylesheet
		// section-----------------------------------------------------------------------------------

		ObnonorProject project = getObnonorProject();
		_stylesheetSection.setObnonorProject(project);
		_tagMappingSection.setObnonorProject(project);
		// Adjust the forms content
		form.setContent(parent);

		form.reflow(true);
	}

	/**
	 * Adds the start section only when the editor is a FormSourceEditor whose project has one of
	 * the two Java Obnonor natures; Arex-only projects get none. Any exception, including from
	 * hasNature on a closed project, is printed and leaves the section unbuilt.
	 */
	protected void createStartApplicationSection(FormToolkit toolkit,
			Composite parent1) {
		// ----Start Application
		// Section-----------------------------------------------------------------------------------
		try {
			FormEditor formEditor = getEditor();
			if (formEditor != null) {
				if (formEditor instanceof FormSourceEditor) {
					FormSourceEditor editor = (FormSourceEditor) formEditor;
					IProject project = editor.getProject();
					if (project != null) {
						// only Obnonor Java projects get a start section
						if (project
								.hasNature("com.obnonor.common.obnonorProject")
								|| project
										.hasNature("com.obnonor.common.JavaToolkitNature")) {
							_startPageSection = new StartApplicationSection();
							_startPageSection
									.setDescription("To start application click the links below.");
							_startPageSection.setText("Start Application");
							_startPageSection.setToolkit(toolkit);
							_startPageSection.setParent(this);
							((StartApplicationSection) _startPageSection)
									.setProject(project);
							_startPageSection.create(parent1, new GridData(
									GridData.FILL_HORIZONTAL));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ----End Start Application
		// Section-----------------------------------------------------------------------------------
	}

	/**
	 * This method proceeds as follows
	 * <ol>
	 * <li> Get the editor
	 * <li> Cast the editor to a form source editor
	 * <li> Get the IProject off the forms source editor
	 * <li> Determine the type of obnonor project it is
	 * </ol>
	 * 
	 * @return ObnonorProject
	 */
	protected ObnonorProject getObnonorProject() {
		// Worked cases: a project with "com.obnonor.common.JavaToolkitNature" gives
		// ObnonorProject.create; one with only "com.obnonor.arex.AjaxToolkitNature" gives
		// ObnonorArexProject.create; one with none of the four natures, a non-FormSourceEditor or
		// any exception gives null.
		ObnonorProject nwProject = null;
		try {
			FormEditor formEditor = getEditor();
			if (formEditor != null) {
				if (formEditor instanceof FormSourceEditor) {
					FormSourceEditor editor = (FormSourceEditor) formEditor;
					IProject project = editor.getProject();
					if (project != null) {
						boolean isObnonorProject = false;
						boolean isArexProject = false;
						// Java Obnonor natures are checked first. Only when none is found are Arex
						// natures considered, which makes a project with both kinds treated as a
						// Java project.
						if (project
								.hasNature("com.obnonor.common.obnonorProject")
								|| project
										.hasNature("com.obnonor.common.JavaToolkitNature")) {
							isObnonorProject = true;
						} else {
							if (project
									.hasNature("com.obnonor.arex.ObnonorArexProject")
									|| project
											.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
								isArexProject = true;
								isObnonorProject = true;
							}
						}
						if (isObnonorProject) {
							if (isArexProject)
								nwProject = ObnonorArexProject.create(project);
							else
								nwProject = ObnonorProject.create(project);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nwProject;
	}

	/**
	 * Must run after createFormContent, because updateForm calls sections that are null before the
	 * page is built.
	 */
	public void initializeForm(Document document) {
		updateForm(document);
	}

	private void updateForm(Document doc) {
		// A null document leaves all sections unchanged, and the start section is never
		// initialized from the document.
		if (doc != null) {
			_generalInformationSection.initialize(doc);
			if (_sessionInformationSection != null) {
				_sessionInformationSection.initialize(doc);
			}
			_loadingScreenSection.initialize(doc);
			_tagMappingSection.initialize(doc);
			_stylesheetSection.initialize(doc);
		}
	}

	public void synchronizeData(Document doc) {
		updateForm(doc);
	}

	/**
	 * The tag mapping and stylesheet sections are not called here, so this page writes only
	 * general, session and loading screen data into the document.
	 */
	public void serializeFormToDOM(Document document) {

		_generalInformationSection.serializeFormToDOM(document);
		if (_sessionInformationSection != null) {
			_sessionInformationSection.serializeFormToDOM(document);
		}
		_loadingScreenSection.serializeFormToDOM(document);
	}

	/**
	 * Read only by createFormContent, so a call made after the page is built has no effect on its
	 * layout.
	 */
	public void set4dot1FileFormat(boolean is) {
		_bis4dot1FileFormat = is;
	}
}
