/*
 * Nestable MCO-creation wizard. When nested it cannot finish on its own, and at the end of its
 * pages it turns to finishNestedWizard, which returns null here. After finishing inside an
 * event-handler wizard it opens the event model's file in an editor.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.wizards.IMcoWizardExtensionPoint;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class JavaMCOWizardExtension extends NewMCOWizard implements IMcoWizardExtensionPoint{
	
	
	/**
	 * Set through setParentWizard; only performFinish reads it, to reach the event model.
	 */
	protected IWizard parentWizard;
	
	
	public JavaMCOWizardExtension(){
		super(true);
	}
	
	
	@Override
	public void setParentWizard(IWizard parentWizard){
		this.parentWizard = parentWizard;
	}
	

	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage retPage = super.getNextPage(page);
		
		// When the base wizard has no further page, finishNestedWizard is consulted; it returns
		// null here, so the dialog sees no next page.
		if (retPage == null){
			retPage = finishNestedWizard();
		}
		
		return retPage;
	}	
	
	@Override
	public boolean canFinish() {
		// A nested wizard never finishes by itself; its parent drives completion.
		if (this.isNested()){
            return false;
        }
        return super.canFinish();
	}	
	
	
	
	@Override
    public boolean performFinish() {

		boolean result = super.performFinish();
		
        if (result && parentWizard != null && parentWizard instanceof EventHandlerWizard){
           EventModel eventModel = ((EventHandlerWizard)parentWizard).getEventModel();
           if (eventModel != null){
           	 IFile javaMcoFile = eventModel.getFile();
           	 if (javaMcoFile != null && javaMcoFile.exists()){
           		 try {
					// Any failure while opening the editor is printed and leaves the result
					// unchanged.
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), javaMcoFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
           	 }
           }
        }
        return result;		
	}
	
	
	public IWizardPage finishNestedWizard() {
		return null;
	}
	
	
	@Override
	public void openFileInEditor(){
		
		String question = "Would you like to open the new Managed Client Object?";
		// The base class opens the file only if the user answers yes.
		boolean res = SafeMessageDialog.questionMessage("Managed Client Object - Obnonor Studio", question);
		if (res){
			super.openFileInEditor();
		}
	}
	
	
	@Override
	public String getMCOName(){
		return super.getFullClassName();
	}
	
	
	@Override
	public boolean isNested() {
		return nested;
	}

	
	@Override
	public void setNested(boolean isNested){
		nested = isNested;
	}	
}
