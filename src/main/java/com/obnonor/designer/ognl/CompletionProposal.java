package com.obnonor.designer.ognl;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Holds the text to insert, where to insert it and where the caret goes afterwards; the setters
 * must be called before the proposal is shown or applied.
 */
public final class CompletionProposal implements ICompletionProposal {

	/** The string to be displayed in the completion proposal popup */
	private String fDisplayString;
	/** The replacement string */
	private String fReplacementString;
	/** The replacement offset */
	private int fReplacementOffset;
	/** The replacement length */
	private int fReplacementLength;
	/** The cursor position after this proposal has been applied */
	private int fCursorPosition;
	/** The image to be displayed in the completion proposal popup */
	private Image fImage;
	/** The context information of this proposal */
	private IContextInformation fContextInformation;
	/** The additional info of this proposal */
	private String fAdditionalProposalInfo;
	/** The proposal category (to be specified by clients to distinguish proposals). */
	private String fCategory;
	/** The informal relevance of this completion proposal. */
	private int fRelevance;


	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	public void apply(IDocument document) {
		// Replaces fReplacementLength characters at fReplacementOffset with the replacement
		// string; this assumes the replacement string has been set.
		try {
			document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
		} catch (BadLocationException x) {
			// ignore
		}
	}

	/*
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	public Point getSelection(IDocument document) {
		// The caret position is the replacement offset plus the relative cursor position, and the
		// returned selection is empty. For offset 10 and cursor position 6 the caret ends at 16.
		return new Point(fReplacementOffset + fCursorPosition, 0);
	}

	/*
	 * @see ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return fContextInformation;
	}

	/*
	 * @see ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return fImage;
	}

	/*
	 * @see ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
		// With no display string set, the popup shows the replacement text.
		if (fDisplayString != null)
			return fDisplayString;
		return fReplacementString;
	}

	/*
	 * @see ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {
		return fAdditionalProposalInfo;
	}

	/**
	 * Returns the fRelevance.
	 * @return int
	 */
	public int getRelevance() {
		return fRelevance;
	}

	/**
	 * Sets the fCategory.
	 */
	public void setCategory(String category) {
		this.fCategory = category;
	}

	/**
	 * Returns the fCategory.
	 * @return String
	 */
	public String getCategory() {
		return fCategory;
	}




	/**
	 * Returns the fAdditionalProposalInfo.
	 * @return String
	 */
	public String getFAdditionalProposalInfo() {
		// This and the other getF accessors return the same fields as the interface getters,
		// without the display-string fallback.
		return fAdditionalProposalInfo;
	}

	/**
	 * Sets the fAdditionalProposalInfo.
	 */
	public void setAdditionalProposalInfo(String fAdditionalProposalInfo) {
		this.fAdditionalProposalInfo = fAdditionalProposalInfo;
	}

	/**
	 * Returns the fCategory.
	 * @return String
	 */
	public String getFCategory() {
		return fCategory;
	}

	/**
	 * Returns the fContextInformation.
	 * @return IContextInformation
	 */
	public IContextInformation getFContextInformation() {
		return fContextInformation;
	}

	/**
	 * Sets the fContextInformation.
	 */
	public void setContextInformation(IContextInformation fContextInformation) {
		this.fContextInformation = fContextInformation;
	}


	/**
	 * Returns the fCursorPosition.
	 * @return int
	 */
	public int getFCursorPosition() {
		return fCursorPosition;
	}

	/**
	 * Sets the fCursorPosition.
	 */
	public void setCursorPosition(int fCursorPosition) {
		this.fCursorPosition = fCursorPosition;
	}

	/**
	 * Returns the fDisplayString.
	 * @return String
	 */
	public String getFDisplayString() {
		return fDisplayString;
	}

	/**
	 * Sets the fDisplayString.
	 */
	public void setDisplayString(String fDisplayString) {
		this.fDisplayString = fDisplayString;
	}

	/**
	 * Returns the fImage.
	 * @return Image
	 */
	public Image getFImage() {
		return fImage;
	}

	/**
	 * Sets the fImage.
	 */
	public void setImage(Image fImage) {
		this.fImage = fImage;
	}

	/**
	 * Returns the fRelevance.
	 * @return int
	 */
	public int getFRelevance() {
		return fRelevance;
	}

	/**
	 * Sets the fRelevance.
	 */
	public void setRelevance(int fRelevance) {
		this.fRelevance = fRelevance;
	}

	/**
	 * Returns the fReplacementLength.
	 * @return int
	 */
	public int getFReplacementLength() {
		return fReplacementLength;
	}

	/**
	 * Sets the fReplacementLength.
	 */
	public void setReplacementLength(int fReplacementLength) {
		this.fReplacementLength = fReplacementLength;
	}

	/**
	 * Returns the fReplacementOffset.
	 * @return int
	 */
	public int getFReplacementOffset() {
		return fReplacementOffset;
	}

	/**
	 * Sets the fReplacementOffset.
	 */
	public void setReplacementOffset(int fReplacementOffset) {
		this.fReplacementOffset = fReplacementOffset;
	}

	/**
	 * Returns the fReplacementString.
	 * @return String
	 */
	public String getFReplacementString() {
		return fReplacementString;
	}

	/**
	 * Sets the fReplacementString.
	 */
	public void setReplacementString(String fReplacementString) {
		this.fReplacementString = fReplacementString;
	}

}
