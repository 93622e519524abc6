/*
 * Wraps the single upgrade page for one project and, on Finish, copies the page's path, sample
 * flag, version and build into its own fields. Callers read these from the wizard after the dialog
 * has closed.
 */
package com.obnonor.common.wizards.projects;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

public class UpgradeRefSupportWizard extends Wizard {
	private UpgradeRefSupportPage _page = null;
	private IProject _project = null;
	private String _refPath = "";
	private boolean _loadSample = false;
	private String _currentVersion = "";
	private String _currentBuild = "";

	public UpgradeRefSupportWizard(IProject project) {
		setWindowTitle("Upgrade Reference Framework Support");
		_project = project; 
	}

	public void addPages() {
		_page = new UpgradeRefSupportPage (_project);

		addPage(_page);
	}

	public boolean performFinish() {
		// Page getters read widgets, so values are copied here while the page is still alive.
		// Finish is only enabled once the page has validated an archive.
		_refPath = _page.getRefPath();
		_loadSample = _page.isLoadSample();
		_currentVersion = _page.getRefVersion();
		_currentBuild = _page.getRefBuild();
		
		return true;
	}

	public IProject getProject() {
		return _project;
	}

	public String getRefPath() {
		return _refPath;
	}

	public boolean isLoadSample() {
		return _loadSample;
	}

	public String getRefVersion() {
		return _currentVersion;
	}

	public String getRefBuild() {
		return _currentBuild;
	}
}
