package com.obnonor.wizards;

import com.obnonor.common.xml.SchemaParser;

import java.util.Vector;

import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wizard for adding a child element to a parent chosen from the tags the schema allows under it.
 */
public class NxNewTagWizard extends Wizard {

	// Schemafile to use.
	SchemaParser schemaParser;

	// File that the element will be added to.
	Document document;

	// Parent element
	Element parent;
	String parentTag;
	
	// Page to choose which tag to add.
	NxTagSelectionPage page;
	
	public NxNewTagWizard(SchemaParser schemaParser_, Document document_, Element parent_) {
		// The tag name comes from getLocalName, so parent_ must not be null and a
		// non-namespace-aware element may yield null here.
		this(schemaParser_,document_,parent_.getLocalName());
		parent = parent_;
	}

	public NxNewTagWizard(SchemaParser schemaParser_, Document document_,String parent_) {
		this.schemaParser = schemaParser_; 
		this.document = document_;
		this.parentTag = parent_;
		
		setWindowTitle("New Configuration Element Wizard - Obnonor Studio");
	}

	public void addPages() 
	{
	  Vector<String> tags = schemaParser.getChildElements(parentTag);
		page = new NxTagSelectionPage("DataServiceConfigurationPage", tags, document, parent);
		addPage(page);
	}
	
	public boolean performFinish() 
	{
	  // With nothing selected the wizard still closes successfully, without creating an element.
	  if( page.canFinish() )
		  return page.finish();
	  else 
	    return true;
	}
	
	/**
	 * Gets the element that was created so that it can be added to the model.
	 * @return Element
	 */
	public Element getCreatedElement()
	{
			return page.getCreatedElement();
	}
}
