/*
 * Builds the IFile handles for a project's SQL and data XML configuration files by joining the
 * project's web application folder with the relative location from PreferenceStore; the handle is
 * returned whether or not the file exists yet.
 */
package com.obnonor.data.request.utils;

import com.obnonor.common.natures.ObnonorProjectSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class FileUtil 
{
	public static IFile getObnonorSqlXml( final IProject project )
	{
    	ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance( project );

		IFile dataSQLFile = project.getFile( projectSettings.getWebApplicationFolder() + 
									   PreferenceStore.getObnonorSqlXmlLocation() );
		
		return dataSQLFile;
	}
	
	public static IFile getObnonorDataXml( final IProject project )
	{
    	ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance( project );

		IFile dataXMLFile = project.getFile( projectSettings.getWebApplicationFolder() + 
								   PreferenceStore.getObnonorDataXmlLocation() );
	
		return dataXMLFile;
	}
}
