/*
 * Hosts a multi-page editor whose form pages and text contents share one parsed DOM held in doc.
 * Two form pages are added, each with its tab label. On save, both pages write into that DOM and
 * it is turned back into a string. When the text changes, the text is parsed again and only the
 * page at the given index is refreshed.
 */
package com.obnonor.editors.ref;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.FormSourceEditor;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

public class RefConfigurationEditor
	extends FormSourceEditor
{
	public final static String ID="com.obnonor.form.editors.refeditor";
	
	private GeneralDefinationPage generalDefinationPage = null;

	private PageDefinitionPage pageDefinitionPage = null;
	
	private Document doc = null;
	
	protected void addPages(){
		super.addPages();
		// The contents are parsed only after the superclass pages are added. serializeFormToDOM
		// depends on doc having been set here or by synchronizeForm.
		doc = XmlParser.parseString(getContents());
	}
	
	protected void addFormPages(){
		
		generalDefinationPage = new GeneralDefinationPage(this, RefConfigBundle.refEditor_general_id, RefConfigBundle.refEditor_general_title);
		// The index is taken before addPage, so it equals the slot the page will fill, and
		// setPageText targets that same slot with getPageCount()-1. With no pages yet, for
		// example, both come to 0.
		generalDefinationPage.setIndex(getPageCount());
		
		try{
			addPage(generalDefinationPage);
			setPageText(getPageCount()-1, RefConfigBundle.refEditor_general_title);
		}catch( PartInitException e ){
			e.printStackTrace();
		}
		
		pageDefinitionPage = new PageDefinitionPage(this, RefConfigBundle.refEditor_page_id, RefConfigBundle.refEditor_page_title);
		pageDefinitionPage.setIndex(getPageCount());

		try{
			addPage(pageDefinitionPage);
			setPageText(getPageCount()-1, RefConfigBundle.refEditor_page_title);
		}catch( PartInitException e ){
			e.printStackTrace();
		}
	}


	protected String serializeFormToDOM(){

		generalDefinationPage.serializeFormToDOM(doc);
		
		pageDefinitionPage.serializeFormToDOM(doc);

		return XmlParser.convertDocumentToString(doc);
	}

	protected void synchronizeForm(String xml, int pageIndex){
		// doc is always replaced, even when no page matches; index 0 refreshes the general page, 1
		// the page definition page, and any other index neither.
		doc=XmlParser.parseString(xml);
		
		if( generalDefinationPage!=null && pageIndex==0 ){
			generalDefinationPage.synchronizeData(doc);
		}

		if( pageDefinitionPage!=null && pageIndex==1 ){
			pageDefinitionPage.synchronizeData(doc);
		}
		
	}

}
