/*
 * Collects MCO source entries for a designer wizard from elements contributed through the project
 * info and from JavaScript files under the web application's src-js folder, and can also walk an
 * element tree for mco elements. getProjectSources fills the list from project info first and then
 * adds the src-js files. The order matters because the src-js step skips only paths already in the
 * list when it runs. Each entry records a scope ("current" or "project"), the src value and, when
 * one exists, the element model.
 */
package com.obnonor.arex.wizards.data.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

public class ArexMCOSourceCollector extends BasicSourceCollector {
	
	@Override
	protected String [] getCollectTags(){
		return new String [] {"mco"};
	}
	
	@Override
	protected String[] getNamespacesForTag(String tag){
		// Tags under either namespace are collected, so both namespace forms of an mco tag are
		// found.
		return new String [] {"http://obnonor.com/mco","http://openxal.org/core/mco"};
	}
	
	@Override
	protected List<SourceModel> getProjectSources(){
		/*
		 * Mco elements can be contributed from the following sources:
		 * 
		 * 1. getFileInfoSources(...)       - From ObnonorProjectInfo.
		 * 2. getLocalSources(...) 			- Elements found in this document. 
		 * 3. getUnusedClassSources(...)    - Mco classes found in the src-js
		 * 
		 * Classes from 3. that are already in the list are not added again.
		 * 
		 */
		List<SourceModel> sources = new LinkedList<SourceModel>();
		// Must run before getUnusedClassSources, whose duplicate check only sees entries already
		// added.
		getFileInfoSources(sources);
		getUnusedClassSources(sources);
		return sources;		
	}

	@Override
	protected void getLocalSources(List<SourceModel> sources, ElementModel parent){
		// Depth-first recursion; a null parent ends that branch.
		if(parent != null){
			String [] tags = getCollectTags();
			for(String tag : tags){
				// Only the local name is compared, so the namespace of the element is not checked
				// here.
				if(tag.equals(parent.getLocalName())){
					SourceModel source = new SourceModel();
					source.setScope("current");
					source.setSource(parent.getAttribute("src"));
					source.setElement(parent);				
					sources.add(source);
				}
			}
			Vector c = parent.getChildren();
			for(int i=0;i<c.size();i++)
				getLocalSources(sources, parent.getChildAt(i));
		}
	}
	
	@Override
	protected void getFileInfoSources(List<SourceModel> sources){
		IProject proj = designer.getProject();
		ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(proj);
		for(String tag : getCollectTags()){
			String [] namespaces = getNamespacesForTag(tag);
			for(String namespace : namespaces){
				List<Element> elements = info.getContributedElements(tag, namespace);
				for(Element element : elements){
					// Converts the contributed DOM element into an element model, so the entry
					// carries the element and its id.
					ElementModel c = designer.load(element,null,false);
					SourceModel source = new SourceModel();
					source.setScope("project");
					source.setSource(element.getAttribute("src"));
					source.setElement(c);	
					sources.add(source);
				}
			}
		}
	}

	protected void getUnusedClassSources(List<SourceModel> sources){
		// classes found in src-js
		List<String> allMcos = getArexMCOFiles();
		
		// remove ones in the parameter which are actually used..
		for(int i = allMcos.size()-1;i >= 0;i--){
			for(SourceModel c : sources){
				// Exact string match, so both sides must use the same relative, forward-slash form
				// built in getArexMCOFiles.
				if(c.getSource().equals(allMcos.get(i))){
					allMcos.remove(i);
					break;
				}
			}
		}
		
		for(String remain : allMcos){
			SourceModel source = new SourceModel();
			source.setScope("project");
			source.setSource(remain);
			// A null element marks a file that has no mco tag yet; the wizard node then shows it
			// as having no id.
			source.setElement(null);
			
			sources.add(source);
		}
	}
	
	class JSFileFilter implements FileFilter{
		protected boolean acceptDirs;
		public JSFileFilter(boolean acceptDirs){
			this.acceptDirs = acceptDirs;
		}
		public boolean accept(File f){
			// Directories are accepted only so getJavascriptFiles can descend into them; the ".js"
			// suffix test is case-sensitive.
			if(f != null && (f.getName().endsWith(".js") || (acceptDirs && f.isDirectory())))
				return true;
			return false;
		}
	}

    protected List<String> getArexMCOFiles(){
    	List<String> files = new LinkedList<String>();
    	IProject proj = designer.getProject();
    	String currentPath = proj.getLocation().toOSString();
    	// Guarantees a separator between the project location and the web application folder.
    	if(!(currentPath.endsWith("/") || currentPath.endsWith("\\")))
    		currentPath += "/";
    	String rel = ObnonorProjectSettings.getInstance(proj).getWebApplicationFolder();
    	// The web application folder is joined with no separator of its own, so a non-empty value
    	// needs its own trailing one.
    	File srcjs = new File(currentPath+rel+"src-js");
    	List<File> jsFiles = new LinkedList<File>();
    	if(srcjs.exists() && srcjs.isDirectory()){
    		getJavascriptFiles(srcjs, jsFiles);
    		for(File f : jsFiles)
    			files.add(f.getPath().substring(srcjs.getParentFile().getPath().length()+1).replace('\\','/'));
    	}
    	return files;
    }
    
    protected void getJavascriptFiles(File parentDir, List<File> js){
    	if(parentDir != null && js != null){
    		File [] files = parentDir.listFiles(new JSFileFilter(true));
    		// listFiles returns null on an I/O error, which is treated like an empty folder.
    		if(files != null && files.length > 0){
    			for(int i=0;i<files.length;i++){
    				if(files[i].isFile()){
    					js.add(files[i]);
					}else if(files[i].isDirectory()){
						getJavascriptFiles(files[i], js);
					}
    			}
    		}
    	}
	}

}
