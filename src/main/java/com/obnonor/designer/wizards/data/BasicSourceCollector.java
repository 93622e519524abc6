package com.obnonor.designer.wizards.data;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.JavaElement;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

/**
 * 
 * @classdesc This abstract class is for collecting the sources of specified element tag.
 *
 */
public abstract class BasicSourceCollector {
	protected Designer designer;
	
	/**
	 * Generate an array of tags that need to be collected.
	 * 
	 */
	protected abstract String[] getCollectTags();
	
	/**
	 * Generate an array of tags' namespaces
	 * 
	 * @param tag Collecting tag
	 * 
	 */
	protected abstract String[] getNamespacesForTag(String tag);
	
	/**
	 * Collect all sources defined in the current page or contributed by the project
	 * 
	 */
	public List<SourceModel> getSources(){
		// Page-defined sources come first, then project ones; getUnusedClassSource relies on this
		// only within the project list it is given.
		List<SourceModel> sources = new LinkedList<SourceModel>();
		sources.addAll(getCurrentSources());
		sources.addAll(getProjectSources());
		return sources;
	}

	/**
	 * Set designer component
	 * 
	 */
	public void setDesigner(Designer designer) {
		this.designer = designer;
	}
	
	/**
	 * Collect all sources defined in the current page
	 * 
	 */
	protected List<SourceModel> getCurrentSources(){
		LinkedList<SourceModel> list = new LinkedList<SourceModel>();
		// Requires setDesigner to have been called; a null root element yields an empty list.
		getLocalSources(list, designer.getRootElement());
		return list;
	}
	
	/**
	 * Collect all sources contributed by the project or found as MCO classes
	 * 
	 */
	protected List<SourceModel> getProjectSources(){
		LinkedList<SourceModel> list = new LinkedList<SourceModel>();
		// Contributed elements must be in the list before MCO classes are filtered against it, or
		// duplicates would be added.
		getFileInfoSources(list);
		getUnusedClassSource(list);
		return list;
	}
	
	/**
	 * Collect the sources contributed through the project info
	 * 
	 */
	protected void getFileInfoSources(List<SourceModel> list){
		IProject project = designer.getProject();
		ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(project);
		String[] tags = getCollectTags();
		for (String tag : tags) {
			String[] namespaces = getNamespacesForTag(tag);
			for (String ns : namespaces) {
				// The raw list is cast unchecked; every contributed item is assumed to be a DOM
				// Element.
				List<Element> elements = (List<Element>) (List) info.getContributedElements(tag, ns);
				for(Element ele : elements){
					ElementModel eleModel = designer.load(ele,  null, false);
					SourceModel model = new SourceModel();
					// The "src" attribute becomes the source key that getUnusedClassSource
					// compares against class names.
					model.setSource(eleModel.getAttribute("src"));
					model.setScope(DataSourceConstants.PROJECT_SCOPE);
					model.setElement(eleModel);
					list.add(model);
				}
			}
		}
	}
	
	/**
	 * Collect the sources defined in the current page
	 * 
	 */
	protected void getLocalSources(List<SourceModel> list, ElementModel thisElement){
		if(thisElement != null){
			String[] tags = getCollectTags();
			for (String tag : tags) {
				// An element matching several tags in the array is added once per match.
				if(tag.equals(thisElement.getLocalName())){
					SourceModel model = new SourceModel();
					model.setScope(DataSourceConstants.CURRENT_SCOPE);
					model.setSource(thisElement.getAttribute("src"));
					model.setElement(thisElement);
					list.add(model);
				}
			}
			
			// Recurses depth first, so sources appear in document order, parent before children.
			Vector children= thisElement.getChildren();
			
			for(int i = 0; i < children.size(); i++){
				ElementModel anElement = thisElement.getChildAt(i);
				getLocalSources(list, anElement);
			}
		}
	}
	
	/**
	 * Collect the project's MCO classes that are not already in the list
	 * 
	 */
	protected void getUnusedClassSource(List<SourceModel> list){
		Vector mcoClasses = JavaElement.getMCOClasses(designer.getProject());
		// Walks backwards so removing index i does not shift entries not yet checked.
		for(int i = mcoClasses.size() - 1; i >= 0; i--){
			for (SourceModel model : list) {
				// A model with a null source would throw here; sources come from the "src"
				// attribute.
				if(model.getSource().equals(mcoClasses.get(i))){
					mcoClasses.remove(i);
					break;
				}
			}
		}
		
		for (String clz : (Vector<String>)mcoClasses ) {
			SourceModel model = new SourceModel();
			model.setScope(DataSourceConstants.PROJECT_SCOPE);
			model.setSource(clz);
			// MCO-only sources have no backing element; consumers must handle a null element.
			model.setElement(null);
			list.add(model);
		}
	}
}
