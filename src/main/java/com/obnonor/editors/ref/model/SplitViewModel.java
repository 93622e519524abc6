/*
 * Models the top-level split-view table and converts it to and from a view-table DOM element. Only
 * name and direction take part in the conversion. columnsCount, rowsCount and unit are kept on the
 * model but never written to or read from the element.
 */
package com.obnonor.editors.ref.model;

import com.obnonor.editors.ref.section.common.IModelAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SplitViewModel implements IModelAction {
	
	/**
	 * Direction values for the direction attribute; setDirection accepts any string without
	 * checking it against them.
	 */
	public static final String SPLIT_VIEW_DISPLAY_DIRECTION_HORIZONTAL_TEXT = "horizontal";
	
	public static final String SPLIT_VIEW_DISPLAY_DIRECTION_VERTICAL_TEXT = "vertical";
	
	/**
	 * Unit texts for pixel and percent lengths; setUnit stores any string without checking it
	 * against them.
	 */
	public static final String SPLIT_VIEW_DISPLAY_LENGTH_UNIT_PIXEL_TEXT = "px";
	
	public static final String SPLIT_VIEW_DISPLAY_LENGTH_UNIT_PERCENT_TEXT = "%";
	/**
	 * splitView.name
	 */
	private String name;
	/**
	 * splitView.direction
	 */
	private String direction;
	
	private int columnsCount;
	
	private int rowsCount;
	/**
	 * splitView.unit
	 */
	private String unit;
	
	private Document document;
	
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getDirection() {
		return direction;
	}


	public void setDirection(String direction) {
		this.direction = direction;
	}


	public void setColumnsCount(int columnsCount) {
		this.columnsCount = columnsCount;
	}


	public int getColumnsCount() {
		return columnsCount;
	}
	
	public int getRowsCount() {
		return rowsCount;
	}


	public void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
	}

	public String getUnit() {
		return unit;
	}


	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Element modelToElement() {
		Element rv = this.document.createElement("view-table");
		// A null or empty name or direction is left out, and getAttribute returns "" for it on the
		// way back, so absent values round-trip as empty strings.
		if(this.name != null && !name.equals("")) {
			rv.setAttribute("name", this.name);
		}
		if(this.direction != null && !this.direction.equals("")) {
			rv.setAttribute("direction", this.direction);
		}
		return rv;
	}

	public void xmlToModel(Element elm) {
		this.name = elm.getAttribute("name");
		this.direction = elm.getAttribute("direction");
	}

	/**
	 *	相当于name属性但由于不是叶子节点此方法无效.
	 */
	public String getItemName() {
		return null;
	}
}
