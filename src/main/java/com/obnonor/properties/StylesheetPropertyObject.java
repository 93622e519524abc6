package com.obnonor.properties;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.editors.stylesheet.ObnonorStylesheetEditor;

import org.w3c.dom.Element;

public class StylesheetPropertyObject extends PropertyObject{
	
	//Local references.
	public Element _element = null;
	private SchemaParser fSchemaParser;
	/**
	 * Constructor
	 * 
	 */
	public StylesheetPropertyObject( SchemaParser schemaParser ){
		super();
		this.fSchemaParser = schemaParser;
	}
	
	/**
	 * Returns the text attribute.
	 * 
	 * @return String value.
	 */
	public String getText() {
		// Reads from whichever element the manager last assigned, since descriptors are shared
		// through its cache.
		return this._element.getAttribute(_name);
	}
	
	/**
	 * Sets the string value of the object that wraps the attribute.
	 * 
	 * @param String value used to set the text attribute.
	 */
	public void setPropertyStringValue( String value ) {
		this._element.setAttribute( _name , value );
	}
	
	/**
	 * Value used by the label provider.
	 * @return Retrieves the Value associated with the Style tag.
	 */
	public String getPropertyStringValue() {
		return this._element.getAttribute( _name );
	}
	
	/**
	 * Verifies that an attribute is valid or not.
	 * @param String value to be checked against the XSDAttributeDelegation.
	 * @return String null if the attribute is valid, otherwise an error string.
	 */
	
	public String isValid(Object value){
		
		// Returns the shared manager; the parser passed here only matters if no instance exists
		// yet.
		StylesheetPropertyManager propertyManager = StylesheetPropertyManager.getInstance( fSchemaParser );
		
		if (value instanceof String) {
			String errorMessage = propertyManager.isAttributeValid( this._xsdAttributeDeclaration , (String)value );
			ObnonorStylesheetEditor.setErrorMessage(errorMessage);
			return errorMessage;
	
		} else {
			// Non-string values are not checked; the editor's error message is cleared and the
			// value is accepted.
			ObnonorStylesheetEditor.setErrorMessage(null);
		}
		return null;
	}
}
