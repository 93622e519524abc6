/*
 * Wizard that creates a new dialog UI file from a template. It picks the file extension and the
 * template name from plugin preferences according to the project's UI syntax type. It reads that
 * setting once when it is built and again at finish, so a change made while the wizard is open is
 * taken into account.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.wizards.NewTemplateFileWizard;
import com.obnonor.common.xml.UISyntaxType;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;

public class NewDialogWizard extends NewTemplateFileWizard {

    /**
     * Both constructors call initialize; the no-argument one also turns on the progress monitor.
     */
    public NewDialogWizard(ISelection selection) {
    	super(selection);
        this.initialize();
    }
    
    public NewDialogWizard() {
        this.setNeedsProgressMonitor(true);
        this.initialize();       
    }    

    
    public void initialize() {
        this.init();        
        this.setWindowTitle("New Dialog UI File");
        this.setDialogDescription("Create a new dialog UI file.");
    }
    
    private void init() {
        // initialize property
        UISyntaxType uiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType();
        // NXML uses the NXML extension and the "dialog_ui_file" template. XAL_HTML uses the HTML
        // template key. XAL_JAVA and any other type share the Java template key, and all three
        // non-NXML cases use the general UI extension.
        switch (uiSyntaxType) {
            case NXML:
                _templateExtension = PluginPreferenceStore.getNxmlUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("dialog_ui_file");
                break;
            case XAL_JAVA:
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("dialog_ui_xal_java_file");                
                break;
            case XAL_HTML:
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("dialog_ui_xal_html_file");                
                break;
            default:
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("dialog_ui_xal_java_file");                
                break;
        }
    }
    
    /**
     * Picks the template again from the current syntax setting before the file is created.
     */
    protected void initFinish(IProject project) {
        // reinit UI syntax (may be changed)
        this.init();        
    }
}
