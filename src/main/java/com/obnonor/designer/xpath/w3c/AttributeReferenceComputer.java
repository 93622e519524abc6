/*
 * Proposes attribute names as XPath @name steps. The last segment of the typed expression is
 * compiled as XPath and evaluated with the stored element as context node. If that yields an
 * element, each of its attributes that isn't a namespace declaration becomes a proposal replacing
 * the typed filter prefix. No context information is offered.
 */
package com.obnonor.designer.xpath.w3c;

import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**********************************************************************************
 * Provides completion proposals for the referenced element's attributes.
 * 
***********************************************************************************/
public class AttributeReferenceComputer extends CompletionProposalComputer
//================================================================================
{
    /**
     * Context node for evaluating the typed expression; null disables proposals.
     */
    private Element fElement;

	//--------------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------------
    public AttributeReferenceComputer(Element elt)
    {
        fElement = elt;
    }

    //--------------------------------------------------------------------------------
    @Override
    public List<CompletionProposal> computeCompletionProposals(InvocationContext context)
    //----------------------------------------------------------------------------
    {
        // Null, not an empty list, is returned when there is no element or no expression, or when
        // compiling or evaluating throws.
        if(fElement == null) return null;

        try{
            List<CompletionProposal> proposals = new ArrayList<CompletionProposal>();

            String expr                 = context.getLastSegment();
            int invocationOffset        = context.getInvocationOffset();
            String filterstring         = context.getFilterPrefix();
            int filterlength            = (filterstring == null ? 0 : filterstring.length());
            Image image                 = DesignerPluginImages.getImage("com.obnonor.designer.node_item.gif");

            if(expr == null || expr.length() == 0) return null;

            XPathExpression xpexpr      = 
                XPathFactory.newInstance().newXPath().compile(expr);
            // Evaluating as NODE gives the first matching node; a result that is not an element,
            // such as a text node, yields an empty list.
            Object node                 = xpexpr.evaluate(fElement, XPathConstants.NODE);
            if(node instanceof Element) {

                NamedNodeMap atts       = ((Element)node).getAttributes();

                for(int i=0,xi=atts.getLength(); i < xi; i++) {

                    Attr attribute      = (Attr)atts.item(i);
                    String name         = attribute.getName();

                    // Names starting with xmlns are namespace declarations, which the XPath
                    // attribute axis does not select, so they are skipped.
                    if(name.startsWith("xmlns")) continue;

                    String proposalstr  = "@" + name;
 
                    CompletionProposal proposal = new CompletionProposal();
                    proposal.setType(CompletionProposal.ATTRIBUTE_TYPE);
                    proposal.setReplacementString(proposalstr);
                    // The proposal overwrites the filter prefix: with the caret at 20 after typing
                    // na, offset is 18 and length 2, and the caret then lands at the end of the
                    // inserted @name.
                    proposal.setReplacementOffset(invocationOffset - filterlength);
                    proposal.setReplacementLength(filterlength);
                    proposal.setDisplayString(proposalstr);
                    proposal.setCursorPosition(proposalstr.length()); 
                    proposal.setImage(image);
                    proposals.add(proposal);
                }
            }
            return proposals;

        }catch(Exception e){}
        return null;
    }

    @Override
    public List<ContextInformation> computeContextInformation(InvocationContext context)
    //----------------------------------------------------------------------------    
    {
        return null;
    }
    
}
