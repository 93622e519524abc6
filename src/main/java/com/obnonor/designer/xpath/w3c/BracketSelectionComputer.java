/*
 * Wraps the current editor selection in square brackets or in parentheses, offering one proposal
 * of each that replaces exactly the selected range. Both proposals have the selection type and a
 * short HTML snippet as extra info. Square brackets get relevance 0 and parentheses 1, so when
 * sorted by type and then relevance, the bracket form comes first.
 */
package com.obnonor.designer.xpath.w3c;

import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**********************************************************************************
 * Provides the ability to encapsulate existing selection in brackets "[", "]".
 * [some content] or parentheses "(", ")" (some content).
 * 
***********************************************************************************/
public class BracketSelectionComputer extends CompletionProposalComputer
//====================================================================
{
    //--------------------------------------------------------------------------------
    // Compute Completion Proposals
    //--------------------------------------------------------------------------------
    @Override
    public List<CompletionProposal> computeCompletionProposals(InvocationContext context)
    //--------------------------------------------------------------------------------
    {
        // Make sure something is selected
        Point selection = context.getViewer().getSelectedRange();
        // An empty selection gives null rather than an empty list; x is the selection start and y
        // its length.
        if(selection.y <= 0) return null;

        // Create list of new proposals
        List<CompletionProposal> proposals = new ArrayList<CompletionProposal>();

        IDocument doc = context.getDocument();

        try{

            // Squarebrackets collection
            {
                String seltext = doc.get(selection.x, selection.y);
                String proposalstr      = "[" + seltext + "]";
                String additionalInfo   = "<b>[...] container</b><br>" + "<p>"
                    + proposalstr + "</p>";
                // The cursor is relative to the replacement offset: selecting abc at 10 gives
                // [abc] and a cursor of 4, so the caret ends at 14, just before the closing
                // bracket.
                int cursorpos           = seltext.length() + 1;
                Image image             = DesignerPluginImages.getImage(
                    "com.obnonor.designer.bracket_item.gif");
 
                CompletionProposal proposal = new CompletionProposal();
                proposal.setType(CompletionProposal.SELECTION_TYPE);
                proposal.setReplacementString(proposalstr);
                proposal.setReplacementOffset(selection.x);
                proposal.setReplacementLength(selection.y);
                proposal.setCursorPosition(cursorpos);
                proposal.setImage(image);
                proposal.setDisplayString(proposalstr);
                proposal.setAdditionalProposalInfo(additionalInfo);
                proposal.setRelevance(0);
                proposals.add(proposal);
            }

            // Parenthesis collection
            {
                String seltext = doc.get(selection.x, selection.y);
                String proposalstr      = "(" + seltext + ")";
                String additionalInfo   = "<b>(...) container</b><br>" + "<p>"
                    + proposalstr + "</p>";
                // Same arithmetic as the bracket form: (abc) over offset 10 puts the caret at 14,
                // before the closing parenthesis.
                int cursorpos           = 1 + seltext.length();
                Image image             = DesignerPluginImages.getImage(
                    "com.obnonor.designer.parentheses_item.gif");
 
                CompletionProposal proposal = new CompletionProposal();
                proposal.setType(CompletionProposal.SELECTION_TYPE);
                proposal.setReplacementString(proposalstr);
                proposal.setReplacementOffset(selection.x);
                proposal.setReplacementLength(selection.y);
                proposal.setCursorPosition(cursorpos);
                proposal.setImage(image);
                proposal.setDisplayString(proposalstr);
                proposal.setAdditionalProposalInfo(additionalInfo);
                proposal.setRelevance(1);
                proposals.add(proposal);
            }

        }catch(BadLocationException e){}

        // If reading the selection fails, the list is returned with whatever proposals were added
        // before the failure, possibly none.
        return proposals;
    }

    //--------------------------------------------------------------------------------
    // Compute Context Information
    //--------------------------------------------------------------------------------
    @Override
    public List<ContextInformation> computeContextInformation(InvocationContext context)
    //--------------------------------------------------------------------------------
    {
        return null;
    }
}
