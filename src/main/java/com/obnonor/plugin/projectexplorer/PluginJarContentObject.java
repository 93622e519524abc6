/*
 * Leaf node for one plugin jar referenced by an application. It has no children, shows the file
 * name and exposes the file to callers.
 */
package com.obnonor.plugin.projectexplorer;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.GroupMarker;

public class PluginJarContentObject 
	implements IContentObject
{
	private ObnonorAppContentObject _parent;
	private IFile _pluginJar;

	public PluginJarContentObject(ObnonorAppContentObject parent, IFile pluginJar)
	{
		_parent = parent;
		_pluginJar  = pluginJar;
	}

	public String getLabel() 
	{
		// A null file is labelled "missing" instead of giving a null label.
		return(_pluginJar != null ? _pluginJar.getName() : "missing");
	}

	public Object[] getChildren(HashMap tagsMap) 
	{
		Object[] children = null;
		return (children);
	}
	
	public Object getParent() 
	{ 
		return (_parent); 
	}

	public boolean hasChildren() 
	{ 
		return(false); 
	}

	public Object[] getElements(HashMap tagsMap) 
	{ 
		return (null); 
	}

    public Vector getContextMenu()
    {
   		Vector vector = new Vector();
		// Only the "additions" marker is added, so the menu carries just contributed actions.
		vector.add(new GroupMarker("additions"));
        
        return (vector);
    }
    
    public IFile getPluginJarFile()
    {
    	return (_pluginJar);
    }

}
