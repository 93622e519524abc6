/*
 * Models one menu entry, either a plain item or a group, and converts it to and from a DOM
 * element. menuType steers every conversion: 1 builds an item element and any other value builds a
 * menuGroup element. Type 2 also marks a custom-file entry, whose content is kept under the custom
 * key through XmlParser instead of in onCommand. Because xmlToModel branches on menuType, menuType
 * must be set before an element is read.
 */
package com.obnonor.editors.ref.model;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.ref.section.common.IModelAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MenuModel implements IModelAction {
	private String name;

	private String text;

	private String tooltip;

	private String image;

	private String role;

	private String onCommand;

	private Document document;
	
	/**
	 * Prefixes that getItemName puts before the name to tell groups from items.
	 */
	public static final String primaryMenu = "MenuGroup:";
	public static final String secondMenu = "Item:";
	
	private String customFile;
	
	/**
	 * 1 means an item and 2 a custom-file group; 0, the default, is treated like a group.
	 */
	private int menuType;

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

	public String getOnCommand() {
		return onCommand;
	}

	public void setOnCommand(String onCommand) {
		this.onCommand = onCommand;
	}

	/**
	 * @return the customFile
	 */
	public String getCustomFile() {
		return customFile;
	}

	/**
	 * @param customFile the customFile to set
	 */
	public void setCustomFile(String customFile) {
		this.customFile = customFile;
	}

	/**
	 * @return the menuType
	 */
	public int getMenuType() {
		return menuType;
	}

	/**
	 * @param menuType the menuType to set
	 */
	public void setMenuType(int menuType) {
		this.menuType = menuType;
	}

	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * @param role
	 *            the role to set
	 */
	public void setRole(String role) {
		this.role = role;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Element modelToElement() {
		Element rv = null;
		// 1: item, 2: custom file
		if (this.menuType == 1) {
			rv = this.document.createElement("item");
		} else {
			rv = this.document.createElement("menuGroup");
		}

		if (this.name != null && !this.name.equals("")) {
			// A custom-file entry saves the fixed name customer whatever this.name holds, but only
			// when name is non-empty.
			if(this.menuType == 2) {
				rv.setAttribute("name", "customer");
			} else {
				rv.setAttribute("name", this.name);
			}
		}

		if (this.text != null && !this.text.equals("")) {
			rv.setAttribute("text", this.text);
		}
		if (this.tooltip != null && !this.tooltip.equals("")) {
			rv.setAttribute("tooltip", this.tooltip);
		}
		if (this.role != null && !this.role.equals("")) {
			rv.setAttribute("role", this.role);
		}
		if (this.image != null && !this.image.equals("")) {
			rv.setAttribute("image", this.image);
		}
		if (this.onCommand != null && !this.onCommand.equals("")) {
			rv.setAttribute("onCommand", this.onCommand);
		}
		
		// The custom file is written for any menuType whenever it is non-empty, not only for type
		// 2.
		if (this.customFile != null && !this.customFile.equals("")) {
			XmlParser.setStringValue(document, rv, "custom", customFile);
		}
		return rv;
	}

	public void xmlToModel(Element elm) {
		this.setImage(elm.getAttribute("image"));
		this.setName(elm.getAttribute("name"));
		this.setText(elm.getAttribute("text"));
		this.setRole(elm.getAttribute("role"));
		this.setTooltip(elm.getAttribute("tooltip"));
		
		// Type 2 reads the custom file and leaves onCommand untouched; every other type reads
		// onCommand.
		switch(this.menuType) {
			case 2:
				this.setCustomFile(XmlParser.getStringValue(elm, "custom"));
				break;
			default:
				this.setOnCommand(elm.getAttribute("onCommand"));
		}
	}

	public String getItemName() {
		// For example, the name file gives Item:file when menuType is 1 and MenuGroup:file
		// otherwise.
		if (this.menuType == 1) {
			return secondMenu + this.name;
		} else {
			return primaryMenu + this.name;
		}
	}
}
