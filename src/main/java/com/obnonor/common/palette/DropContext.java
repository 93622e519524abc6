/*
 * Holds what a palette drop needs to know about its target: the project, a schema parser, and the
 * target's tag name and namespace URI. PaletteTransferObject.validateDrop and drop receive it.
 */
package com.obnonor.common.palette;

import com.obnonor.common.xml.SchemaParser;

import org.eclipse.core.resources.IProject;

public class DropContext
{
	/**
	 * Every field starts null until its setter is called, so readers must handle a missing
	 * project, parser, tag or namespace.
	 */
	private IProject    _project = null;
	private SchemaParser    _schemaParser = null;
	private String          _targetTagName = null;
	private String          targetNamespaceUri = null;

	
	public IProject getProject() {
		return _project;
	}

	public void setProject(IProject project) {
		this._project = project;
	}

	public SchemaParser getSchemaParser() {
		return _schemaParser;
	}

	public void setSchemaParser(SchemaParser schemaParser) {
		this._schemaParser = schemaParser;
	}

	public String getTargetTagName() {
		return _targetTagName;
	}

	public void setTargetTagName(String tagName) {
		this._targetTagName = tagName;
	}

	public String getTargetNamespaceUri() {
		return targetNamespaceUri;
	}

	public void setTargetNamespaceUri(String targetNamespaceUri) {
		this.targetNamespaceUri = targetNamespaceUri;
	}
}
