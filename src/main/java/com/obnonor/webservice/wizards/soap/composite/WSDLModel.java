/*
 * Represents one node of an editable tree built from a WSDL operation: an operation, a complex
 * element or a leaf parameter with a text value. Nodes link both ways, since addChild and
 * removeChild keep each child's parent field in step with the parent's list. The constructor
 * derives a parameter's starting value, and any set of allowed values, from its built-in type
 * name.
 */
package com.obnonor.webservice.wizards.soap.composite;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class WSDLModel {
	
	public static enum WSDLType {
		OPERATION("WSDL Operation"),
		ELEMENT("WSDL Element"),
		PARAMETER("WSDL Parameter");
		
		private String name;
		WSDLType(String name){
			this.name = name;
		}
		
		public String toString(){
			return name;
		}
	}
	
	protected String name;
	protected List<WSDLModel> children = new ArrayList<WSDLModel>();
	private String value = "";
	private WSDLModel parent;
	private String buildInType;
	private WSDLType type;	
	private Set<String> enumValues;
	private boolean removable = false;

	public WSDLModel(String name, WSDLType type, String buildInType){
		this.name = name;
		this.type = type;
		this.buildInType = buildInType;
		// A boolean type starts as false, with allowed values sorted as empty, false, true. Any
		// other non-null type name takes its value from XSDBuildInTypeUtil. A null type name
		// leaves the value empty and sets no allowed values.
		if(buildInType != null){
			if("boolean".equalsIgnoreCase(buildInType)){
				Set<String> s = new TreeSet<String>();
				s.add("");
				s.add("false");
				s.add("true");
				value = "false";
				enumValues = s;
			} else {
				value = XSDBuildInTypeUtil.getInstanceValue(buildInType);
			}
		}
	}
	
	public List<WSDLModel> getChildren() {
		return children;
	}
	public void addChild(WSDLModel s){
		children.add(s);
		s.setParent(this);
	}
	
	public void addChild(int index, WSDLModel s){
		children.add(index, s);
		s.setParent(this);
	}
	
	/**
	 * WSDLModel does not override equals, so the list drops this exact instance; the parent is
	 * cleared even when the node was not a child.
	 */
	public void removeChild(WSDLModel s){
		children.remove(s);
		s.setParent(null);
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public WSDLModel getParent() {
		return parent;
	}

	public void setParent(WSDLModel parent) {
		this.parent = parent;
	}
	
	public String getBuildInType() {
		return buildInType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public WSDLType getType(){
		return type;
	}
	
	public String toString(){
		if(type == WSDLType.PARAMETER){
			return new StringBuilder().append(type).append(" [Name:").append(name).append("] Type=[").
					append(buildInType).append("]").toString();
		} else {
			return new StringBuilder().append(type).append(" ").append(" [Name:").append(name).append("]").toString();
		}
	}

	public Set<String> getEnumValues() {
		return enumValues;
	}

	public void setEnumValues(Set<String> enumValues) {
		this.enumValues = enumValues;
	}
	
	public boolean isRemovable(){
		return removable;
	}
	
	
	/**
	 * The copy keeps the name, type, type name and value, but not the children or the parent. It
	 * shares the same allowed-values set and is marked removable.
	 */
	public WSDLModel getCopyModel(){
		WSDLModel m = new WSDLModel(name, type, buildInType);
		m.setValue(value);
		m.setEnumValues(enumValues);
		m.setRemovable(true);
		return m;
	}
	
	public void setRemovable(boolean removable) {
		this.removable = removable;
	}
}
