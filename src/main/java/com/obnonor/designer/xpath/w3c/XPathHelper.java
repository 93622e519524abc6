package com.obnonor.designer.xpath.w3c;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.OutputFormat;
import com.obnonor.common.xml.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Helper to manage XPath operations
 */
public class XPathHelper {
	/**
	 * XPath parser
	 */
	protected XPath	xpath;

	/**
	 * Current project
	 */
	protected IProject project;

	/**
	 * Creates XPathHelper
	 * 
	 * @param aProject project, the active project is used if <code>null</code>
	 */
	public XPathHelper(IProject aProject) {
		// A null project falls back to whatever project is active at construction time; later
		// changes of the active project do not affect this helper.
		this.project = aProject != null ? aProject : IDEHelper.getActiveProject();
		XPathFactory pathFactory = XPathFactory.newInstance();
		// One XPath instance is kept per helper and reused for every compile and evaluate call, so
		// a helper should not be shared across threads.
		xpath = pathFactory.newXPath();
	}

	/**
	 * Recreates the passed element to a new one
	 * 
	 * @param anElement element
	 * @return recreated element
	 */
	public static Element recreateElement(Element anElement) {
		// A null input yields null; on any serialization or parse failure the original element is
		// returned unchanged, so callers cannot tell whether they got a copy.
		if (anElement == null) return null;
		try {
			String content;
			Document outputDoc;
			DocumentBuilder docBuilder;
			Element recreatedElement;
			DocumentBuilderFactory docBuilderFactory;

			// Creates the serializer object
			OutputFormat format = OutputFormat.createPrettyPrint();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			format.setIndentSize(4);
			XMLWriter writer = new XMLWriter(os, format);

			// Serializes the element
			writer.write(anElement);
			// Serializing and reparsing detaches the result from the source document, so later
			// edits to the returned element never touch the original.
			content = os.toString("UTF-8").trim(); //$NON-NLS-1$

			// Obtains a document builder object
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();

			// Parses the content
			outputDoc = docBuilder.parse(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(content)));

			// Obtains the recreated document's element
			recreatedElement = outputDoc.getDocumentElement();

			return recreatedElement;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the caller gets the same element it passed in.
		return anElement;
	}
	
	/**
	 * Customizes the passed element
	 * 1. Recreates the element
	 * 2. Renames a XAL root element to UI
	 * 3. Wraps the children of the root in a "rootPane" element where needed
	 * @param anElement element
	 * @return customized element
	 */
	public Element customizeElement(Element anElement){
		// Same round trip as recreateElement, then the fresh document is reshaped for the designer
		// view; on failure the untouched original comes back without renaming or a rootPane.
		if(anElement == null) return null;
		try {
			String content;
			Document outputDoc;
			DocumentBuilder docBuilder;
			Element recreatedElement;
			DocumentBuilderFactory docBuilderFactory;
			
			//creates the serializer object
			OutputFormat format = OutputFormat.createPrettyPrint();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			format.setIndentSize(4);
	        XMLWriter writer = new XMLWriter(os, format);
	        
	        //serializes the element
			writer.write(anElement);
			content = os.toString("UTF-8").trim();				 //$NON-NLS-1$
			
			//obtains a document builder object
	        docBuilderFactory = DocumentBuilderFactory.newInstance();
	        docBuilder = docBuilderFactory.newDocumentBuilder();
	        
	        //parses the content
	        outputDoc = docBuilder.parse(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(content)));

	        //obtains the recreated document's element
	        recreatedElement = outputDoc.getDocumentElement();

			//changes XAL to UI to show the output in the designer view
			if (recreatedElement.getTagName().equals("xal")) {
				// renameNode keeps the namespace, and the same Element object is renamed in place,
				// so the returned recreatedElement reflects the new "ui" name.
				outputDoc.renameNode(recreatedElement, recreatedElement.getNamespaceURI(), "ui");
				// Ajax projects keep the children directly under "ui"; other projects get them
				// wrapped in a rootPane.
				if(!isAjaxProject()){
					addRootPane(outputDoc);
				}
			}else if(recreatedElement.getTagName().equals("nxml")){
				// An "nxml" root is wrapped in a rootPane but keeps its own tag name.
				addRootPane(outputDoc);
			}
			return recreatedElement;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return anElement;
	}

