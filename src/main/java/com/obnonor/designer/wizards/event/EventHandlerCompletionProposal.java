package com.obnonor.designer.wizards.event;

/**
 * <p>
 * A completion proposal for event handler text. 
 * </p>
 */
public class EventHandlerCompletionProposal extends TextCompletionProposal {
	/**
	 * Creates a completion proposal
	 * 
	 * @param replacementString the actual string to be inserted into the document
	 * @param replacementOffset the offset of the text to be replaced
	 * @param replacementLength the length of the text to be replaced
	 * @param cursorPosition the position of the cursor following the insert relative to replacementOffset
	 */
	public EventHandlerCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition) {
		// The cursor position is relative to replacementOffset. For example, offset 10 with cursor
		// 4 places the caret at 14.
		super(replacementString, replacementOffset, replacementLength, cursorPosition);
	}

	/**
	 * The display string is the inserted text unchanged, so the popup shows exactly what will be
	 * inserted.
	 */
	protected String formatCompletionProposal(String replacementString) {
		return replacementString;
	}
	
}
