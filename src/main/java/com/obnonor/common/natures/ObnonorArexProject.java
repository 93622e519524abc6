/*
 * Manages two project natures on Eclipse projects, a platform one and a toolkit one, and builds
 * the nature object that carries their client settings. The static add and remove helpers check
 * membership first, so adding a nature already present or removing one that is absent does
 * nothing. createAjaxProject(IProject) picks the nature the project already has, ensures it is
 * added, finds a Java project, and then sets up the nature instance from getNature only the first
 * time, guarded by _bInitialized. The instance methods read and write string values in the client
 * XML document, falling back to a plugin preference on read and saving the document after each
 * write.
 */
package com.obnonor.common.natures;

import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ProjectHelper;
import com.obnonor.common.xml.XmlParser;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class ObnonorArexProject extends ObnonorProject {
	
	public static final String NATURE_ID = "com.obnonor.arex.ObnonorArexProject";
	public static final String NATURE_ID_TOOLKIT = "com.obnonor.arex.AjaxToolkitNature";
	
	//AJAX Platform
	public static void addAjaxPlatformNature(IProject project) {
		if (!isAjaxPlatformProject(project)) {
			ProjectHelper.addNature(project, NATURE_ID);
		}
	}
	
	public static void removeAjaxPlatformNature(IProject project) {
		if (isAjaxPlatformProject(project)) {
			ProjectHelper.removeNature(project, NATURE_ID);
		}
	}
	
	/**
	 * Returns false for a null, closed or missing project, and also when hasNature throws after
	 * printing the trace, so callers cannot tell a failed check from an absent nature.
	 */
	public static boolean isAjaxPlatformProject(IProject project){
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}

			return project.hasNature(NATURE_ID);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	//AJAX Toolkit
	public static void addAjaxToolkitNature(IProject project) {
		if (!isAjaxToolkitProject(project)) {
			ProjectHelper.addNature(project, NATURE_ID_TOOLKIT);
		}
	}
	
	public static void removeAjaxToolkitNature(IProject project) {
		if (isAjaxToolkitProject(project)) {
			ProjectHelper.removeNature(project, NATURE_ID_TOOLKIT);
		}
	}
	
	public static boolean isAjaxToolkitProject(IProject project){
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}

			return project.hasNature(NATURE_ID_TOOLKIT);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * Platform is checked first, so a project with both natures gets the platform instance; the
	 * result is null when neither nature is present or when the project is null, since the
	 * resulting NullPointerException is caught.
	 */
	public static ObnonorArexProject createAjaxProject(IProject project){
		try
		{
			if (project.hasNature(NATURE_ID))
			{
				return createAjaxPlatformProject(project);
			}
			else if (project.hasNature(NATURE_ID_TOOLKIT))
			{
				return createAjaxToolkitProject(project);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;		
	}
	public static ObnonorArexProject createAjaxPlatformProject(IProject project){
		// Ensures the nature is present before createAjaxProject asks the project for it.
		ObnonorArexProject.addAjaxPlatformNature(project);
		IJavaProject jProject = null;
		
		// An IProject is normally not a ObnonorProject, so JavaCore.create is the usual source of
		// the Java project.
		if (project instanceof ObnonorProject)
			jProject = ((ObnonorProject)project).getJavaProject();
		
		// Covers both a project that is not an ObnonorProject and one whose Java project has not
		// been set yet.
		if (jProject == null)
		{
			jProject = JavaCore.create(project);
		}
		if (jProject != null)
		{
			return createAjaxProject(project, jProject, NATURE_ID);
		}
		return null;
	}
	public static ObnonorArexProject createAjaxToolkitProject(IProject project){
		ObnonorArexProject.addAjaxToolkitNature(project);
		IJavaProject jProject = null;
		
		if (project instanceof ObnonorProject)
			jProject = ((ObnonorProject)project).getJavaProject();
		
		if (jProject == null)
		{
			jProject = JavaCore.create(project);
		}
		if (jProject != null)
		{
			return createAjaxProject(project, jProject, NATURE_ID_TOOLKIT);
		}
		return null;
	}

	public static ObnonorArexProject createAjaxProject(IProject project, IJavaProject jProject, String natureId){
		ObnonorArexProject ajaxProject = null;
		try {
			// The cast requires the nature registered under natureId to be this class; any other
			// type throws ClassCastException, which is caught, leaving the result null.
			ajaxProject = (ObnonorArexProject) project.getNature(natureId);
			if (ajaxProject != null){
				// Opens the client DOM and then binds the Java and Eclipse projects; the flag is
				// set last, so an exception part way leaves it false and a later call repeats the
				// whole setup.
				if (!ajaxProject._bInitialized){
					ajaxProject.openClientDOM();
					ajaxProject.setJavaProject(jProject);
					ajaxProject.setProject(project);
					ajaxProject._bInitialized = true;
				}		
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ajaxProject;
	}

	/**
	 * Uses the key itself as the name of the preference to fall back to.
	 */
	public String getApplicationFile(String key) {
		return getApplicationFile(key, key);
	}


	public String getApplicationFile(String key, String defaultKey) {
		String value = null;

		if (_clientXmlDocument != null)
			value = XmlParser.getStringValue(_clientXmlDocument, key);

		// fall back to the plugin preference when the client document has no value
		if (value == null || value.trim().equals("") )
			value = PluginPreferenceStore.getReadOnlyPreferenceString(defaultKey);

		// Trims the result, so a document value of "  a.xml " comes back as "a.xml"; it is null
		// only when the preference lookup also yields null.
		return (value != null)?value.trim():value;
	}


	/**
	 * Creates the client document on the first write if none is open, then saves it on every call,
	 * so writing several keys costs one save each.
	 */
	public void setApplicationFile(String key, String value) {
		if (_clientXmlDocument == null)
			_clientXmlDocument = createClientXmlDocument();

		XmlParser.setStringValue(_clientXmlDocument, key, value);
		this.saveClientDOM();

	}
	
}
