/*
 * Represents one application project in the tree. Its children are the plugin jar files the
 * application references. Jar nodes are cached per resource in a private map, so the viewer sees
 * the same object across refreshes. removeReferencedPlugin drops cached entries whose file name
 * matches a plugin's distributable name.
 */
package com.obnonor.plugin.projectexplorer;

import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.plugin.actions.ProjectExplorerViewActions;
import com.obnonor.plugin.plugininfo.PluginInfoManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.GroupMarker;

public class ObnonorAppContentObject 
	implements IContentObject
{
	private ObnonorAppsRootContentObject _parent;
	private IProject _project;
	/**
	 * Maps each referenced jar resource to its PluginJarContentObject and is filled as getChildren
	 * runs.
	 */
	private HashMap  _pluginsMap;

	public ObnonorAppContentObject(IProject project, ObnonorAppsRootContentObject parent)
	{
		_project = project;
		_parent  = parent;
		_pluginsMap = new HashMap();
	}

	public String getLabel() 
	{ 
		String label = null;
		if (_project != null)
			label = _project.getName();
		return (label);
	}

	/**
	 * The map argument is not used, since the private cache holds the jar nodes; the result is
	 * null when the project is null or no referenced plugins are reported.
	 */
	public Object[] getChildren(HashMap tagsMap) 
	{
		Object[] children = null;
		if (_project != null)
		{
			IResource[] pluginsArray = PluginInfoManager.getInstance().getReferencedPlugins(_project);
			if (pluginsArray != null)
			{ 
				children = new Object[pluginsArray.length];
				for (int i = 0; i < children.length; i++)
				{
					// A cached node is reused when present, or else created and stored, so each
					// jar keeps one node between calls.
					children[i] = _pluginsMap.get(pluginsArray[i]);
					if (children[i] == null)
					{
						// The cast expects every referenced resource to be an IFile.
						children[i] = new PluginJarContentObject(this, (IFile)pluginsArray[i]);
						_pluginsMap.put(pluginsArray[i], children[i]);						
					}
				}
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
		// Only a null array means no children, so an empty array still reports children.
		if (PluginInfoManager.getInstance().getReferencedPlugins(_project) != null)
			return(true);
		else
			return(false); 
	}

	public Object[] getElements(HashMap tagsMap) 
	{ 
		return (getChildren(null)); 
	}

	public IProject getProject()
	{
		return (_project);
	}
	
    public Vector getContextMenu()
    {
    		Vector vector = new Vector();
    		
    		vector.add(ProjectExplorerViewActions._addPluginReferenceAction);
        vector.add(new GroupMarker("additions"));
        
        return (vector);
    }

   public boolean removeReferencedPlugin(IProject pluginProject)
   {
   		boolean removed = false;
   		// The jars are copies in this application, so they are matched by the plugin's jar name.
   		PluginProjectSettings settings = (pluginProject != null) ? PluginProjectSettings.getInstance(pluginProject) : null;
   		// An iterator is used so entries can be removed during the scan; with a null project,
   		// settings stay null and nothing is removed.
   		Iterator it = _pluginsMap.keySet().iterator();
   		while (it.hasNext())
   		{
   			IResource resource = (IResource) it.next();
   			if (settings != null && resource.getName().equals(settings.getPluginDistributableName()))
   			{
   				it.remove();
   				removed = true;
   			}
   		}
   		return (removed);
   }
    
}
