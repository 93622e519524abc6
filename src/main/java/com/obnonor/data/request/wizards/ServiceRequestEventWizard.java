/*
 * Event handler wizard for an event attribute field: on finish it copies the event model's handler
 * text into that field, or an empty string when there is none.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.swt.widgets.Text;

public class ServiceRequestEventWizard extends EventHandlerWizard {
	private Text control;
	
	public ServiceRequestEventWizard(Text control, EventModel model) {
		super(model);
		this.control = control;
	}

	public boolean performFinish() {
		String text = eventModel.getHandlerText();
		if (text==null)
			text = "";
		this.control.setText(text);
		return true;
	}
}
