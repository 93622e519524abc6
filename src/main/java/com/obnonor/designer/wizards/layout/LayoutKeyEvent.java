/*
 * Handles the Enter key in layout property fields: for a Text source it validates that field, then
 * all fields, through LayoutWizardHelper, shows the first message on the wizard page, and applies
 * the panel's properties only when both checks pass; Enter from any other widget applies them
 * directly.
 */
package com.obnonor.designer.wizards.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

public class LayoutKeyEvent implements KeyListener {

	PropertyPanel propertyPane;
	
	public LayoutKeyEvent(PropertyPanel propertyPane) {
		this.propertyPane = propertyPane;
	}

	public void keyPressed(KeyEvent event) {
		if (event.keyCode == SWT.CR) {
			Object source = event.getSource();
			if (source instanceof Text) {
				Text text = (Text) event.widget;

		        String msg = LayoutWizardHelper.validateText(text);
		        
		        if (msg != null) {
		          LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(false, msg);
		          return;
		        }
		        
		        // Reached only when the single field passed; any message here leaves the page
		        // incomplete.
		        msg = LayoutWizardHelper.validateAllTexts(text);
			        
		        if (msg != null) {
		          LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(false, msg);
		        }
		        else {
		          LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(true, null);
		          // just apply the given properties
		          propertyPane.applyProperties();
			               
		        }  
			        			        
			}
			else {
				// This runs for Enter key events from non-Text sources.
				propertyPane.applyProperties();
			}
		}
	}	

	public void keyReleased(KeyEvent event) {

	}

}
