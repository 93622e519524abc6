/*
 * Picks a delegate wizard in init from the selected project, or else the active one, then copies
 * the delegate's pages into itself and leaves finishing to the delegate. init must run before
 * addPages and performFinish, since both use the delegate.
 */
package com.obnonor.wtp.wizards;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.project.NewXMLStylesheetWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.css.ui.internal.image.CSSImageHelper;
import org.eclipse.wst.css.ui.internal.wizard.NewCSSWizard;

/**
 * Wrapper that forwards to the Obnonor stylesheet wizard for Java platform or toolkit projects,
 * and to the standard CSS wizard otherwise.
 */
public class NewDynamicXMLStylesheetWizard extends Wizard implements
        INewWizard {
	/**
	 * Chosen once in init, and null until then.
	 */
	private INewWizard wizard;
	
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    	IProject project = DesignerIDEHelper.toProject(selection);
    	// When the selection yields no project, the active project is used; if both are null, the
    	// CSS wizard is chosen.
    	if(project == null) {
    		project = IDEHelper.getActiveProject();
    	}
    	
    	if(project != null && (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project))) {
    		wizard = new NewXMLStylesheetWizard();
    	} else {
    		wizard = new NewCSSWizard();
    	}    	
		wizard.init(workbench, selection);
		
	    // The banner is always the CSS image, whichever delegate was chosen; the title comes from
	    // the delegate.
	    setDefaultPageImageDescriptor(CSSImageHelper.getInstance().getImageDescriptor("icons/full/wizban/newcssfile_wiz.png"));
	    setWindowTitle(wizard.getWindowTitle());
    }

    public void addPages() {	
    	// The delegate builds its pages first; addPage then registers each one with this wizard,
    	// which runs the navigation.
    	wizard.addPages();    	
    	IWizardPage[] pages = wizard.getPages();
    	for (int i = 0; i < pages.length; i++) {
			addPage(pages[i]);
		}    	    	
    }

    public boolean performFinish() {
    	// The delegate was never placed in a dialog itself, so it gets this wizard's container
    	// before it finishes.
    	wizard.setContainer(this.getContainer());
		return wizard.performFinish();
    }
}
