/*
 * Represents one plugin project, whose children are its tags as reported by the plugin info
 * manager. Each tag is wrapped in a TagContentObject, cached per tag element so nodes stay stable
 * across refreshes. The node is also the plugin's property source: descriptor lookups and value
 * reads and writes go to the plugin property manager. Tag children can be turned off at
 * construction, which makes the node a leaf.
 */
package com.obnonor.plugin.projectexplorer;

import com.obnonor.plugin.actions.ProjectExplorerViewActions;
import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.plugin.properties.PluginPropertyManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Element;

public class PluginContentObject 
	implements IContentObject, IPropertySource
{
	private IContentObject _parent;
	private IProject _project;
	/**
	 * When false, getChildren returns null and hasChildren returns false.
	 */
	private boolean  _showTags;
	/**
	 * Keyed by tag Element, and separate from the map the provider passes in.
	 */
	private HashMap  _tagsMap;

	public PluginContentObject(IProject project, IContentObject parent)
	{
		this(project, parent, true);
	}
	
	public PluginContentObject(IProject project, IContentObject parent, boolean showTags)
	{
		_project = project;
		_parent  = parent;
		_showTags = showTags;
		_tagsMap = new HashMap();
	}

	public String getLabel() 
	{ 
		String label = null;
		if (_project != null)
			label = _project.getName();
		return (label);
	}

	/**
	 * The argument is not used; the private tag cache supplies existing nodes.
	 */
	public Object[] getChildren(HashMap tagsMap) 
	{
		Object[] children = null;
		if (_project != null && _showTags)
		{
			Element[] tagsArray = PluginInfoManager.getInstance().getPluginTags(_project);
			// One slot per tag, in the order the manager returns them.
			children = new Object[tagsArray.length];
			for (int i = 0; i < children.length; i++)
			{
				children[i] = _tagsMap.get(tagsArray[i]);
				if (children[i] == null)
				{
					children[i] = new TagContentObject(tagsArray[i], this);
					_tagsMap.put(tagsArray[i], children[i]);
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
		boolean hasTags = false;

		if (_project != null && _showTags)
			hasTags = PluginInfoManager.getInstance().getPluginTags(_project).length > 0;
	
		return(hasTags); 
	}

	public Object[] getElements(HashMap tagsMap) 
	{ 
		return (getChildren(null)); 
	}
	
	public void removeChild(String tagName)
	{
		_tagsMap.remove(tagName);
	}
	
	public IProject getPlugin()
	{
		return (_project);
	}

	/**
	 * The node itself is the editable value, so property edits come back through this object.
	 */
	public Object getEditableValue() 
	{ 
		return (this); 
	}
	public IPropertyDescriptor[] getPropertyDescriptors() 
	{
		// Descriptors depend on the plugin project, while reads and writes pass only the id to the
		// manager.
		return (PluginPropertyManager.getInstance().getPluginPropertyDescriptors(getPlugin()));
	}
	
	public Object getPropertyValue(Object id) 
	{ 
		return (PluginPropertyManager.getInstance().getPropertyValue(id)); 
	}
	
	/**
	 * Always false, so no value is shown as changed from its default, and reset does nothing.
	 */
	public boolean isPropertySet(Object id) 
	{ 
		return (false); 
	}
	
	public void resetPropertyValue(Object id) { }

	public void setPropertyValue(Object id, Object value) 
	{ 
		PluginPropertyManager.getInstance().setPropertyValue(id, value);
	}

    /**
     * Offers the properties and add-tag actions, then an "additions" group marker where
     * contributed actions are placed.
     */
    public Vector getContextMenu()
    {
        Vector vector = new Vector();
        
        vector.add(ProjectExplorerViewActions._propertiesAction);
        vector.add(ProjectExplorerViewActions._addTagAction);
        
        vector.add(new GroupMarker("additions"));
        
        return (vector);
    }

    
}