	/**
	 * Moves all children of the root element into a "rootPane" element
	 * appended to the root, unless the root already has a "rootPane" child
	 * 
	 * @param aDoc document
	 */
	private static void addRootPane(Document aDoc) {
		Element rootElement = aDoc.getDocumentElement();
		NodeList children = rootElement.getChildNodes();
		//1. Sees if it has rootPane 
		boolean hasRootPane = false;
		// Only direct element children count; a rootPane deeper in the tree does not stop the
		// wrap.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (((Element)child).getTagName().equals("rootPane")) {
					hasRootPane = true;
					break;
				}
			}
		}
		//adds an artificial rootPane
		if (!hasRootPane) {
			Element rootPane = aDoc.createElement("rootPane");
			//moves the children of the root element into rootPane
			Node buf;
			// Appending a node to rootPane removes it from the root, so taking the first child
			// each pass drains the root until it is empty; whitespace text and comments move too.
			while(rootElement.hasChildNodes()){
				buf = rootElement.getFirstChild();
				rootPane.appendChild(buf);
			}
			//appends rootPane to the root
			rootElement.appendChild(rootPane);
		}
	}

	/**
	 * Validates each line of the XPath expression and returns a corresponding 
	 * error message if any error discovered within the expression
	 * 
	 * @param anExpression XPath expression
	 * @return an error message for the first invalid line found within the 
	 *         expression, <code>null</code> otherwise
	 */
	public String validateMultiXPathExpression(String anExpression) {
		String error = null;
		// Each line is checked as a separate expression, and blank lines are skipped; a null
		// expression throws here.
		String[] nodeExpressions = anExpression.split("\n");	 //$NON-NLS-1$
		for (int i = 0; i < nodeExpressions.length; i++) {
			String nodeExpression = nodeExpressions[i].trim();
			if ((nodeExpression != null) && (nodeExpression.length() > 0)) {
				error = validateXPathExpression(nodeExpression);
				if (error != null) {
					return error;
				}
			}
		}
		// Still null when every non-blank line compiled, including for empty input.
		return error;
	}

	/**
	 * Validates the XPath expression. 
	 * 
	 * @param anExpression XPath expression
	 * @return an error message for the first syntax error found within the 
	 *         expression, <code>null</code> otherwise
	 */
	public String validateXPathExpression(String anExpression){
		String error = null;
		try {
			// Only syntax is checked; compiling resolves no nodes and needs no document.
			xpath.compile(anExpression);
		} catch (Exception e) {
			// The cause usually holds the parser's specific message, so it is preferred over the
			// wrapper's.
			Throwable t = e.getCause();
			if (t != null) {
				error = t.getMessage();
			} else {
				error = e.getMessage();
			}
			if (error == null) {
				// Guarantees a non-null message whenever compilation fails, so callers can test
				// for null alone.
				error = XPathMessages.XPathHelper_unkownError;
			}
		}
		return error;
	}

	/**
	 * Evaludates the XPath expression against the passed target 
	 * 
	 * @param anExpression XPath expression
	 * @param aTarget evaluation target
	 * @param aType the expected return type of the evaluation result
	 * 
	 * @return evaluation result in the passed return type, <code>null</code> if the evaluation fails
	 */
	public Object evaludateXPathExpression(String anExpression, Element aTarget, QName aType) {
		try {
			// Any evaluation failure is swallowed and reported as null, which cannot be told apart
			// from a legitimate null result.
			return xpath.evaluate(anExpression, aTarget, aType);
		} catch (XPathExpressionException e) {
		}
		return null;
	}

	/**
	 * Determines if the specified char is one of the values of the char array.
	 * 
	 * @param aChar char
	 * @param aCharSet char array
	 * @return <code>true</code> if the specified char is one of the values of the char array, <code>false</code> otherwise
	 */
	public static boolean contains(char aChar, char[] aCharSet) {
		for (char ch : aCharSet) {
			if (aChar == ch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the node name exclusive the namespace prefix if any
	 * 
	 * @param aNode node
	 * @return local name of the node
	 */
	public static String getLocalName(Node aNode) {
		String nodeName = aNode.getNodeName();
		int index = nodeName.indexOf(':');
		// index > 0 leaves a name starting with ':' whole; for "xal:button" the result is
		// "button".
		if (index > 0) {
			nodeName = nodeName.substring(index + 1);
		}
		return nodeName;
	}
	
	/**
	 * Builds the XPath expression for a set of nodes.
	 * The 'src' parameter is a map that uses the Node instance as the key.
	 * 
	 * @param src The set of nodes to create XPath expressions from.
	 * 
	 * @return An XPath expression for a set of nodes, seperated by the Xpath
	 *         operator '|'. Empty string if there is no node in the source.
	 * @see #buildXPathExpression(StringBuilder, Node, Element)
	 */
	public String buildXPathExpression(Map<Node, Object> src) {
		StringBuilder xPathExpressionBuilder = new StringBuilder();
		// Expressions are joined in the map's key order, so the output order follows the map type
		// passed in.
		Iterator<Node> nodeIter = src.keySet().iterator();
		while (nodeIter.hasNext()) {
			buildXPathExpression(xPathExpressionBuilder, nodeIter.next(), null);
			if (nodeIter.hasNext()) {
				xPathExpressionBuilder.append(" | ");//$NON-NLS-1$
			}
		}
		return xPathExpressionBuilder.toString();
	}
	
	/**
	 * @return array of node name to be used as grid node name, based on the given set of nodes.
	 * 
	 * @param src The set of nodes to creation grid node names
	 */
	public static String [] getCheckedNodeNames(Map<Node, Object> src) {
		// Names are taken whole, prefix included, and duplicates are kept.
		List<String> ret = new ArrayList<String>();
		Iterator<Node> nodeIter = src.keySet().iterator();
		while (nodeIter.hasNext()) {
			String nodeName = nodeIter.next().getNodeName();
			if (nodeName != null && nodeName.trim().length() > 0) {
				ret.add(nodeName.trim());
			}
		}
		return ret.toArray(new String[ret.size()]);
	}
	
	/**
	 * Builds the relative XPath expression for a set of nodes.
	 * The 'src' parameter is a map that uses the Node instance as the key.
	 * 
	 * @param src The set of nodes to create XPath expressions from.
	 * @param relativeElement The element for which the XPath expression is relative to
	 * 
	 * @return An XPath expression for a set of nodes, seperated by the Xpath
	 *         operator '|'. Empty string if there is no node in the source.
	 * @see #buildXPathExpression(StringBuilder, Node, Element)
	 */
	public String buildRelativeXPathExpression(Map<Node, Object> src, Element relativeElement) {
		StringBuilder xPathExpressionBuilder = new StringBuilder();
		Iterator<Node> nodeIter = src.keySet().iterator();
		while (nodeIter.hasNext()) {
			buildXPathExpression(xPathExpressionBuilder, nodeIter.next(), relativeElement);
			if (nodeIter.hasNext()) {
				xPathExpressionBuilder.append(" | ");//$NON-NLS-1$
			}
		}
		return xPathExpressionBuilder.toString();
	}

	/**
	 * Builds the XPath expression for a source node and append it into
	 * the given string builder.
	 * 
	 * @param aBuilder The StringBuilder to hold the created XPath expression
	 * @param src The source node
	 * @param refEl The reference element
	 */
	public void buildXPathExpression(StringBuilder aBuilder, Node src, Element refEl) {
		switch (src.getNodeType()) {
		case Node.ELEMENT_NODE: {
			// Passing null for the builder makes computeElementPath start a fresh one, so its
			// result can be appended here as a string.
			aBuilder.append(computeElementPath((Element)src, null, refEl));
			break;
		}
		case Node.ATTRIBUTE_NODE: {
			Attr attr = (Attr)src;
			// An attribute's path is its owner element's path plus "/@name".
			aBuilder.append(computeElementPath(attr.getOwnerElement(), null, refEl));
			aBuilder.append("/@" + attr.getName());//$NON-NLS-1$
			break;
		}
		case Node.CDATA_SECTION_NODE: {
			Node parentNode = ((CDATASection)src).getParentNode();
			// A node with no element parent still gets "/text()", giving a path with no element
			// steps.
			if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
				aBuilder.append(computeElementPath((Element)parentNode, null, refEl));
			}
			aBuilder.append("/text()");//$NON-NLS-1$
			break;
		}
		case Node.TEXT_NODE: {
			Node parentNode = ((Text)src).getParentNode();
			if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
				aBuilder.append(computeElementPath((Element)parentNode, null, refEl));
			}
			aBuilder.append("/text()");//$NON-NLS-1$
			break;
		}
		case Node.COMMENT_NODE: {
			Node parentNode = ((Comment)src).getParentNode();
			if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
				aBuilder.append(computeElementPath((Element)parentNode, null, refEl));
			}
			aBuilder.append("/comment()");//$NON-NLS-1$
			break;
		}
		case Node.PROCESSING_INSTRUCTION_NODE: {
			Node parentNode = src.getParentNode();
			if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
				aBuilder.append(computeElementPath((Element)parentNode, null, refEl));
			}
			aBuilder.append("/processing-instruction()");//$NON-NLS-1$
			break;
		}
		default: {
			Node parentNode = src.getParentNode();
			if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
				aBuilder.append(computeElementPath((Element)parentNode, null, refEl));
			}
			aBuilder.append("/node()");//$NON-NLS-1$
			break;
		}
		}
	}

	/**
	 * Computes the XPath expression from the id or the element name for the passed Element
	 * Below is a list of rules:
	 * Rule 1 ) If the element has id value and is not the root, then, unique occurence of XPath expression will be generated as follows:
	 *  <code>//TagName[@id='UniqueValue']</code>
	 *  
	 * Rule 2) If not, each tag name will be appended with the slash character, starting from the topmost ancestor.
	 *  A predicate is added to an element that has several sibilings with the same local name:
	 *  Tag names: Root => Address => Repeat => Complete => State
	 *  XPath expression: <code>/Root/Address/Repeat[n]/Complete/State</code> where n represents the position of the
	 *  element among its sibilings with the same local name
	 *  
	 * @param anElement element
	 * @param builder string builder
	 * @param refEl the element at which the path stops
	 * @return XPath expression node for the Element. Returns empty string, if the passed element is NULL
	 */
	protected String computeElementPath(Element anElement, StringBuilder builder, Element refEl) {
		// A null builder starts a fresh path; recursive calls pass the shared builder so ancestors
		// append ahead of this step.
		if (builder == null) {
			builder = new StringBuilder();
		}
		if (anElement == null) {
			return builder.toString();
		}
		
		// Reaching the reference element stops the climb, so the result is relative to it and
		// omits its own step.
		if(anElement == refEl){
			return builder.toString();
		}

		String ret = null;
		String idValue = null;
		String tagName = getLocalName(anElement);

		//checks if this element has an id
		NamedNodeMap attrs = anElement.getAttributes();
		// The last attribute named "id" wins; the name is matched whole, so a prefixed id is
		// ignored.
		for (int i = 0, s = attrs.getLength(); i < s; i++) {
			Attr anAttr = (Attr)attrs.item(i);
			if (anAttr.getName().equals("id")) {//$NON-NLS-1$
				idValue = anAttr.getValue();
			}
		}

		// An id makes the step absolute ("//tag[@id='v']"), and ancestors are not visited, so the
		// path is anchored at this element.
		if ((idValue != null) && (idValue.length() > 0)) {
			//if this element has the id, then special XPath is created
			//only for this element
			//the root element keeps its plain path
			if (anElement.getParentNode() == null) {
				ret = "/" + tagName;
			}
			else {
				ret = identifyElementById(tagName, idValue);
			}
		}
		else {
			ret = "/" + tagName; //$NON-NLS-1$
			int sameSibling = 0;
			int nthRepeat = -1;
			Node parentNode = anElement.getParentNode();
			// Siblings are counted by local name only; with two "item" siblings, the second
			// becomes "/item[2]" and a lone one stays "/item".
			if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
				NodeList sibilings = parentNode.getChildNodes();
				for (int j = 0; j < sibilings.getLength(); j++) {
					Node sibiling = sibilings.item(j);
					if (sibiling.getNodeType() == Node.ELEMENT_NODE && getLocalName(sibiling).equals(tagName)) {
						sameSibling++;
						// position of this element among the same-named sibilings
						if (sibiling == anElement) {
							nthRepeat = sameSibling;
						}
					}
				}
			}
			if ((sameSibling > 1) && (nthRepeat > 0)) {
				ret += "[" + nthRepeat + "]";
			}

			Node gParentNode = anElement.getParentNode();
			if (gParentNode != null && gParentNode.getNodeType() == Node.ELEMENT_NODE) {
				// Ancestors are appended to the builder first, so this step lands after them; for
				// Root > A > B the result is "/Root/A/B".
				computeElementPath((Element)gParentNode, builder, refEl);
			}
		}

		if (ret != null) {
			builder.append(ret);
		}
		return builder.toString();
	}

	/**
	 * Creates XPath expression for the specified tag name and id.
	 * 
	 * @param aTagName tag name
	 * @param anIdValue id value
	 * @return identified xpath
	 */
	protected String identifyElementById(String aTagName, String anIdValue) {
		// The id is inserted between single quotes as is; an id that itself holds a single quote
		// yields an invalid expression.
		return "//" + aTagName + "[@id='" + anIdValue + "']";//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	}

	/**
	 * Returns true if the current project is an Ajax platform or Ajax toolkit project
	 */
	protected boolean isAjaxProject() {
		// Decides in customizeElement whether a renamed "xal" root gets a rootPane.
		return ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project);
	}

}
