/*
 * Wizard that edits the handler of an existing servlet. The method page and the summary page share
 * eventModel. performFinish writes the handler text built there into the element attribute named
 * by the event. The designer is notified only when that text really changed, receiving both the
 * new and the old values.
 */
package com.obnonor.wtp.wizards.event.servlet;

import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jst.j2ee.internal.plugin.J2EEUIPlugin;
import org.eclipse.jst.servlet.ui.internal.wizard.IWebWizardConstants;

public class ConfigServletWizard extends Wizard implements IEventHandlerEmbeddedWizard{
    /**
     * Event model - contains all the needed data to properly assign an event
     *               handler to a UI element attribute
     */
    private EventModel eventModel;
    
    /**
     * Main constructor for this class
     * @param eventModel EventModel
     */
    public ConfigServletWizard(EventModel eventModel){
        this.eventModel = eventModel;
        
        this.setWindowTitle(IWebWizardConstants.ADD_SERVLET_WIZARD_WINDOW_TITLE);
        this.setDefaultPageImageDescriptor(J2EEUIPlugin.getDefault().getImageDescriptor("newservlet_wiz"));
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean performFinish() {
        String eventName = eventModel.getEvent();
        String originalHandlerText = eventModel.getElementModel().getAttribute(eventName);
        // A missing attribute counts as "", so setting an empty handler on an element without one
        // is not seen as a change.
        if(originalHandlerText == null) originalHandlerText = "";
        String handlerText = eventModel.getHandlerText();
        if(handlerText == null) handlerText = "";
        
        if(!originalHandlerText.equals(handlerText)){
            eventModel.getElementModel().setAttribute(eventName,handlerText);
            // Fired after setAttribute, so listeners already see the new value; the arguments are
            // the new text, then the old text.
            eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(),
                    eventName,handlerText,originalHandlerText);
        }
                
        // Returns true whether or not anything changed, so the wizard always closes.
        return true;
    }
    
    /**
     * 
     * @return EventModel
     */
    public EventModel getEventModel() {
        return eventModel;
    }

    /**
     * {@inheritDoc}
     */
    public void addPages() {
        // The method page comes first and the summary last, both working on the same eventModel.
        this.addPage(new ConfigServletMethodWizardPage(eventModel));
        this.addPage(new EventHandlerSummaryWizardPage(eventModel));
    }
    
}
