/*
 * Multi-page stylesheet editor based on FormSourceEditor, with a General and a Gradients form
 * page. Text reaches the forms through synchronizeForm, which parses the XML once and hands the
 * same DOM to both pages. It returns through serializeFormToDOM, where both pages write into that
 * DOM before it is turned back into a string. After each save or save-as, open Obnonor XML editors
 * in the same project are asked to refresh this stylesheet.
 */
package com.obnonor.editors.stylesheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.editors.core.FormSourceEditor;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

public class ObnonorStylesheetEditor extends FormSourceEditor {
	public static final String ID = "com.obnonor.editors.stylesheet.ObnonorStylesheetEditor";

	private GeneralFormPage _generalFormPage = null;
	private GradientsFormPage _gradientsFormPage = null;
	private Document _document = null;


	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void addFormPages() {
		_generalFormPage = new GeneralFormPage(this, "General", "com.obnonor.GeneralFormPage");
		// setPageText uses the same index as setIndex. This holds because the pages are added in
		// the order 0, then 1.
		_generalFormPage.setIndex(0);
		try {
			addPage(_generalFormPage);
			setPageText(0, "General");
		} catch (PartInitException e) {
			e.printStackTrace();
		}


		_gradientsFormPage = new GradientsFormPage(this, "Gradients", "com.obnonor.GradientsFormPage");
		_gradientsFormPage.setIndex(1);
		try {
			addPage(_gradientsFormPage);
			setPageText(1, "Gradients");
		} catch (PartInitException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Responsible for converting the data in the UI elements
	 * into an xml document and returning the result.
	 */
	protected String serializeFormToDOM() {
		// Both pages write into the one document from the last synchronizeForm, General first and
		// then Gradients, before it is converted back to text.
		_generalFormPage.serializeFormToDOM(_document);
		_gradientsFormPage.serializeFormToDOM(_document);
		return XmlParser.convertDocumentToString(_document);
	}
	/**
	 * Responsible for retrieving the data from the 
	 * xmlSourceEditor and setting the values on the UI elements.
	 */
	protected void synchronizeForm(final String xml, int xmlLineOffset) {
		// A fresh DOM is parsed on every call and replaces the previous one, so serialization
		// always builds on the latest source text.
		_document = XmlParser.parseString(xml);
		_generalFormPage.synchronizeData(_document);
		_gradientsFormPage.synchronizeData(_document);
	}
	public static void setErrorMessage(final String message) {
		// Writes to the status line of whichever editor is active in the active workbench window,
		// which need not be this instance.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
		.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(message);
	}

	
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);
		// The refresh runs only after the inherited save has returned.
		updateVisualEditors();
	}
	
	public void doSaveAs() {
		super.doSaveAs();
		updateVisualEditors();
	}
	
	private void updateVisualEditors() {
		IProject project = getProject();
		
		Vector allEditors = IDEHelper.getAllOpenEditors(project);
		
		for (int i=0; i < allEditors.size(); i++) {
			IEditorPart editorPart = (IEditorPart)allEditors.elementAt(i);
			
			// Only Obnonor XML editors in the same project are refreshed.
			if (editorPart instanceof ObnonorXmlEditor) {
				ObnonorXmlEditor editor = (ObnonorXmlEditor)editorPart;
				
				// The path is built by plain string concatenation of the web application folder
				// and the file's app-relative path, so any separator between them must come from
				// one of the two parts.
				String pathToFile = FileUtil.convertFileToAppRelativeString(getFile());
				
				ObnonorProjectSettings obnonorAttributes = ObnonorProjectSettings.getInstance(project);
				String obnonorPath = obnonorAttributes.getWebApplicationFolder(); 
				
				String webRelativePath = obnonorPath + pathToFile;
				
				
				// Each matching visual editor gets the project and the combined path, and reloads
				// the stylesheet found there.
				editor.getObnonorVisualEditor().getObnonorClientComposite().refreshStylesheet(project, webRelativePath);
			}
			
			
		}
	}
}
