/*
 * Orders completion proposals by category name, then by ascending relevance, then alphabetically
 * by display string.
 */
package com.obnonor.designer.ognl;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ProposalSorter implements Comparator<ICompletionProposal>
{

	@Override
	public int compare( ICompletionProposal obj1, ICompletionProposal obj2 )
	{
		// Every proposal must be this package's CompletionProposal; any other ICompletionProposal
		// makes the cast throw ClassCastException.
		CompletionProposal proposal1 = (CompletionProposal) obj1;
		CompletionProposal proposal2 = (CompletionProposal) obj2;
		String category1 = proposal1.getCategory( );
		String category2 = proposal2.getCategory( );
		if ( category1.equals( category2 ) )
		{
			int relevance1 = proposal1.getRelevance( );
			int relevance2 = proposal2.getRelevance( );
			if ( relevance1 == relevance2 )
			{
				return proposal1.getDisplayString( ).compareTo( proposal2.getDisplayString( ) );
			}
			else
			{
				// A lower relevance sorts first; relevance 3 comes before 7 because 3 - 7 is
				// negative.
				return relevance1 - relevance2;
			}
		}
		else
		{
			return category1.compareTo( category2 );
		}
	}

}
