package com.obnonor.designer.wizards.data;

import com.obnonor.visualeditor.element.ElementModel;

/**
 * A data source found by a source collector: its scope ("current" page or "project"), its source
 * (class name, file path) and the element that defines it, if any.
 */
public class SourceModel {
	/**
	 * Scope is free text here; nothing checks it against "current" or "project".
	 */
	private String scope;
	private String source;
	private ElementModel element;

	public SourceModel() {
	}

	/**
	 * Leaves scope and element null; the no-argument constructor leaves all three null.
	 */
	public SourceModel(String source) {
		this.source = source;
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

	public ElementModel getElement() {
		return element;
	}

	public void setElement(ElementModel element) {
		this.element = element;
	}
}
