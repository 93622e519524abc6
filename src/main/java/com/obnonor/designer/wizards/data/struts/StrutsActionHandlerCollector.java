package com.obnonor.designer.wizards.data.struts;

import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * StrutsActionHandlerCollector is the source collector for struts action handlers;
 * it currently collects no tags and no sources.
 * 
 */
public class StrutsActionHandlerCollector extends BasicSourceCollector {
	
	protected String[] getCollectTags() {
		return new String[] {};
	} // getCollectTags
	
	protected String[] getNamespacesForTag(String tag) {
		return new String[] {};
	} // getNamespacesForTag
	
	/**
	 * Always returns a new empty list, so callers may add to it without affecting later calls.
	 */
	public List<SourceModel> getSources() {
		return new LinkedList<SourceModel>();
	} // getSources
	
} // StrutsActionHandlerCollector
