/*
 * Offers the XPath_1_0 items of type 3 as completion proposals, with no check of the surrounding
 * characters. Each item's replacement range is set so that it replaces the typed filter prefix
 * ending at the invocation offset. Context information is never provided.
 */
package com.obnonor.designer.xpath.w3c;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;

public class NodeSetReferenceComputer extends CompletionProposalComputer {

    /**
     * Constructor for NodeSetReferenceComputer.
     */
    public NodeSetReferenceComputer() {
        super();
    }

    /* (non-Javadoc)
     * @see com.obnonor.designer.xpath.w3c.CompletionProposalComputer#computeCompletionProposals(com.obnonor.designer.xpath.w3c.InvocationContext)
     */
    public List<CompletionProposal> computeCompletionProposals(InvocationContext context) {
        try{
         	List<CompletionProposal> cp = XPath_1_0.getInstance().getDefinedXPathItems((short) 3); 
          for(int i = 0; i < cp.size(); i ++){
          	CompletionProposal proposal = cp.get(i);
          	
          	int invocationOffset = context.getInvocationOffset();
          	String fFilterPrefix = context.getFilterPrefix();
    				int prefixLength= ((fFilterPrefix == null) ? 0 : fFilterPrefix.length());
    				// With an offset of 10 and the prefix "no", the replacement covers characters
    				// 8 and 9.
    				proposal.setReplacementOffset(invocationOffset - prefixLength);
    				proposal.setReplacementLength(prefixLength);
          	
          }
          return cp;
        }catch (BadLocationException e) {
            // Only a bad location while reading the filter prefix ends up here.
            return null;
        }
    }
    
    /* (non-Javadoc)
     * @see com.obnonor.designer.xpath.w3c.CompletionProposalComputer#computeContextInformation(com.obnonor.designer.xpath.w3c.InvocationContext)
     */
    public List<ContextInformation> computeContextInformation(InvocationContext context) {
      return null;
    }
}
