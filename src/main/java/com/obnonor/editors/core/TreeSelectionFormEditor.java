/*
 * Abstract form editor with one Design page that mirrors an XML document. synchronizeForm parses
 * source text into _document and pushes it to the page; serializeFormToDOM writes the page's state
 * back into that same document before turning it into text.
 */
package com.obnonor.editors.core;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

public abstract class TreeSelectionFormEditor extends FormSourceEditor {
	protected Document _document;
	protected TreeSelectionFormPage treeSelectionFormPage;
	
	@Override
	protected void addFormPages() {
		treeSelectionFormPage = createTreeSelectionFormPage();
		// The index is taken before addPage, so it equals the position the page will occupy; the
		// label below reaches the same page through getPageCount()-1.
		treeSelectionFormPage.setIndex(getPageCount());
		
		try {
			addPage(treeSelectionFormPage);
			setPageText(getPageCount()-1, "Design");
		}
		catch (PartInitException e) {
			e.printStackTrace();
		}		
	}
	
	protected abstract TreeSelectionFormPage createTreeSelectionFormPage();
	
	/**
	 * Write the form into the document and return it as source
	 */
	protected String serializeFormToDOM() {		
		treeSelectionFormPage.serializeFormToDOM(_document);
		return XmlParser.convertDocumentToString(_document);
	}
	
	protected void synchronizeForm(String source, int pageIndex){		
		_document = XmlParser.parseString(source);
		treeSelectionFormPage.synchronizeData(_document);
	}
	
	public Document getDocument(){
		return _document;
	}	
	
	public SchemaParser getSchemaParser(){
		return SchemaManager.getSchemaRepository(this.getProject())
			.getSchemaParser(this.getNamespace());
	}
	
	public abstract String getNamespace();
	
	public abstract String getRootElementTag();
}
