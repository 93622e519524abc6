/*
 * Connects a content-assist processor to an SWT Text control. createBindingContentAssistant sets
 * up a SubjectControlContentAssistant that serves the processor for the default content type,
 * opens automatically after an activation character, places context information above the text,
 * and shows additional information in a DefaultInformationControl. createTextContentAssistant
 * attaches that assistant to the control through ContentAssistHandler.
 */
package com.obnonor.data.bindingcompletion;

import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

/**
 * Helper for creating content assistants for bindings.
 *
 */
public class ControlContentAssistHelper
{
	/**
	 * Creates a contentassistant for the text and sets the contentassist's processor
	 * to the given processor.
	 */
	public static void createTextContentAssistant(Text control, IContentAssistProcessor processor)
	{
		ContentAssistHandler.createHandlerForText(control, createBindingContentAssistant(processor) );
	}
	
	/**
	 * Creates a contentassistant for the binding, sets the content assistant's processor
	 * and preferences.
	 * @return the contentassistant
	 */
	public static SubjectControlContentAssistant createBindingContentAssistant(IContentAssistProcessor processor)
	{
		SubjectControlContentAssistant contentAssistant = new SubjectControlContentAssistant();
		contentAssistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		contentAssistant.enableAutoActivation(true);
		// Delay in milliseconds between typing an activation character and the popup opening.
		contentAssistant.setAutoActivationDelay(100);
		contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		contentAssistant.setInformationControlCreator(new IInformationControlCreator(){

			public IInformationControl createInformationControl(Shell parent)
			{
				return new DefaultInformationControl(parent, SWT.NONE, new DefaultInformationControl.IInformationPresenter()
				{

					// Returns the hover text unchanged and adds no styling to the presentation; it
					// also prints the text to standard output.
					public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth, int maxHeight)
					{
						System.out.println("updatePresentation = " + hoverInfo);
						return hoverInfo;
					}

				});
			}

		});
		return contentAssistant;
	}
}
