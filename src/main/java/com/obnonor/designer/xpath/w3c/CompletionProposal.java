/*
 * Holds one completion entry: the text to insert, the document range it replaces, where the caret
 * goes afterwards, and display data such as label, image, extra HTML info, type and relevance.
 * Computers fill it through a constructor or the setters. The editor calls apply to replace the
 * range and getSelection to place the caret. CompletionProposalSorter orders entries by the type
 * code and then by relevance.
 */
package com.obnonor.designer.xpath.w3c;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**********************************************************************************
 * Class used by CompletionProposalComputers to hold information about 
 * auto completions.
 * 
***********************************************************************************/
public final class CompletionProposal implements ICompletionProposal
//====================================================================
{
	//--------------------------------------------------------------------------------
	// Statics and Constants
	//--------------------------------------------------------------------------------
    public static final short ELEMENT_TYPE      = 1;
    /**
     * The numeric order of these codes is the first sort key in CompletionProposalSorter, so
     * elements list before attributes, nodes, axes, functions and selections.
     */
    public static final short ATTRIBUTE_TYPE    = 2;
    public static final short NODE_TYPE         = 3;
    public static final short AXES_TYPE         = 4;
    public static final short FUNCTION_TYPE     = 5;
    public static final short SELECTION_TYPE    = 6;

	//--------------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------------
    private short fType;
    private String fDisplayString;
    private String fReplacementString;
    /**
     * Start offset and length of the document text that apply overwrites.
     */
    private int fReplacementOffset;
    private int fReplacementLength;
    /**
     * Caret offset measured from the replacement offset, not from the document start.
     */
    private int fCursorPosition;
    private Image fImage;
    private IContextInformation fContextInformation;
    private String fAdditionalProposalInfo;
    /**
     * Second sort key; lower values sort first within a type.
     */
    private int fRelevance;

	//--------------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------------
    public CompletionProposal() {				
    }

    /**
     * Leaves image, label, context information and extra info null, with relevance 0.
     */
    public CompletionProposal(short type, String replacementString, int replacementOffset, 
        int replacementLength, int cursorPosition) 
	{
        this(type, replacementString, replacementOffset, replacementLength, cursorPosition, 
            null, null, null, null, 0);
    }

    public CompletionProposal(short type, String replacementString, int replacementOffset, 
        int replacementLength, int cursorPosition, Image image, String displayString, 
        IContextInformation contextInformation, String additionalProposalInfo, int relevance) 
	{

        // Requires non-null replacement text and non-negative offset, length and cursor; a cursor
        // of zero is accepted here.
        Assert.isNotNull(replacementString);
        Assert.isTrue(replacementOffset >= 0);
        Assert.isTrue(replacementLength >= 0);
        Assert.isTrue(cursorPosition >= 0);

        fType               = type;
        fReplacementString  = replacementString;
        fReplacementOffset  = replacementOffset;
        fReplacementLength  = replacementLength;
        fCursorPosition     = cursorPosition;
        fImage              = image;
        fDisplayString      = displayString;
        fContextInformation = contextInformation;
        fAdditionalProposalInfo = additionalProposalInfo;
        fRelevance          = relevance;
    }

    public void apply(IDocument document) 
	{
        try {
            // A range outside the document makes the replacement do nothing.
            document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
        } catch (BadLocationException e) {
        }
    }

    public void setCursorPosition(int cursorPosition) 
	{
        // This setter accepts only a cursor above zero, so the caret is placed at least one
        // character into the replacement.
        Assert.isTrue(cursorPosition > 0);
        fCursorPosition = cursorPosition;
    }

    public void setReplacementString(String replacementString) 
	{
        Assert.isNotNull(replacementString);
        fReplacementString = replacementString;
    }

    public void setReplacementLength(int replacementLength) 
	{
        Assert.isTrue(replacementLength >= 0);
        fReplacementLength = replacementLength;
    }

    public void setReplacementOffset(int replacementOffset) 
	{
        Assert.isTrue(replacementOffset >= 0);
        fReplacementOffset = replacementOffset;
    }

    public Point getSelection(IDocument document) 
	{
        // The caret goes to replacement offset plus cursor position, with no selection; offset 18
        // and cursor 5 put it at 23.
        return new Point(fReplacementOffset + fCursorPosition, 0);
    }

    public void setContextInformation(IContextInformation contextInformation) 
	{
        fContextInformation = contextInformation;
    }

    public IContextInformation getContextInformation() 
	{
        return fContextInformation;
    }

    public void setImage(Image image) 
	{
        fImage = image;
    }

    public Image getImage() 
	{
        return fImage;
    }

    public void setDisplayString(String displayString) 
	{
        fDisplayString = displayString;
    }

    public String getDisplayString() 
	{
        // Falls back to the replacement text when no label was set; with neither set, this returns
        // null.
        if (fDisplayString != null) return fDisplayString;
        return fReplacementString;
    }

    public void setAdditionalProposalInfo(String info) 
	{
        fAdditionalProposalInfo = info;
    }

    public String getAdditionalProposalInfo() 
	{
        return fAdditionalProposalInfo;
    }

	public void setType(short type)
	{
		fType = type;
	}

	public short getType()
	{
		return fType;
	}

	public void setRelevance(int relevance)
	{
		fRelevance = relevance;
	}

	public int getRelevance()
	{
		return fRelevance;
	}
	
}
