/*
 * Runs the parameterised wizard as a step inside a parent wizard. It is always constructed nested
 * and hides its own Finish while nested. After a successful finish it writes the new file's
 * location into the parent event wizard's model and opens the model's file.
 */
package com.obnonor.designer.wizards.ajax.mco;

import com.obnonor.designer.wizards.IMcoWizardExtensionPoint;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class ArexMCOWizardExtension extends ArexMCOWizard 
	implements IMcoWizardExtensionPoint {
	protected IWizard parentWizard = null;
	
	public ArexMCOWizardExtension(){
		super(true);
	}	
	
	
	public void setParentWizard(IWizard parentWizard){
		this.parentWizard = parentWizard;		
	}

	
	/**
	 * Once the inherited page order has no next page, the hook's result is used; here the hook
	 * returns null, so the result matches the superclass.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		if(nextPage==null){
			nextPage =  finishNestedWizard();
		}
		return nextPage;
	}
	
		
	/**
	 * While nested, Finish is never offered here, whatever the page state.
	 */
	public boolean canFinish(){
		if(isNested()) return false;
		else return super.canFinish();
	}
	
		
	public boolean performFinish(){
		boolean done = super.performFinish();
		
		if(done){
			if(parentWizard!=null && parentWizard instanceof EventHandlerWizard){				
				EventModel eventModel = ((EventHandlerWizard) parentWizard).getEventModel();
				
				if(eventModel!=null){
					// Handler text is the default location, a forward slash and the file name
					// recorded by the superclass finish.
					eventModel.setHandlerText(ArexMCOBundle.getString("ArexMCOWizard.default.location")+"/"+ getMCOFilename());
					//open editor
					IFile ifile = eventModel.getFile();
					if(ifile!=null && ifile.exists()){
						try {
							IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),  ifile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}												
			}
		}
		
		return done;
	}
	
	
	public IWizardPage finishNestedWizard(){
		return null;
	}
	
		
	public String getMCOName(){
		return super.getMCOName();
	}
}
