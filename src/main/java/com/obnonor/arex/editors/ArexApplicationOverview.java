package com.obnonor.arex.editors;

import com.obnonor.arex.ObnonorArexPlugin;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.ui.editors.ArexApplicationOverviewInput;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.editors.overview.IApplicationOverview;
import com.obnonor.editors.overview.sections.ConfigurationSection;
import com.obnonor.editors.overview.sections.PlatformInformationSection;
import com.obnonor.editors.overview.sections.UpgradeObnonorSection;
import com.obnonor.studio.log.LogFactory;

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
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Form editor for the Arex Application overview. This form editor contains
 * several sections for an overview of an Arex application.
 * 
 */
@SuppressWarnings("restriction")
public class ArexApplicationOverview 
	extends FormPage
	implements IApplicationOverview {

	/**
	 * Stays null until createPartControl runs, which is why getPartControl, setFocus, selectReveal
	 * and dispose check it first.
	 */
	protected ManagedForm managedForm = null;
	
	protected ArexGeneralSection generalSection = null;

	protected PlatformInformationSection platformInfoSection = null;

	protected ArexStartApplicationSection startAppSection = null;	
	
	protected UpgradeObnonorSection _upgradeObnonorSection = null;

	protected ConfigurationSection _configurationSection = null;

	/**
	 * Only setDirty and doSave change this flag, and both fire PROP_DIRTY.
	 */
	protected boolean isDirty = false;

	/**
	 * Created lazily by getTitleImage; this page owns it and releases it in dispose.
	 */
	private Image titleImage = null;
	
	/**
	 * Create the editor.
	 */
	public ArexApplicationOverview() {
		this("com.obnonor.arex.editors.ArexApplicationOverview", "");
	}

	/**
	 * @param id  The editor id.
	 * @param title  The editor title.
	 */
	public ArexApplicationOverview(String id, String title) {
		super(id, title);
	}
	
	/**
	 * When receiving focus refresh the form.
	 */
	@Override
	public void setActive(boolean isActive)
	{
		super.setActive(isActive);
		// Refreshes every time the page becomes active, so the sections pick up changes made
		// elsewhere. Assumes createPartControl has already assigned managedForm.
		if (isActive)
			this.managedForm.refresh();
	}

	/**
	 * Create the form widgets.
	 * 
	 * @param parent
	 *           The parent composite.
	 */
	public void createPartControl(Composite parent) {
		
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(parent);
		
		// The editor input must be an ArexApplicationOverviewInput, because getRootResource
		// returns null for any other input and getName() needs a project.
		IProject project = (org.eclipse.core.resources.IProject)getRootResource();
		String title = project.getName() + " " + ArexEditorsBundle.getString("ArexApplicationOverview.overview");
		
		setPartName(title);
		
		form.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Assigned before createFormContent, because the sections are built into this form.
		managedForm = new ManagedForm(toolkit, form);
		managedForm.setContainer(parent);		
		
		createFormContent(managedForm);
		// Mirrors the opened project as the selection in the Project and Package Explorer views.
		selectProject(project);
	}

	/**
	 * Get the title image.
	 */
	@Override
	public Image getTitleImage() {

		if (this.titleImage == null) {
			final ImageDescriptor imageDescriptor = ObnonorArexPlugin
					.getImageDescriptor(ArexEditorsBundle.getString("ArexApplicationOverview.icon"));
    		// Display.getCurrent() is only non-null on the UI thread, so this must be called
    		// there. An image built from ImageData has to be disposed, which dispose() does.
    		this.titleImage = new Image(Display.getCurrent(), imageDescriptor.getImageData());
		}
		return this.titleImage;
	}
	
	/**
	 * Return the tooltip text.
	 */
	@Override
	public String getTitleToolTip() {
		return ArexEditorsBundle.getString("ArexApplicationOverview.tooltip");	
	}
	
	/**
	 * Create the form content.
	 * 
	 * @param managedForm
	 *            master form
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		
		ArexApplicationOverviewInput editorInput = (ArexApplicationOverviewInput)getEditorInput();
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
	
		// Set form title.
		form.setText(ArexEditorsBundle.getString("ArexApplicationOverview.tooltip"));

		// Create layout to organize sections vertically.
		Composite parent = form.getBody();
		parent.setLayout(new GridLayout(1, true));

		// Create composite to host sections.
		Composite sectionsComposite = toolkit.createComposite(parent, SWT.FLAT);
		sectionsComposite.setLayout(new GridLayout());
		
		sectionsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		ObnonorProject obnonorArexProject = null;
		
		IProject project = (IProject)getRootResource();

		//Determine the NaxawebProject that corresponds with this project.
		if(project instanceof ObnonorArexProject)
			obnonorArexProject = (ObnonorArexProject)project;
		else if(project instanceof ObnonorDojoeProject)
			obnonorArexProject = (ObnonorDojoeProject)project;
		else if((obnonorArexProject = ObnonorArexProject.createAjaxProject(project)) == null)
			obnonorArexProject = ObnonorDojoeProject.createDojoeProject(project);

		//
		// General Application Properties.
		//
		// Create General section.
		generalSection = new ArexGeneralSection();
		generalSection.setDescription(ArexEditorsBundle.getString("ArexApplicationOverview.general.desc"));
		generalSection.setText(ArexEditorsBundle.getString("ArexApplicationOverview.general.title"));
		generalSection.setToolkit(toolkit);
		generalSection.setParent(this);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		
		// 300px height is enough to make this section look decent.
		gridData.heightHint = 300; // @todo Magic number
		
		generalSection.create(sectionsComposite, gridData);
		// Set after create; the section reads applicationOverview only in its event listeners, so
		// assigning it late is enough.
		generalSection.setApplicationOverview(this);

		//
		// Configuration.
		//
		// Create Platform Information section.
		platformInfoSection = new PlatformInformationSection(project);
		platformInfoSection.setToolkit(toolkit);
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		
		platformInfoSection.create(sectionsComposite, gridData);


		//
		// Start Application.
		//
		// Create start application section.
		startAppSection = new ArexStartApplicationSection(this);
		startAppSection.setDescription(ArexEditorsBundle.getString("ArexApplicationOverview.startApp.desc"));
		startAppSection.setText(ArexEditorsBundle.getString("ArexApplicationOverview.startApp.title"));
		startAppSection.setToolkit(toolkit);
		startAppSection.setParent(this);
		// The start section works on the underlying IProject of whichever wrapper was resolved
		// above.
		startAppSection.setProject(obnonorArexProject.getProject());
		
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		startAppSection.create(sectionsComposite, gridData);

		//
		// Upgrade Obnonor.
		//
		// Create upgrade section.
		_upgradeObnonorSection = new UpgradeObnonorSection();
		_upgradeObnonorSection.setDescription(ArexEditorsBundle.getString("ArexApplicationOverview.upgrade.desc"));
		_upgradeObnonorSection.setText(ArexEditorsBundle.getString("ArexApplicationOverview.upgrade.title"));
		_upgradeObnonorSection.setToolkit(toolkit);
		_upgradeObnonorSection.setParent(this);
		_upgradeObnonorSection.setProject(obnonorArexProject.getProject());
		gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		_upgradeObnonorSection.create(sectionsComposite, gridData);
		
		try {
			// The configuration section appears only for the Arex nature without the AjaxToolkit
			// nature; otherwise _configurationSection stays null. hasNature throws CoreException
			// for a closed or missing project, and the catch lets the rest of the form still be
			// built.
			if(project != null && project.hasNature("com.obnonor.arex.ObnonorArexProject") 
					&& !project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {	
				// Configuration.
				_configurationSection = new AjaxConfigurationSection();
				_configurationSection.setObnonorProject(obnonorArexProject);
				_configurationSection.setDescription(ArexEditorsBundle.getString("ArexApplicationOverview.config.desc"));
				_configurationSection.setText(ArexEditorsBundle.getString("ArexApplicationOverview.config.title"));
				_configurationSection.setToolkit(toolkit);
				_configurationSection.setParent(this);
				_configurationSection.create(sectionsComposite, new GridData(GridData.FILL_BOTH));
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}

		// Set input.
		generalSection.initializeProject(editorInput.getProject());

		form.setContent(parent);
		// Reflow after all sections exist, so the scrolled form sizes itself to the full content.
		form.reflow(true);
	}

	/**
	 * Get the control associated with this part. In this case return the master
	 * form.
	 * 
	 * @return form
	 */
	public Control getPartControl() {
		
		// Null before createPartControl has run.
		if (managedForm != null)
		{
			return managedForm.getForm();
		}
		return null;
		
	}

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
	public void dispose() {
		// Dispose Image.
		if (this.titleImage != null)
			this.titleImage.dispose();

		// The title image is released first, then the form together with its sections' widgets.
		if (managedForm != null) {
			managedForm.dispose();
			managedForm.getToolkit().dispose();
		}
	}

    /**
     * Passes the focus on to the master form, if there is one.
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
    	if(managedForm != null)
    		managedForm.setFocus();
    }

    
    /**
     * This editor does not provide implementation for this set of methods. 
     * Just bypass them.
     * 
     * @see org.eclipse.ui.ISaveablePart#doSaveAs()
     */
	public void doSaveAs() {
	}
	
	/**
	 * Save As is never offered; only doSave persists changes.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isDirty() {
		return isDirty;
	}
	
    /**
     * Form pages do not provide their own context menus.  Therefore, 
     * always return <code>false</code>.
     *
     * @return <code>false</code>.
     */
	public boolean isEditor() {
    	return false;
    }
	
	/**
	 * The method is used to determine if the input matches the
	 * editor's input.
	 */
	public boolean selectReveal(Object object) {
		
		// False while the form does not exist yet; otherwise it is whatever setInput reports.
		if(managedForm != null)
			return managedForm.setInput(object);

		return  false;
	}

	/**
	 * Gets the root container for this Arex Application Overview.  The root container is the
	 * parent of the file or project being currently displayed.
	 * 
	 * @return The root container.  Returns <code>null</code> if the root container
	 * is not derived from the selection as expected.
	 */
	public IResource getRootResource() {
		
		// Null for any input that is not an ArexApplicationOverviewInput.
		IEditorInput input = getEditorInput();
		
		if(input instanceof ArexApplicationOverviewInput)
			return ((ArexApplicationOverviewInput)input).getProject();		
		
		return null;
	}	

	/**
	 * For each view on the active page, selects the project in the Project Explorer or its Java
	 * element in the Package Explorer. Does nothing when there is no active page.
	 */
	private void selectProject(IProject project) {
				
		final IWorkbenchPage wp = IDEHelper.getActivePage();
		if (wp == null)
			return;

		final IViewReference[] references = wp.getViewReferences();

		for ( int i = 0; i < references.length; ++i) {

			// With false, views that have not been restored yet are skipped instead of being
			// instantiated.
			final IWorkbenchPart part = references[i].getPart(false);
			if (part != null) {

				final ISelectionProvider selProvider = part.getSite().getSelectionProvider();
				if (selProvider != null) {
					
					try {
						if (part instanceof CommonNavigator) // Project Explorer.
							selProvider.setSelection(new StructuredSelection(project));
						else if (part instanceof IPackagesViewPart) { // Package Explorer.
							// The Package Explorer shows Java elements, so the IProject is wrapped
							// as its IJavaProject handle before it is selected.
							IJavaProject iJavaProject = JavaCore.create(project);
							selProvider.setSelection(new StructuredSelection(iJavaProject)); 	
						}

					} catch (ClassCastException cce) {
						// The failure is logged and the loop moves on to the next view.
						LogFactory.getLog(((Object)this).getClass().getName()).exception(cce);
						cce.printStackTrace();
					} 
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormPage#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);

		// Writes the launch page field into the project settings.
		generalSection.saveApplicationFile("initial-page");
		generalSection.saveApplicationFile("initial-xal-page");
		// Cleared only after the settings are written; PROP_DIRTY then updates the editor's save
		// state.
		this.isDirty = false;		
		
		this.firePropertyChange(ISaveablePart.PROP_DIRTY);
	}
	
	/* (non-Javadoc)
	 * @see com.obnonor.editors.overview.IApplicationOverview#setDirty(boolean)
	 */
	public void setDirty(boolean value) {
		
		// Fires PROP_DIRTY even when the value does not change.
		this.isDirty = value;		
		this.firePropertyChange(ISaveablePart.PROP_DIRTY);
	}	
	
}
