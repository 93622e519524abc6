/*
 * Answers content assist requests for the OGNL viewer. Each registered computer runs inside its
 * own sessionStarted/sessionEnded bracket on one InvocationContext built from the viewer and
 * offset. Proposal results are joined and sorted with ProposalSorter, while context information is
 * only joined. The error message of the latest proposal request is kept for getErrorMessage.
 */
package com.obnonor.designer.ognl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Supplies OGNL content assist by merging the proposals of the OGNL computers (bracket selection,
 * variable references) and sorting them with ProposalSorter.
 */
public class OgnlContentAssistProcessor implements IContentAssistProcessor
{
	private String fErrorMessage;
	private IContextInformationValidator fValidator;
	private List<CompletionProposalComputer> fComputers = new ArrayList<CompletionProposalComputer>( );

	public OgnlContentAssistProcessor( OgnlModel model )
	{
		// Order matters only for errors: proposals are sorted afterwards, but the first computer
		// that reports an error supplies the processor's message.
		fComputers.add( new BracketSelectionComputer( model ) );
		fComputers.add( new VariableReferenceComputer( model ) );
	}

	public ICompletionProposal[] computeCompletionProposals( ITextViewer viewer, int documentOffset )
	{
		// Cleared on each request, so a message never outlives the request that produced it.
		fErrorMessage = null;
		InvocationContext context = new InvocationContext( viewer, documentOffset );
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>( );
		for ( CompletionProposalComputer computer : fComputers )
		{
			computer.sessionStarted( );
			List<ICompletionProposal> computed = computer.computeCompletionProposals( context );
			if ( fErrorMessage == null )
			{
				fErrorMessage = computer.getErrorMessage( );
			}
			computer.sessionEnded( );
			// A computer may return null, and it then adds nothing.
			if ( computed != null )
			{
				proposals.addAll( computed );
			}
		}
		Collections.sort( proposals, new ProposalSorter( ) );
		return proposals.toArray( new ICompletionProposal[proposals.size( )] );
	}

	public IContextInformation[] computeContextInformation( ITextViewer viewer, int documentOffset )
	{
		InvocationContext context = new InvocationContext( viewer, documentOffset );
		List<IContextInformation> infos = new ArrayList<IContextInformation>( );
		for ( CompletionProposalComputer computer : fComputers )
		{
			computer.sessionStarted( );
			List computed = computer.computeContextInformation( context );
			computer.sessionEnded( );
			if ( computed != null )
			{
				infos.addAll( computed );
			}
		}
		return infos.toArray( new IContextInformation[infos.size( )] );
	}

	public char[] getCompletionProposalAutoActivationCharacters( )
	{
		// Typing '#', '.', '(' or '[' opens proposals on its own; context information never opens
		// automatically.
		return new char[] { '#', '.', '(', '[' };
	}

	public char[] getContextInformationAutoActivationCharacters( )
	{
		return null;
	}

	public IContextInformationValidator getContextInformationValidator( )
	{
		// Made on first use and reused for every later request.
		if ( fValidator == null )
		{
			fValidator = new ParametersValidator( );
		}
		return fValidator;
	}

	public String getErrorMessage( )
	{
		return fErrorMessage;
	}
}
