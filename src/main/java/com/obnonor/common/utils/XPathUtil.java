/*
 * Compiles and runs XPath queries on DOM nodes, resolving prefixes through
 * ObnonorNamespaceContext, and builds prefixed element names for XPath steps. evaluate and
 * evaluateAsElement compile the expression anew on each call through createXPathExpression. A bad
 * expression, a failed evaluation or a result of another type all come back as null rather than as
 * an exception. The step-name methods look up a namespace URI's prefix in a new context on each
 * call, so no state is shared between calls.
 */
package com.obnonor.common.utils;

import com.obnonor.studio.log.LogFactory;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtil {
	
	/**
	 * Returns a new XPath each call, bound to the Obnonor namespace context so prefixed
	 * expressions resolve.
	 */
	public static XPath getObnonorNamespaceXPath(){
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new ObnonorNamespaceContext());
		return xpath;
	}
	
	public static XPathExpression createXPathExpression(String expression){
		XPathExpression exp = null;
		if (expression != null){
			try {
				XPath xpath = XPathFactory.newInstance().newXPath();
				xpath.setNamespaceContext(new ObnonorNamespaceContext());
				// A syntax error is logged and swallowed, so a bad or null expression yields null
				// instead of an exception.
				exp = xpath.compile(expression);
			} catch (XPathExpressionException e) {
				LogFactory.getLog(XPathUtil.class.getName()).exception("Cannot Create XPath Expression.", e);
			}
		}
		return exp;
	}

	public static NodeList evaluate(String xpathExpression, Node contextNode) {
		NodeList list = null;
		try{
			XPathExpression xpath  = XPathUtil.createXPathExpression(xpathExpression);
			if (xpath == null) {
				return null;
			}
			// With NODESET the result is a NodeList; the instanceof check leaves list null for any
			// other result.
			Object result = xpath.evaluate(contextNode, XPathConstants.NODESET);
			if (result instanceof NodeList) {
			    list = (NodeList) result;
			}			
		}catch(XPathExpressionException ex){
			ex.printStackTrace();
		}
		return list;
	}
	
	public static Element evaluateAsElement(String xpathExpression, Node contextNode) {
		Element element = null;
		try{
			XPathExpression xpath  = XPathUtil.createXPathExpression(xpathExpression);
			if (xpath == null) {
				return null;
			}
			// NODE yields only the first match, and a match that is not an Element, such as an
			// attribute or text node, yields null.
			Object result = xpath.evaluate(contextNode, XPathConstants.NODE);
			if (result instanceof Element) {
			    element = (Element) result;
			}			
		}catch(XPathExpressionException ex){
			ex.printStackTrace();
		}
		return element;
	}
	
	public static String getXPathStepName(Element ele){
		String tagname = ele.getTagName();
		// An existing non-blank prefix is kept; otherwise a prefix is added only if the namespace
		// has one in the Obnonor context.
		if (ele.getPrefix() == null || ele.getPrefix().trim().length() == 0){
			ObnonorNamespaceContext context = new ObnonorNamespaceContext();
			String prefix = context.getPrefix(ele.getNamespaceURI());
			if(prefix != null){
				tagname = prefix + ":"+tagname;
			}
		} 
		return tagname;
	}
	
	public static String getXPathStepName(String tagname, String ns){
		String nodename = tagname;
		// Any existing prefix is stripped first, so "x:item" becomes "item" and gets the context's
		// prefix for ns, or stays bare if ns has none.
		if(tagname != null && tagname.contains(":")){
			nodename = tagname.substring(tagname.indexOf(":")+1);
		}	
		ObnonorNamespaceContext context = new ObnonorNamespaceContext();
		String prefix = context.getPrefix(ns);
		if(prefix != null){
			nodename = prefix + ":"+ nodename;
		} 
		return nodename;
	}


}
