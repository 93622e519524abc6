/*
 * Two-page embedded wizard: the JSP method page, then the event handler summary page, both sharing
 * one event model. On finish it copies the model's handler text into the element attribute named
 * by the event, treating null as empty. It fires an attribute-changed notification only when the
 * value actually changes, and it always returns true.
 */
package com.obnonor.wtp.wizards.event.jsp;

import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jst.jsp.ui.internal.JSPUIMessages;
import org.eclipse.jst.jsp.ui.internal.editor.JSPEditorPluginImageHelper;

public class ConfigJspWizard extends Wizard implements IEventHandlerEmbeddedWizard
{
    private EventModel eventModel;  
    
    public ConfigJspWizard(EventModel model)
    {
    	eventModel = model;
    	setWindowTitle(JSPUIMessages._UI_WIZARD_NEW_TITLE);

    	setDefaultPageImageDescriptor(
    			JSPEditorPluginImageHelper.getInstance().getImageDescriptor("icons/full/wizban/newjspfile_wiz.png"));
    }

 
	public boolean performFinish() 
	{		
		String attrName = eventModel.getEvent(); 
		String oldValue = eventModel.getElementModel().getAttribute(attrName);
		if ( oldValue == null )
			oldValue = "";
		String attrValue = eventModel.getHandlerText();
		if ( attrValue == null )
			attrValue = "";

		// An unchanged value skips both the write and the notification; for example, an old value
		// of null and handler text of null both become "" and count as equal.
		if ( !oldValue.equals(attrValue) ) 
		{ 
	 		eventModel.getElementModel().setAttribute(attrName, attrValue);
	 		eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel() , attrName, attrValue, oldValue);
		}	
		
		return true;
	}
	
	
	public EventModel getEventModel()
	{
		return eventModel;
	}


	@Override
	public void addPages() {		
		addPage(new ConfigJspMethodWizardPage(eventModel));
		addPage(new EventHandlerSummaryWizardPage(eventModel));	
	}
	
}
