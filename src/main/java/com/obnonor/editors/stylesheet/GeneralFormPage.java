/*
 * Builds the "General" page of the stylesheet editor. The page is a three-column form with a list
 * of defined styles, a style-attribute panel and a UI-component panel, and the last two get a
 * schema parser chosen from the project's UI syntax setting. The owning editor pushes a parsed DOM
 * in through synchronizeData and pulls edits back out through serializeFormToDOM. Both calls go
 * only through the style section, which the other two sections are linked to. A document that
 * arrives before the form is built is kept in a field and applied at the end of createFormContent.
 */
package com.obnonor.editors.stylesheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.editors.stylesheet.sections.ComponentSection;
import com.obnonor.editors.stylesheet.sections.StyleAttributeSection;
import com.obnonor.editors.stylesheet.sections.StyleSection;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;

public class GeneralFormPage extends FormPage {
	/**
	 * Last document given to synchronizeData. It is kept so a call made before createFormContent,
	 * while the sections are still null, still takes effect once they exist.
	 */
	Document _document = null;
	StyleSection _styleSection = null;
	StyleAttributeSection _styleAttributeSection = null;
	ComponentSection _componentSection = null;

	/**
	 * Create the form page.
	 * @param id
	 * @param title
	 */
	public GeneralFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * Create contents of the form.
	 * @param managedForm
	 */
	protected void createFormContent(IManagedForm managedForm) {
		
		ScrolledForm form = managedForm.getForm();
		
		
		SchemaParser schemaParser = null;
		
		// The project's UI syntax picks the schema, which feeds both the attribute and component
		// sections; any type not listed falls back to the Obnonor XML schema.
		UISyntaxType type = ObnonorProjectSettings.getProjectUiSyntaxType(getProject());
		
		switch (type) {
		case XAL:
			schemaParser = SchemaManager.getSchemaRepository(getProject()).getSchemaParser("http://openxal.org/ui");
			break;
		case XAL_JAVA:
			schemaParser = SchemaManager.getSchemaRepository(getProject()).getSchemaParser("http://openxal.org/ui/java");
			break;
		case XAL_HTML:
			schemaParser = SchemaManager.getSchemaRepository(getProject()).getSchemaParser("http://openxal.org/ui/html");
			break;
		default:
			schemaParser = SchemaManager.getSchemaRepository(getProject()).getObnonorXmlSchema();
		}
		
		// One toolkit is handed to all three sections, so their widgets are made by the same
		// FormToolkit instance.
		final FormToolkit toolkit = new FormToolkit(form.getDisplay());
		form.setText("Obnonor Stylesheet Editor");
	    Composite body = form.getBody();
	    GridLayout defaultLayout = new GridLayout();
	    // Three equal-width columns. Each section below takes one cell, so they sit left to right
	    // in creation order: styles, attributes, components.
	    defaultLayout.numColumns = 3;
	    defaultLayout.makeColumnsEqualWidth = true;
	    body.setLayout(defaultLayout);
	    {
	    	_styleSection = new StyleSection();
	    	_styleSection.setDescription("Styles that have been defined in this stylesheet");
	    	_styleSection.setText("Defined Styles");
	    	_styleSection.setToolkit(toolkit);
	    	_styleSection.setParent(this);
	    	GridData gData1 = new GridData(GridData.FILL_BOTH);
	    	_styleSection.create(body, gData1);
	    }
	    {
	    	// Receives the same schema parser instance as the component section, so both panels
	    	// work from one schema.
	    	_styleAttributeSection = new StyleAttributeSection(schemaParser);
	    	_styleAttributeSection.setDescription("Attributes to be applied to this style.");
	    	_styleAttributeSection.setText("Style Attributes");
	    	_styleAttributeSection.setToolkit(toolkit);
	    	_styleAttributeSection.setParent(this);
	    	GridData gData1 = new GridData(GridData.FILL_BOTH);
	    	_styleAttributeSection.create(body, gData1);
	    }

	    {
	    	_componentSection = new ComponentSection(schemaParser);
	    	_componentSection.setDescription("Obnonor widgets and attributes, select then add to style.");
	    	_componentSection.setText("UI Components");
	    	_componentSection.setToolkit(toolkit);
	    	_componentSection.setParent(this);
	    	GridData gData1 = new GridData(GridData.FILL_BOTH);
	    	_componentSection.create(body, gData1);
	    }	    
	    
	    
	    // Inform each page of the other.
	    _styleSection.setStyleAttributeSection(_styleAttributeSection);
	    _styleSection.setComponentSection(_componentSection);
		// Links run both ways between the style section and each of the other two, but the
		// attribute and component sections are never linked to each other directly.
		_styleAttributeSection.setStyleSection(_styleSection);
		_componentSection.setStyleSection(_styleSection);
		// Applies any document stored by an earlier synchronizeData. When none has arrived yet,
		// _document is null and nothing happens until the next synchronizeData call.
		updateSections(_document);
	    
	    form.setContent(body);
	    form.reflow(true);
	}
	
	/**
	 * Update the form and notify sections on model change. 
	 * @param document
	 */
	private void updateSections(Document document) {
		// A null document is ignored. A null _styleSection means the content is not built yet, and
		// the document then waits in _document.
		if (document != null && _styleSection != null) {
			_styleSection.initialize(document);
		}
	}
	/**
	 * Accepts a parsed document and synchronizes the data on the form.
	 */
	public void synchronizeData(Document document) {
		_document = document;
		updateSections(_document);
	}	
	
	/**
	 * Accepts a document and persists the data on the form.
	 */
	public void serializeFormToDOM(Document document) {
		// Leaves the document untouched when this page's content was never created.
		if (_styleSection == null) return;
		
		_styleSection.serializeFormToDOM(document);
	}	
	
	/**
	 * Resolves the project from the editor input. Returns null when the input is not a
	 * FileEditorInput, and that null is what the schema lookup in createFormContent then receives.
	 */
	protected IProject getProject() {
		IEditorInput editorInput = getEditorInput();
		IProject theProject = null;
		
		if (editorInput instanceof FileEditorInput) {
			FileEditorInput theInput = (FileEditorInput) editorInput;
			theProject = theInput.getFile().getProject();
		}

		return theProject;
		
	}	
	
}
