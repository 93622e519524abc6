package com.obnonor.designer.wizards.event;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A completion proposal for the text of the event handler field: the replacement string replaces
 * replacementLength characters at replacementOffset; subclasses may change the replacement string
 * before applying it.
 */
public class TextCompletionProposal implements ICompletionProposal {
	private String replacementString;
	private int replacementOffset;
	private int replacementLength;
	/**
	 * Counted from replacementOffset; before apply it is the constructor's value, after apply the
	 * inserted text's length.
	 */
	private int cursorPosition;
	private String displayString;

	public TextCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition) {
		this.replacementString = replacementString;
		this.replacementOffset = replacementOffset;
		this.replacementLength = replacementLength;
		this.cursorPosition = cursorPosition;
		// Fixed here: setReplacementString later changes what is inserted but not what the list
		// shows.
		this.displayString = replacementString;
	}

	public void apply(IDocument document) {
		try {
			// A null replacement deletes the range and inserts nothing.
			String text = (replacementString != null) ? replacementString : "";
			document.replace(replacementOffset, replacementLength, text);
			// a changed replacement string moves the caret to its end
			cursorPosition = text.length();
		} catch (BadLocationException e) {
			// ignore
		}
	}

	public Point getSelection(IDocument document) {
		// A zero-length selection places only the caret, e.g. offset 10 and an applied "foo" give
		// position 13.
		return new Point(replacementOffset + cursorPosition, 0);
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public String getDisplayString() {
		return displayString;
	}

	public Image getImage() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	public String getReplacementString() {
		return replacementString;
	}

	public void setReplacementString(String replacementString) {
		this.replacementString = replacementString;
	}
}
