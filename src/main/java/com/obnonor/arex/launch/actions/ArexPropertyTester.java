/*
 * Answers one expression property: true only when the property equals the bundle's property name,
 * the active project (not the receiver) has either Arex nature, and the receiver passes the
 * default-file check.
 */
package com.obnonor.arex.launch.actions;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.studio.log.LogFactory;

import java.io.File;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;

@SuppressWarnings("restriction")
public class ArexPropertyTester extends PropertyTester
{
	/**
	 * Both values come from the bundle. A missing key yields "!key!", which then matches no
	 * property.
	 */
	protected final String AREX_PROPERTY = ArexLaunchActionBundle.getString("ArexPropertyTester.isArexProject");
	protected final String DEFAULT_AREX_FILE = ArexLaunchActionBundle.getString("ArexPropertyTester.defaultArexFile");
	
	public ArexPropertyTester()
	{
	}

	/**
	 * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	public boolean test(Object receiver, String property, Object[] args,Object expectedValue)
	{
		if (property.equals(AREX_PROPERTY))
		{
			if (isArexProject() && hasDefaultFile(receiver))
			{
				return true;
			}
		}
		return false;
	}
	
	protected boolean isArexProject()
	{
		boolean isArexProject = false;
		try
		{
			IProject project = IDEHelper.getActiveProject();
			if(project != null && project.exists() && project.isAccessible())
			{
				if (project.hasNature("com.obnonor.arex.ObnonorArexProject")
							|| project.hasNature("com.obnonor.arex.AjaxToolkitNature"))
					isArexProject = true;
			}
		}
		catch(Exception e)
		{
			// Any exception from the nature checks is logged and counted as not an Arex project.
			LogFactory.getLog(this.getClass().getName()).exception(e);
		}
		
		return isArexProject;
	}
	
	protected boolean hasDefaultFile(Object receiver)
	{
		// This starts true, so receivers that are neither a project, Java project, folder nor file
		// pass the check.
		boolean hasDefaultFile = true;
		
		IProject project = null;
		if (receiver instanceof IProject || receiver instanceof IJavaProject || receiver instanceof IFolder)
		{
			if (receiver instanceof IProject)
				project = (IProject)receiver;
			else if (receiver instanceof IJavaProject)
				project = ((IJavaProject)receiver).getProject();
			else if (receiver instanceof IFolder)
				project = ((IFolder)receiver).getProject();
			else
				hasDefaultFile = false;
			
			if (project != null)
			{
				String projectPath = project.getLocation().toPortableString();
				
				if (projectPath != null)
				{
					String defaultArexFile = null;
					ObnonorArexProject ajaxProject = null;
					
					if(project instanceof ObnonorArexProject)
						ajaxProject = (ObnonorArexProject)project;
					else
						ajaxProject = ObnonorArexProject.createAjaxProject(project);
							
					String webFolder = ajaxProject.getObnonorProjectSettings().getWebApplicationFolder();
					
					// A separator is added only where neither side has one at the join. For
					// example, "/ws/app" and "WebContent" become "/ws/app" + separator +
					// "WebContent" + separator + the default file name.
					if (!projectPath.endsWith("/") && !projectPath.endsWith("\\") && !webFolder.startsWith("/") && !webFolder.startsWith("\\"))
						projectPath += File.separator;
					
					if (!webFolder.endsWith("/") && !webFolder.endsWith("\\"))
						webFolder += File.separator;
					
					defaultArexFile = projectPath + webFolder + DEFAULT_AREX_FILE;
					
					if (!new File(defaultArexFile).exists())
						hasDefaultFile = false;
				}
			}
		}
		else if (receiver instanceof IFile)
		{
			IFile file = (IFile)receiver;
			String extension = file.getFileExtension();
			// A file passes if it exists and its extension ends with "htm" or "html". Because the
			// match uses endsWith, "xhtml" also passes.
			if (!file.exists() ||
				   (extension == null) ||
				   (!extension.endsWith("htm") && !extension.endsWith("html")))
				hasDefaultFile = false;
		}
		
		return hasDefaultFile;
	}
}
