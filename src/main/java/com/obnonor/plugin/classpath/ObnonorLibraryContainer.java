package com.obnonor.plugin.classpath;

import com.obnonor.common.natures.PluginProjectSettings;

import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Supplies the platform jars as library entries, each with a Javadoc location under the same
 * platform directory.
 */
public class ObnonorLibraryContainer  
	implements IClasspathContainer
{
	/**
	 * Kept in step with OBNONOR_LIBRARY_DOCS by index, so both arrays need the same length and
	 * order.
	 */
	public static final String[]	OBNONOR_LIBRARIES      = 
	{
		"/lib/obnonor-client-api.jar",
		"/lib/obnonor-nfc-api.jar",
	};
	
	public static final String[]	OBNONOR_LIBRARY_DOCS   =
	{
		"/doc/Java/platform/",
		"/doc/NFC/",
	};
	
	private IJavaProject			_javaProject		   = null;
	
	public ObnonorLibraryContainer(IJavaProject javaProject)
	{
		_javaProject = javaProject;
	}

	public IClasspathEntry[] getClasspathEntries()
	{
		PluginProjectSettings pluginSettings = null;
		pluginSettings = PluginProjectSettings.getInstance(_javaProject.getProject());
		
		Vector entries = new Vector();
		
		String contextRootDirector 	= pluginSettings.getPlatformDirectory();
		
		for (int i = 0; i < OBNONOR_LIBRARIES.length; i++)
		{
			// The entry path is the platform directory plus the jar suffix, e.g. "/opt/nx" gives
			// "/opt/nx/lib/obnonor-client-api.jar".
			Path libPath = new Path(pluginSettings.getPlatformDirectory() + OBNONOR_LIBRARIES[i]);
			
			// Jars that are not on disk are left out, so the array can be shorter than
			// OBNONOR_LIBRARIES or empty.
			if (libPath.toFile() != null && libPath.toFile().exists())
			{
				// Uses the same index as the jar, so jar i gets doc folder i.
				Path diskLibraryDocumentPath = new Path(contextRootDirector + OBNONOR_LIBRARY_DOCS[i]);
				
				String libraryDocumentPath = diskLibraryDocumentPath.toOSString();
				IClasspathAttribute attribute = JavaCore.newClasspathAttribute(
											  	IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME,
											  	"file:" + libraryDocumentPath);
				
				entries.addElement(JavaCore.newLibraryEntry(
					libPath, 
					null, 
					null, 
					new IAccessRule[0], 
					new IClasspathAttribute[] {attribute}, 
					false));
			}
		}
			
		return (IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]);
	}
	
	

	public String getDescription()
	{
		return ClasspathContainerEntry.DESCRIPTION;
	}

	
	public int getKind()
	{
		return IClasspathContainer.K_APPLICATION;
	}

	public IPath getPath()
	{
		// Must match ClasspathContainerEntry.ID, since that initializer only answers paths whose
		// first segment equals it.
		return new Path(ClasspathContainerEntry.ID);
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
