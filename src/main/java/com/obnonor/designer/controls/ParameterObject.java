/*
 * Plain holder for a parameter's type, name and value, with type defaulting to "Object".
 */
package com.obnonor.designer.controls;

import org.eclipse.core.runtime.Assert;

public class ParameterObject implements IParameterObject {

	private String fType= "Object"; //$NON-NLS-1$
	private String fValue;
	private String fName;
	
	/**
	 * Leaves fType at its "Object" default.
	 */
	public ParameterObject(String name, String value){
		fName= name;
		fValue= value;
	}
	
	public ParameterObject(String type, String name, String value){
		fType= type;
		fName= name;
		fValue= value;
	}
	
	static public ParameterObject createObjectForAddedParameter(){
		return new ParameterObject("Object", "param", "null"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getType(){
		return fType;
	}
	
	public void setType(String typeName) {
		// Setters reject null, but the constructors store whatever they get, null included.
		Assert.isNotNull(typeName);
		fType= typeName;
	}	
	
	public String getName(){
		return fName;
	}
	
	public void setName(String newName) {
		Assert.isNotNull(newName);
		fName= newName;
	}	
	
	public String getValue(){
		return fValue;
	}
	
	public void setValue(String value) {
		Assert.isNotNull(value);
		fValue= value;
	}	

	/**
	 * Formats as "type name: value", so createObjectForAddedParameter gives "Object param: null".
	 */
	@Override
	public String toString(){
		return fType + " " + fName + ": " + fValue; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
