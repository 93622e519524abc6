/*
 * Runs a one-page wizard that gathers platform, output and client source directories from
 * PlatformSelectionPage. On finish it keeps those values, saves the platform directory as a
 * preference with a trailing separator, and sets the project's stored planen file size to 0; the
 * getters return the kept values.
 */
package com.obnonor.common.wizards.projects;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.wizards.PlatformSelectionPage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

public class UpgradeObnonorSupport extends Wizard 
{
	private PlatformSelectionPage _page = null;
	private String _platformDirectory = "";
	private String _outputDirectory = "";
	private IProject _project = null;
	private String _currentVersion="";
	private boolean _bjRex=false;
	private boolean _bAddSourceDirectory = false;
	private String _sourceDirectory="";
	
	/**
	 * The current version and the bjRex flag are passed on to the page that addPages creates.
	 */
	public UpgradeObnonorSupport(final IProject project, final String currentVersion, final boolean bjRex )
	{ 
		super(); 
		setWindowTitle("Upgrade Obnonor Support");
		_project = project;
		_currentVersion = currentVersion;
		_bjRex=bjRex;
	}
	
	@Override
	public void addPages() 
	{  
		_page = new PlatformSelectionPage(_bjRex, this._project, this._currentVersion);  
		addPage(_page);  
	}

	@Override
	public boolean performFinish() 
	{  
		_platformDirectory = _page.getPlatformDirectory();
		_outputDirectory = _page.getOutputDirectory();
		_bAddSourceDirectory = _page.getAddClientSource();
		_sourceDirectory = _page.getSourceDirectory();
		// A trailing separator is added only when missing, so "/opt/platform" becomes
		// "/opt/platform/" on Unix and "/opt/platform/" stays as it is.
		if(!_platformDirectory.endsWith(File.separator))
		{
			_platformDirectory = _platformDirectory + File.separator;
		}

		ObnonorPreferences.setPlatformDirectory(_platformDirectory);
		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(this._project);
		projectSettings.setPlanenFileSize(0);
		
		return true; 
	}
	
	public String getPlatformDirectory()
	{
		return _platformDirectory;
	}
	
	public String getOutputDirectory()
	{
		return _outputDirectory;
	}
	
	public boolean getAddClientSource()
	{
		return _bAddSourceDirectory;
	}
	
	public String getSourceDirectory()
	{
		return _sourceDirectory;
	}
	
	public boolean useNxmlSyntax()
	{
		// Unlike the other getters, this reads the page live and returns false before addPages has
		// created it.
		if(_page==null)return false;
		return _page.useNxmlSyntax();
	}
}
