/*
 * Top-level node listing every plugin project as a PluginContentObject. Nodes are reused from the
 * map the caller passes, keyed by project, so each project keeps one node across refreshes.
 */
package com.obnonor.plugin.projectexplorer;

import com.obnonor.plugin.plugininfo.PluginInfoManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.GroupMarker;

public class PluginsRootContentObject 
	implements IContentObject
{
	RootContentObject _parent;
	String	          _label;

	public PluginsRootContentObject(RootContentObject parent, String label)
	{
		_parent = parent;
		_label  = label;
	}

	public String getLabel() 
	{ 
		return (_label); 
	}

	public Object[] getChildren(HashMap tagsMap) 
	{
		Object[] children = null;
		IProject[] pluginsArray = PluginInfoManager.getInstance().getPlugins();

		// An empty plugins array gives an empty child array; the passed map must be non-null.
		children = new Object[pluginsArray.length]; 
		for (int i = 0; i < children.length; i++)
		{
			children[i] = tagsMap.get(pluginsArray[i]);
			if (children[i] == null)
			{
				children[i] = new PluginContentObject(pluginsArray[i], this);
				tagsMap.put(pluginsArray[i], children[i]);
			}
		}
		
		return (children);
	}

	public Object getParent() 
	{ 
		return (_parent); 
	}

	public boolean hasChildren() 
	{ 
		// Asks the manager again rather than the cache, so the answer follows the current plugin
		// list.
		if (PluginInfoManager.getInstance().getPlugins().length > 0)
			return(true);
		else
			return(false); 
	}

	public Object[] getElements(HashMap tagsMap) 
	{ 
		return (getChildren(tagsMap)); 
	}

    public Vector getContextMenu()
    {
    		Vector vector = new Vector();
          vector.add(new GroupMarker("additions"));

        return (vector);
    }
}
