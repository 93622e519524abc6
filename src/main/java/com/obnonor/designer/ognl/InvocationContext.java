package com.obnonor.designer.ognl;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

/**
 * Used to describe the context of completion proposal computation.
 */
public class InvocationContext {
	
	/** The text viewer. */
	private final ITextViewer fViewer;
	/** The cached document the invocation context refers to. */
	private final IDocument fDocument;
	/** The invocation offset. */
	private final int fOffset;
	
	
	/**
	 * Cached identifier prefix before the invocation offset.
	 * Do not access directly, but only via {@link #computeIdentifierPrefix()}.
	 */
	private CharSequence fPrefix;	
	
	/**
	 * Creates a context that represents a source viewer and the viewer's invocation offset.
	 *
	 */
	public InvocationContext(ITextViewer viewer) {
		// Uses the start of the viewer's current selection as the invocation offset.
		this(viewer, viewer.getSelectedRange().x);
	}

	/**
	 * Creates a context that represents a source viewer and an invocation offset.
	 *
	 * @param viewer the source viewer on which the context was invoked
	 * @param invocationOffset the viewer's offset for which code assist was called
	 */
	public InvocationContext(ITextViewer viewer, int invocationOffset) {
		Assert.isNotNull(viewer);
		fViewer = viewer;
		// A viewer-based context keeps no document of its own; getDocument asks the viewer on each
		// call, so it follows the viewer's current document.
		fDocument = null;
		fOffset = invocationOffset;
	}

	/**
	 * Creates an empty context with neither viewer nor document.
	 */
	protected InvocationContext() {
		fViewer= null;
		fDocument= null;
		// An offset of -1 marks a context with neither viewer nor document.
		fOffset= -1;
	}

	
	/**
	 * Creates a context that represents a document and an invocation offset.
	 *
	 * @param document the document on which the context is defined
	 * @param invocationOffset the offset for which code assist was called in the document's text
	 */
	public InvocationContext(IDocument document, int invocationOffset) {
		Assert.isNotNull(document);
		Assert.isTrue(invocationOffset >= 0);
		fViewer= null;
		fDocument= document;
		fOffset= invocationOffset;
	}	

	/**
	 * Returns the invocation offset in the document's text.
	 *
	 * @return the invocation offset in the document's text
	 */
	public final int getInvocationOffset() {
		return fOffset;
	}

	/**
	 * Returns the length of the selection when triggered on a viewer.
	 * @return the length of the viewer's selection
	 */
	public final int getSelectionLength() {
		// Works only for viewer-based contexts; for document-based ones getViewer returns null.
		return getViewer().getSelectedRange().y;
	}
	
	/**
	 * Returns the text viewer in whose associated document to code assist is invoked, or
	 * <code>null</code> if code assist was invoked on a document.
	 *
	 * @return the text viewer
	 */
	public final ITextViewer getViewer() {
		return fViewer;
	}	

	/**
	 * Returns the document on which this context is defined.
	 *
	 * @return the document on which this context is defined.
	 */
	public IDocument getDocument() {
		if (fDocument == null) {
			if (fViewer == null) {
				return null;
			}
			return fViewer.getDocument();
		}
		return fDocument;
	}

	/**
	 * Computes and returns a text sequence which ends at the offset on which content assist was
	 * invoked and starts at the first preceding character before this which is not valid in a
	 * Java identifier, or
	 * <code>null</code> if no document is set.
	 *
	 * @return the identifier prefix ending at the offset on which content assist was invoked,
	 * 	starting at the beginning of the word
	 * @throws BadLocationException if accessing the document fails
	 */
	public CharSequence computeIdentifierPrefix() throws BadLocationException {
		// The prefix is computed once and cached; later changes to the document or caret are not
		// reflected.
		if (fPrefix == null) {
			IDocument document= getDocument();
			if (document == null)
				return null;

			int offset= getInvocationOffset();
			int start= offset - 1;
			// Walks backwards over identifier characters. For text "a.foo" with the offset at the
			// end, start stops at the dot and the prefix is "foo".
			while (start >= 0 && Character.isJavaIdentifierPart(document.getChar(start)))
				--start;
			// Start points at the first non-identifier character or at -1, so it moves forward one
			// to the first prefix character.
			++start;
			fPrefix= document.get(start, offset - start);
		}
		return fPrefix;
	}
	
	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (!getClass().equals(obj.getClass()))
			return false;

		InvocationContext other = (InvocationContext) obj;
		// Two contexts are equal when viewer, offset and stored document all match, with null
		// counting as equal to null.
		if (((this.fViewer == null && other.fViewer == null) || (this.fViewer != null && this.fViewer.equals(other.fViewer)))
			&& this.fOffset == other.fOffset && ((this.fDocument == null && other.fDocument == null) || (this.fDocument != null && this.fDocument.equals(other.fDocument))))
			return true;

		return false;		
	}
	
	/*
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Equal contexts give equal hashes, since only viewer and offset are used and both take
		// part in equals. OR-ing the bits lets many different contexts share a hash.
		return 0x2cbeb1a0
			| (fViewer == null ? 0 : fViewer.hashCode() << 3)
			| this.fOffset;
	}


}
