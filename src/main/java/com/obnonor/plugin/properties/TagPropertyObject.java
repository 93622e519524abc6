/*
 * Backs one attribute of a manifest tag element in the property sheet: it reads straight from the
 * DOM element and writes through PluginInfoManager. It checks string input against the schema's
 * attribute declaration through PluginPropertyManager.
 */
package com.obnonor.plugin.properties;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.plugin.plugininfo.PluginInfoManager;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

public class TagPropertyObject extends PropertyObject{
	Element _element;
	IProject _project;
	   

	public TagPropertyObject() {
	}

	/* (non-Javadoc)
	 * @see com.obnonor.common.properties.PropertyObject#setPropertyStringValue(java.lang.String)
	 */
	public void setPropertyStringValue(String value) {
	    PluginInfoManager manager = PluginInfoManager.getInstance(); 
	    manager.setPluginTag(_project, _element, _name, value);
	}

	/* (non-Javadoc)
	 * @see com.obnonor.common.properties.PropertyObject#getPropertyStringValue()
	 */
	public String getPropertyStringValue() {
		// Per the DOM standard, an attribute missing from the element comes back as an empty
		// string, not null.
		return _element.getAttribute(_name);	
	}

	/* (non-Javadoc)
	 * @see com.obnonor.common.properties.PropertyObject#isValid(java.lang.Object)
	 */
	public String isValid(Object object) {
		PluginPropertyManager manager = PluginPropertyManager.getInstance();
		// Only string input is checked against the schema; any other value returns null and is
		// therefore accepted.
		if (object instanceof String){
			return manager.isAttributeValid(_element,_project,_xsdAttributeDeclaration,(String)object);
		}
		return null;
	}


	
}
