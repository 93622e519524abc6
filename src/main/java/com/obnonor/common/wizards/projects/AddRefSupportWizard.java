/*
 * Runs a one-page wizard for the given project that gathers a reference path, a sample-loading
 * flag, a version and a build from AddRefSupportPage. performFinish copies those page values into
 * fields, and callers read them through the getters once the dialog closes; until then the getters
 * return the empty defaults.
 */
package com.obnonor.common.wizards.projects;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

public class AddRefSupportWizard extends Wizard {

	private AddRefSupportPage _page = null;
	private IProject _project = null;
	private String _refPath = "";
	private boolean _loadSample = false;
	private String _currentVersion="";
	private String _currentBuild="";

	public AddRefSupportWizard(IProject project){ 
		super(); 
		setWindowTitle("Add Reference Framework Support");
		_project = project;
	}
	
	@Override
	public void addPages() {  
		_page = new AddRefSupportPage(_project);  
		addPage(_page);  
	}

	/**
	 * Never refuses to finish; it expects addPages to have created _page first.
	 */
	public boolean performFinish() {  
		_refPath = _page.getRefPath();
		_loadSample = _page.isLoadSample();
		_currentVersion = _page.getRefVersion();
		_currentBuild = _page.getRefBuild();
		return (true);  
	}  
	
	public IProject getProject(){
		return _project;
	}
	
	public String getRefPath(){
		return _refPath;
	}
	
	public boolean isLoadSample(){
		return _loadSample;
	}

	public String getRefVersion(){
		return _currentVersion;
	}
	
	public String getRefBuild(){
		return _currentBuild;
	}
}
