/*
 * Lists every .jsp file under the project's web application folder as a project-scoped
 * SourceModel. Each model's source is the file's path relative to that folder, with forward
 * slashes and a leading slash. getSources resolves the folder on disk and stores it in webApp,
 * then walks it with getJspFiles, whose JspFileFilter reads webApp to skip the top-level Obnonor
 * folder, so webApp must be set before the walk. No tags or namespaces are collected.
 */
package com.obnonor.wtp.wizards.data.jsp;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class JspSourceCollector extends BasicSourceCollector {
	
	// The web application folder path, this could be "WebContent" or "web_app" and etc
	private File webApp;
	
	protected String[] getCollectTags() {
		return new String[0];
	}

	protected String[] getNamespacesForTag(String tag) {
		return new String[0];
	}

	public List<SourceModel> getSources() {

		List<SourceModel> sources = new LinkedList<SourceModel>();
		IProject project = designer.getProject();
		
		String filePath = project.getLocation().toOSString();

		// Adds a separator before the web folder name, so a location like /ws/p becomes /ws/p/.
		if(!filePath.endsWith("/") && !filePath.endsWith("\\"))
			filePath += "/";

		String webPath = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
		
		webApp = new File(filePath + webPath);

		Vector<File> jspFiles = new Vector<File>();
		if (webApp.exists() && webApp.isDirectory()) {
			
			getJspFiles(webApp, jspFiles);
			
			if (jspFiles.isEmpty()) 
				return sources;
			
			int index;
			for (File f : jspFiles) {
				filePath = f.getPath();
				// Example: with webApp /ws/p/WebContent and a file /ws/p/WebContent/sub/a.jsp,
				// skipping the folder path plus its separator leaves sub/a.jsp, which becomes
				// /sub/a.jsp.
				index = webApp.getPath().length() + 1;
				filePath = filePath.substring(index).replace('\\', '/');
				
				if (!filePath.startsWith("/"))
					filePath = "/" + filePath;
				
				SourceModel model = new SourceModel(filePath);
				model.setScope("project");
				sources.add(model);
			}
			
		}

		return sources;
	}
	
	/**
	 * Depth-first walk that adds matching files to jspFiles and descends into each directory the
	 * filter accepts. A null argument, or a folder whose listing is null or empty, returns without
	 * change.
	 */
	protected void getJspFiles(File dir, List<File> jspFiles) {
		
		if (dir == null || jspFiles == null )
			return;
		
		File[] fileList = dir.listFiles(new JspFileFilter(true));
		
		if (fileList == null || fileList.length <= 0 )
			return;
		
		for ( int i = 0; i < fileList.length; i++ ) {
			if ( fileList[i].isFile() )
				jspFiles.add(fileList[i]);
			else if ( fileList[i].isDirectory() ) 
				getJspFiles(fileList[i], jspFiles);
		}
		
		return;
	}
	
	class JspFileFilter implements FileFilter {

		protected boolean acceptDirs;

		public JspFileFilter(boolean acceptDirs) {
			this.acceptDirs = acceptDirs;
		}

		public boolean accept(File file) {
			if (file != null ) {
				// The name test ignores case, so A.JSP matches too.
				if( file.getName().toLowerCase().endsWith(".jsp") ) 
					return true;
				if( acceptDirs && file.isDirectory()) {
					// Only the "Obnonor" folder sitting directly under the web root is left out;
					// folders with that name deeper down are still searched.
					if (file.getParentFile().compareTo(webApp) == 0 && file.getName().equals("Obnonor"))
						return false;
					else
						return true;
				}
			}
			return false;
		}
	}
}
