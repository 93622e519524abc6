package com.obnonor.designer.ognl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.internal.ui.text.JavaHeuristicScanner;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/** Validator to periodically determine the parameter position. */
public class ParametersValidator
		implements IContextInformationValidator, IContextInformationPresenter
{

	private int						fPosition;
	private ITextViewer				fViewer;
	private IContextInformation		fInformation;
	private int						fCurrentParameter;

	/**
	 * A current parameter of -1 makes the first updatePresentation call always repaint.
	 */
	public void install( IContextInformation info, ITextViewer viewer,
			int offset )
	{
		this.fPosition = offset;
		this.fViewer = viewer;
		this.fInformation = info;
		fCurrentParameter = -1;
	}

	/**
	 * Scan a comment that started at <code>offset</code>.
	 * 
	 * @param document
	 *            the document to scan
	 * @param offset
	 *            the offset to start at
	 * @param end
	 *            the end position to scan
	 * @return the position after the comment end
	 * @throws BadLocationException
	 */
	private int getCommentEnd( IDocument document, int offset, int end )
			throws BadLocationException
	{
		// An unterminated comment consumes the rest of the range and returns end.
		while ( offset < end )
		{
			char curr = document.getChar( offset );
			offset++;
			if ( curr == '*' )
			{
				if ( offset < end && document.getChar( offset ) == '/' )
				{
					return offset + 1;
				}
			}
		}
		return end;
	}

	/**
	 * Scan a string that started at <code>offset</code> up to
	 * <code>end</code>.
	 * 
	 * @param document
	 *            the document to scan
	 * @param offset
	 *            the offset to start at
	 * @param end
	 *            the end position to scan
	 * @param peer
	 *            the peer character to scan for (`'` for `'`)
	 * @return the position after the closing character of the string.
	 * @throws BadLocationException
	 */
	private int getStringEnd( IDocument document, int offset, int end,
			char peer ) throws BadLocationException
	{
		while ( offset < end )
		{
			char curr = document.getChar( offset );
			offset++;
			// The character after a backslash is skipped; if that passes end, the loop exits and
			// end is returned.
			if ( curr == '\\' )
			{
				// ignore escaped characters
				offset++;
			}
			else if ( curr == peer )
			{
				return offset;
			}
		}
		return end;
	}

	/**
	 * Counts the characters of <code>open</code> minus the characters of
	 * <code>close</code> found between <code>offset</code> and
	 * <code>end</code>.
	 * <ul>
	 * <li>This method counts forward from <code>offset</code>.</li>
	 * <li>Only characters outside nested bracket expressions are counted when
	 * <code>nested</code> is <code>true</code>.</li>
	 * <li>Characters inside comments and strings are ignored.</li>
	 * <li>An escaped string character (\' or \") does not end a String.</li>
	 * </ul>
	 * 
	 * @param document
	 *            the document being modified
	 * @param offset
	 *            the offset to start counting at
	 * @param end
	 *            the end position to count
	 * @param open The set of opening peer character to count
	 * @param close The set of closing peer character to count
	 * @param nested If <code>true</code> nested bracket expressions are
	 *            skipped.
	 * @return the count of opening minus closing characters
	 * @throws BadLocationException
	 *             if the position is not a valid location in the document
	 */
	private int getCharCount( IDocument document, int offset, int end,
			String open, String close, boolean nested )
			throws BadLocationException
	{
		// open and close must not both be empty and must differ, or the count would mean nothing.
		Assert.isTrue(
				( open.length( ) != 0 || close.length( ) != 0 )
						&& !open.equals( close ) );

		int nestingLevel = 0;
		int charCount = 0;
		int unmatchedBrace = 0; // kind of the currently open bracket
		final int NONE = 0,
				BRACKET = 1,
				CURLY = 2,
				PAREN = 3,
				ANGLE = 4;

		int pos = offset;
		while ( pos < end )
		{
			char curr = document.getChar( pos );
			pos++;
			switch ( curr )
			{
				case '/' :
					if ( pos < end )
					{
						char next = document.getChar( pos );
						if ( next == '*' )
						{
							// a comment starts, advance to the comment end
							pos = this.getCommentEnd( document, pos + 1, end );
						}
						else if ( next == '/' )
						{
							// '//'-comment: nothing to do anymore on this line
							pos = end;
						}
					}
					break;
				case '*' :
					if ( pos < end )
					{
						char next = document.getChar( pos );
						if ( next == '/' )
						{
							charCount = 0;
							pos++;
						}
					}
					break;
				// When nested is false, each bracket case falls through to the break after '>', so
				// brackets are counted but never tracked.
				case '[' :
					if ( nested )
					{
						if ( unmatchedBrace == NONE || unmatchedBrace == BRACKET )
						{
							unmatchedBrace = BRACKET;
							nestingLevel++;
						}
						break;

					}
				case ']' :
					if ( nested )
					{
						if ( unmatchedBrace == BRACKET )
						{
							nestingLevel--;
							if ( nestingLevel == 0 )
								unmatchedBrace = NONE;
						}
						break;
					}
				case '(' :
					if ( nested )
					{
						// an open angle bracket followed by a parenthesis was not a generic type
						if ( unmatchedBrace == ANGLE )
						{
							unmatchedBrace = PAREN;
							nestingLevel = 1;
						}
						if ( unmatchedBrace == PAREN || unmatchedBrace == NONE )
						{
							unmatchedBrace = PAREN;
							nestingLevel++;
						}
						break;
					}

				case ')' :
					if ( nested )
					{
						if ( unmatchedBrace == PAREN )
						{
							nestingLevel--;
							if ( nestingLevel == 0 )
								unmatchedBrace = NONE;
						}
						break;
					}
				case '{' :
					if ( nested )
					{
						// an open angle bracket followed by a curly brace was not a generic type
						if ( unmatchedBrace == ANGLE )
						{
							unmatchedBrace = CURLY;
							nestingLevel = 1;
						}
						if ( unmatchedBrace == CURLY || unmatchedBrace == NONE )
						{
							unmatchedBrace = CURLY;
							nestingLevel++;
						}
						break;
					}
				case '}' :
					if ( nested )
					{
						if ( unmatchedBrace == CURLY )
						{
							nestingLevel--;
							if ( nestingLevel == 0 )
								unmatchedBrace = NONE;
						}
						break;
					}
				case '<' :
					if ( nested )
					{
						// && binds tighter than ||, so the generics heuristic only runs when no
						// bracket is open; inside an angle bracket every '<' nests deeper.
						if ( unmatchedBrace == ANGLE || unmatchedBrace == NONE
								&& checkGenericsHeuristic( document, pos - 1, offset - 1 ) )
						{
							unmatchedBrace = ANGLE;
							nestingLevel++;
						}
						break;
					}
				case '>' :
					if ( nested )
					{
						if ( unmatchedBrace == ANGLE )
						{
							nestingLevel--;
							if ( nestingLevel == 0 )
								unmatchedBrace = NONE;
						}
						break;
					}
					break;
				case '"' :
				case '\'' :
					// a string starts, advance to its end
					pos = this.getStringEnd( document, pos, end, curr );
					break;
			}

			// Only characters at top level count, so commas inside nested calls or arrays are
			// ignored.
			if ( nestingLevel == 0 )
			{
				if ( open.indexOf( curr ) >= 0 )
				{
					charCount++;
				}
				if ( close.indexOf( curr ) >= 0 )
				{
					charCount--;
				}
			}

		}

		return charCount;
	}

	private boolean checkGenericsHeuristic( IDocument document, int offset,
			int start ) throws BadLocationException
	{
		return new JavaHeuristicScanner( document ).looksLikeClassInstanceCreationBackward( offset,
				start );
	}

	/*
	 * @see
	 * org.eclipse.jface.text.contentassist.IContextInformationValidator#isContextInformationValid
	 * (int)
	 */
	public boolean isContextInformationValid( int offset )
	{
		try
		{
			// The hint is dropped once the caret moves before the install offset or before the
			// start of its line.
			if ( offset < fPosition )
				return false;

			IDocument document = fViewer.getDocument( );
			final int cursorLine = document.getLineInformationOfOffset( fPosition ).getOffset( );
			if ( offset < cursorLine )
				return false;

			if ( offset >= document.getLength( ) )
				return false;

			// Stays valid while the opening parenthesis is still unclosed: after "foo(" typing
			// "a)" gives 1 - 2 = -1 and closes the hint.
			return getCharCount( document, fPosition, offset, "(<", ")>", false ) >= 0;
		}
		catch ( BadLocationException e )
		{
			return false;
		}
	}

	/*
	 * @see
	 * org.eclipse.jface.text.contentassist.IContextInformationPresenter#updatePresentation(int,
	 * TextPresentation)
	 */
	public boolean updatePresentation( int offset, TextPresentation presentation )
	{
		int pCount;

		try
		{
			// Counts top-level commas from the install offset, which is the zero-based parameter
			// index: for "a, bar(b, c), d" it is 2.
			pCount = getCharCount( fViewer.getDocument( ), fPosition, offset, ",", "", true );
		}
		catch ( BadLocationException e )
		{
			return false;
		}

		// Skips the repaint when the caret is still in the same parameter.
		if ( fCurrentParameter != -1 && pCount == fCurrentParameter )
			return false;

		presentation.clear( );

		fCurrentParameter = pCount;
		String contextDisplayString = fInformation.getInformationDisplayString( );
		int[] commaPositions = computeCommaPositions( contextDisplayString );

		// With n commas there are n + 1 parameters; past the last one the whole string is drawn
		// normal.
		if ( commaPositions.length - 2 < fCurrentParameter )
		{
			presentation.addStyleRange( new org.eclipse.swt.custom.StyleRange( 0,
					contextDisplayString.length( ),
					null,
					null,
					SWT.NORMAL ) );
			return true;
		}

		// For "int a, String b" the positions are [-1, 5, 15]; parameter 1 runs from 6 to 15 and
		// is drawn bold.
		int paramStart = commaPositions[fCurrentParameter] + 1;
		int paramEnd = commaPositions[fCurrentParameter + 1];

		if ( paramStart > 0 )
		{
			presentation.addStyleRange( new org.eclipse.swt.custom.StyleRange( 0,
					paramStart,
					null,
					null,
					SWT.NORMAL ) );
		}

		if ( paramEnd > paramStart )
		{
			presentation.addStyleRange( new org.eclipse.swt.custom.StyleRange( paramStart,
					paramEnd - paramStart,
					null,
					null,
					SWT.BOLD ) );
		}

		if ( paramEnd < contextDisplayString.length( ) )
		{
			presentation.addStyleRange( new org.eclipse.swt.custom.StyleRange( paramEnd,
					contextDisplayString.length( ) - paramEnd,
					null,
					null,
					SWT.NORMAL ) );
		}

		return true;
	}

	/**
	 * Computes the number of unquoted commas in <code>contextDisplayString</code> and returns
	 * their positions in an array. If there are no commas, an array with length 2 and
	 * positions -1 and length are returned (the entire substring). This makes sure that the number
	 * of parameters in the method is array.length - 1.
	 * @param contextDisplayString
	 *            a method context information string without parentheses
	 * @return an array with the comma positions (at least size 2)
	 */
	private int[] computeCommaPositions( String contextDisplayString )
	{
		List commas = new ArrayList( );

		int pos = 0;
		int max = contextDisplayString.length( );
		// Leading -1 sentinel, so the first parameter starts at 0.
		commas.add( new Integer( -1 ) );
		while ( pos < max && pos != -1 )
		{
			switch ( contextDisplayString.charAt( pos ) )
			{
				case ',' :
					commas.add( new Integer( pos ) );
					break;
				case '[' :
					// Commas inside [] or <> are skipped; an unmatched opener makes indexOf return
					// -1, which ends the scan.
					pos = contextDisplayString.indexOf( ']', pos );
					break;
				case '<' :
					pos = contextDisplayString.indexOf( '>', pos );
					break;
			}
			if ( pos != -1 )
				pos++;
		}

		// Trailing sentinel at the string length closes the last parameter, so the array always
		// has at least two entries.
		commas.add( new Integer( max ) );
		int[] commaPositions = new int[commas.size( )];
		for ( int i = 0; i < commaPositions.length; i++ )
		{
			commaPositions[i] = ( ( Integer ) commas.get( i ) ).intValue( );
		}
		return commaPositions;
	}

}
