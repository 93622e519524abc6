/*
 * Offers three content-assist proposals that wrap the viewer's current selection in square
 * brackets, parentheses or curly braces. Each proposal replaces exactly the selected range with
 * the wrapped text and puts the caret just before the closing character. When nothing is selected,
 * no proposals are offered.
 */
package com.obnonor.designer.ognl;

import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class BracketSelectionComputer extends CompletionProposalComputer {

	private static final String BRACKET_CATEGORY= "bracket"; //$NON-NLS-1$


	public BracketSelectionComputer(OgnlModel model) {
		super(model);
	}


	public List<ICompletionProposal> computeCompletionProposals(InvocationContext context) {
		List proposals= new ArrayList();

		IDocument document= context.getDocument();
		Point selectedRange= context.getViewer().getSelectedRange();
		// The point's x is the selection offset and y its length, so an empty selection returns
		// the empty list at once.
		if (selectedRange.y <= 0)
			return proposals;

		try {
			String selectedString= document.get(selectedRange.x, selectedRange.y);

			String squareBracketContent= "[" + selectedString + "]";
			String info= "[...] container\n\n" + squareBracketContent;
			// Cursor position is relative to the replacement offset, which getSelection adds back:
			// selecting "abc" gives "[abc]" and 1 + 3 = 4, leaving the caret before "]".
			int cursorPos= 1 + selectedString.length();
			Image image= DesignerPluginImages.getImage("com.obnonor.designer.assist_bracket.gif");
			CompletionProposal p= new CompletionProposal();
			p.setCategory(BRACKET_CATEGORY);
			p.setReplacementString(squareBracketContent);
			p.setReplacementOffset(selectedRange.x);
			// The replacement length equals the selection length, so the original text is swapped
			// out rather than kept beside the wrapped copy.
			p.setReplacementLength(selectedRange.y);
			p.setCursorPosition(cursorPos);
			p.setImage(image);
			p.setDisplayString(squareBracketContent);
			p.setAdditionalProposalInfo(info);
			proposals.add(p);

			String parensContent= "(" + selectedString + ")";
			info= "(...) container\n\n" + parensContent;
			cursorPos= 1 + selectedString.length();
			image= DesignerPluginImages.getImage("com.obnonor.designer.assist_parentheses.gif");
			p= new CompletionProposal();
			p.setCategory(BRACKET_CATEGORY);
			p.setReplacementString(parensContent);
			p.setReplacementOffset(selectedRange.x);
			p.setReplacementLength(selectedRange.y);
			p.setCursorPosition(cursorPos);
			p.setImage(image);
			p.setDisplayString(parensContent);
			p.setAdditionalProposalInfo(info);
			proposals.add(p);

			String curlyBraceContent= "{" + selectedString + "}";
			info= "{...} container\n\n" + curlyBraceContent;
			cursorPos= 1 + selectedString.length();
			image= DesignerPluginImages.getImage("com.obnonor.designer.assist_brace.gif");
			p= new CompletionProposal();
			p.setCategory(BRACKET_CATEGORY);
			p.setReplacementString(curlyBraceContent);
			p.setReplacementOffset(selectedRange.x);
			p.setReplacementLength(selectedRange.y);
			p.setCursorPosition(cursorPos);
			p.setImage(image);
			p.setDisplayString(curlyBraceContent);
			p.setAdditionalProposalInfo(info);
			proposals.add(p);


		} catch (BadLocationException e) {
			// A bad selection range fails in document.get before any proposal is added, so the
			// list comes back empty.
			e.printStackTrace();
		}

		return proposals;
	}

	public List computeContextInformation(InvocationContext context) {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}
}
