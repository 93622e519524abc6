/*
 * Builds the MCO class wizard lazily on the first getWizard call and returns that same instance
 * afterwards. It fills the getDataMethod template from JavaMCOBundle with "Object" and adds the
 * result as an extra method, along with a one-entry import array. It then initialises the wizard
 * on the designer's project and keeps the new file closed.
 */
package com.obnonor.designer.wizards.data.mco;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

/**
 *
 * Wizard node for creating Managed Client Object sources.
 */
public class CreateJavaMCOWizardNode extends BasicSourceWizardNode {

    public IWizard getWizard() {
		if(wizard == null) {
			wizard = new CreateJavaMCOWizard(this.eventModel);
			try {
			    ResourceBundle rb = ResourceBundle.getBundle("com.obnonor.designer.wizards.data.mco.JavaMCOBundle"); //$NON-NLS-1$
			    
			    // MessageFormat substitutes "Object" for the template's first placeholder.
			    String getData = new MessageFormat(rb.getString("getDataMethod")).format(new String[] {"Object"}); //$NON-NLS-1$
			    
			    String[] imports = new String[] { "" }; //$NON-NLS-1$
			    
			    ((CreateJavaMCOWizard) wizard).addAdditionalImports(imports);
			    ((CreateJavaMCOWizard) wizard).addAdditionalMethods(new String[] {getData});
		        
			  
				((CreateJavaMCOWizard) wizard).init(PlatformUI.getWorkbench(), new StructuredSelection(this.elementModel.getDesigner().getProject()));
			    ((CreateJavaMCOWizard) wizard).setOpenFileInEditor(false);
			} catch (MissingResourceException mre) {
			    // A missing bundle or key skips the remaining setup, including init, and the
			    // wizard is still returned.
			    ResourceBundle rb = null;
			}
		}
		return wizard;
	}

}
