/*
 * Offers the completion "this" when the word just before the caret on its line starts with '#' and
 * the rest of that word is a prefix of "this". computeCompletionProposals stores the caret, the
 * selection length and the document in fields. computeProposals then finds the typed word, and
 * addProposals builds at most one proposal from those same fields. Context information is always
 * an empty list.
 */
package com.obnonor.designer.ognl;

import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;

public class VariableReferenceComputer
		extends CompletionProposalComputer
{

	/**
	 * Category given to every proposal built here; ProposalSorter compares it first.
	 */
	private final static String				VARIABLE_CATEGORY		= "variable";							//$NON-NLS-1$

	/**
	 * Holds a list only during one computeCompletionProposals call; the finally block clears it
	 * afterwards.
	 */
	private List<ICompletionProposal>	fProposals;
	private int						fCurrentPos;
	private int						fCurrentLength;
	private IDocument				fDocument;

	/**
	 * While false, as it is by default, prefixes match ignoring case.
	 */
	private boolean					fRestrictToMatchingCase;

	public VariableReferenceComputer( OgnlModel ognlModel )
	{
		super( ognlModel );
	}

	@Override
	public List<ICompletionProposal> computeCompletionProposals( InvocationContext context )
	{
		fCurrentPos = context.getInvocationOffset( );
		fCurrentLength = context.getSelectionLength( );
		fDocument = context.getDocument( );
		if ( fDocument == null )
		{
			return null;
		}

		try
		{
			fProposals = new ArrayList<ICompletionProposal>( 2 );
			computeProposals( );
			// The list reference is taken as the return value before the finally block clears the
			// field, so the caller still receives the filled list.
			return fProposals;
		}
		catch ( Exception e )
		{
			// Any failure is recorded in the inherited fErrorMessage and yields a null result
			// instead of propagating.
			fErrorMessage = e.getLocalizedMessage( );
			return null;
		}
		finally
		{
			fProposals = null;
		}
	}

	@Override
	public List computeContextInformation( InvocationContext context )
	{
		return Collections.EMPTY_LIST;
	}

	private static boolean isWordPart( char c )
	{
		// Besides Java identifier characters, '#', '.' and '/' count as word parts, so "#th" is
		// scanned as one word.
		return Character.isJavaIdentifierPart( c ) || c == '#' || c == '.' || c == '/';
	}

	/**
	 * Walks back from pos - 1 while the characters are word parts, never going below the line
	 * start offset, and returns the index where it stopped. When pos - 1 is not past offset, it
	 * returns pos itself, which the caller treats as an empty prefix. Example: on line "x #th" at
	 * offset 0 with the caret at 5, it steps over 4, 3 and 2 and stops at 1, the space.
	 */
	private static int findCharBeforeWord( IDocument document, int offset,
			int pos )
	{

		try
		{
			int p = pos - 1;
			if ( p > offset )
			{
				while ( p > offset && isWordPart( document.getChar( p ) ) )
				{
					p--;
				}
				return p;
			}
		}
		catch ( BadLocationException e )
		{
			// ignore
		}
		return pos;
	}

	private static int findClosingCharacter( IDocument document, int offset,
			int end, char closingChar ) throws BadLocationException
	{
		// Returns the index just past the first whitespace between offset and end, or offset when
		// there is none before end.
		int i = offset;
		while ( i < end && !Character.isWhitespace( document.getChar( i ) ) )
		{
			i++;
		}
		if ( i < end )
		{
			return i + 1;
		}
		return offset;
	}

	/**
	 * Computes a good position for the end of the replaced text, given the length of the proposed
	 * replacement string and the text to be replaced.
	 * @param document
	 *            the document
	 * @param replaceString
	 *            the proposed replacement text
	 * @param oldText
	 *            the text to be replaced
	 * @param offset
	 *            the offset where the replacement will be made
	 * @return the adjusted replacement end offset
	 */
	private static int findReplaceEndPos( IDocument document,
			String replaceString, String oldText, int offset )
	{
		// ensure that we don't replace things by default
		if ( oldText.length( ) == 0 || oldText.equals( replaceString ) )
		{
			return offset;
		}
		try
		{
			// The search ends at the end of the caret's line, so the replaced range never reaches
			// into the next line.
			IRegion region = document.getLineInformationOfOffset( offset );
			char closingChar;
			closingChar = '>';
			return findClosingCharacter( document,
					offset,
					region.getOffset( ) + region.getLength( ),
					closingChar );
		}
		catch ( BadLocationException e )
		{
			return offset;
		}
	}

	private void computeProposals( )
	{
		try
		{
			IRegion lineInfo = fDocument.getLineInformationOfOffset( fCurrentPos );
			int lineOffset = lineInfo.getOffset( );
			int start = findCharBeforeWord( fDocument, lineOffset, fCurrentPos );
			if ( start == fCurrentPos )
			{
				return; // empty prefix
			}

			char c = fDocument.getChar( start );
			// If the walk stopped on a non-word character, the word starts one past it; in the
			// example, start moves from 1 to 2, the '#'.
			if ( !isWordPart( c ) && start + 1 < fCurrentPos )
			{
				start++;
				c = fDocument.getChar( start );
			}
			// Only a word starting with '#' yields a proposal; in the example, the text read is
			// get(3, 2), which is "th".
			if ( c == '#' )
			{
				Image javaImage = DesignerPluginImages.getImage( "com.obnonor.designer.java_method_parameter.gif" ); //$NON-NLS-1$
				// The typed text runs from just after the '#' at start to the caret.
				addProposals( fDocument.get( start + 1, fCurrentPos - start - 1 ),
						javaImage );
			}

		}
		catch ( BadLocationException e )
		{
			// no problem
		}
	}

	private void addProposals( String typedText, Image icon )
	{
		String replacement = "this";
		String displayTypedText = typedText;

		if ( prefixMatches( typedText, replacement ) )
		{
			// The replacement starts just after the '#', so for "#th" with the caret at 5 it
			// begins at 3, and "th" is replaced by "this".
			int offset = fCurrentPos - typedText.length( );
			int replacementLength = fCurrentLength + typedText.length( );
			// Without a selection, findReplaceEndPos sets the end. When the typed text is
			// non-empty and differs from "this", the range runs to just past the first whitespace
			// at or after the caret on that line; in every other case it ends at the caret.
			if ( fCurrentLength == 0 )
			{
				replacementLength = findReplaceEndPos( fDocument,
						replacement,
						displayTypedText,
						fCurrentPos ) - offset;
			}

			int cursorPosition = fCurrentPos + replacement.length( );
			CompletionProposal prop = new CompletionProposal( );
			prop.setCategory( VARIABLE_CATEGORY );
			prop.setReplacementString( replacement );
			prop.setReplacementOffset( offset );
			prop.setReplacementLength( replacementLength );
			prop.setCursorPosition( cursorPosition );
			prop.setImage( icon );
			fProposals.add( prop );
		}
	}

	private boolean prefixMatches( String typedText, String replacement )
	{
		if ( fRestrictToMatchingCase )
		{
			return replacement.startsWith( typedText );
		}
		else
		{
			// Typed text longer than "this" can never be a prefix, and this check keeps substring
			// in range. Empty typed text, as for "x #" with the caret at 3, matches.
			if ( replacement.length( ) >= typedText.length( ) )
			{
				return typedText.equalsIgnoreCase( replacement.substring( 0,
						typedText.length( ) ) );
			}
			else
			{
				return false;
			}
		}
	}
}
