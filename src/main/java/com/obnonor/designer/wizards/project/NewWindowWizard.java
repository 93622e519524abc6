/*
 * Picks the template file name and extension for a new window UI file from a UI syntax type,
 * storing them in the inherited _templateExtension and _templateFileName fields. Both constructors
 * call initialize(), which uses the settings lookup that takes no project. initFinish(project)
 * runs the same switch again for a given project and overwrites both fields.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.wizards.NewTemplateFileWizard;
import com.obnonor.common.xml.UISyntaxType;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;

/**
 * A wizard to create a new window.
 */
public class NewWindowWizard extends NewTemplateFileWizard {

    /**
     * Runs initialize() after the superclass constructor so the template fields it sets are in
     * place before any page is built.
     */
    public NewWindowWizard(ISelection selection) {
        super(selection);
        initialize();
    }

    public NewWindowWizard() {
        setNeedsProgressMonitor(true);
        initialize();
    }

    /**
     * Calls init(null), so the first template choice comes from the no-argument syntax lookup, and
     * then sets the dialog's title and description text.
     */
    public void initialize() {
        init(null);
        setWindowTitle("New UI Window File");
        setDialogDescription("Create a new window UI file.");
    }

    /**
     * A null project selects the no-argument settings lookup; any other project has its own syntax
     * type read.
     */
    private void init(IProject project) {
        UISyntaxType projectUiSyntaxType = null;
        if (project == null) {
            projectUiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType();
        } else {
            projectUiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(project);
        }

        // NXML uses the NXML extension with the window_ui_file template key. Both XAL kinds use
        // the general UI extension and differ only in the template key. Any other value reaches
        // default, which repeats the XAL_JAVA choice.
        switch (projectUiSyntaxType) {
            case NXML:
                _templateExtension = PluginPreferenceStore.getNxmlUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("window_ui_file");
                break;
            case XAL_JAVA:
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("window_ui_xal_java_file");
                break;
            case XAL_HTML:
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("window_ui_xal_html_file");
                break;
            default:
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString("window_ui_xal_java_file");
                break;
        }
    }

    /**
     * Re-reads the syntax type from the chosen project at finish time, replacing the
     * workspace-level choice made by initialize().
     */
    protected void initFinish(IProject project) {
        init(project);
    }
}
