/*
 * Reopens an existing formatter of a known type: the model is given that type, marked as an edit
 * and tied to the element's file element. Only the pages for that type and the preview are added,
 * with no type selection page, and the parent's getNextPage routing applies from there.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.visualeditor.element.ElementModel;

public class EditFormatterWizard extends CreateFormatterWizard
{
	private String formatterType="";
    
    public EditFormatterWizard(ElementModel element, String formatterType )
    {
    	super( element );
    	this.formatterType = formatterType;
    	formatterModel.setType(formatterType);
    	formatterModel.setEditFormatter(true);
        formatterModel.setElement( element.getFileElement() );
    }
    
    public void addPages()
    {
    	// For the formatter type, both the class and the JS page are added, because getNextPage
    	// picks one of them by project kind when the preview is skipped.
    	if( formatterType.equals( "formatter" ) )
        {
            customizedFormatterPage = new FormatterCustomizedPage("customizedPage", formatterModel, this.schemaParser);
            addPage( customizedFormatterPage );
            newClassWizardPage = new NewFormatterClassWizardPage(formatterModel);
    		addPage(newClassWizardPage);
    		
    		newJsWizardPage = new NewFormatterJSWizardPage("newJs", formatterModel);
    		addPage(newJsWizardPage);
        }
        else if( formatterType.equals( "formatterChain" ) )
        {
            chainPage = new FormatterChainPage("formatterChainPage", formatterModel, this.schemaParser);
            addPage( chainPage );
        }
        else
        {
            formatterPage = new FormatterPage("formatterPage", formatterModel, this.schemaParser);
            addPage( formatterPage );
        }
    	// Added for every type, since the inherited routing sends the chain, plain formatter,
    	// class and JS pages to the preview.
    	previewPage = new FormatterPreviewPage("previewPage", formatterModel);
		addPage(previewPage);
    }
}
