/*
 * Top-level node that groups all application projects. Its children are ObnonorAppContentObject
 * nodes cached by project in the map the caller passes. It can also ask each application node to
 * drop its cached reference to a given plugin project.
 */
package com.obnonor.plugin.projectexplorer;

import com.obnonor.common.natures.PluginProject;
import com.obnonor.plugin.plugininfo.PluginInfoManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.GroupMarker;

public class ObnonorAppsRootContentObject 
	implements IContentObject
{
	RootContentObject _parent;
	String	          _label;

	public ObnonorAppsRootContentObject(RootContentObject parent, String label)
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
		IProject[] appsArray = PluginInfoManager.getInstance().getObnonorApplications();

		// An empty applications array gives an empty child array rather than null.
		children = new Object[appsArray.length]; 
		for (int i = 0; i < children.length; i++)
		{
			// The passed map must be non-null; reusing its entry keeps one node per application.
			children[i] = tagsMap.get(appsArray[i]);
			if (children[i] == null)
			{
				children[i] = new ObnonorAppContentObject(appsArray[i], this);
				tagsMap.put(appsArray[i], children[i]);
			}
		}
		
		return (children);
	}
	
	/**
	 * Non-plugin projects return false at once; otherwise each application child is asked, and the
	 * result is true if any of them removed an entry.
	 */
	public boolean removeReferencedPlugin(final IProject p, HashMap tagsMap)
	{
		if (!PluginProject.isPluginProject(p))
			return (false);
		
		Object[] children = getChildren(tagsMap);
		boolean refDeleted = false;
		for (int i = 0; i < children.length; i++)
		{
			if (((ObnonorAppContentObject)children[i]).removeReferencedPlugin(p))
				refDeleted = true;
		}
		return (refDeleted);
	}

	public Object getParent() 
	{ 
		return (_parent); 
	}

	public boolean hasChildren() 
	{ 
		if (PluginInfoManager.getInstance().getObnonorApplications().length > 0)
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
