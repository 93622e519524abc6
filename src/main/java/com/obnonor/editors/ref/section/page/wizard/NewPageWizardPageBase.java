/*
 * Base for the new-page wizard pages: it holds the shared model and ties page completion to the
 * error message.
 */
package com.obnonor.editors.ref.section.page.wizard;

import java.util.List;

import com.obnonor.editors.ref.PageConfigInfoBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

public abstract class NewPageWizardPageBase extends WizardPage {
	protected NewPageModel model = null;
	
	public NewPageWizardPageBase(String pageName) {
		super(pageName);
	}
	
	public NewPageWizardPageBase(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}
	
    /**
	 * Marks the page incomplete while an error message is shown.
     */
    public void setErrorMessage(String value) {
    	super.setErrorMessage(value);
        // A message of only whitespace, such as "  ", counts as no error and marks the page
        // complete.
        if (value!=null && value.trim().length() > 0) {
            setPageComplete(false);
        } else{
            setPageComplete(true);
        }
    }
    
    
    /**
     * An empty name keeps the empty-name error, and a name already in the model's page container
     * gets the already-defined error. Any other name clears the error by passing null.
     */
    protected void checkPageName(String name) {
    	String errMsg = PageConfigInfoBundle.getString("InputBaseInfoPage.ERROR_PAGE_NAME_EMPTY");
    	
		if (!name.equals("")) {
			List list = this.model.getPageContainer();
			if (list.contains(name)) {
				errMsg = PageConfigInfoBundle.getString("InputBaseInfoPage.ERROR_PAGE_NAME_DEFINED");
			} else {
				errMsg = null;
			}
		}
		
		this.setErrorMessage(errMsg);
    }
}
