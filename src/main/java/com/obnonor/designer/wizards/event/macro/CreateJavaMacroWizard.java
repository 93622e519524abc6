package com.obnonor.designer.wizards.event.macro;

import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.macro.MacroWizard;

public class CreateJavaMacroWizard extends MacroWizard{
    
    /** The model that handles data centralization for the event wizard.
     */
    private EventModel eventModel;
    
    /** Constructs a CreateJavaMacroWizard
     * @param model The model that handles data centralization for the event wizard
     */
    public CreateJavaMacroWizard(EventModel model){
        
        super(model.getFile(), null, true);
        eventModel = model;
    }
    
    public boolean performFinish(){

        boolean performFinish = super.performFinish();
        
        // Handler text is set only after a successful finish; the old parameters are cleared first
        // so stale ones are not kept.
        if(performFinish){
            
			eventModel.clearEventHandlerParameters();
			
			// Without a parameter page the handler text stays unchanged.
			if(macroWizardParameterPage != null){
	            String handlerText = macroWizardParameterPage.getHandlerText(eventModel, macroWizardModel.getMacroName());
	            eventModel.setHandlerText(handlerText);
			}
        }
        
        return performFinish;
    }
}
