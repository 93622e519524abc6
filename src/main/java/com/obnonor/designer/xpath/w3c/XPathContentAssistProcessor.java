/*
 * Supplies XPath content assist by asking six proposal computers in turn for completions or
 * context information and merging what they return. Each computer is wrapped in a
 * sessionStarted/sessionEnded pair around its call. The first non-null error message reported by a
 * computer is kept and exposed through getErrorMessage. Merged completions are narrowed to those
 * whose display string starts with the typed prefix and are then sorted.
 */
package com.obnonor.designer.xpath.w3c;

import com.obnonor.designer.ognl.ParametersValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.w3c.dom.Element;

public class XPathContentAssistProcessor implements IContentAssistProcessor
{
    private Element fElement;
    private String fErrorMessage;
    private IContextInformationValidator fValidator;
    /**
     * List order decides which computer's error message wins and the order proposals are merged in
     * before sorting.
     */
    private List<CompletionProposalComputer> computers = new ArrayList<CompletionProposalComputer>();

    /**
     * The element is handed to the element and attribute computers, the only ones built with it.
     */
    public XPathContentAssistProcessor(Element element)
    {
        this.fElement = element;
        computers.add(new BracketSelectionComputer());
        computers.add(new NodeSetReferenceComputer());
        computers.add(new AxesNameReferenceComputer());
        computers.add(new FunctionReferenceComputer());
        computers.add(new ElementReferenceComputer(fElement));
        computers.add(new AttributeReferenceComputer(fElement));

    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset)
    {

        // The message is cleared so that only errors from this request are reported.
        fErrorMessage = null;

        InvocationContext context = new InvocationContext(viewer, documentOffset);

        List<CompletionProposal> completions = new ArrayList<CompletionProposal>();

        for (CompletionProposalComputer java : computers)
        {
            java.sessionStarted();
            List<CompletionProposal> microProposals = java.computeCompletionProposals(context);
            java.sessionEnded();
            if (null != microProposals)
            {
                completions.addAll(microProposals);
            }

            // Only the first computer that reports an error sets the message; later ones are
            // ignored.
            if (fErrorMessage == null)
            {
                fErrorMessage = java.getErrorMessage();
            }
        }

        List<CompletionProposal> filtered = filterAndSortCompletionProposals(completions, context);
        return filtered.toArray(new ICompletionProposal[filtered.size()]);
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset)
    {
        InvocationContext context = new InvocationContext(viewer, documentOffset);

        List<ContextInformation> contextInfo = new ArrayList<ContextInformation>();

        for (CompletionProposalComputer computer : computers)
        {
            computer.sessionStarted();
            List<ContextInformation> contextInforItems = computer.computeContextInformation(context);
            computer.sessionEnded();
            if (null != contextInforItems)
            {
                contextInfo.addAll(contextInforItems);
            }

            if (fErrorMessage == null)
            {
                fErrorMessage = computer.getErrorMessage();
            }
        }

        List<ContextInformation> filtered = filterAndSortContextInformations(contextInfo, context);
        return filtered.toArray(new IContextInformation[filtered.size()]);
    }

    public char[] getCompletionProposalAutoActivationCharacters()
    {
        // Typing any of these characters opens completion automatically: the union bar, the path
        // slash, bracket, parenthesis, @, colon, comma or space.
        return new char[] {'|', '/', '[', '(', '@', ':', ',', ' '};
    }

    public char[] getContextInformationAutoActivationCharacters()
    {
        // Returning null means context information is never auto-activated by typing.
        return null;
    }

    public IContextInformationValidator getContextInformationValidator()
    {
        // The validator is created on first request and the same instance is reused afterwards.
        if (fValidator == null)
        {
            fValidator = new ParametersValidator();
        }
        return fValidator;
    }

    public String getErrorMessage()
    {
        return fErrorMessage;
    }


    protected List<CompletionProposal> filterAndSortCompletionProposals(List<CompletionProposal> proposals, InvocationContext context)
    {
        try
        {
            // If getFilterPrefix throws BadLocationException, filtering is skipped but the list is
            // still sorted.
            String prefix = context.getFilterPrefix();
            if (null != prefix && prefix.length() > 0)
            {
                // Walks backwards so that remove(i) only shifts entries already visited. For
                // example, removing index 3 of 5 leaves indexes 0 to 2 untouched for the remaining
                // steps.
                int i = proposals.size() - 1;
                while (i >= 0)
                {
                    CompletionProposal proposal = proposals.get(i);
                    // The match is a case-sensitive prefix test on the display string.
                    if (!proposal.getDisplayString().startsWith(prefix))
                    {
                        proposals.remove(i);
                    }
                    i--;
                }
            }
        }
        catch (BadLocationException ignored)
        {
        }

        // The list passed in is sorted in place and returned as the same object.
        Collections.sort(proposals, new CompletionProposalSorter());
        return proposals;
    }

    protected List<ContextInformation> filterAndSortContextInformations(List<ContextInformation> contextInfo, InvocationContext context)
    {
        // Context information is returned as given, with no filtering or sorting.
        return contextInfo;
    }


}
