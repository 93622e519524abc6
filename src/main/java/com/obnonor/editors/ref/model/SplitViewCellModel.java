/*
 * Models one cell of a split view and converts it to and from a view-cell DOM element, storing the
 * cell's size as a bare percentage number.
 */
package com.obnonor.editors.ref.model;

import com.obnonor.editors.ref.section.common.IModelAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SplitViewCellModel implements IModelAction{
	
	/**
	 * splitView.column.cell name.
	 */
	private String name;
	/**
	 * splitView.column.cell.width.
	 */
	private int length;
	
	/**
	 * Chooses whether length is written as height (true) or width (false); xmlToModel does not set
	 * it.
	 */
	private boolean typeColumn;
	
	private Document document;
	
	public boolean isTypeColumn() {
		return typeColumn;
	}

	public void setTypeColumn(boolean typeColumn) {
		this.typeColumn = typeColumn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Element modelToElement() {
		Element rv;
		rv = this.document.createElement("view-cell");
		
		if(this.name != null && !this.name.equals("")) {
			rv.setAttribute("name", this.name);
		}
		
		// A length of 0 writes no size; otherwise a length of 30 with typeColumn true gives
		// height="30%".
		if(this.length != 0) {
			if(typeColumn) {
				rv.setAttribute("height", this.length + "%");
			} else {
				rv.setAttribute("width", this.length + "%");
			}
		}
		return rv;
	}

	public void xmlToModel(Element elm) {
		this.name = elm.getAttribute("name");
		String width = elm.getAttribute("width");
		if(width.equals("")) {
			width = elm.getAttribute("height");
		}
		// Drops the last character as the unit, so "25%" parses to 25; the value must be a number
		// followed by exactly one unit character.
		this.length = Integer.parseInt(width.substring(0,
				width.length() - 1));
	}

	/**
	 *	相当于name属性但由于不是叶子节点此方法无效.
	 */
	public String getItemName() {
		return null;
	}

}
