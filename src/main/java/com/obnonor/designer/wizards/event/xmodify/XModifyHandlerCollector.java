package com.obnonor.designer.wizards.event.xmodify;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.HandlerModel;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class XModifyHandlerCollector extends BasicHandlerCollector {

	private File webApp;
	
	/**
	 * <p>Returns the tags to collect on XML elements.</p>
	 * 
	 * @return List of tags
	 */
	@Override
	protected String[] getCollectTags() {
		return new String[0];
	}
	
	/**
	 * <p>Returns the list of handlers.</p>
	 * 
	 * @return List of HandlerModel
	 */
	public List<HandlerModel> getHandlers() {
		List<HandlerModel> handlers = new LinkedList<HandlerModel>();
		//xmodify files are read from the project's web application folder.
		IProject project = eventModel.getProject();
		String projPath = project.getLocation().toOSString();
	  
		// A separator is added so that the web application folder is joined as a child of the
		// project location.
		if (!(projPath.endsWith("/") || projPath.endsWith("\\"))){ //$NON-NLS-1$ //$NON-NLS-2$
	      	projPath += '/';
	  	}

		ObnonorProjectSettings setting = ObnonorProjectSettings.getInstance(project);
	  	projPath += setting.getWebApplicationFolder();
	  	this.webApp = new File(projPath);
	  	
		Vector<File> xmodifyFiles = new Vector<File>();
		boolean exists = webApp.exists();
		
		// A missing web application folder, or one that is a plain file, yields an empty list.
		if (!exists || !webApp.isDirectory()) {
			return handlers;
		}
		
		getXModifyFiles(webApp,xmodifyFiles);
		
		for (File file : xmodifyFiles){
			//path relative to the web application folder, with forward slashes
			String dividedFilePath = file.getPath().substring(webApp.getPath().length()).replace('\\', '/');
			if (!dividedFilePath.startsWith("/")) {
				dividedFilePath = "/" + dividedFilePath;
			}
			
			handlers.add(new HandlerModel("project",dividedFilePath,null,null));
		}
		
		return handlers;
	}

	/**
	 * Collects all xmodify and xupdate files recursively.
	 * @param file the directory to search
	 * @param xmodifyFiles the list receiving the found files
	 */
	protected void getXModifyFiles(File file, List<File> xmodifyFiles){
	  	// A null start directory or list is ignored. An unreadable directory lists as null and is
	  	// skipped.
	  	if (file==null || xmodifyFiles == null)
	      	return;
	  		XModifyFileFilter filter = new XModifyFileFilter(true);
	  		File[] files = file.listFiles(filter);
			int i = 0;
			if (files==null || files.length<=0)
		  		return;
			
			for (i=0;i<files.length;i++){
		  		// Matching files are added and directories are searched recursively, depth first,
		  		// in the order listFiles returns them.
		  		if (files[i].isFile()){
		      		xmodifyFiles.add(files[i]);
		    	}
		  		else if (files[i].isDirectory()){
		      		getXModifyFiles(files[i],xmodifyFiles);
		  		}
			}
	}
	
	class XModifyFileFilter implements FileFilter{
		protected boolean acceptDirs;
		
		public XModifyFileFilter(boolean acceptDirs){
			this.acceptDirs = acceptDirs;
		}
		public boolean accept(File file){
			if (file != null) {
				String filename = file.getName().toLowerCase();
		  		// Matching is case-insensitive, so A.XM is accepted. Only .xm and .xu extensions
		  		// count.
		  		if (filename.endsWith(".xm") | filename.endsWith(".xu"))
		      		return true;
			    if (this.acceptDirs && file.isDirectory())
			        return true;
	    	}
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.BasicHandlerCollector#getNamespacesForTag(java.lang.String)
	 */
	@Override
	protected String[] getNamespacesForTag(String attr) {
		return new String[0];
	}
}
