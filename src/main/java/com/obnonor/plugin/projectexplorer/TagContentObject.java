/*
 * Wraps one DOM tag element as a leaf node of the explorer tree and as the property source the
 * properties view edits. The label and icon come from the element's "name" and "icon" attributes.
 * Property descriptors are built by the shared PluginPropertyManager from the element and the
 * owning plugin node's plugin, and reads and writes go to that same manager by property id.
 */
package com.obnonor.plugin.projectexplorer;

import com.obnonor.plugin.actions.ProjectExplorerViewActions;
import com.obnonor.plugin.properties.PluginPropertyManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Element;

/**
 * Tree node for a tag element of a plugin.
 */
public class TagContentObject implements IContentObject, IPropertySource {
	Element _element;
	PluginContentObject _parent;

	public TagContentObject(Element element, PluginContentObject parent) {
		_element = element;
		_parent = parent;
	}

	/**
	 * @see com.obnonor.plugin.projectexplorer.IContentObject#getLabel()
	 */
	public String getLabel() {
		// A null element yields a null label; otherwise DOM getAttribute gives an empty string
		// when "name" is absent.
		String ret = null;
		if (_element != null) {
			ret = _element.getAttribute("name");
		}
		return ret;
	}

	/**
	 * @see com.obnonor.plugin.projectexplorer.IContentObject#getChildren(java.util.HashMap)
	 */
	public Object[] getChildren(HashMap contentObjects) {
		// Tags are leaves, so there are no children, matching hasChildren returning false.
		return null;
	}

	/**
	 * @see com.obnonor.plugin.projectexplorer.IContentObject#getParent()
	 */
	public Object getParent() {
		return _parent;
	}

	/**
	 * @see com.obnonor.plugin.projectexplorer.IContentObject#hasChildren()
	 */
	public boolean hasChildren() {
		return false;
	}

	/**
	 * @see com.obnonor.plugin.projectexplorer.IContentObject#getElements(java.util.HashMap)
	 */
	public Object[] getElements(HashMap contentObjects) {
		return null;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Needs a non-null parent, since the descriptors depend on the parent's plugin.
		return PluginPropertyManager.getInstance().getTagPropertyDescriptors(_element, _parent.getPlugin());
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object id) {
		// Looked up by id alone in the shared manager, with nothing tied to this element here.
		return PluginPropertyManager.getInstance().getPropertyValue(id);
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
	 */
	public void resetPropertyValue(Object id) {}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		PluginPropertyManager.getInstance().setPropertyValue(id, value);
	}

	public Element getTagElement() {
		return _element;
	}

	public String getIconLocation() {
		// Unlike getLabel, this assumes a non-null element.
		return _element.getAttribute("icon");
	}
	public Vector getContextMenu() {
		Vector ret = new Vector();
		ret.add(ProjectExplorerViewActions._propertiesAction);
		ret.add(ProjectExplorerViewActions._removeTagAction);
		// The "additions" marker gives menu contributions registered for the view a slot after the
		// two fixed actions.
		ret.add(new GroupMarker("additions"));
		return ret;
	}
}
