package com.obnonor.designer.xpath.w3c;

import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the predefined XPath 1.0 proposals once and serves them filtered by type.
 */
public class XPath_1_0 {

	private static XPath_1_0 fInstance;
	
	private List<CompletionProposal> fDefinedProposals = new ArrayList<CompletionProposal>();
	
	//constant values to store the value of items within xpath_1_0.xml
	private static final String AXES_TYPE = "axes"; //$NON-NLS-1$
	private static final String NODE_TYPE = "node"; //$NON-NLS-1$
	private static final String FUNCTION_TYPE = "function"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$ 
	private static final String CURSOR_ATTRIBUTE = "cursor"; //$NON-NLS-1$
	private static final String OUTPUT_ATTRIBUTE = "output"; //$NON-NLS-1$
	private static final String CONTEXT_ATTRIBUTE = "context"; //$NON-NLS-1$
	private static final String DISPLAY_ATTRIBUTE = "display"; //$NON-NLS-1$
	
	/**
	 * Creates proposals information
	 */
	private XPath_1_0(){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Any failure here is only printed, leaving an empty proposal list rather than failing
			// construction.
			Document doc = db.parse(this.getClass().getResourceAsStream("xpath_1_0.xml"));//$NON-NLS-1$
			Element docElement = doc.getDocumentElement();
			Node n;
			NodeList children = docElement.getChildNodes();
			for(int i = 0 ,s = children.getLength();i < s; i++) {
				n = children.item(i);
				// handle the element only
				if (n.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				// Children with any other tag name are ignored.
				if (n.getNodeName().equals(AXES_TYPE)) {
					addDefinedAxesXPathElements(n);
				}else if(n.getNodeName().equals(NODE_TYPE)) {
					addDefinedNodeXPathElements(n);
				}else if(n.getNodeName().equals(FUNCTION_TYPE)) {
					addDefinedFunctionXPathElements(n);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return single instance of the XPath_1_0
	 */
	public static XPath_1_0 getInstance(){
		// Lazy creation is unsynchronized, so concurrent first calls can each build and load an
		// instance.
		if(fInstance == null){
			fInstance = new XPath_1_0();
		}
		return fInstance;
	}
	
	/**
	 * Adds default predifined axes proposals to the list, using the passed target node
	 * 
	 * @param aNode target node
	 */
	private void addDefinedAxesXPathElements(Node aNode) {
		CompletionProposal proposal = new CompletionProposal();
		String description = getDescription(aNode);
		NamedNodeMap attrs = aNode.getAttributes();
        
		// Type 4 marks axes, 5 functions and 3 nodes; getDefinedXPathItems filters by these
		// values.
		proposal.setType((short) 4);
		Attr attr = (Attr)attrs.getNamedItem(NAME_ATTRIBUTE);
		//set replacement string
		String output = ((Attr)attrs.getNamedItem(OUTPUT_ATTRIBUTE)).getNodeValue();
		proposal.setReplacementString(output);
		
		//set caret position
		proposal.setCursorPosition(output.length());
		
		//set display string
		proposal.setDisplayString(output);
		
		// The description may be null, which shows as the text "null" in the info popup.
		proposal.setAdditionalProposalInfo("<b>"+output+"</b><br><br>"+description);
		Image image = DesignerPluginImages.getImage("com.obnonor.designer.axes_item.gif");
		proposal.setImage(image);
		fDefinedProposals.add(proposal);
	}
	
	/**
	 * Adds default predifined function proposals to the list, using the passed target node
	 * 
	 * @param aNode target node
	 */
	private void addDefinedFunctionXPathElements(Node aNode) {
		CompletionProposal proposal = new CompletionProposal();
		String description = getDescription(aNode);
		NamedNodeMap attrs = aNode.getAttributes();
        
		proposal.setType((short) 5);
		Attr attr = (Attr)attrs.getNamedItem(NAME_ATTRIBUTE);
		//set replacement string
		String output = ((Attr)attrs.getNamedItem(OUTPUT_ATTRIBUTE)).getNodeValue();
		proposal.setReplacementString(output);
		
		//set caret position
		int position = Integer.valueOf(((Attr)attrs.getNamedItem(CURSOR_ATTRIBUTE)).getNodeValue()).intValue();
		proposal.setCursorPosition(output.length()+position);
		
		//set display string
		output = ((Attr)attrs.getNamedItem(DISPLAY_ATTRIBUTE)).getNodeValue();
		proposal.setDisplayString(output);
		
		String context = ((Attr)attrs.getNamedItem(CONTEXT_ATTRIBUTE)).getNodeValue();
		
		proposal.setAdditionalProposalInfo("<b>"+context+"</b><br><br>"+description);
		Image image = DesignerPluginImages.getImage("com.obnonor.designer.function_item.gif");
		proposal.setImage(image);
		
		// Only functions carry context information, shown as the parameter hint after insertion.
		proposal.setContextInformation(new ContextInformation(image,context,context));
		fDefinedProposals.add(proposal);
	}
	
	/**
	 * Adds default predifined node proposals to the list, using the passed target node
	 * 
	 * @param aNode target node
	 */
	private void addDefinedNodeXPathElements(Node aNode) {
		CompletionProposal proposal = new CompletionProposal();
		String description = getDescription(aNode);
		NamedNodeMap attrs = aNode.getAttributes();
        
		proposal.setType((short) 3);
		Attr attr = (Attr)attrs.getNamedItem(NAME_ATTRIBUTE);
		//set replacement string
		String output = ((Attr)attrs.getNamedItem(OUTPUT_ATTRIBUTE)).getNodeValue();
		proposal.setReplacementString(output);
		
		//set caret position
		proposal.setCursorPosition(output.length());
		
		//set display string
		proposal.setDisplayString(output);
		
		String context = ((Attr)attrs.getNamedItem(CONTEXT_ATTRIBUTE)).getNodeValue();
		
		proposal.setAdditionalProposalInfo("<b>"+context+"</b><br><br>"+description);
		Image image = DesignerPluginImages.getImage("com.obnonor.designer.node_item.gif");
		proposal.setImage(image);
		fDefinedProposals.add(proposal);
	}
	
	/**
	 * Returns actual description string within the node, if any
	 * 
	 * @param aNode node
	 * @return trimmed text of the first CDATA child of the node, <code>null</code> otherwise
	 */
	private String getDescription(Node aNode){
		NodeList children = aNode.getChildNodes();
		String description = null;
		Node child;
		for(int i = 0 ,s = children.getLength();i < s; i++) {
			child = children.item(i);
			if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Only the first CDATA child counts; plain text children are ignored.
				description = ((CDATASection)child).getData().trim();
				break;
			}
		}
		return description;
	}
	
	/**
	 * Returns proposals that match anType
	 * 
	 * @param anType xpath proposal type
	 * @return proposals that match anType
	 */
	public List<CompletionProposal> getDefinedXPathItems(short anType){
		// A new list is returned each call, but the proposal objects are shared across callers.
		List<CompletionProposal> proposals = new ArrayList<CompletionProposal>();
		for(CompletionProposal proposal:fDefinedProposals){
			if(proposal.getType() == anType){
				proposals.add(proposal);
			}
		}
		return proposals;
	}
}
