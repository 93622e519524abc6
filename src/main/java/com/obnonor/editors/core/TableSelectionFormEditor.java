/*
 * Abstract form editor that holds a parsed XML document and gets the schema parser for the
 * subclass's namespace from the project's schema repository.
 */
package com.obnonor.editors.core;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;

import org.w3c.dom.Document;

public abstract class TableSelectionFormEditor extends FormSourceEditor {
	protected Document _document;

	public Document getDocument(){
		return _document;
	}
	
	public SchemaParser getSchemaParser(){
		return SchemaManager.getSchemaRepository(this.getProject())
			.getSchemaParser(this.getNamespace());
	}
	
	public abstract String getNamespace();
	
}
