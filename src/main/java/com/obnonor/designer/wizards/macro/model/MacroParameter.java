package com.obnonor.designer.wizards.macro.model;

/**
 * A parameter of a macro: the element and attribute whose value holds the placeholder {index},
 * and the value the user gives it.
 */
public class MacroParameter {
	/**
	 * Element and attribute are names only, not DOM nodes.
	 */
	private String element;
	private String attribute;
	private String value;
	/**
	 * No setter: the index is fixed at construction and ties the parameter to its {index}
	 * placeholder.
	 */
	private int index;

	public MacroParameter(String element, String attribute, String value, int index) {
		this.element = element;
		this.attribute = attribute;
		this.value = value;
		this.index = index;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getIndex() {
		return index;
	}
}
