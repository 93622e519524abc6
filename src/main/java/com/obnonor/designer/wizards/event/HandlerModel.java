package com.obnonor.designer.wizards.event;

import com.obnonor.visualeditor.element.ElementModel;

/**
 * A handler found by a handler collector: its scope ("current" page or "project"), its source
 * (class name, file path), the element that defines it, if any, and an object the handler type
 * keeps with it (a servlet's url pattern).
 */
public class HandlerModel {
	private String scope;
	private String source;
	/**
	 * Untyped: its class depends on the handler type, so readers must cast to what that type
	 * stores.
	 */
	private Object object;
	private ElementModel element;

	public HandlerModel() {
	}

	/**
	 * Any argument may be null; nothing is checked, and the objects are stored, not copied.
	 */
	public HandlerModel(String scope, String source, Object object, ElementModel element) {
		this.scope = scope;
		this.source = source;
		this.object = object;
		this.element = element;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public ElementModel getElement() {
		return element;
	}

	public void setElement(ElementModel element) {
		this.element = element;
	}
}
