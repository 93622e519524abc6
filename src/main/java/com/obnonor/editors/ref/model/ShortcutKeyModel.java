/*
 * Models one keyboard shortcut as key, role and onCommand, and converts it to and from a shortcut
 * DOM element in the document given through setDocument.
 */
package com.obnonor.editors.ref.model;

import com.obnonor.editors.ref.section.common.IModelAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ShortcutKeyModel implements IModelAction {

	/**
	 * Fields start empty rather than null, so a model that was never read from XML produces a bare
	 * shortcut element.
	 */
	private String key = "";

	private String onCommand = "";
	
	private String role = "";

	private Document document = null;

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the onCommand
	 */
	public String getOnCommand() {
		return onCommand;
	}

	/**
	 * @param onCommand
	 *            the onCommand to set
	 */
	public void setOnCommand(String onCommand) {
		this.onCommand = onCommand;
	}

	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * @param role the role to set
	 */
	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Shortcuts carry no name: getName returns null and getItemName returns an empty string.
	 */
	public String getName() {
		return null;
	}

	public Document getDocument() {
		return this.document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	/**
	 * setDocument must be called first, because document starts as null.
	 */
	public Element modelToElement() {
		Element rv = this.document.createElement("shortcut");

		if (this.key != null && !this.key.equals("")) {
			rv.setAttribute("key", this.key);
		}

		if (this.role != null && !this.role.equals("")) {
			rv.setAttribute("role", this.role);
		}

		if (this.onCommand != null && !this.onCommand.equals("")) {
			rv.setAttribute("onCommand", this.onCommand);
		}
		return rv;
	}

	/**
	 * Missing attributes come back from getAttribute as empty strings, which modelToElement then
	 * leaves out.
	 */
	public void xmlToModel(Element elm) {
		this.setKey(elm.getAttribute("key"));
		this.setRole(elm.getAttribute("role"));
		this.setOnCommand(elm.getAttribute("onCommand"));
	}

	public String getItemName() {
		return "";
	}
}
