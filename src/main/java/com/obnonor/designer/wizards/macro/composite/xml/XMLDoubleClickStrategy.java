package com.obnonor.designer.wizards.macro.composite.xml;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * A strategy for finding the word that is double clicked on.
 */
public class XMLDoubleClickStrategy implements ITextDoubleClickStrategy {

    /** the text viewer */
    protected ITextViewer fText;

    /** The Constructor. */
    public XMLDoubleClickStrategy() {
        // do nothing
    }

    /*
     * @see ITextDoubleClickStrategy#doubleClicked
     */
    public void doubleClicked(ITextViewer part) {
        // A click at offset 0 selects nothing and leaves fText unset.
        int pos = part.getSelectedRange().x;
        if (pos > 0) {
            fText = part;
            selectWord(pos);
        }
    }

    /**
     * Selects a word in the document.
     *
     * @param anchor the anchor
     * @return true, if successful
     */
    protected boolean selectWord(int anchor) {
        IDocument doc = fText.getDocument();
        int startPos, endPos;
        try {
            int pos = anchor;
            char c;
            // Walks left over identifier characters and dots; startPos ends on the first other
            // character, or -1 at the document start.
            while (pos >= 0) {
                // When the anchor equals the document length this throws, so selectWord returns
                // false and nothing is selected.
                c = doc.getChar(pos);
                if (!Character.isJavaIdentifierPart(c) && c != '.' )
                    break;
                --pos;
            }
            startPos = pos;

            pos = anchor;
            int length = doc.getLength();
            // endPos is exclusive: the first non-word character, or the document length.
            while (pos < length) {
                c = doc.getChar(pos);
                if (!Character.isJavaIdentifierPart(c) && c != '.' )
                    break;
                ++pos;
            }
            endPos = pos;
            selectRange(startPos, endPos);
            return true;
        } catch (BadLocationException x) {
            return false;
        }
    }

    /**
     * Select a range.
     *
     * @param startPos the start position
     * @param endPos the end position
     */
    private void selectRange(int startPos, int endPos) {
        // startPos sits on the delimiter, hence +1. In "a foo.bar b" with the anchor on 'o',
        // startPos 1 and endPos 9 give offset 2 and length 7.
        int offset = startPos + 1;
        int length = endPos - offset;
        fText.setSelectedRange(offset, length);
    }
}
