package com.obnonor.designer.wizards.layout;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 *------------------------------------
 * TextModifyListener provides the listener for the text properties.
 * From the listener, it will be possible to provide the input validation
 *
 */

public class TextModifyListener implements ModifyListener {
  /**
   * The edited field is checked first so its own error takes priority. Only when it passes are all
   * fields checked, and only then is the page marked complete.
   */
  public void modifyText(ModifyEvent event) {
    String errorMsg = null;
    Text text = (Text) event.widget;
    errorMsg = LayoutWizardHelper.validateText(text);
    if (errorMsg !=null ) {
      LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(false,errorMsg);
    }else{
      errorMsg = LayoutWizardHelper.validateAllTexts(text);
      if(errorMsg!=null) //error case
       LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(false,errorMsg);
      else
       LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(true,null);  
    } 
  }
}
