/*
 * Holds the five string attributes of one status panel and moves them between this model and a DOM
 * element. xmlToModel reads the attributes from an element. modelToElement creates a new
 * status-panel element in the document set by setDocument and writes back only the non-empty
 * values. The element it returns is not attached anywhere, so the caller must insert it.
 */
package com.obnonor.editors.ref.model;

import com.obnonor.editors.ref.section.ConfigNodeDefine;
import com.obnonor.editors.ref.section.common.IModelAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model for one status panel of the status bar, converted to and from a "statusPanel" XML element.
 * (Written for this build: the first commit used it but held no source for it.)
 */
public class StatusBarModel implements IModelAction {
	private String name;

	private String text;

	private String width;

	private String alignment;

	private String image;

	/**
	 * This is the owner document that modelToElement uses to create elements; it stays null until
	 * setDocument is called.
	 */
	private Document document;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public void xmlToModel(Element elm) {
		// DOM getAttribute returns an empty string for a missing attribute. Absent attributes
		// therefore become empty strings here, and modelToElement leaves them out again.
		this.setName(elm.getAttribute("name"));
		this.setText(elm.getAttribute("text"));
		this.setWidth(elm.getAttribute("width"));
		this.setAlignment(elm.getAttribute("alignment"));
		this.setImage(elm.getAttribute("image"));
	}

	/**
	 * Requires setDocument first. Null or empty fields are left out.
	 */
	public Element modelToElement() {
		// A null document at this point throws, so setDocument must come before this call.
		Element rv = this.document.createElement(ConfigNodeDefine.STATUS_PANEL);

		if ( this.name != null && !this.name.equals("") ) {
			rv.setAttribute( "name", this.name );
		}
		if ( this.text != null && !this.text.equals("") ) {
			rv.setAttribute( "text", this.text );
		}
		if ( this.width != null && !this.width.equals("") ) {
			rv.setAttribute( "width", this.width );
		}
		if ( this.alignment != null && !this.alignment.equals("") ) {
			rv.setAttribute( "alignment", this.alignment );
		}
		if ( this.image != null && !this.image.equals("") ) {
			rv.setAttribute( "image", this.image );
		}
		return rv;
	}

	/**
	 * This is the panel's name: null until it is set, and empty after xmlToModel reads an element
	 * without a name attribute.
	 */
	public String getItemName() {
		return this.name;
	}
}
