/*
 * Wizard node that offers an existing macro as an event handler. On each getWizard call it resets
 * the event model and fills it in again: handler model, configuration, prefix "macro", handler ID
 * taken from the macro's name attribute, and a call text built as prefix, project tag delimiter,
 * ID and ".execute()". The wizard is created on the first call only and then reused, and it reads
 * the refreshed model each time. getText and getHandlerId both return the name attribute, or the
 * inherited label when it is missing or empty.
 */
package com.obnonor.designer.wizards.event.macro;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

public class ConfigJavaMacroWizardNode extends BasicHandlerWizardNode {
    
    public ConfigJavaMacroWizardNode(){
        super();
    }
    
    public IWizard getWizard() {
        
        if (eventModel != null){
        	// Clearing comes before refilling, so no value from an earlier selection survives in
        	// the shared event model.
        	eventModel.clearEvent();
            eventModel.setHandlerModel(handlerModel);
            eventModel.setHandlerConfiguration(handlerConfiguration);
			eventModel.setHandlerPrefix("macro");
            
            if(handlerModel != null){
                ElementModel elementModel = handlerModel.getElement();
                String id = elementModel.getAttribute("name");
                eventModel.setHandlerID(id);
            }
            
            // getHandlerText also stores the text on the model itself, so the same value is set
            // twice.
            eventModel.setHandlerText(getHandlerText());
            
            // Created only once; later calls reuse this instance with the refreshed event model.
            if(wizard == null){
                wizard = new ConfigJavaMacroWizard(eventModel);
            }
        }
		
        return wizard;
    }
    
    public String getText() {
        
        if(handlerModel != null){
            String name = handlerModel.getElement().getAttribute("name");
            
            // A missing or empty name falls back to the inherited label.
            if(name != null && !name.equals("")){
                
                return name;
            }
            else{
                return super.getText();
            }   
        }
        else{
            return super.getText();
        }
    }
    
    private String getHandlerText(){

		String text = "";
		
		// With a delimiter d and handler ID "greet", the text becomes "macro" + d +
		// "greet.execute()".
		String handler = eventModel.getHandlerPrefix();
        handler += ObnonorProjectSettings.getTagDelimiter(eventModel.getProject());
        handler += eventModel.getHandlerID();
        
		//call method
		text = handler + ".execute()";
		eventModel.setHandlerText(text);
        return text;
    }
    
    /**
     * Follows the same rule as getText: the name attribute, otherwise the inherited label.
     */
    public String getHandlerId() {
        
        if(handlerModel != null){
            String name = handlerModel.getElement().getAttribute("name");
            
            if(name != null && !name.equals("")){
                
                return name;
            }
            else{
                return super.getText();
            }   
        }
        else{
            return super.getText();
        }
    }
}
