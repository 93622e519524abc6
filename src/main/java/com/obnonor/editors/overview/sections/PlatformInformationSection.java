package com.obnonor.editors.overview.sections;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Platform Information Section for the 'Overview' page of the <code>ObnonorProjectPage</code>
 */
public class PlatformInformationSection {

	private IProject project = null;
    protected Section section = null;
    protected int sectionStyle = (Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
    protected FormToolkit formToolkit = null;
    private Text applicationName = null;
    private Text projectType = null;
    private Text version = null;
    private Text build = null;
    private Text location = null;
    private GridData gridData = null;

	/**
	 * PlatformInformationSection constructor
	 * 
	 * @param project
	 * 			the <code>IProject</code> associated with the section
	 */
    public PlatformInformationSection(IProject project) {
    	this.project = project;
    }

    /**
     * Set the toolkit 
     * @param formToolkit
     * 			the <code>FormToolkit</code> used to render the section
     */
    public void setToolkit(FormToolkit formToolkit){
        this.formToolkit = formToolkit;
    }  
    
    /**
     * Create the section using the given composite "parent" and layout
     * The section style must be defined prior calling this method
     * 
     * @param parent
     * 			the composite parent where the section is defined
     * @param layoutData
     * 			the layout for the section
     */
	public void create(Composite parent, GridData layoutData) {
    	// The toolkit must be set through setToolkit before this call, otherwise formToolkit is
    	// null here.
    	section = formToolkit.createSection(parent, sectionStyle);
        section.setText(Messages.platformInformationSection_title);
        section.setLayoutData(layoutData);
        Composite sectionClient = formToolkit.createComposite(section, SWT.FLAT);   
        formToolkit.paintBordersFor(sectionClient);
        section.setClient(sectionClient);

        createSectionBody(sectionClient);
	}
	/**
     * Creates the section body with the given composite "parent" and layout
     * 
     * @param parent
     * 			the composite parent where the section is defined
     */
	public void createSectionBody(Composite parent) {	
    	GridLayout gridLayout = new GridLayout();
	    // Two columns pair each label with its text field; the label/field calls below must stay
	    // in strict alternation or the rows shift.
	    gridLayout.numColumns = 2;
	    gridLayout.makeColumnsEqualWidth = false;
	    parent.setLayout(gridLayout);
	    
	    // All five read-only fields share this one GridData instance, so it must exist before the
	    // first createTextField call; changing it later changes the layout of every field.
	    gridData = new GridData(GridData.FILL_HORIZONTAL);
	    formToolkit.createLabel(parent, Messages.applicationName); //$NON-NLS-1$
	    applicationName = createTextField(applicationName, parent);
	    
	    formToolkit.createLabel(parent, Messages.projectType); //$NON-NLS-1$
	    projectType = createTextField(projectType, parent);
	    
	    formToolkit.createLabel(parent, Messages.version); //$NON-NLS-1$
	    version = createTextField(version, parent);
	    
	    formToolkit.createLabel(parent, Messages.build); //$NON-NLS-1$
	    build = createTextField(build, parent);
	    
	    formToolkit.createLabel(parent, Messages.location); //$NON-NLS-1$
	    location = createTextField(location, parent);
	    
	    // Runs last because it writes into the text fields created above; called earlier, the
	    // fields would still be null.
	    updateTextFields();
	}

    /**
     * Create a read only <code>Text</code> field in the given composite "client"
     * 
     * @param text
     * 			the <code>Text</code> field to be created
     * @param client
     * 			the composite where the field is defined
     * @return
     * 			the newly created <code>Text</code> field
     */
    private Text createTextField(Text text, Composite client) {
    	// The passed-in text argument is never read; callers must assign the returned field.
    	Text textField = formToolkit.createText(client, ""); //$NON-NLS-1$

    	textField.setLayoutData(gridData);
    	textField.setEditable(false);
    	textField.setEnabled(true);
    	return textField;
    }
    
    /**
     * Strips every leading pathSeparator1 and every trailing pathSeparator2, repeating until none
     * remain; null comes back as null.
     */
    private String removePathSeparators(String path) {
    	String newPath = path;
    	if(newPath != null) {
    		while(newPath.startsWith(Messages.pathSeparator1)) {
    			newPath = newPath.substring(1);
    		}
    		while(newPath.endsWith(Messages.pathSeparator2)) {
    			newPath = newPath.substring(0, newPath.length() - 1);
    		}
    	}
    	
		return newPath;
	}
    
    /**
     * Update the read only <code>Text</code> fields from the project settings
     */
    private void updateTextFields() {
    	// With no project every field stays empty.
    	if(project != null) {
	    	WebToolsProjectInfoParser wtpProjectInfo = new WebToolsProjectInfoParser(project);
	    	String enterpriseAppName = wtpProjectInfo.getContextName();
	    	
	    	applicationName.setText(removePathSeparators(enterpriseAppName));
	    	if(ObnonorProject.isJavaPlatformProject(project)) {
	    		projectType.setText(Messages.javaPlatform);
	    	} else if(ObnonorProject.isJavaToolkitProject(project)) {
	    		projectType.setText(Messages.javaToolkit);
	    	} else if(ObnonorArexProject.isAjaxPlatformProject(project)) {
	    		projectType.setText(Messages.ajaxPlatform);
	    	} else if(ObnonorArexProject.isAjaxToolkitProject(project)) {
	    		projectType.setText(Messages.ajaxToolkit);
	    	} else {
	    		projectType.setText(""); //$NON-NLS-1$
	    	}
	    	
	    	// The version, build and location fields are filled only when settings are found;
	    	// otherwise they keep their empty text.
	    	ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(project, true);
	    	if(projectSettings != null) {
		        version.setText(projectSettings.getProjectPlatformVersion());
		        build.setText(projectSettings.getProjectPlatformBuild());
		        location.setText(removePathSeparators(projectSettings.getPlatformDirectory()));
	    	}
    	}
    }
}
