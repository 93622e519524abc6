/*
 * Completion proposal that, when applied, puts the text already typed in the contributor's wizard
 * text control in front of the chosen entry, joined by a dot, and then inserts the combined
 * expression.
 */
package com.obnonor.designer.wizards.event;

import org.eclipse.jface.text.IDocument;

public class SystemServiceCompletionProposal extends EventHandlerCompletionProposal {
	
	private AbstractEventWizardContentAssistProcessorContributor contributor = null;
	
	public SystemServiceCompletionProposal(AbstractEventWizardContentAssistProcessorContributor contributor, String replacementString, int replacementOffset, int replacementLength, int cursorPosition) {
		super(replacementString, replacementOffset, replacementLength, cursorPosition);
		this.contributor = contributor;
	}
	
	public void apply(IDocument document) {
		String text = null;
		String replacementString = getReplacementString();

		text = contributor.getWizardTextControl().getText();
		
		// Ensures a joining dot: typed "sys" becomes "sys.", while "sys." is left as is, so the
		// result is "sys." plus the entry in both cases.
		if(!text.endsWith(".")){
			text+=".";
		}
		
		// The stored replacement string is overwritten before the inherited apply runs, so that
		// apply inserts the combined, formatted text.
		setReplacementString(formatCompletionProposal(text+replacementString));
		
		super.apply(document);
	}
	
}
