package com.obnonor.editors.ref.model;

import com.obnonor.editors.ref.section.common.IModelAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model for a split view column or row; mode 0 is column, any other value is row.
 */
public class SplitViewColRowModel implements IModelAction {
	public static final int SPLIT_VIEW_MIDDLE_MODE_COL = 0;
	public static final int SPLIT_VIEW_MIDDLE_MODE_ROW = 1;

	/**
	 * 父节点.
	 */
	private SplitViewModel parentModel;

	/**
	 * col/row.
	 */
	private int mode;

	/**
	 * 数字部分.
	 */
	private int length;

	/**
	 * 单位部分.
	 */
	private String unit;
	
	/**
	 * row或   col.
	 */
	private String name;
	
	/**
	 * 保存文档实例.
	 */
	private Document document;
	
	/**
	 * 获取数字.
	 * 
	 * @return 数字.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * 设置数字.
	 * @param length
	 *            设置的数字.
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * 获取单位.
	 * 
	 * @return 单位.
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * 设置单位.
	 * @param unit
	 *            设置的单位.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * 获取splitView的Model实例.
	 * 
	 * @return splitView的Model实例.
	 */
	public SplitViewModel getParentModel() {
		return parentModel;
	}

	/**
	 * 设置splitView的Model实例.
	 * @param parentModel
	 *            所要设置的splitView的Model实例.
	 */
	public void setParentModel(SplitViewModel parentModel) {
		this.parentModel = parentModel;
	}

	/**
	 * 获取模式.
	 * 
	 * @return 模式.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * 设置模式.
	 * @param mode
	 *            所要设置的模式.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public String getModeName() {
		return this.mode == SPLIT_VIEW_MIDDLE_MODE_COL ? "column" : "row";
	}
	
	public String getModeAttrName() {
		return this.mode == SPLIT_VIEW_MIDDLE_MODE_COL ? "Width" : "Height";
	}

	/**
	 * 设置name.
	 * @param name
	 * 				设置的name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 获取name属性.
	 * @return name属性.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * 获取文档.
	 * @return 文档.
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * 设置文档.
	 * @param document
	 *            设置的文档.
	 */
	public void setDocument(Document document) {
		this.document = document;
	}

	/**
	 * 转换Model到Xml.
	 * @return Xml元素.
	 */
	public Element modelToElement() {
		Element rv;
		// Only the percent unit is written; the unit field is not used here. A length of 0 leaves
		// out the size attribute.
		if(this.mode == SPLIT_VIEW_MIDDLE_MODE_COL) {
			rv = this.document.createElement("col");
			if(length != 0) {
				rv.setAttribute("width", this.length + "%");
			}
		} else {
			rv = this.document.createElement("row");
			if(length != 0) {
				rv.setAttribute("height", this.length + "%");
			}
		}
		return rv;
	}

	/**
	 * 转换Xml到Model.
	 * @param elm
	 *            Xml元素.
	 */
	public void xmlToModel(Element elm) {
		// Reading sets name to "col" or "row" from which attribute is present but leaves mode
		// unchanged, so mode must be set separately before calling modelToElement.
		String width = elm.getAttribute("width");
		if(width.equals("")) {
			this.name = "row";
			width = elm.getAttribute("height");
		} else {
			this.name = "col";
		}
		// Strips one trailing unit character, e.g. "25%" gives 25; a pixel value like "25px"
		// leaves "25p" and throws NumberFormatException, and an element with neither attribute
		// throws StringIndexOutOfBoundsException.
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
