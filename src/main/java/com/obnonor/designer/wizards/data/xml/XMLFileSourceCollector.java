/*
 * Lists the XML files under the project's web application folder as project-scoped sources. Each
 * source is named by its path relative to that folder, with forward slashes and a leading slash.
 * getSources resolves the folder from the project settings, stores it in webApp and walks it
 * recursively with XMLFileFilter. The filter reads webApp to skip certain top-level folders, so
 * webApp must be set before the walk.
 */
package com.obnonor.designer.wizards.data.xml;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class XMLFileSourceCollector extends BasicSourceCollector {

	private File webApp;
	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.data.BasicSourceCollector#getCollectTags()
	 */
	protected String[] getCollectTags() {
		// Returns no tags; getSources builds its list by scanning the file system instead.
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.data.BasicSourceCollector#getNamespacesForTag(java.lang.String)
	 */
	protected String[] getNamespacesForTag(String tag) {
		return new String[0];
	}

	public List<SourceModel> getSources() {
		List<SourceModel> sources = new LinkedList<SourceModel>();

		IProject project = designer.getProject();
		String path = project.getLocation().toString();
		// Ensures a trailing separator so the folder setting is joined as a child of the project
		// location.
		if(!path.endsWith("/") && !path.endsWith("\\")){
			path += "/";
		}
		String webApplicationFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
		webApp = new File(path + webApplicationFolder);

		Vector<File> xmlFiles = new Vector<File>();
		if(webApp.exists() && webApp.isDirectory()){
			getXMLFiles(webApp, xmlFiles);
			String fileName;
			for(File f : xmlFiles){
				// The +1 skips the separator, so webApp /p/web and file /p/web/data/a.xml give
				// "data/a.xml", which becomes "/data/a.xml" below.
				fileName = f.getPath().substring(webApp.getPath().length() + 1).replace('\\', '/');
				if(!fileName.startsWith("/")){
					fileName = "/" + fileName;
				}
				SourceModel sourceModel = new SourceModel(fileName);
				sourceModel.setScope("project");
				sources.add(sourceModel);
			}
		}

		return sources;
	}

	protected void getXMLFiles(File dir, List<File> xmlFiles){
		if(dir == null || xmlFiles == null){
			return;
		}

		File[] tmpFiles = dir.listFiles(new XMLFileFilter(true));

		// listFiles returns null when dir cannot be listed as a directory, and that case simply
		// ends this branch.
		if(tmpFiles == null || tmpFiles.length <= 0){
			return;
		}

		for(int i = 0; i < tmpFiles.length; i++){
			// A folder whose name ends in ".xml" also passes the filter; it is not a file, so it
			// is recursed into rather than added.
			if(tmpFiles[i].isFile()){
				xmlFiles.add(tmpFiles[i]);
			}
			else if(tmpFiles[i].isDirectory()){
				getXMLFiles(tmpFiles[i], xmlFiles);
			}
		}
	}
	
	class XMLFileFilter implements FileFilter{
		
		protected boolean acceptDirs;
		
		public XMLFileFilter(boolean acceptDirs){
			this.acceptDirs = acceptDirs;
		}
		
		/* (non-Javadoc)
		 * @see java.io.FileFilter#accept(java.io.File)
		 */
		public boolean accept(File file) {
			//检查文件名是否以".xml"为后缀名
			if(file != null){
				if(file.getName().toLowerCase().endsWith(".xml")){
					return true;
				}
				else if(acceptDirs && (file).isDirectory()){
					// Only direct children of webApp with these names are skipped; folders with
					// the same names deeper in the tree are still searched.
					if(file.getParentFile().compareTo(webApp) == 0 && 
							(file.getName().equals("Obnonor") || 
									file.getName().equals("WEB-INF") || 
									file.getName().equals("META-INF") || 
									file.getName().equals("nxAjax"))){
						return false;
					}
					else{
						return true;
					}
				}
			}
			return false;
		}
		
	}

}
