/*
 * Lists the plugin libraries of one Java project as classpath entries. getClasspathEntries asks
 * PluginInfo for the project's library resources and makes a library entry at each one's workspace
 * full path. When ObnonorJavaDocUtil returns a non-blank doc path for a library's name, a Javadoc
 * location is attached. getPath returns ID as its single segment, which is the segment the
 * initializer checks.
 */
package com.obnonor.plugin.classpath;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.utils.ObnonorJavaDocUtil;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class PluginLibraryContainer 
	implements IClasspathContainer
{
	private IJavaProject _javaProject = null;
	
	public PluginLibraryContainer(IJavaProject javaProject)
	{
		_javaProject = javaProject;
	}

	public IClasspathEntry[] getClasspathEntries()
	{
		Vector pluginLibraries = null;
		Vector entries = new Vector();
		
		// Both lookups use the project held at call time, so after setJavaProject the next call
		// reads the new project.
		pluginLibraries = PluginInfo.getPluginLibraries(_javaProject.getProject());
		ObnonorProjectSettings obnonorSettings = ObnonorProjectSettings.getInstance(_javaProject.getProject());
		
		String platformDirectory = obnonorSettings.getPlatformDirectory();
		
		for (int i = 0; i < pluginLibraries.size(); i++)
		{
			IClasspathEntry newNLibraryEntry = null;
			// Each element is cast to IResource, so an element of any other type throws
			// ClassCastException here.
			IResource pluginLibrary = (IResource) pluginLibraries.elementAt(i);
			String javadoc = ObnonorJavaDocUtil.getJavaDoc(_javaProject.getProject(), pluginLibrary.getName());
			
			if (javadoc != null && javadoc.trim().length() > 0)
			{
				// The two strings are joined without a separator: "/plat" plus "/doc/x/" gives
				// "/plat/doc/x/", and toOSString then applies the host separators.
				IPath docPath = new Path(platformDirectory + javadoc);
				String libraryDocumentPath = docPath.toOSString();
				IClasspathAttribute attribute = JavaCore.newClasspathAttribute(
											  	IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME,
											  	"file:" + libraryDocumentPath);
				
				newNLibraryEntry = JavaCore.newLibraryEntry(
					pluginLibrary.getFullPath(), 
					null, 
					null, 
					new IAccessRule[0], 
					new IClasspathAttribute[] {attribute}, 
					false);
			}
			else
			{
				// Without usable Javadoc, the entry gets no source attachment and no extra
				// attributes.
				newNLibraryEntry = JavaCore.newLibraryEntry(
					pluginLibrary.getFullPath(), 
					null, 
					null);
			}
			
			entries.addElement(newNLibraryEntry);
		}
			
		// Entries keep the order of pluginLibraries, one for each library, and an empty vector
		// gives an empty array.
		return (IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]);
	}
	
	

	public String getDescription()
	{
		return PluginClasspathContainerEntry.DESCRIPTION;
	}

	
	public int getKind()
	{
		return IClasspathContainer.K_APPLICATION;
	}

	public IPath getPath()
	{
		return new Path(PluginClasspathContainerEntry.ID);
	}
	
	/**
	 * This method returns the current project we are working on.
	 * @return
	 */
	public IJavaProject getJavaProject()
	{
		return _javaProject;
	}
	
	
	/**
	 *This method is used to set the project for this container.
	 * @param javaProject
	 */
	public void setJavaProject(IJavaProject javaProject)
	{
		_javaProject = javaProject;
	}
	
	
}
