/*
 * Creates an empty UI markup file from a template. The template name and file extension are chosen
 * in initFinish from the target project's UI syntax type, once that project is known; the
 * constructors only set the progress monitor and the window title.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.wizards.NewTemplateFileWizard;
import com.obnonor.common.xml.UISyntaxType;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;

public class NewXulFileWizard extends NewTemplateFileWizard
{

    public NewXulFileWizard()
    {
        super();
        setNeedsProgressMonitor(true);
		setWindowTitle("Empty UI Markup File");

    }

    public NewXulFileWizard(ISelection selection)
    {
        super(selection);
        setNeedsProgressMonitor(true);
        setWindowTitle("Empty UI Markup File");
    }

	protected void initFinish(IProject project)
	{
        UISyntaxType projecttype    = ObnonorProjectSettings.getProjectUiSyntaxType(project);
        // NXML takes its own extension and template. XAL and XAL_JAVA use the shared UI extension
        // with the Java template, XAL_HTML uses that extension with the HTML template, and any
        // other value is handled like XAL_JAVA.
        switch(projecttype)
        {

            case NXML:
                _templateExtension = PluginPreferenceStore.getNxmlUIFileExtension();
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString(
                    "empty_ui_file");

                break;

            case XAL:
            case XAL_JAVA:
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString(
                    "empty_ui_xal_java_file");
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                break;

            case XAL_HTML:
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString(
                    "empty_ui_xal_html_file");
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                break;

            default:
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString(
                    "empty_ui_xal_java_file");
                _templateExtension = PluginPreferenceStore.getUIFileExtension();
                break;
        }
	}

}
