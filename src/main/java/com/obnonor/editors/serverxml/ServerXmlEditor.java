/*
 * Pairs the XML source with two form pages over one parsed document. synchronizeForm parses the
 * source into _document and pushes it to both pages. serializeFormToDOM has the pages write their
 * fields back into that same document, then converts it to a string, so it needs synchronizeForm
 * to have run first.
 */
package com.obnonor.editors.serverxml;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.FormSourceEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

public class ServerXmlEditor extends FormSourceEditor { 
	
	public static final String ID = "com.obnonor.editors.serverxml.ServerXmlEditor"; //$NON-NLS-1$
	
	private GeneralFormPage  		_generalFormPage = null;
	private ResourcePoolPage        _resourceFormPage = null;
	/**
	 * Shared by both pages and replaced on every synchronizeForm call.
	 */
	private Document 		_document = null;
	
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);
	}
	
	protected void addFormPages() {
		_generalFormPage = new GeneralFormPage(this, "General", "com.obnonor.GeneralFormPage");  //$NON-NLS-1$ //$NON-NLS-2$
		_generalFormPage.setIndex(0);
		try {
			addPage(_generalFormPage);
			setPageText(0, "General"); //$NON-NLS-1$
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
		_resourceFormPage = new ResourcePoolPage(this, "Resource Pool", "com.obnonor.ResourcePoolFormPage");  //$NON-NLS-1$ //$NON-NLS-2$
		_resourceFormPage.setIndex(1);
		try {
			addPage(_resourceFormPage);
			setPageText(1, "Resource Pool"); //$NON-NLS-1$
		} catch (PartInitException e) {
			e.printStackTrace();
		}

	}
	
	protected String serializeFormToDOM() {
		_generalFormPage.serializeFormToDOM(_document);
		_resourceFormPage.serializeFormToDOM(_document);
		return XmlParser.convertDocumentToString(_document);
	}
	
	protected void synchronizeForm(String xmlSource, int action){
		// Each call reparses the source into a fresh document and reloads both pages from it, so
		// the form always reflects the latest source.
		_document = XmlParser.parseString(xmlSource);
		_generalFormPage.synchronizeData(_document);
		if(_resourceFormPage != null)
			_resourceFormPage.synchronizeData(_document);
	}
}
