/*
 * Builds a read-only form editor page that summarises one project. createPartControl wraps the
 * parent in a scrolled managed form, names the part after the project, fills it through
 * createFormContent and then selects the project in open navigator views. createFormContent stacks
 * general, platform information, start and upgrade sections in one column, plus a configuration
 * section unless jRex support is set, and hands each the same toolkit and project. The general
 * section reports edits back through setDirty, which fires the dirty property. doSave clears that
 * flag and stores the URL from the general section, so it needs createFormContent to have run
 * first.
 */
package com.obnonor.editors.overview;

import com.obnonor.FormEditorsPlugin;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.ReferenceFrameworkProject;
import com.obnonor.common.ui.editors.ApplicationOverviewInput;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.editors.core.StartApplicationSection;
import com.obnonor.editors.overview.sections.ConfigurationSection;
import com.obnonor.editors.overview.sections.GeneralSection;
import com.obnonor.editors.overview.sections.PlatformInformationSection;
import com.obnonor.editors.overview.sections.UpgradeObnonorSection;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.navigator.CommonNavigator;

public class ApplicationOverview extends FormPage
		implements IApplicationOverview {

	/**
	 * Managed form made in createPartControl and null until then; getPartControl, setFocus,
	 * selectReveal and dispose all check for null before using it.
	 */
	private ManagedForm _formPage = null;

	protected GeneralSection _generalSection = null;

	protected PlatformInformationSection platformInfoSection = null;

	protected UpgradeObnonorSection _upgradeObnonorSection = null;

	protected StartApplicationSection _startPageSection = null;

	protected ConfigurationSection _configurationSection = null;

	/**
	 * Dirty flag set through setDirty by the general section and cleared by doSave; isDirty only
	 * reports it.
	 */
	private boolean _isDirty = false;

	/**
	 * Created lazily in getTitleImage, then disposed and nulled in dispose, so a later call builds
	 * a fresh image.
	 */
	private Image _titleImage = null;

	/**
	 * Constructor for the application overview page
	 */
	public ApplicationOverview() {
		// Uses a fixed page id and an empty title; the visible part name is set later in
		// createPartControl.
		super("com.obnonor.editor.overview.General", "");
	}

	/**
	 * Constructor for the application overview page
	 */
	public ApplicationOverview(String id, String title) {
		super(id, title);
	}

	/**
	 * @see FormPage#setActive(boolean)
	 */
	@Override
	public void setActive(boolean active) {
		// Refreshes the managed form on each activation so the sections show the current project
		// state; deactivation does nothing.
		if (active)
			this._formPage.refresh();
	}

	/**
	 * @see FormPage#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(parent);
		// Assumes the editor input is an ApplicationOverviewInput, because getRootResource returns
		// null for any other input and the name lookup below needs a project.
		IProject rootRes = (IProject) getRootResource();
		// For a project named demo the part name becomes "demo Overview".
		setPartName(rootRes.getName() + " Overview");
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		form.setLayoutData(gd);
		this._formPage = new ManagedForm(toolkit, form);
		this._formPage.setContainer(parent);
		createFormContent(this._formPage);
		// Runs after the content is built, so navigator views follow the project whose overview
		// has just opened.
		selectProject(rootRes);
	}

	/**
	 * @see IFormPage#getTitleImage()
	 */
	public Image getTitleImage() {
		if (this._titleImage == null) {
			ImageDescriptor imgDesc = FormEditorsPlugin
					.getImageDescriptor("icons/studio16.png");
			// Builds the Image on the first call from the current display, so that call must run
			// on the UI thread.
			this._titleImage = new Image(Display.getCurrent(), imgDesc.getImageData());
		}
		return this._titleImage;
	}

	/**
	 * @see IFormPage#getTitleToolTip()
	 */
	public String getTitleToolTip() {
		return "Application overview";
	}

	/**
	 * @see FormPage#createFormContent(IManagedForm)
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// The cast assumes the input type; the project it holds feeds every section built below.
		ApplicationOverviewInput applicationContext = (ApplicationOverviewInput) getEditorInput();
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = new FormToolkit(form.getDisplay());
		form.setText("Obnonor Application Overview");
		Composite body = form.getBody();
		GridLayout layout = new GridLayout(1, true);
		body.setLayout(layout);
		Composite container = toolkit.createComposite(body,
				SWT.FLAT);
		GridLayout gl = new GridLayout();
		container.setLayout(gl);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		container.setLayoutData(gd);
		ObnonorProject nxProject = ObnonorProject.create(applicationContext
				.getProject());
		// Three project flags are read once here and decide the content: jRex support hides the
		// configuration section, while the reference and Java flags shape the upgrade description.
		boolean jrexSupport = ObnonorProjectSettings
				.getInstance(applicationContext.getProject())
				.getjRexSupport();
		boolean referenceProject = ReferenceFrameworkProject
				.isRefProject(applicationContext.getProject());
		boolean isJava = ObnonorProject
				.isJavaPlatformProject(applicationContext.getProject());

		// Section "General" general section
		_generalSection = new GeneralSection(applicationContext.getProject());
		_generalSection
				.setDescription("Select deployment files for the application.");
		_generalSection.setText("General");
		_generalSection.setToolkit(toolkit);
		_generalSection.setParent(this);
		gd = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.HORIZONTAL_ALIGN_FILL);
		// Fixed 300-pixel height hint for the general section only; the other sections size to
		// their content.
		gd.heightHint = 300;
		_generalSection.create(container, gd);
		_generalSection.setApplicationOverview(this);

		// The platform information section is given only the toolkit, with no text, description or
		// parent.
		this.platformInfoSection = new PlatformInformationSection(
				applicationContext.getProject());
		this.platformInfoSection.setToolkit(toolkit);
		this.platformInfoSection.create(container, new GridData(
				GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING
						| GridData.HORIZONTAL_ALIGN_FILL));

		// Section "Start Application" general section
		_startPageSection = new StartApplicationSection();
		_startPageSection
				.setDescription("To start application click the links below.");
		_startPageSection.setText("Start Application");
		_startPageSection.setToolkit(toolkit);
		_startPageSection.setParent(this);
		_startPageSection.setProject(nxProject.getProject());
		_startPageSection.create(container, new GridData(
				GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING
						| GridData.HORIZONTAL_ALIGN_FILL));

		// Section "Upgrade Obnonor Support" general section
		_upgradeObnonorSection = new UpgradeObnonorSection();
		String sectDescription = "To upgrade the Obnonor Support for your application click the first link below";
		// For a Java reference project the description ends "...first link below, and to upgrade
		// Reference Framework support click the second link, and to edit Reference Framework
		// configuration file click the last one."; a non-Java project just gets a closing period.
		if (isJava) {
			sectDescription += MessageFormat
					.format(", and to {0} Reference Framework support click the second link{1}.",
							referenceProject ? "upgrade" : "add",
							referenceProject ? ", and to edit Reference Framework configuration file click the last one"
									: "");
		} else {
			sectDescription += ".";
		}
		// The upgrade section receives both the ObnonorProject wrapper and its underlying
		// IProject.
		_upgradeObnonorSection.setObnonorProject(nxProject);
		_upgradeObnonorSection.setDescription(sectDescription);
		_upgradeObnonorSection.setText("Upgrade Obnonor Support");
		_upgradeObnonorSection.setToolkit(toolkit);
		_upgradeObnonorSection.setParent(this);
		_upgradeObnonorSection.setProject(nxProject.getProject());
		_upgradeObnonorSection.create(container, new GridData(
				GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING
						| GridData.HORIZONTAL_ALIGN_FILL));

		// When jRex support is on, _configurationSection stays null.
		if (!jrexSupport) {
			// Section "Application Configuration" general section
			_configurationSection = new ConfigurationSection();
			_configurationSection.setObnonorProject(nxProject);
			_configurationSection
					.setDescription("Use the hyperlinks to modify the application specific settings.");
			_configurationSection.setText("Application Configuration");
			_configurationSection.setToolkit(toolkit);
			_configurationSection.setParent(this);
			_configurationSection.create(container, new GridData(
					GridData.VERTICAL_ALIGN_FILL
							| GridData.HORIZONTAL_ALIGN_FILL
							| GridData.GRAB_HORIZONTAL
							| GridData.GRAB_VERTICAL));
		}

		form.setContent(body);
		// Reflows after all sections are added so the scrolled form recomputes its size and scroll
		// bars.
		form.reflow(true);
	}

	/**
	 * @see FormPage#getPartControl()
	 */
	public Control getPartControl() {
		// Returns null before createPartControl has built the form.
		return this._formPage != null ? this._formPage.getForm() : null;
	}

	/**
	 * @see FormPage#dispose()
	 */
	@Override
	public void dispose() {
		// Guards against dispose being called before createPartControl.
		if (this._formPage != null) {
			this._formPage.dispose();
		}
		if (this._titleImage != null) {
			this._titleImage.dispose();
			this._titleImage = null;
		}
	}

	/**
	 * @see FormPage#setFocus()
	 */
	public void setFocus() {
		if (this._formPage != null) {
			this._formPage.setFocus();
		}
	}

	/**
	 * @see ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
	}

	/**
	 * @see ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isDirty() {
		return this._isDirty;
	}

	/**
	 * test if section is editor.
	 * 
	 * @return boolean should be false because section is overview not editor
	 */
	public boolean isEditor() {
		return false;
	}

	/**
	 * pass the given object as input to the managed form
	 */
	public boolean selectReveal(Object object) {
		// Returns whatever setInput reports, or false while the form does not exist yet.
		boolean isActive = false;
		if (this._formPage != null)
			isActive = this._formPage.setInput(object);
		return isActive;
	}

	/**
	 * get the root resource of editor
	 * 
	 * @return the project of the editor input, or null
	 */
	public IResource getRootResource() {
		IEditorInput input = getEditorInput();
		if (input instanceof ApplicationOverviewInput) {
			return ((ApplicationOverviewInput) input).getProject();
		}
		return null;
	}

	/**
	 * Selects the project in views that already exist: CommonNavigator views get the IProject,
	 * package views get the IJavaProject that JavaCore creates for it, and other views are left
	 * alone.
	 */
	private void selectProject(IProject project) {
		IWorkbenchPage page = IDEHelper.getActivePage();
		if (page == null)
			return;
		IViewReference[] refs = page.getViewReferences();
		for (int i = 0; i < refs.length; i++) {
			// getPart(false) skips views that have not been restored, so no view is instantiated
			// just to set a selection in it.
			IWorkbenchPart view = refs[i].getPart(false);
			if (view != null) {
				IWorkbenchPartSite site = view.getSite();
				if (view != null) {
					ISelectionProvider provider = site.getSelectionProvider();
					if (provider != null)
						try {
							if (view instanceof CommonNavigator) {
								provider
										.setSelection(new StructuredSelection(
												project));
							} else if (view instanceof IPackagesViewPart) {
								IJavaProject jProject = JavaCore.create(project);
								provider
										.setSelection(new StructuredSelection(
												jProject));
							}
						} catch (ClassCastException e) {
						}
				}
			}
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The superclass save runs first; then the flag is cleared and the URL is written through
		// storeApplicationUrl before listeners learn of the change.
		super.doSave(monitor);
		this._isDirty = false;
		this._generalSection.storeApplicationUrl();
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/*
	 * @see IApplicationOverview#setDirty(boolean)
	 */
	@Override
	public void setDirty(boolean isDirty) {
		// Fires PROP_DIRTY on every call, even when the value is unchanged, so the editor re-reads
		// isDirty each time.
		this._isDirty = isDirty;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
}
