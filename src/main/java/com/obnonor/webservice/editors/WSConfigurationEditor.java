/*
 * Multi-page form editor over one shared DOM document, with a Definitions page followed by a
 * Requests page. Saving has each page serialize into _document and returns the result as XML text.
 * Synchronizing from source text reparses it into a new _document and then runs both pages'
 * serialization against it. addFormPages must run before either method, because both use the page
 * fields it sets.
 */
package com.obnonor.webservice.editors;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.TableSelectionFormEditor;

import org.eclipse.ui.PartInitException;

public class WSConfigurationEditor extends TableSelectionFormEditor {
	
	/**
	 * Holds the Requests page, despite the field name.
	 */
	private WSRequestFormPage treeSelectionFormPage;
	private WSDefinitionFormPage webServiceDefinitionFormPage;
	
	public String getNamespace() {
		return "http://obnonor.com/service/data/webservice"; 
	}

	protected void addFormPages() {
		// If either page fails to initialise, the exception is only printed; any later page is not
		// added and its field stays null.
		try {
			webServiceDefinitionFormPage = new WSDefinitionFormPage(this,"WebServiceDefinitionFormPage","WebServiceDefinitionFormPage");
			// The index is set before addPage, so it matches the slot the page will fill:
			// Definitions gets 0 and Requests gets 1. getPageCount() - 1 then labels the page just
			// added.
			webServiceDefinitionFormPage.setIndex( getPageCount() );
			addPage( webServiceDefinitionFormPage );
			setPageText(getPageCount() - 1,"Definitions");
			treeSelectionFormPage = new WSRequestFormPage(this,"WebServiceRequestFormPage","WebServiceRequestFormPage");
			treeSelectionFormPage.setIndex( getPageCount() );
			addPage( treeSelectionFormPage );
			setPageText(getPageCount() - 1,"Requests");
		}
		catch( PartInitException e ) { e.printStackTrace(); } 
	}


	protected String serializeFormToDOM() {
		// The Requests page writes first, then the Definitions page, both into the same document.
		treeSelectionFormPage.serializeFormToDOM(_document);
		webServiceDefinitionFormPage.serializeFormToDOM(_document);
		return XmlParser.convertDocumentToString(_document);
	}


	protected void synchronizeForm(String source,int index) {

		// Replaces the shared document, so the pages' serialization below works on the newly
		// parsed tree.
		_document = XmlParser.parseString(source);		
		treeSelectionFormPage.serializeFormToDOM(_document);
		webServiceDefinitionFormPage.serializeFormToDOM(_document);
	}

}
