package com.obnonor.designer.xpath.w3c;

import java.util.List;

/**********************************************************************************
 * Defines the base class for proposal computers that provide completion 
 * proposals.
 * 
***********************************************************************************/
public abstract class CompletionProposalComputer 
//================================================================================
{

    /**
     * Set by subclasses when a computation fails; cleared in sessionEnded.
     */
    protected String fErrorMessage;
    
    /**
     * Called before the computer gets asked for completion proposals.
     */
    public void sessionStarted() 
    //-------------------------------------------------------------------------------------
    {
    }

    /**
     * Returns a list of completion proposals for the given
     * invocation context.
     */
    public abstract List<CompletionProposal> computeCompletionProposals(
        final InvocationContext context);

    /**
     * Returns a list of context information objects for the given
     * invocation context.
     */
    public abstract List<ContextInformation> computeContextInformation(
        final InvocationContext context);

    /**
     * Returns a user-visible error message indicating the reason why
     * completion computation failed.
     * @return a human-readable message if the last invocation of 
     * {@link #computeCompletionProposals(InvocationContext)}
     * or {@link #computeContextInformation(InvocationContext)}
     * failed, or <code>null</code>
     */
    public String getErrorMessage() 
    //-------------------------------------
    {
        return fErrorMessage;
    }

    /**
     * Called after proposals or context information have been computed. Clears error
     * messages.
     */
    public void sessionEnded() 
    //------------------------- 
    {
        fErrorMessage= null;
    }
}
