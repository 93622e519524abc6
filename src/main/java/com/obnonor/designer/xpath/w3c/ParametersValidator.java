/*
 * Drives a context-information popup for a call. install records the viewer and the offset where
 * the call started, and it must run before the other methods, which read those fields.
 * isContextInformationValid keeps the popup only while openers between that offset and the cursor
 * are not outnumbered by closers. updatePresentation bolds the parameter the cursor is in. Both
 * rely on getCharCount, a scanner that skips quoted strings and comments and can ignore nested
 * brackets. computeCommaPositions splits the display string into parameter ranges.
 */
package com.obnonor.designer.xpath.w3c;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.internal.ui.text.JavaHeuristicScanner;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class ParametersValidator implements IContextInformationValidator, IContextInformationPresenter {
	private ITextViewer fViewer;
	/**
	 * Document offset where the context started; every scan begins here.
	 */
	private int fPosition;
	private IContextInformation fInformation;
	/**
	 * Index of the parameter last highlighted, used to skip repainting when it has not changed.
	 */
	private int fCurrentParameter;


	/**
	 * Installs the validator.
	 * 
	 * @param info the information to be displayed to the user
	 * @param viewer the viewer for which this validator is installed
	 * @param offset the context information position for which to use the validator
	 */
	public void install(IContextInformation info, ITextViewer viewer, int offset) {
		fPosition= offset;
		fViewer= viewer;
		fInformation= info;
		// -1 means nothing has been drawn yet, so the next updatePresentation always applies
		// styles.
		fCurrentParameter= -1;
	}	
	
    /**
     * Caller must guarantee that characters are still available.
     */
	private int getCommentEnd(IDocument buffer, int pos, int max) throws BadLocationException {
		while (pos < max) {
			char curr = buffer.getChar(pos++);
			if (curr == '*' && pos < max && buffer.getChar(pos) == '/') return pos + 1;
		}
		return max;
	}
	
    /**
     * Caller must guarantee that characters are still available.
     */
	private int getStringEnd(IDocument buffer, int pos, int max, char ch) throws BadLocationException {
		while (pos < max) {
			char curr = buffer.getChar(pos++);
			if (curr == ch) return pos;
			// A backslash skips the following character, so an escaped quote does not end the
			// string. An unterminated string returns max.
			if (curr == '\\') pos++;
		}
		return max;
	}
	
    /**
     * Counts the characters of <code>count</code> minus those of <code>dontCount</code>
     * between start and end, skipping strings, comments and, if requested, nested brackets.
     */
	private int getCharCount(IDocument buffer, int start, int end, String count, String dontCount, boolean skipNested) throws BadLocationException {
		// count and dontCount may not both be empty and must differ, or the result would be
		// meaningless.
		Assert.isTrue((count.length() != 0 || dontCount.length() != 0) && !count.equals(dontCount));
		
		// Only one bracket kind is tracked at a time; brackets of any other kind met while
		// skipping are ignored.
		int bracketType= 0; // 0 none, 1 '[', 2 '{', 3 '(', 4 '<'
		int stack= 0;
		int charCount= 0;		
		int pos= start;		
		
		nextChar:
			while (pos < end) {
				char curr= buffer.getChar(pos++);
				switch (curr) {
					case '"':
					case '\'':
						pos= getStringEnd(buffer, pos, end, curr);
						continue nextChar;
					// Without skipNested, each bracket case falls through the cases below it to
					// the break after '>', so the character is counted at the bottom.
					case '[':
						if (skipNested) {
							if (bracketType == 1 || bracketType == 0) {
								bracketType= 1;
								stack++;
							}
							continue nextChar;
						}
					case ']':
						if (skipNested) {
							if (bracketType == 1 && --stack == 0)
								bracketType= 0;
							continue nextChar;
						}
					case '(':
						if (skipNested) {
							// A '<' taken as generic is abandoned when '(' follows: the kind
							// switches to parentheses, stack is set to 1 for the '<', and then
							// incremented to 2 for the '('.
							if (bracketType == 4) {
								bracketType= 3;
								stack= 1;
							}
							if (bracketType == 3 || bracketType == 0) {
								bracketType= 3;
								stack++;
							}
							continue nextChar;
						}
					case ')':
						if (skipNested) {
							if (bracketType == 3 && --stack == 0)
								bracketType= 0;
							continue nextChar;
						}
					case '{':
						if (skipNested) {
							if (bracketType == 4) {
								bracketType= 2;
								stack= 1;
							}
							if (bracketType == 2 || bracketType == 0) {
								bracketType= 2;
								stack++;
							}
							continue nextChar;
						}
					case '}':
						if (skipNested) {
							if (bracketType == 2 && --stack == 0)
								bracketType= 0;
							continue nextChar;
						}
					case '<':
						if (skipNested) {
							// A '<' starts skipping only when the scanner, looking back from it
							// toward start, judges it a class instance creation.
							if (bracketType == 4 || bracketType == 0 && checkGenericsHeuristic(buffer, pos - 1, start - 1)) {
								bracketType= 4;
								stack++;
							}
							continue nextChar;
						}
					case '>':
						if (skipNested) {
							if (bracketType == 4 && --stack == 0)
								bracketType= 0;
							continue nextChar;
						}
						break;

						// early outs						
					case '/':
						if (pos < end) {
							char ch= buffer.getChar(pos);
							if (ch == '*') {
								pos= getCommentEnd(buffer, pos + 1, end);
								continue nextChar;
							} else if (ch == '/') {
								pos= end;
								continue nextChar;
							}
						}				
						continue nextChar;
					case '*':
						if (pos < end && buffer.getChar(pos) == '/') {
							pos++;
							charCount= 0;
						}						
						continue nextChar;
				}
				
				// Only characters at nesting depth 0 are counted; without skipNested the stack
				// never moves from 0.
				if (stack == 0) {
					if (count.indexOf(curr) >= 0) {
						charCount++;
					}
					if (dontCount.indexOf(curr) >= 0) {
						charCount--;
					}
				}
				
			}
		return charCount;
	}
	
    /**
     * Caller must guarantee that characters are still available.
     */
	private boolean checkGenericsHeuristic(IDocument doc, int pos, int min) throws BadLocationException{
		// A new scanner over the document is built on every call.
		JavaHeuristicScanner scanner = new JavaHeuristicScanner(doc);
		return scanner.looksLikeClassInstanceCreationBackward(pos, min);
	}

	/*
	 * @see IContextInformationValidator#isContextInformationValid(int)
	 */
	public boolean isContextInformationValid(int offset) {
		try {
			if (offset < fPosition)
				return false;
			
			IDocument document= fViewer.getDocument();
			IRegion line= document.getLineInformationOfOffset(fPosition);
			// The popup is also invalid when the cursor lies above the line of fPosition or at or
			// past the end of the document.
			if (offset < line.getOffset() || offset >= document.getLength())
				return false;

			// For the text "a, g(b))" after fPosition, there are one opener and two closers,
			// giving -1, so the call is closed and the popup goes away.
			return getCharCount(document, fPosition, offset, "(<", ")>", false) >= 0;
					
		} catch (BadLocationException e) {
			return false;
		}
	}
	
	/*
	 * @see IContextInformationPresenter#updatePresentation(int, TextPresentation)
	 */
	public boolean updatePresentation(int documentPosition, TextPresentation presentation) {
		
		int cursorPosition= documentPosition;
		int currentParameter;
		
		try {
		    // Commas at depth 0 give the 0-based parameter index: in "a, g(b, c), d" the comma
		    // inside g(...) is skipped, so the cursor after d is parameter 2.
		    currentParameter= getCharCount(fViewer.getDocument(), fPosition, cursorPosition, ",", "", true);
		} catch (BadLocationException e) {
			return false;
		}
		
		// Returning false reports that the presentation was left unchanged.
		if (fCurrentParameter != -1 && currentParameter == fCurrentParameter)
			return false;
		
		presentation.clear();
		
		fCurrentParameter= currentParameter;
		
		String contextDisplayString= fInformation.getInformationDisplayString();
		
		/* 
		 * Compute the comma positions inside the context display string.
		 * In other words this parser supports only that parameters contain commas
		 * which are inside angle brackets or square brackets.
		 */
		int[] commaPositions= computeCommaPositions(contextDisplayString);
		
		/*
		 * Check whether there are too many parameters in document.
		 */
		if (commaPositions.length - 2 < fCurrentParameter) {
			// commaPositions holds the -1 sentinel, each comma and the length, so n parameters
			// give n+1 entries. An index past the last parameter shows the whole string in normal
			// style.
			presentation.addStyleRange(new StyleRange(0, contextDisplayString.length(), null, null, SWT.NORMAL));
			return true;
		}
		
		// For "int a, int b" the positions are [-1, 5, 12]; parameter 1 spans 6 to 12, so " int b"
		// is bolded.
		int parameterStart= commaPositions[fCurrentParameter] + 1;
		int parameterEnd= commaPositions[fCurrentParameter + 1];
		
		if (parameterStart > 0)
			presentation.addStyleRange(new StyleRange(0, parameterStart, null, null, SWT.NORMAL));

		if (parameterEnd > parameterStart)
			presentation.addStyleRange(new StyleRange(parameterStart, parameterEnd - parameterStart, null, null, SWT.BOLD));
		
		if (parameterEnd < contextDisplayString.length())
			presentation.addStyleRange(new StyleRange(parameterEnd, contextDisplayString.length() - parameterEnd, null, null, SWT.NORMAL));
			
		return true;
	}


	/**
	 * Commas inside <...> or [...] are skipped. An unclosed '<' or '[' makes indexOf return -1,
	 * which ends the scan, so later commas are not recorded.
	 */
	private int[] computeCommaPositions(String contextDisplayString) {
		final char COMMA = ',';
		final char LESS_THAN = '<';
		final char LEFT_BRACKET = '[';
		
		final char RIGHT_ANGLE = '>';
		final char RIGHT_BRACKET = ']';
		
		int length= contextDisplayString.length();
		int index= 0;
		
		List<Integer> commaPosition = new ArrayList<Integer>();
		// The leading -1 lets parameter 0 start at index 0, by the same +1 used for the other
		// parameters.
		commaPosition.add(new Integer(-1));
		while (index < length && index != -1) {
			switch(contextDisplayString.charAt(index)) {
				case COMMA:
					commaPosition.add(new Integer(index));
					break;
				case LESS_THAN: 
					index= contextDisplayString.indexOf(RIGHT_ANGLE, index);
					break;
				case LEFT_BRACKET:
					index= contextDisplayString.indexOf(RIGHT_BRACKET, index);
					break;		
			}		
			// Moves past the comma, or past the closing bracket found by indexOf.
			if (index != -1)
				index++;
		}
		
		// The string length closes the last parameter range.
		commaPosition.add(new Integer(length));
		
		int[] commas = new int[commaPosition.size()];
		for (int i=0; i<commas.length; i++)
			commas[i] = commaPosition.get(i).intValue();
		return commas;
	}	
	
}
