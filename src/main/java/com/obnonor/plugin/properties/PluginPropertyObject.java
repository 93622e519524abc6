/*
 * Backs each plugin-level property in the sheet by reading and writing one field of the project's
 * plugin info through PluginInfoManager. The PluginPropertyType given at construction picks that
 * field. The same object also serves as the descriptor's validator, and it accepts every value.
 */
package com.obnonor.plugin.properties;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.plugin.plugininfo.PluginInfoManager;

import org.eclipse.core.resources.IProject;

public class PluginPropertyObject extends PropertyObject{

	IProject _project;
	PluginPropertyType _type;

	/**
	 * @param project
	 * @param type
	 */
	public PluginPropertyObject(IProject project, PluginPropertyType type) {
		_project = project;
		_type = type;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.common.properties.PropertyObject#setPropertyStringValue(java.lang.String)
	 */
	public void setPropertyStringValue(String value) {
		PluginInfoManager manager = PluginInfoManager.getInstance();

		// Compares by identity against the six type constants; a null or unrecognized type matches
		// no branch, so the value is silently dropped.
		if (_type == PluginPropertyType.AUTHOR) manager.setPluginAuthor(_project, value);
		else if (_type == PluginPropertyType.PROVIDER_NAME) manager.setProviderName(_project,value);
		else if (_type == PluginPropertyType.DESCRIPTION) manager.setDescription(_project, value);
		else if (_type == PluginPropertyType.VERSION) manager.setVersion(_project, value);
		else if (_type == PluginPropertyType.SCHEMA_LOCATION) manager.setSchemaLocation(_project, value);		
		else if (_type == PluginPropertyType.STYLESHEET_LOCATION) manager.setStylesheetLocation(_project, value);
		
	}

	public String getPropertyStringValue() {
    	PluginInfoManager manager = PluginInfoManager.getInstance();
    	
    	// Stays null when the type matches none of the constants, so callers may get null back.
    	String ret = null;
		if (_type == PluginPropertyType.AUTHOR) ret = manager.getPluginAuthor(_project);
		else if (_type == PluginPropertyType.PROVIDER_NAME) ret = manager.getProviderName(_project);
		else if (_type == PluginPropertyType.DESCRIPTION) ret = manager.getDescription(_project);
		else if (_type == PluginPropertyType.VERSION) ret = manager.getVersion(_project);
		else if (_type == PluginPropertyType.SCHEMA_LOCATION) ret = manager.getSchemaLocation(_project);
		else if (_type == PluginPropertyType.STYLESHEET_LOCATION) ret = manager.getStylesheetLocation(_project);
		
		return ret;	
	}

	/* (non-Javadoc)
	 * @see com.obnonor.common.properties.PropertyObject#isValid(java.lang.Object)
	 */
	public String isValid(Object object) {
		// Null under the JFace validator contract means accept, so plugin-level properties take
		// any input.
		return null;
	}

	/**
	 * Type-safe constants: the private constructor means only the six instances below exist, which
	 * is what makes the == comparisons above reliable. The _type string is never compared.
	 */
	public static class PluginPropertyType {
		String _type;
		private PluginPropertyType(String type){
			_type = type;
		}
		
		public static PluginPropertyType AUTHOR = new PluginPropertyType("author");
		public static PluginPropertyType PROVIDER_NAME = new PluginPropertyType("provider-name");
		public static PluginPropertyType DESCRIPTION = new PluginPropertyType("description");
		public static PluginPropertyType VERSION = new PluginPropertyType("version");
		public static PluginPropertyType SCHEMA_LOCATION = new PluginPropertyType("schema-location");
		public static PluginPropertyType STYLESHEET_LOCATION = new PluginPropertyType("stylesheet-location");

	}
}
