/*
 * A completion proposal that rebuilds its replacement string from the contributor's wizard text at
 * apply time, then lets the base class insert it into the document.
 */
package com.obnonor.designer.wizards.event;

import org.eclipse.jface.text.IDocument;

public class PluginElementCompletionProposal extends
		EventHandlerCompletionProposal {

	private AbstractEventWizardContentAssistProcessorContributor contributor;
	public PluginElementCompletionProposal(AbstractEventWizardContentAssistProcessorContributor contributor, String replacementString, int replacementOffset,
			int replacementLength, int cursorPosition) {
		super(replacementString, replacementOffset, replacementLength,
				cursorPosition);
		this.contributor = contributor;
	}

	@Override
	public void apply(IDocument document) {
		String prefix = null;
		String originalText = this.getReplacementString();
		String text = this.contributor.getWizardTextControl().getText();
		// An auto-complete prefix puts the contributor's prefix before the chosen text. Otherwise,
		// when a name can be read from the text, a dot is added if needed and the chosen text
		// appended; "abc" with "run" gives "abc.run".
		if (this.contributor.isAutoCompletePrefix(text)) {
			prefix = this.contributor.getPrefix() + originalText;
		} else if (this.contributor.getName(text) != null) {
			if (!text.endsWith(".")) {
				text += ".";
			}
			prefix = text + originalText;
		}
		this.setReplacementString(prefix);
		super.apply(document);
	}
}
