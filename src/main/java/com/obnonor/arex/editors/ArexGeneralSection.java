package com.obnonor.arex.editors;

import com.obnonor.arex.ObnonorArexPlugin;
import com.obnonor.common.events.HyperlinkMouseListener;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.overview.IApplicationOverview;
import com.obnonor.studio.log.LogFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Document;

/**
 * Arex application general section.
 * 
 */
public class ArexGeneralSection 
	extends GenericSection {

	protected Text applicationURL = null;
	protected ObnonorProject obnonorArexProject = null;
	protected IApplicationOverview applicationOverview = null;
	/**
	 * Resolved once per instance; it is the subfolder that getArexFile tries second.
	 */
	protected final String DEFAULT_AREX_FOLDER = ArexEditorsBundle.getString("ArexGeneralSection.folder");	

	
	@SuppressWarnings("restriction")
	public void createSectionBody(Composite parent) {
	
		GridData gridData = null;
		GridLayout layout = new GridLayout();		
		
		// Three columns: label, text field and Browse button. The hyperlink below spans all three.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;		
		parent.setLayout(layout);

		//Create the Application Message input widget.
		_formToolkit.createLabel(parent, ArexEditorsBundle.getString("ArexGeneralSection.launchPage"));
		applicationURL = _formToolkit.createText(parent, "");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		applicationURL.setLayoutData(gridData);
		Button button = _formToolkit.createButton(parent, ArexEditorsBundle.getString("ArexGeneralSection.browseButton"), SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 80; // @todo Magic Number.
		button.setLayoutData(gridData);

		button.addSelectionListener( new SelectionListener() {
			
				public void widgetSelected(SelectionEvent e) {
					
					String[] fileTypes = {"html", "htm", "jsp", "php"};						
					// obnonorArexProject is set in initializeProject. A null path leaves the field
					// and the dirty state untouched.
					String path = FileDialogWizard.chooseFile(fileTypes, obnonorArexProject.getProject());					
					
					if(path != null) {		
						//Update text field with path.
						applicationURL.setText(path);					
						// setText above also fires the modify listener added in initializeProject,
						// if that has already run.
						applicationOverview.setDirty(true);
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) { }
			}
		);		
		
		ImageHyperlink applicationURLAction = _formToolkit.createImageHyperlink(parent, SWT.TOP);
		gridData =  new GridData();
		gridData.horizontalSpan = 3;
		applicationURLAction.setLayoutData(gridData);		
		applicationURLAction.setText(ArexEditorsBundle.getString("ArexGeneralSection.editLaunchPage"));
		applicationURLAction.setImage(ObnonorArexPlugin.getImageDescriptor(ArexEditorsBundle.getString("ArexGeneralSection.icon")).createImage());
		applicationURLAction.addMouseListener(
			new HyperlinkMouseListener() {
			
				public void execute() {
				
					// An empty field does nothing, and no error dialog is shown.
					if((applicationURL.getText() == null) || (applicationURL.getText().equals("")))
						return;
					
					// Null means the page was not found in either location that getArexFile tries.
					String path = getArexFile(applicationURL.getText());
						
					if (path != null) {
						
						try {	   

							IDE.openEditor(PlatformUI.getWorkbench().
									getActiveWorkbenchWindow().getActivePage(), 
									obnonorArexProject.getProject().getFile(new Path(path)), true);	
						} catch (Exception e) {
							// Failures to open the editor are only logged; the user sees no
							// dialog.
							LogFactory.getLog(this.getClass().getName()).exception(e);
							e.printStackTrace();
						}
					}
					else {
						SafeMessageDialog.errorMessage(ArexEditorsBundle.getString("ArexGeneralSection.appOverviewTitle"), 
								ArexEditorsBundle.getString("ArexGeneralSection.invalidLaunchPage"));
					}					
				}			
			}
		);		
	}

	/**
	 * Returns the path name of the file (relative to project).
	 * 
	 * @param filePath file path.
	 */
	protected String getArexFile(String filePath) {
    	
		// Null is returned for an empty or null path, for a missing web folder, and when neither
		// candidate file exists.
		String result = null;
		
    	if (filePath != null && !filePath.equals("")) {
    		// Take the default Web Application Folder
    		String webFolder = obnonorArexProject.getObnonorProjectSettings().getWebApplicationFolder();
        	// Example: web folder "WebContent" and "index.html" try "WebContent/index.html" first,
        	// then "WebContent/" + DEFAULT_AREX_FOLDER + "/index.html". A folder already ending in
        	// "/" or "\" is used as is.
        	if (webFolder != null) {
        		// make sure WEB Folder ends with a slash so that the path can be properly formed: /foo/bar/baz/<file-name>
        		if (!webFolder.endsWith("/") && !webFolder.endsWith("\\"))
        			webFolder = webFolder + "/";
		    	// Get the full Arex file path
	    		String fullArexFilePath = webFolder + filePath;
	    		// Check if the file exists in the project
	    		if (obnonorArexProject.getProject().getFile(new Path(fullArexFilePath)).exists())
	    			result = fullArexFilePath;
	    		else {
	    			// Check if the file exists in arex sub-folder
	    			fullArexFilePath = webFolder + DEFAULT_AREX_FOLDER + "/"+ filePath;
		    		// Check if the file exists in the project
		    		if (obnonorArexProject.getProject().getFile(new Path(fullArexFilePath)).exists())
		    			result = fullArexFilePath;
	    		}
        	}
    	}
    	return result;
    }	
	
	/**
	 * This overrides the parent implementation, and would be executed if we are
	 * currently on the source editor. In our case, this implementation has to
	 * do nothing.
	 * 
	 * @param inputDoc
	 *            The current XML document.
	 */
	public void initialize(Document inputDoc) {
	}

	/**
	 * Initialize the section with the given project and its launch page.
	 * 
	 * @param project
	 *            The project shown in the overview.
	 */
	public void initializeProject(IProject project) {		
		
		// Same resolution order as ArexApplicationOverview.createFormContent, so both refer to the
		// same kind of wrapper.
		if(project instanceof ObnonorArexProject)
			obnonorArexProject = (ObnonorArexProject)project;
		else if(project instanceof ObnonorDojoeProject)
			obnonorArexProject = (ObnonorDojoeProject)project;
		else if((obnonorArexProject = ObnonorArexProject.createAjaxProject(project)) == null)
			obnonorArexProject = ObnonorDojoeProject.createDojoeProject(project);
		
		String path = obnonorArexProject.getObnonorProjectSettings().getProperty("initial-page");

		// A missing or empty setting falls back to the bundle's default URL.
		if(path == null || path.equals(""))
			path = ArexEditorsBundle.getString("ArexGeneralSection.default.url");
		
		// The text is filled before the listener is attached, so loading the initial value neither
		// validates it nor marks the page dirty.
		applicationURL.setText(path);
		
		
		//Create listener.
		applicationURL.addModifyListener(
		
				new ModifyListener() {
					
					public void modifyText(ModifyEvent event) {
							
						final String inputInitialPage = applicationURL.getText();
						// The description shows this project-relative form, which is the path
						// actually checked.
						final String projectFilePath = 
								FileUtil.convertToProjectRelativeString(obnonorArexProject, inputInitialPage);
	
						boolean fileFound = obnonorArexProject.getProject().getFile(projectFilePath).exists();
						
						if(fileFound == false) {
							getSection().setDescription("\"" + projectFilePath  + "\" " + ArexEditorsBundle.getString("ArexGeneralSection.invalidProjectFile"));
							applicationOverview.setDirty(true);
						}
						else {
							getSection().setDescription(ArexEditorsBundle.getString("ArexGeneralSection.genAppProps"));
						}
					}
				}
		);
	}

	/**
	 * Stores the launch page field in the project settings when the given
	 * property is the initial page.
	 */
	public void saveApplicationFile(String propertyName) {
		
		// Only "initial-page" is stored; null and every other name are ignored.
		if(propertyName != null && propertyName.equals("initial-page")) 
			obnonorArexProject.getObnonorProjectSettings().setProperty(propertyName, applicationURL.getText());
	}
	
	/**
	 * Set the Application Overview part that contains this section.  The overview
	 * is the part onscreen that keeps track of all the sections.
	 * 
	 * @param overview Application overview part.
	 */
	public void setApplicationOverview(IApplicationOverview overview) {
		// The listeners read this field when they run, so it has to be set before the user
		// interacts with the section.
		applicationOverview = overview;
	}    

}
