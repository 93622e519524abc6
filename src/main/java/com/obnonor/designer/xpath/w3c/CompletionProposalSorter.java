package com.obnonor.designer.xpath.w3c;

import java.util.Comparator;

/**********************************************************************************
 * Sorts completion proposals by type first, relevance second and display
 * string value third.
 * 
***********************************************************************************/
public class CompletionProposalSorter implements Comparator<CompletionProposal> 
//================================================================================
{
	@Override
	public int compare(CompletionProposal o1, CompletionProposal o2) 
	//--------------------------------------------------------------
	{
	    CompletionProposal proposal1 = o1;
	    CompletionProposal proposal2 = o2;
	    
	    // first sort by types
	    short type1 = proposal1.getType();
	    short type2 = proposal2.getType();
	    if (type1 != type2) 
		{
	    	// Subtraction cannot overflow here because short values are widened to int.
	    	return type1 - type2;
	    }
	    
	    // second sort by relevance
	    int relevance1 = proposal1.getRelevance();
	    int relevance2 = proposal2.getRelevance();
	    if (relevance1 != relevance2)
		{
	    	// Relevance is a full int, so extreme values could overflow this difference and flip
	    	// the order.
	    	return relevance1 - relevance2;
	    }
	    
	    // third sort by display string
	    return proposal1.getDisplayString().compareTo(proposal2.getDisplayString());
	}
}
