/*
 * Base for proposal computers: keeps the OGNL model given at construction and an error message
 * that sessionEnded clears, while subclasses supply proposals and context information.
 */
package com.obnonor.designer.ognl;

import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public abstract class CompletionProposalComputer {

	protected String fErrorMessage;

	protected OgnlModel fOgnlModel;

    public CompletionProposalComputer(OgnlModel model) {
    	fOgnlModel = model;
    }

    public void sessionStarted() {
    	// Only prints the concrete computer's class name to standard output.
    	System.out.println(this.getClass().getName());
    }

    public abstract List<ICompletionProposal> computeCompletionProposals(InvocationContext context);
    public abstract List computeContextInformation(InvocationContext context);

	public String getErrorMessage() {
		return fErrorMessage;
	}

	public void sessionEnded() {
		fErrorMessage = null;
	}

}
