package com.obnonor.common.utils;

import com.obnonor.common.constants.XmlConstants;

import org.w3c.dom.Element;

/**
 * DOM helpers for namespaces and children in the designer.
 */
public class ElementUtil {

	/**
	 * Unlinks all the children of the parent passed.
	 */
	public static void removeAllChildren(Element parent) {
		if (parent == null)
			return;
		
		// The count is taken once and the first child is removed each time, because the live list
		// shrinks as children go.
		int len = parent.getChildNodes().getLength();
		for (int i = 0; i < len; i++) {
			parent.removeChild(parent.getChildNodes().item(0));
		}
	}

	/**
	 * Returns whether given element can have 'column' DOM children.
	 *
	 * @param element
	 * @return
	 */
	public static boolean canHaveColumns(Element element) {
		if(element == null) {
			return false;
		}
		String elementName = element.getTagName();
		// The tag name is compared exactly, so prefixed tags such as "x:table" do not match.
		if (element != null && ("table".equals(elementName) || "tree".equals(elementName) || "treeTable".equals(elementName))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if the namespace is a default namespace.
	 * @param namespace
	 * @return
	 */
	public static boolean isInDefaultNamespaces(String namespace) {
		boolean isPresent = false;
		
		// A null or blank namespace counts as a default namespace.
		if(namespace == null || namespace.trim().length() == 0) {
			return true;
		}
		
		for(int i=0; i<XmlConstants.DEFAULT_NAMESPACES.length; i++) {
			if(namespace.equals(XmlConstants.DEFAULT_NAMESPACES[i])) {
				isPresent = true;
				break;
			}
		}
		
		return isPresent;
	}
	
	/**
	 * Checks if the namespace is non UI namespace.
	 * @param namespace
	 * @return
	 */
	public static boolean isInNonUINamespaces(String namespace) {
		boolean isPresent = false;
		
		for(int i=0; i<XmlConstants.NON_UI_NAMESPACES.length; i++) {
			// Comparison starts from the constant, so a null namespace returns false.
			if(XmlConstants.NON_UI_NAMESPACES[i].equals(namespace)) {
				isPresent = true;
				break;
			}
		}
		
		return isPresent;
	}
	
	/**
	 * Checks if the namespace is part of known AJAX namespaces.
	 * @param namespace
	 * @return
	 */
	public static boolean isInKnownAjaxNamespaces(String namespace) {
		boolean isPresent = false;
		
		if(namespace == null || namespace.trim().length() == 0) {
			isPresent =  false;
		} else {
		
			for(int i=0; i<XmlConstants.KNOWN_NAMESPACES.length; i++) {
				if(namespace.equals(XmlConstants.KNOWN_NAMESPACES[i])) {
					isPresent = true;
					break;
				}
			}
		}
		
		return isPresent;
	}
	
	/**
	 * Checks if the namespace is part of known java namespaces.
	 * @param namespace
	 * @return
	 */
	public static boolean isInKnownJavaNamespaces(String namespace) {
		boolean isPresent = false;
		
		if(namespace == null || namespace.trim().length() == 0) {
			isPresent =  false;
		} else {
		
			// This checks KNOWN_NAMESPACES, the same list used for AJAX namespaces, so both
			// methods give the same result.
			for(int i=0; i<XmlConstants.KNOWN_NAMESPACES.length; i++) {
				if(namespace.equals(XmlConstants.KNOWN_NAMESPACES[i])) {
					isPresent = true;
					break;
				}
			}
		}
		
		return isPresent;
	}
	
}
