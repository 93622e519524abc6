/*
 * File-choice wizard that, whenever getNextPage is asked about a FileDialogPage, writes the chosen
 * resource's path into the shared event model, made relative to the project's web application
 * folder when the path lies under it.
 */
package com.obnonor.designer.wizards.data.file;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.FileDialogPage;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.designer.wizards.event.EventModel;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.IWizardPage;

public class SelectXulFileWizard extends FileDialogWizard {

    private EventModel eventModel;
	public SelectXulFileWizard(EventModel eventModel) {
    	super();
    	this.eventModel = eventModel;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page instanceof FileDialogPage) {
        	// The base performFinish runs before the selected resource is read.
        	super.performFinish();
        	String selectedPath = getSelectedResource().getFullPath().toString();
        	String webAppPath = ObnonorProjectSettings.getInstance(eventModel.getProject()).getWebApplicationFolder();
        	// A configured folder other than empty or the bare separator is turned into a
        	// workspace path; otherwise the project path is used as the prefix.
        	if (webAppPath != null && webAppPath.length() > 0 && !webAppPath.equals(File.separator)) {
        		IFolder webAppFolder = eventModel.getProject().getFolder(webAppPath);
        		webAppPath = webAppFolder.getFullPath().toString();
        	} else if (webAppPath != null) {
        		webAppPath = eventModel.getProject().getFullPath().toString();
        	}
        	// With web folder web in project proj, /proj/web/ui/main.xal becomes /ui/main.xal; a
        	// null setting leaves the full workspace path unchanged.
        	if(webAppPath != null && selectedPath.startsWith(webAppPath))
        	{
        		selectedPath = selectedPath.substring(webAppPath.length());
        		if(!selectedPath.startsWith("/"))
        		{
        			selectedPath = "/"+selectedPath;
        		}
        	}
        	eventModel.setHandlerText(selectedPath);
        }
        // Navigation is left to the base class for every page, after any handler text update.
        return super.getNextPage(page);
    }

}
