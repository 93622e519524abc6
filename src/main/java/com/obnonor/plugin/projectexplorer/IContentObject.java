/*
 * Node contract used by the content and label providers: a label, parent and child queries, and
 * context-menu entries.
 */
package com.obnonor.plugin.projectexplorer;

import java.util.HashMap;
import java.util.Vector;

public interface IContentObject
{
	public String 		getLabel();
	public Object[] 	getChildren(HashMap contentObjects);
	public Object 		getParent();
	public boolean 		hasChildren();
	public Object[] 	getElements(HashMap contentObjects);
	   public Vector 		getContextMenu();
}
