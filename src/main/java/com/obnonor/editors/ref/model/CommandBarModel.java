/*
 * Holds the attributes of one command-bar button and converts between them and a DOM button
 * element. xmlToModel copies six attributes from an element into the fields. modelToElement builds
 * a new button element from those fields in the document set through setDocument, so the document
 * must be set before converting back.
 */
package com.obnonor.editors.ref.model;

import com.obnonor.editors.ref.section.common.IModelAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CommandBarModel implements IModelAction {
	private String name;

	private String text;

	private String tooltip;

	private String image;

	private String role;

	private String onCommand;

	/**
	 * Owner document for the elements built by modelToElement; it stays null until setDocument is
	 * called.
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

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getOnCommand() {
		return onCommand;
	}

	public void setOnCommand(String onCommand) {
		this.onCommand = onCommand;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so absent attributes end
	 * up as "" rather than null.
	 */
	public void xmlToModel(Element elm) {
		this.setImage(elm.getAttribute("image"));
		this.setName(elm.getAttribute("name"));
		this.setText(elm.getAttribute("text"));
		this.setRole(elm.getAttribute("role"));
		this.setTooltip(elm.getAttribute("tooltip"));
		this.setOnCommand(elm.getAttribute("onCommand"));
	}

	public Element modelToElement() {
		Element rv = this.document.createElement("button");

		// Null and empty fields are both left off the element, so a round trip drops any attribute
		// that was missing or empty.
		if ( this.name != null && !this.name.equals("") ) {
			rv.setAttribute( "name", this.name );
		}
		if ( this.text != null && !this.text.equals("") ) {
			rv.setAttribute( "text", this.text );
		}
		if ( this.tooltip != null && !this.tooltip.equals("") ) {
			rv.setAttribute( "tooltip", this.tooltip );
		}
		if ( this.role != null && !this.role.equals("") ) {
			rv.setAttribute( "role", this.role );
		}
		if ( this.image != null && !this.image.equals("") ) {
			rv.setAttribute( "image", this.image );
		}
		if ( this.onCommand != null && !this.onCommand.equals("") ) {
			rv.setAttribute( "onCommand", this.onCommand );
		}
		return rv;
	}
	
	public String getItemName() {
		return this.name;
	}
}
