/*
 * Runs a one-page wizard that changes the platform support of an existing project. addPages builds
 * the platform selection page for that project. performFinish reads the chosen directory from the
 * page, stores it as the global platform directory preference and resets the project's planen file
 * size to 0. getPlatformDirectory returns null until performFinish has run.
 */
package com.obnonor.arex.wizards.upgrade;

import com.obnonor.arex.wizards.project.ArexPlatformSelectionPage;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

public class ArexUpgradeWizard extends Wizard {
	protected ArexPlatformSelectionPage platformSelectionPage;
	protected String platformDirectory;

	protected IProject project;

	public ArexUpgradeWizard(IProject project) {
		super();

		setWindowTitle("Upgrade Obnonor Platform Support - Obnonor Studio");
		this.project = project;
	}

	public void addPages() {
		platformSelectionPage = new ArexPlatformSelectionPage(project);
		addPage(platformSelectionPage);

	}

	public boolean performFinish() {
		// retrieve platform information from page 1
		platformDirectory = platformSelectionPage.getPlatformDirectory();

        // store the selected platform directory in the preferences
		ObnonorPreferences.setPlatformDirectory(platformDirectory);

		// reset the planen file size
		ObnonorProjectSettings.getInstance(project).setPlanenFileSize(0);
		
		return true;	
	}

	public String getPlatformDirectory() {
		return platformDirectory;
	}

}
