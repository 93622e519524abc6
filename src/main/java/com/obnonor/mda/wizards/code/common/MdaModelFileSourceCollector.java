package com.obnonor.mda.wizards.code.common;

import com.obnonor.common.natures.ObnonorProjectSettings;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

/**
 * 
 * This class collects the modeled files 
 * The files are gathered from project directory
 * 
 * 
 */
public class MdaModelFileSourceCollector {
	
	private IProject project;
	
	private File webApp;	
	
	
	/**
	 * Accepts files ending in ".uml" and, when acceptDirs is set, directories to recurse into,
	 * except the Obnonor, WEB-INF, META-INF and nxAjax folders directly under the web application
	 * folder.
	 */
	class ModelFileFilter implements FileFilter
	{
		
		protected boolean acceptDirs;
		
		public ModelFileFilter(boolean acceptDirs)
		{
			this.acceptDirs = acceptDirs;
		}
	
		@SuppressWarnings("null")
		public boolean accept(File pathname)
		{
			String name = null;
			if (pathname == null || (name = pathname.getName()) == null)
			{
				return false;
			}
			
			// acceps correct  uml files
			if (pathname.getName().endsWith(".uml"))
			{
				return true;
			}
			
			if (acceptDirs && pathname.isDirectory())
			{
				// reject some specific directories
				if ( pathname.getParentFile().compareTo(webApp)==0 && (
						name.equals("Obnonor") || name.equals("WEB-INF") || name.equals("META-INF") ||
						name.equals("nxAjax")))
				{
					 return false;
				}
				
				return true;
			}
			
			return false;
		}
		
	}
	
	public MdaModelFileSourceCollector()
	{
		super();
	}

	public MdaModelFileSourceCollector(IProject project)
	{
		super();
		this.project= project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
	
	/**
	 * The path is relative to webapp project 
	 * 
	 * @return List<String> collection of model files
	 */
	public List<String> getSources()
	{
		
		List<String> sources = new LinkedList<String>();
		
		String p = project.getLocation().toString();
		
		// Adds a separator so the web application folder name is not glued onto the project path.
		if (p.endsWith("/") == false && p.endsWith("\\") == false)
		{
			p += "/";
		}
		
		String webAppFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
		webApp=  new File( p + webAppFolder);
		
		Vector<File> files = new Vector<File>(); 
		if (webApp.exists() && webApp.isDirectory())
		{
					
			getModelFiles(webApp, files);
		
			
			
			for ( File f : files)
			{
				// Strips the web application path and its separator, e.g. "/ws/app/web/ui/a.uml"
				// becomes "ui/a.uml", and uses forward slashes on every platform.
				sources.add(f.getPath().substring(webApp.getPath().length()+1).replace('\\', '/'));
			}
		}
		
		
		return sources;
		
	}
	
	/**
	 * Appends every accepted file below dir, depth first; null arguments or unreadable directories
	 * add nothing.
	 */
	protected  void getModelFiles(File dir, List<File> fList)
	{
		if (dir == null || fList == null)
		{
			return;
		}
		
		File[] files = dir.listFiles(new ModelFileFilter(true));
		if (files == null || files.length <= 0)
		{
			return;
		}
		
		
		for (int f=0; f < files.length ; f++)
		{
			
			if (files[f].isFile())
			{
				fList.add(files[f]);
			}
			else if (files[f].isDirectory())
			{
				getModelFiles(files[f], fList);
			}
		}		
	}



	
	
	
	

}
