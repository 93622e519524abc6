/*
 * Finds every file whose name ends in ".js" under the project's web application folder and returns
 * each as a project-scoped SourceModel. Each path is relative to that folder, uses forward slashes
 * and starts with "/". getSources sets webApp before the recursive scan because the inner filter
 * reads it.
 */
package com.obnonor.arex.wizards.data.json;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class JSONFileSourceCollector extends BasicSourceCollector {

	  /**
	   * The inner filter reads this to spot directories directly under the web folder, so it must
	   * be assigned before any scan.
	   */
	  private File webApp;
	
	protected String[] getCollectTags() {
		return new String[]{};
	}

	protected String[] getNamespacesForTag(String tag) {
		return new String[]{};
	}
	
	public List<SourceModel> getSources() {
		List<SourceModel> result = new LinkedList<SourceModel>();
		IProject project = designer.getProject();
		String prjLocation = project.getLocation().toOSString();
		if (!(prjLocation.endsWith("/") || prjLocation.endsWith("\\"))) {
			prjLocation += "/";
		}
		String webFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
		webApp = new File(prjLocation + webFolder);
		Vector<File> xmlFiles = new Vector<File>();
		if (webApp.exists() && webApp.isDirectory()) {
			getXMLFiles(webApp, xmlFiles);
			for (File file: xmlFiles) {
				String itemFullPath = file.getPath();
				// Strips the web folder path and its separator, then normalises the slashes. For
				// example, web folder "/p/WebContent" and file "/p/WebContent/js/a.js" give
				// "js/a.js", which becomes "/js/a.js".
				String path = itemFullPath.substring(webApp.getPath().length() + 1).replace('\\', '/');
	            if (!path.startsWith("/")) {
	            	path = "/" + path;
	            }
				SourceModel sourceModel = new SourceModel(path);
				sourceModel.setScope("project");
				result.add(sourceModel);
			}
		}
		return result;
	}
	
	protected void getXMLFiles(File folder, List<File> files) {
		if ((folder == null) || (files == null)) {
			return;
		}
		// listFiles returns null when the folder cannot be listed; that case and an empty listing
		// both end this branch.
		File[] children = folder.listFiles(new XMLFileFilter(true));
		if ((children == null) || (children.length <= 0)) {
			return;
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i].isFile()) {
				files.add(children[i]);
			} else if (children[i].isDirectory()) {
				getXMLFiles(children[i], files);
			}
		}
	}
	
	class XMLFileFilter implements FileFilter {
		
		protected boolean acceptDirs;
		
		public XMLFileFilter(boolean acceptDirs) {
			this.acceptDirs = acceptDirs;
		}
		
		/**
		 * Accepts any name ending in ".js" case-insensitively, and directories when allowed,
		 * except Obnonor, WEB-INF, META-INF and nxAjax directly under the web folder.
		 */
		public boolean accept(File pathname) {
			if (pathname != null) {
				if (pathname.getName().toLowerCase().endsWith(".js")) {
					return true;
				} else if (acceptDirs && pathname.isDirectory()) {
					// The parent is compared as a path with webApp, so only these four names at
					// the top of the web folder are skipped; the same names deeper down are still
					// scanned.
					if ((pathname.getParentFile().compareTo(webApp) == 0) && 
						(pathname.getName().equals("Obnonor") || pathname.getName().equals("WEB-INF") || 
								pathname.getName().equals("META-INF") || pathname.getName().equals("nxAjax"))) {
						return false;
					}
					return true;
				}
			}
			return false;
		}
	}
}
