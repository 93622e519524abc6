package com.obnonor.designer.xpath.w3c;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

/**
 * An invocation context allows to share invocation specific data between 
 * completion proposal computers.
 */
public class InvocationContext {
	
	/**
	 * Internal token to indicate that the token offset hasn't been computed yet. 
	 * Since -1 is a legal token offset this value is chosen as being different to it. 
	 */
	private static final int NO_TOKEN = -2;
	
	
	/**
	 * The offset, viewer and document are fixed at construction, while prefix, segment and token
	 * offset are computed lazily and cached, so a context reflects the text as it was when first
	 * queried.
	 */
	private final int fOffset;
	private final ITextViewer fViewer;
	private final IDocument fDocument;
	private String fPrefix;
	private String fSegment;
	private int fTokenOffset = NO_TOKEN;

	/**
	 * Creates a new invocation context.
	 * 
	 * @param viewer the viewer used by the editor
	 */
	public InvocationContext(ITextViewer viewer) {
		// The start of the viewer's selection is the invocation offset.
		this(viewer, viewer.getSelectedRange().x);
	}

	public InvocationContext(ITextViewer viewer, int invocationOffset) {
		Assert.isNotNull(viewer);
		fViewer= viewer;
		// fDocument stays null so getDocument reads the viewer's current document.
		fDocument = null;
		fOffset= invocationOffset;
	}
	
	/**
	 * Creates a dummy context
	 */
	protected InvocationContext() {
		fDocument = null;
		fViewer= null;
		// With neither a document nor a viewer, getFilterPrefix and getLastSegment return null and
		// getTokenOffset returns -1.
		fOffset= -1;
	}

	/**
	 * Creates a new invocation context.
	 * 
	 * @param document
	 *            the document content assist is invoked on
	 * @param invocationOffset
	 *            the offset for which content assist is requested
	 */
	public InvocationContext(IDocument document, int invocationOffset) {
		Assert.isNotNull(document);
		Assert.isTrue(invocationOffset >= 0);
		fViewer= null;
		fDocument = document;
		fOffset= invocationOffset;
	}	
	
	/**
	 * Returns the document offset for which content assist was invoked to compute
	 * the proposals provided via this context. This is typically the current cursor
	 * position.
	 * 
	 * @return the invocation offset
	 */
	public final int getInvocationOffset() {
		return fOffset;
	}

	/**
	 * Returns the length of the current selection or <code>0</code> if there is
	 * none.
	 * 
	 * @return the length of the selection
	 */
	public final int getSelectionLength() {
		// Requires a viewer; a context built from a document has none.
		return getViewer().getSelectedRange().y;
	}
	
	/**
	 * Returns the text viewer of this context.
	 * 
	 * @return the viewer, or <code>null</code> if the context was created for a document
	 */
	public final ITextViewer getViewer() {
		return fViewer;
	}
	
	/**
	 * Returns the document that to be used to compute the proposals. This IDocument may or/and may
	 * not be the same document as the one of the viewer's document.
	 * 
	 * @return the document used to compute the propoosals by the invocation context
	 */
	public IDocument getDocument() {
			if(fDocument == null){
				if (fViewer == null)
					return null;
				else
					return fViewer.getDocument();
			}
			else
				return fDocument;	
	}
	
	/**
	 * The prefix that has already been typed.
	 * 
	 * @return the prefix already typed, or <code>null</code> if there is no document
	 * 
	 * @throws BadLocationException
	 *             if the location is bad
	 */		
	public String getFilterPrefix() throws BadLocationException{
		// A null result is not cached, so it is recomputed on every call.
		if (fPrefix == null) {
			IDocument document = getDocument();
			if (document == null)
				return null;
			int pos = getInvocationOffset();
			IRegion line = document.getLineInformationOfOffset(pos);
			int lineOffset =  line.getOffset();
			int i = pos;
			// Scans back on the current line to the nearest separator; unlike getTokenOffset, a
			// space also ends the prefix. E.g. "a/bo" with the cursor at the end gives "bo".
			while (--i >= lineOffset){
				char[] c = {'|', '/', '[', '(', ':', ',', ' '};
				if(XPathHelper.contains(document.getChar(i), c)) break;
			}
			// i is the separator or lineOffset - 1, so the prefix starts one position later.
			i++;
			fPrefix = document.get(i, pos - i);	
		}
		return fPrefix;	
	}
	
						 
	/**
	 * Returns the offset of the current token.
	 * 
	 * @return the offset of the current token
	 * @throws BadLocationException
	 *             if the location is bad
	 */
	public int getTokenOffset() throws BadLocationException {
		// The token offset is the nearest '|', '/', '[', '(', ':' or ',' before the cursor on this
		// line, or lineOffset - 1 if there is none; e.g. "a/b[c" with the cursor at 5 gives 3.
		if (fTokenOffset == NO_TOKEN) {
			IDocument document= getDocument();
			if (document == null)
				return -1;
			int pos= getInvocationOffset();
			IRegion line= document.getLineInformationOfOffset(pos);
			int lineOffset= line.getOffset();
			int i= pos;
			while (--i >= lineOffset) {
				char[] c = {'|', '/', '[', '(', ':', ','};
				if (XPathHelper.contains(document.getChar(i), c))
					break;
			}
			fTokenOffset= i;
		}
		return fTokenOffset;
	}
	
    /**
     * Gets the previous segment from the Xpath expression.
     */
    public String getLastSegment() throws BadLocationException{
   		// The segment is the text from the last '|' on the line up to the final '/' or '[' before
   		// the cursor, or through a "::". E.g. "x/y/ab" gives "x/y", "/ab" gives "", and "ab" gives
   		// null.
   		String xpath = null;
   		if (fSegment == null) {
   			IDocument document= getDocument();
   			if(document == null)
   				return null;
   			int end = getInvocationOffset();
   			int i = end;
   			IRegion line= document.getLineInformationOfOffset(end);
				int min= line.getOffset();
   			while (--i >= min) {
   				char c = document.getChar(i);
   				if(c == '/' || c == '[') break;
   				if(c == ':' && i > 0 && document.getChar(i-1) == ':'){
   					i++;
   					break;
   				}
   			}
   			
   			int start = end;
   			while(--start >= min){
   				if('|' == document.getChar(start)) break;
   			}	
   			// ++start steps past the '|' or onto the line start.
   			if(i > ++start)
   				xpath = document.get(start, i - start);
   			else if (i == start)
   				xpath = "";
   			fSegment = xpath;
   		}
   		// A null segment is not cached; a non-null one is trimmed on every call.
   		if(fSegment == null) 
   			return null;
    	else{
    		return fSegment.trim();
    	}
    }
    
	/* (non-Javadoc)
	 * Method declared on Object.
	 */	
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (! getClass().equals(o.getClass()))
			return false;
			
		InvocationContext r= (InvocationContext) o;
		// Only viewer, offset and document take part; cached prefix, segment and token offset are
		// ignored.
		return 	(fViewer == null && r.fViewer == null || fViewer != null && fViewer.equals(r.fViewer)) &&
				fOffset == r.fOffset &&
				(fDocument == null && r.fDocument == null || fDocument != null && fDocument.equals(r.fDocument));						
	}
	
	/* (non-Javadoc)
	 * Method declared on Object.
	 */	
	public int hashCode() {
		// Uses only the viewer and offset, which equal contexts always share, so it stays
		// consistent with equals.
		int h = 0x2cbeb1a0;
		h |= fViewer == null ? 0 : fViewer.hashCode() << 3;
		h |= fOffset;
		return h;
	}
	
}
