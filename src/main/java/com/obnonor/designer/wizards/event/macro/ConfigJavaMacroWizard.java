/*
 * Wizard that edits the parameters of an existing macro handler for one event of an element.
 * addPages builds a parameter page from the macro element's serialized text, followed by a summary
 * page. While the summary page is showing, canFinish rebuilds the event model's handler text from
 * the parameter values. performFinish then writes that text into the element attribute named after
 * the event. addPages must run before canFinish or performFinish, because both use the pages it
 * creates.
 */
package com.obnonor.designer.wizards.event.macro;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;
import com.obnonor.designer.wizards.macro.MacroWizard;
import com.obnonor.designer.wizards.macro.MacroWizardParameterPage;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;

import java.io.ByteArrayInputStream;

import org.eclipse.jface.wizard.Wizard;

public class ConfigJavaMacroWizard extends Wizard implements IEventHandlerEmbeddedWizard{
    
    private EventModel eventModel;
    private MacroWizardParameterPage parameterPage;
	private EventHandlerSummaryWizardPage summaryPage;
   
    public ConfigJavaMacroWizard(EventModel model){
    	
        eventModel = model;
        setWindowTitle(EventMessages.ConfigMacroWizard_title);
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MACRO_WIZARD);
    }
    
    public boolean canFinish(){
	    
		// The container asks canFinish repeatedly, so the handler text and the summary are
		// refreshed from the latest parameter edits whenever the summary page is current.
		if(getContainer().getCurrentPage() instanceof EventHandlerSummaryWizardPage && eventModel != null){
		    
			String id = eventModel.getHandlerModel().getElement().getAttribute("name");
			eventModel.setHandlerText(parameterPage.getHandlerText(eventModel, id));
			summaryPage.updatePage();
		}
		
	    return super.canFinish();
    }
    
    public boolean performFinish(){
	    
	    if(eventModel != null){
			
			// The macro element's name attribute is the handler ID that the parameter page uses to
			// build the call text.
			String id = eventModel.getHandlerModel().getElement().getAttribute("name");
			eventModel.setHandlerText(parameterPage.getHandlerText(eventModel, id));
		}
	    
	    //get current event actions
	    String event = eventModel.getEvent();
	    // The event name doubles as the attribute name on the element; a missing attribute counts
	    // as "".
	    String oldActions = eventModel.getElementModel().getAttribute(event);
	    
	    if(oldActions == null){
	        
	        oldActions = "";
	    }
	    
	    String newActions = eventModel.getHandlerText();
	    
	    if(newActions == null){
	        
	        newActions = "";
	    }
	    
	    //compare old actions with new actions
	    if(!oldActions.equals(newActions)){
	        
	        eventModel.getElementModel().setAttribute(event, newActions);
	        // Listeners are told the event attribute changed from oldActions to newActions, but
	        // only when the value really differs.
	        eventModel.getElementModel().getDesigner().fireAttributeChanged(
						eventModel.getElementModel(), event, newActions, oldActions);
	    }
	  
	    // This method always reports success.
	    return true;
    }

	public EventModel getEventModel() {
		return eventModel;
	}
	
	public void addPages() {
		// The macro element is serialized to text, turned into UTF-8 bytes, and parsed by
		// MacroWizard into a model for the designer's project.
		String template = eventModel.getHandlerModel().getElement().toString();
		MacroWizardModel model = MacroWizard.getMacroWizardModelFromName(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(template)), eventModel.getHandlerModel().getElement().getDesigner().getProject());
		parameterPage = new MacroWizardParameterPage(model);
		// Pages are added in order: parameters first, then the summary that shows the resulting
		// handler text.
		addPage(parameterPage);
		
		summaryPage = new EventHandlerSummaryWizardPage(eventModel);
		addPage(summaryPage);
	}
}
