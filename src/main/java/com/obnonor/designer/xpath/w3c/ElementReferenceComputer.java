/*
 * Builds XPath completion proposals that name DOM elements, working from the element given at
 * construction. The invocation context supplies the last path segment. An empty segment yields one
 * proposal holding the context element's own local name. A non-empty segment is evaluated as XPath
 * against the context element, and if it selects an element, each of that element's child elements
 * becomes a proposal. Children that share a name get a positional index, and every proposal
 * replaces the filter prefix the user has already typed before the invocation offset.
 */
package com.obnonor.designer.xpath.w3c;

import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementReferenceComputer extends CompletionProposalComputer  {

    /**
     * Element that segments are evaluated against; when null, no proposals are computed at all.
     */
    private Element fElement;
    
    public ElementReferenceComputer(Element element) {
        fElement = element;
    }
    
    /**
     * @see com.obnonor.designer.xpath.w3c.CompletionProposalComputer#computeCompletionProposals(com.obnonor.designer.xpath.w3c.InvocationContext)
     */
    public List<CompletionProposal> computeCompletionProposals(InvocationContext context) {
        // No context element to work from
        if (fElement == null) return null;
        
        try {
            List<CompletionProposal> completions = new ArrayList<CompletionProposal>();
            String segment = context.getLastSegment();
            
            int invocationOffset = context.getInvocationOffset();
            String fFilterPrefix = context.getFilterPrefix();
            // A null prefix, which occurs when the context has no document, is treated as nothing
            // typed, so accepting a proposal inserts at the offset instead of replacing.
            int prefixLength = ((fFilterPrefix == null) ? 0 : fFilterPrefix.length());
            
            Image image = DesignerPluginImages.getImage("com.obnonor.designer.node_item.gif");
            
            // A null segment matches neither branch below and yields an empty list. For the text
            // "/ro", the slash is the first character, so the segment is empty and the context
            // element's name is offered.
            if (segment != null && segment.length() == 0) {
                // Empty segment: propose the context element itself
                String parentName = XPathHelper.getLocalName(fElement); 
                CompletionProposal cp = new CompletionProposal();
                cp.setType((short) 1);
                cp.setReplacementString(parentName);
                // Replacement starts where the typed prefix starts: with an offset of 20 and the
                // prefix "ro", the proposal overwrites characters 18 and 19.
                cp.setReplacementOffset(invocationOffset - prefixLength);
                cp.setReplacementLength(prefixLength);
                cp.setDisplayString(parentName);
                cp.setCursorPosition(parentName.length());
                cp.setImage(image);
                completions.add(cp);
            }
            
            if (segment != null && segment.length() > 0) {
                // Propose the child elements of the node the segment selects
                Object obj = XPathFactory.newInstance().newXPath().compile(segment).evaluate(fElement, XPathConstants.NODE);
                // A segment that selects an attribute, text or nothing adds no proposals, so an
                // empty list is returned.
                if (obj instanceof Element) {
                    NodeList childNodes = ((Element)obj).getChildNodes();
                    int length = childNodes.getLength();
                    for(int i=0; i<length; i++) {
                        Node childNode = childNodes.item(i);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            // The whole child list is passed so the index counts only same-named
                            // element siblings.
                            String nodeName = getIndexedName((Element)childNode, childNodes);
                            CompletionProposal cp = new CompletionProposal();
                            cp.setType((short) 1);
                            cp.setReplacementString(nodeName);
                            cp.setReplacementOffset(invocationOffset - prefixLength);
                            cp.setReplacementLength(prefixLength);
                            cp.setDisplayString(nodeName);
                            cp.setCursorPosition(nodeName.length());
                            cp.setImage(image);
                            completions.add(cp);
                        }
                    }
                }
            }
            
            return completions;
        }
        catch(Exception e) {
            // Any failure, whether from reading the context or from XPath, returns null rather
            // than a partial list.
            return null;
        }
    }
    
    /**
     * Counts the element nodes in nodes whose local name equals el's and records el's 1-based
     * position among them. For children a, b, a with el the second a, count and index are both 2,
     * giving "a[2]"; a lone b stays "b".
     */
    private String getIndexedName(Element el, NodeList nodes) {
        int index = -1;
        int count = 0;
        String name = XPathHelper.getLocalName(el);
        
        for(int i=0; i<nodes.getLength(); i++) {
            Node childNode = nodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                if (XPathHelper.getLocalName(childNode).equals(name)) {
                    count++;
                    if (childNode == el) index = count;
                }
            }
        }
        
        // The index > 0 check leaves the name unindexed when el is not among nodes and index stays
        // -1.
        if (count > 1 && index > 0) {
            name += "[" + index + "]";
        }
        
    	return name;
    }

	@Override
	public List<ContextInformation> computeContextInformation(
			InvocationContext context) {
		// No context information is offered for element references.
		return null;
	}
}
