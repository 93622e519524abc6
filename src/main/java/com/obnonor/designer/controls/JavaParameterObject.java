/*
 * Adapts the JDT refactoring ParameterInfo to IParameterObject, so that name, type and value map
 * onto the ParameterInfo new name, new type name and default value.
 */
package com.obnonor.designer.controls;

import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;

public class JavaParameterObject extends ParameterInfo implements IParameterObject {

	public JavaParameterObject(String type, String name, String value) {
		// Passes index -1 instead of a position in an existing method.
		this(type, name, -1, value);
	}

	/**
	 * A parameter at the index of an existing method.
	 */
	public JavaParameterObject(String type, String name, int index, String value) {
		super(type, name, index);
		// The value is stored as the ParameterInfo default value.
		setDefaultValue(value);
	}
	
	static public IParameterObject createObjectForAddedParameter(){
		return new JavaParameterObject("Object", "param", "null"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getValue(){
		return getDefaultValue();
	}

	public void setValue(String value){
		setDefaultValue(value);
	}

	public String getName(){
		return getNewName();
	}

	public void setName(String name){
		setNewName(name);
	}
	
	public String getType(){
		return getNewTypeName();
	}

	public void setType(String type) {
		setNewTypeName(type);
	}
}
