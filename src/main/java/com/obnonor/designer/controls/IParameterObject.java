/*
 * Contract for a parameter described by a type, a name and a value.
 */
package com.obnonor.designer.controls;

public interface IParameterObject {

	String getType();
	void setType(String type);
	
	String getName();
	void setName(String name);
	
	String getValue();
	void setValue(String value);
}
