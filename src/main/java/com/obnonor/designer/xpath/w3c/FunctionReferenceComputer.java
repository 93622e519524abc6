/*
 * Offers the XPath_1_0 items of type 5 both as completion proposals and as context information.
 * Both entry points apply the same gate: when the token offset is non-negative, the character
 * there must be '[', ',' or '(', otherwise null is returned. Proposals get their replacement range
 * set in place so that accepting one replaces the typed filter prefix.
 */
package com.obnonor.designer.xpath.w3c;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class FunctionReferenceComputer extends CompletionProposalComputer {

    /**
     * Constructor for FunctionReferenceComputer.
     */
    public FunctionReferenceComputer() {
        super();
    }

    /* (non-Javadoc)
     * @see com.obnonor.designer.xpath.w3c.CompletionProposalComputer#computeCompletionProposals(com.obnonor.designer.xpath.w3c.InvocationContext)
     */
    @Override
    public List<CompletionProposal> computeCompletionProposals(InvocationContext context) {
        // This may be null, but getTokenOffset then returns -1, so the null document is never
        // read.
        IDocument document= context.getDocument();
        try{
        	int tokenOffset = context.getTokenOffset();
        	// A negative token offset arises when there is no document, or when no delimiter
        	// precedes the cursor on the document's first line; in both cases the character check
        	// is skipped.
        	if(tokenOffset >= 0){
            // Following '/', '|' or ':' no functions are proposed. getTokenOffset caches its
            // value, so this second call does not rescan.
            if (XPathHelper.contains(document.getChar(context.getTokenOffset()), new char[]{'[', ',', '('}))
            	return addDefinedFunctions(context);
            else
            	return null;
        	}
        	return addDefinedFunctions(context);
        }catch (BadLocationException e) {
            return null;
        }
    }

    private List<CompletionProposal> addDefinedFunctions(InvocationContext context) throws BadLocationException{
  
    	// The returned items are modified in place rather than copied before their ranges are set.
    	List<CompletionProposal> cp = XPath_1_0.getInstance().getDefinedXPathItems((short) 5);    	
      for(int i = 0; i < cp.size(); i ++){
      	CompletionProposal proposal = cp.get(i);
      	
      	int invocationOffset = context.getInvocationOffset();
      	String fFilterPrefix = context.getFilterPrefix();
				int prefixLength= ((fFilterPrefix == null) ? 0 : fFilterPrefix.length());
				// With an invocation offset of 15 and the prefix "con", the replacement offset is
				// 12 and the length is 3.
				proposal.setReplacementOffset(invocationOffset - prefixLength);
				proposal.setReplacementLength(prefixLength);
      	
      }
      return cp;
    }
    
    /* (non-Javadoc)
     * @see com.obnonor.designer.xpath.w3c.CompletionProposalComputer#computeContextInformation(com.obnonor.designer.xpath.w3c.InvocationContext)
     */
    @Override
    public List<ContextInformation> computeContextInformation(InvocationContext context) {
        IDocument document= context.getDocument();
        try{
        	int tokenOffset = context.getTokenOffset();   
        	if(tokenOffset >= 0){
            if (XPathHelper.contains(document.getChar(context.getTokenOffset()), new char[]{'[', ',', '('}))
            	return addContextInformation();
            else
            	return null;
        	}
        	// Same gate as the completion path, so context information appears exactly where
        	// function proposals do.
        	return addContextInformation();
        }catch (BadLocationException e) {
            return null;
        }
    }
    
    private List<ContextInformation> addContextInformation(){
      List<CompletionProposal> cp = XPath_1_0.getInstance().getDefinedXPathItems((short) 5);
      List<ContextInformation> ciList = new ArrayList<ContextInformation>();
      for(Iterator i = cp.iterator(); i.hasNext();){
      	CompletionProposal proposal = (CompletionProposal)i.next();
      	// Each item's context information is cast to ContextInformation and collected in list
      	// order.
      	ciList.add((ContextInformation)proposal.getContextInformation());
      }
      return ciList;
    }
}
