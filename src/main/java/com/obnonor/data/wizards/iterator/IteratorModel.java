/*
 * Holds the state that the iterator wizard pages share: the root, iterator and table nodes, the
 * chosen data source, and the selected element. It also holds a detached "data:iterator" DOM
 * element that collects the iterator's attributes. getPreview serialises that element, and the
 * wizard wraps the same element in the ElementModel it inserts.
 */
package com.obnonor.data.wizards.iterator;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;
import com.obnonor.visualeditor.element.ElementModel;

import org.w3c.dom.Element;

public class IteratorModel {

	private boolean editing = false;

	private boolean newDataSource = false;

	private String templateFilePath;

	private String dataSourceType;

	/**
	 * Both arrays start empty rather than null, so callers can read their length before anything
	 * is set.
	 */
	private String[] sourceDatas = new String[0];
	
	private String[] columnNames = new String[0];

	private ComponentNode rootNode;

	private ComponentNode iteratorNode;
	
	private ComponentNode tableNode;

	private ElementModel dataSource;

	private ElementModel selectedElement;
	
	/**
	 * Created in its own empty document; it only enters the designer once the wizard wraps it in
	 * an ElementModel.
	 */
	private Element element;

	public IteratorModel(String namespace) {
		// The namespace comes from the caller, and the prefix is forced to "data" to match the
		// qualified name.
		this.element = XmlParser.createEmptyDocument().createElementNS(
				namespace, "data:iterator");
		element.setPrefix("data");
	}

	public void setIteratorAttribute(String name, String value) {
		this.element.setAttribute(name, value);
	}

	public String getIteratorAttribute(String name) {
		return this.element.getAttribute(name);
	}

	public String[] getSourceDatas() {
		return sourceDatas;
	}

	public void setSourceDatas(String[] sourceDatas) {
		this.sourceDatas = sourceDatas;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public ComponentNode getIteratorNode() {
		return iteratorNode;
	}

	public void setIteratorNode(ComponentNode iteratorNode) {
		this.iteratorNode = iteratorNode;
	}

	public ComponentNode getRootNode() {
		return rootNode;
	}

	public void setRootNode(ComponentNode rootNode) {
		this.rootNode = rootNode;
	}

	public String getPreview() {
		// Reflects every attribute set so far through setIteratorAttribute.
		return MacroXmlUtils.getStringFromElement(element);
	}

	public Element getElement() {
		return element;
	}

	public ElementModel getDataSource() {
		return dataSource;
	}

	public void setDataSource(ElementModel dataSource) {
		this.dataSource = dataSource;
	}

	public ElementModel getSelectedElement() {
		return selectedElement;
	}

	public void setSelectedElement(ElementModel selectedElement) {
		this.selectedElement = selectedElement;
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isNewDataSource() {
		return newDataSource;
	}

	public void setNewDataSource(boolean newDataSource) {
		this.newDataSource = newDataSource;
	}

	public String getTemplateFilePath() {
		return templateFilePath;
	}

	public void setTemplateFilePath(String templateFilePath) {
		this.templateFilePath = templateFilePath;
	}

	public ComponentNode getTableNode() {
		return tableNode;
	}

	public void setTableNode(ComponentNode tableNode) {
		this.tableNode = tableNode;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		// The passed array is kept and then changed in place, so the caller's array also ends up
		// holding labels instead of the original names.
		this.columnNames = columnNames;
		for(int i = 0; i < columnNames.length; i++) {
			columnNames[i] = ComponentHelper.getColumnLabel(columnNames[i]);
		}
	}
}
