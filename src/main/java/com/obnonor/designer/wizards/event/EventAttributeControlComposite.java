/*
 * Builds a two-column row with a bordered text field that fills the width and an "Advanced" push
 * button, and attaches content assist to the field. The constructor creates a private EventModel
 * for the given element model and event name. It passes that model to an
 * EventHandlerContentAssistProcessor, which createContentAssistant wires into the field. Callers
 * read the entered value through getText and attach their own behaviour to the button through
 * getButton.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

public class EventAttributeControlComposite extends Composite {
	private Text control;
	private Button advanced;
	
	public EventAttributeControlComposite(Composite composite, int style, ElementModel model, String eventName) {
		super(composite, style);
		
		// Zero margins keep the text field and button flush with this composite's edges inside the
		// parent's layout.
		GridLayout layout = new GridLayout();  
		layout.numColumns = 2;
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    setLayout(layout);
		
		control = new Text(this, SWT.BORDER);
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		EventModel eventModel = new EventModel(model);
    	// The event is set on the model before the model is handed to the processor, so the
    	// processor is built around the chosen event.
    	eventModel.setEvent(eventName);
    	
    	createContentAssistant(control, new EventHandlerContentAssistProcessor(control, eventModel));
				
    	advanced = new Button(this, SWT.NONE);
    	advanced.setText("Advanced");
	}
	
	public Button getButton() {
		return advanced;
	}
	
	public Text getText() {
		return control;
	}
	
	  /**
     * Create the content assistant and bind the command.
     * 
     * @return the subject content assistant
     */
    protected SubjectControlContentAssistant createContentAssistant(final Text control,
    		final IContentAssistProcessor processor) {

        final SubjectControlContentAssistant assistant = new SubjectControlContentAssistant();
        assistant.setContentAssistProcessor(processor,
                IDocument.DEFAULT_CONTENT_TYPE);
        // Auto-activation with a 100 ms delay opens proposals shortly after typing. Auto-insert
        // and prefix completion are off, so even a single match is shown in the popup instead of
        // being inserted directly.
        assistant.enableAutoActivation(true);
        assistant.enableAutoInsert(false);
        assistant.enablePrefixCompletion(false);
        assistant.setAutoActivationDelay(100);
        assistant.setProposalPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
        // Binds the workbench content assist command to the field, so the popup can also be opened
        // on demand.
        ContentAssistHandler.createHandlerForText(control, assistant);
        return assistant;
    }
}
