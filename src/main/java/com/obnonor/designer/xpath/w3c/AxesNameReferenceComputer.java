/*
 * Offers the XPath 1.0 axis names from the shared definitions as completion proposals. Each
 * proposal is set to replace whatever filter prefix was typed before the caret. No context
 * information is offered.
 */
package com.obnonor.designer.xpath.w3c;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**********************************************************************************
 * Computer that generates completion proposals for axes names.
 * 
***********************************************************************************/
public class AxesNameReferenceComputer extends CompletionProposalComputer
//====================================================================
{
    //--------------------------------------------------------------------------------
    // Compute Completion Proposals
    //--------------------------------------------------------------------------------
    public List<CompletionProposal> computeCompletionProposals(InvocationContext context)
    //--------------------------------------------------------------------------------
    {
        IDocument doc = context.getDocument();

        try{

            int tokenoffset = context.getTokenOffset();
            // When the token starts on a colon that follows another colon, an axis has already
            // been closed with ::, so no axis names are proposed; a single colon still gets
            // proposals.
            if(tokenoffset >= 0 && doc.getChar(tokenoffset) == ':') {
                if(tokenoffset > 0 && doc.getChar(tokenoffset - 1) == ':') return null;
            }

            // Type, text and label come from the definitions; only the replacement range is filled
            // in here, e.g. caret at 12 after typing ch gives offset 10 and length 2.
            List<CompletionProposal> proposals = XPath_1_0.getInstance().getDefinedXPathItems(
                CompletionProposal.AXES_TYPE);

            // Replacement information
            for(CompletionProposal proposal : proposals) {
                int invocationOffset    = context.getInvocationOffset();
                String filterstring     = context.getFilterPrefix();
                int filterlength        = (filterstring == null ? 0 : filterstring.length());
                proposal.setReplacementOffset(invocationOffset - filterlength);
                proposal.setReplacementLength(filterlength);
            }

            return proposals;

        }catch(BadLocationException e) {}

        // A bad document position while checking the token gives null instead of a list.
        return null;
    }

    //--------------------------------------------------------------------------------
    // Compute Context Information
    //--------------------------------------------------------------------------------
    public List<ContextInformation> computeContextInformation(InvocationContext context)
    //--------------------------------------------------------------------------------
    {
        return null;
    }
    
}
