/*
 * Merges one servlet 2.3 web.xml element into a parent element of another DOM, usually the root of
 * a base web.xml. The new element is deep-imported into the parent's document and then compared
 * with the parent's direct children of the same tag, using a key taken from child element text
 * that differs per tag. With no match, the copy is inserted at the position that the ELEMENTS
 * order dictates. With a match, servlet, servlet-mapping, filter, filter-mapping and listener
 * copies replace the existing element, while the other tags leave the existing element in place.
 */
package com.obnonor.common.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility class for merging servlet 2.3 Web XML elements into a base web.xml 
 * DOM.  New elements are added.  Existing elements are replaced when there is a
 * match, by comparing values of certain child elements of the old 
 * and new elements. Operations are performed on W3C DOM org.w3c.dom.Elements
 * (not nodes).
 */
public class WebXmlInjector {
	
	/**
	 * The order of this array decides where insertNode places new elements, and getIndex rejects
	 * any tag that is not listed here.
	 */
	private static final String[] ELEMENTS = { "icon", "display-name", 
		"description", "distributable", "context-param", "filter", 
		"filter-mapping", "listener", "servlet", "servlet-mapping", 
		"session-config", "mime-mapping", "welcome-file-list", "error-page", 
		"taglib", "resource-env-ref", "resource-ref", "security-constraint", 
		"login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref" 
	};
	
	/**
	 * @param newElement an Element from the DOM <code>org.w3c.dom</code>.
	 * @param parent the Element the new element is merged into.
	 */
	public void mergeElement(Element newElement, Element parent) {
		// The match is looked up with the original newElement; the comparisons only read text, so
		// it does not matter that newElement belongs to a different document.
		Element correspondingElementInExisting = getCorrespondingElementInExisting(newElement, parent);
		// DOM refuses to insert a node owned by another document, so a deep copy owned by the
		// parent's document is made; the caller's newElement is left unchanged.
		Element imported = (Element)parent.getOwnerDocument().importNode(newElement, true);
		if(correspondingElementInExisting == null) {
			insertNode(imported, parent);
		} else {
			// For these tags an existing match wins, and the imported copy is discarded without
			// being attached.
			if("icon".equals(imported.getTagName()) || "display-name".equals(imported.getTagName()) || "description".equals(imported.getTagName()) || "distributable".equals(imported.getTagName()) || "login-config".equals(imported.getTagName()) || "context-param".equals(imported.getTagName())) {
				// do nothing
			} else if("servlet".equals(imported.getTagName()) || "servlet-mapping".equals(imported.getTagName()) || "filter".equals(imported.getTagName()) || "filter-mapping".equals(imported.getTagName()) || "listener".equals(imported.getTagName())) {
				// replaceChild keeps the existing element's position, so the document order stays
				// valid without calling insertNode.
				parent.replaceChild(imported, correspondingElementInExisting);
			} else if("session-config".equals(imported.getTagName()) || "mime-mapping".equals(imported.getTagName()) || "welcom-file-list".equals(imported.getTagName()) || "error-page".equals(imported.getTagName()) || "taglib".equals(imported.getTagName()) || "resource-ref".equals(imported.getTagName()) || "resource-env-ref".equals(imported.getTagName()) || "security-constraint".equals(imported.getTagName()) || "security-role".equals(imported.getTagName()) || "env-entry".equals(imported.getTagName()) || "ejb-ref".equals(imported.getTagName())) {
				// do nothing
			}
		}
	}

	/**
	 * Inserts before the first existing child whose tag comes later in ELEMENTS. For example, a
	 * new servlet (index 8) first looks for a servlet-mapping (index 9); if one exists, the
	 * servlet lands before it and therefore after any existing servlets. If no later tag is
	 * present, the node is appended.
	 */
	private void insertNode(Element newNode, Element parent) {
		boolean inserted = false;
		int newNodeIndex = getIndex(newNode);
		// Starting at newNodeIndex + 1 skips existing elements of the same tag, so a new element
		// goes after its siblings. The !inserted test ends the scan at the first anchor found.
		for(int i = newNodeIndex + 1; !inserted && i < ELEMENTS.length; i++) {
			Element firstTagInstance = getFirstTagInstance(ELEMENTS[i], parent);
			if(firstTagInstance != null) {
				parent.insertBefore(newNode, firstTagInstance);
				inserted = true;
			}
		}
		if(!inserted) {
			parent.appendChild(newNode);
		}
	}

	/**
	 * Only direct children are scanned, and text and comment nodes are skipped. The result is the
	 * first element in document order with the tag, or null.
	 */
	private Element getFirstTagInstance(String tagName, Element parent) {
		NodeList list = parent.getChildNodes();
		for(int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element)node;
				if(tagName.equals(element.getTagName())) {
					return element;
				}
			}
		}
		return null;
	}

	private int getIndex(Element element) {
		return getIndex(element.getTagName());
	}

	/**
	 * A linear search. An unknown tag throws IllegalStateException rather than returning -1, so
	 * inserting an unlisted element fails instead of being placed arbitrarily.
	 */
	private int getIndex(String tagName) {
		for(int i = 0; i < ELEMENTS.length; i++) {
			if(ELEMENTS[i].equals(tagName)) {
				return i;
			}
		}
		throw new IllegalStateException(new StringBuilder("The tag <").append(tagName).append("> is not a valid servlet 2.3 web.xml element.").toString());
	}

	/**
	 * Returns the first direct child that corresponds, or null. Only that first match can be
	 * replaced, and later duplicates are left as they are.
	 */
	private Element getCorrespondingElementInExisting(Element newElement, Element parent) {
		Element match = null;
		NodeList list = parent.getChildNodes();
		for(int i = 0; i < list.getLength() && match == null; i++) {
			Node node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				if(isCorresponding(newElement, (Element)node)) {
					match = (Element)node;
				}
			}
		}
		return match;
	}
	
	/**
	 * Tag names must be equal before any key is compared, so elements of different kinds never
	 * correspond.
	 */
	private boolean isCorresponding(Element newElement, Element existing) {
		if(!newElement.getTagName().equals(existing.getTagName())) {
			return false;
		}
		
		/* Cardinality 1 elements. */
		if("icon".equals(newElement.getTagName()) || "login-config".equals(newElement.getTagName()) || "display-name".equals(newElement.getTagName()) || "description".equals(newElement.getTagName()) || "distributable".equals(newElement.getTagName()) || "session-config".equals(newElement.getTagName()) || "welcome-file-list".equals(newElement.getTagName())) {
			// No child values are compared here, so the first existing element with the same tag
			// is always the match.
			return true;
		}
		
		if("context-param".equals(newElement.getTagName())) {
			return isEquivalentContextParam(newElement, existing);
		} else if("filter".equals(newElement.getTagName())) {
			return isEquivalentFilter(newElement, existing);
		} else if("filter-mapping".equals(newElement.getTagName())) {
			return isEquivalentFilterMapping(newElement, existing);
		} else if("listener".equals(newElement.getTagName())) {
			return isEquivalentListener(newElement, existing);
		} else if("servlet".equals(newElement.getTagName())) {
			return isEquivalentServlet(newElement, existing);
		} else if("servlet-mapping".equals(newElement.getTagName())) {
			return isEquivalentServletMapping(newElement, existing);
		} else if("mime-mapping".equals(newElement.getTagName())) {
			return isEquivalentMimeMapping(newElement, existing);
		} else if("error-page".equals(newElement.getTagName())) {
			return isEquivalentErrorPage(newElement, existing);
		} else if("taglib".equals(newElement.getTagName())) {
			return isEquivalentTaglib(newElement, existing);
		} else if("resource-ref".equals(newElement.getTagName())) {
			return isEquivalentResourceRef(newElement, existing);
		} else if("resource-env-ref".equals(newElement.getTagName())) {
			return isEquivalentResourceEnvRef(newElement, existing);
		} else if("security-constraint".equals(newElement.getTagName())) {
			return isEquivalentSecurityConstraint(newElement, existing);
		} else if("security-role".equals(newElement.getTagName())) {
			return isEquivalentSecurityRole(newElement, existing);
		} else if("env-entry".equals(newElement.getTagName())) {
			return isEquivalentEnvEntry(newElement, existing);
		} else if("ejb-ref".equals(newElement.getTagName())) {
			return isEquivalentEjbRef(newElement, existing);
		} else if("ejb-local-ref".equals(newElement.getTagName())) {
			return isEquivalentEjbLocalRef(newElement, existing);
		} else {
			// Tags outside these branches never correspond, so mergeElement sends them to
			// insertNode.
			return false;
		}
	}

	/**
	 * A null parent yields null, which getChildText then turns into an empty string.
	 */
	private Element getChild(Element parent, String name) {
		if(parent == null) return null;
		NodeList list = parent.getChildNodes();
		for(int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE && name.equals(((Element)node).getTagName())) {
				return (Element)node;
			}
		}
		return null;
	}

	/**
	 * A missing child reads as "", so two elements that both lack the child compare equal. For
	 * example, two context-param elements without a param-name correspond.
	 */
	private String getChildValue(Element element, String childName) {
		Element child = getChild(element, childName);
		return child == null ? "" : getChildText(child);
	}

	/**
	 * Returns only the first Text node's data, untrimmed. " Foo" and "Foo" therefore differ, and
	 * text held only in a CDATA section, which is a different node type, reads as "".
	 */
	private String getChildText(Element element) {
		if(element == null) {
			return "";
		}
		NodeList list = element.getChildNodes();
		for(int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if(child.getNodeType() == Node.TEXT_NODE) {
				return ((Text)child).getData();
			}
		}
		return "";
	}
	
	/* Begin "corresponds-to" routines for every element in web.xml: */
	
	private boolean isEquivalentContextParam(Element newElement, Element existing) {
		// Context parameters are keyed by param-name alone, so a changed param-value still
		// matches.
		return getChildValue(newElement, "param-name").equals(getChildValue(existing, "param-name"));
	}
	
	private boolean isEquivalentFilter(Element newElement, Element existing) {
		return getChildValue(newElement, "filter-name").equals(getChildValue(existing, "filter-name"));
	}
	
	private boolean isEquivalentFilterMapping(Element newElement, Element existing) {
		Element newUrlPattern = getChild(newElement, "url-pattern");
		Element existingUrlPattern = getChild(existing, "url-pattern");
		Element newServletName = getChild(newElement, "servlet-name");
		Element existingServletName = getChild(existing, "servlet-name");
		
		return (getChildValue(newElement, "filter-name").equals(getChildValue(existing, "filter-name")) && 
				((newUrlPattern == null && getChildText(newServletName).equals(getChildText(existingServletName))) ||
						(newServletName == null && getChildText(newUrlPattern).equals(getChildText(existingUrlPattern)))));
	}
	
	private boolean isEquivalentListener(Element newElement, Element existing) {
		return getChildValue(newElement, "listener-class").equals(getChildValue(existing, "listener-class"));
	}
	
	private boolean isEquivalentServlet(Element newElement, Element existing) {
		return getChildValue(newElement, "servlet-name").equals(getChildValue(existing, "servlet-name"));
	}
	
	/**
	 * Both servlet-name and url-pattern must be equal, so a new pattern for an existing servlet is
	 * inserted as an extra mapping instead of replacing the old one.
	 */
	private boolean isEquivalentServletMapping(Element newElement, Element existing) {
		return (getChildValue(newElement, "servlet-name").equals(getChildValue(existing, "servlet-name")) &&
				getChildValue(newElement, "url-pattern").equals(getChildValue(existing, "url-pattern")));
	}
	
	/**
	 * Both extension and mime-type must be equal, so a different type for an existing extension is
	 * inserted rather than matched.
	 */
	private boolean isEquivalentMimeMapping(Element newElement, Element existing) {
		return (getChildValue(newElement, "extension").equals(getChildValue(existing, "extension")) &&
				getChildValue(newElement, "mime-type").equals(getChildValue(existing, "mime-type")));
	}
	
	private boolean isEquivalentErrorPage(Element newElement, Element existing) {
		Element newErrorCode = getChild(newElement, "error-code");
		Element existingErrorCode = getChild(existing, "error-code");
		Element newExceptionType = getChild(newElement, "exception-type");
		Element existingExceptionType = getChild(existing, "exception-type");
		
		// Beyond the first equality test, matching is by error-code text when the new page has no
		// exception-type, or by exception-type text when it has no error-code. For example, a new
		// 404 page matches an existing 404 page.
		return (getChildValue(newElement, "filter-name").equals(getChildValue(existing, "filter-name")) &&
				((newErrorCode == null && getChildText(newExceptionType).equals(getChildText(existingExceptionType))) ||
						(newExceptionType == null && getChildText(newErrorCode).equals(getChildText(existingErrorCode)))));
	}
	
	private boolean isEquivalentTaglib(Element newElement, Element existing) {
		// Tag libraries are keyed by taglib-uri, so a changed taglib-location still matches.
		return getChildValue(newElement, "taglib-uri").equals(getChildValue(existing, "taglib-uri"));
	}
	
	private boolean isEquivalentResourceRef(Element newElement, Element existing) {
		// Resource references are keyed by res-ref-name alone.
		return getChildValue(newElement, "res-ref-name").equals(getChildValue(existing, "res-ref-name"));
	}
	
	private boolean isEquivalentResourceEnvRef(Element newElement, Element existing) {
		// This always returns false, so every merged resource-env-ref is inserted as a new
		// element.
		return false;
	}
	
	private boolean isEquivalentSecurityConstraint(Element newElement, Element existing) {
		// The same holds for security-constraint, and for security-role, env-entry, ejb-ref and
		// ejb-local-ref below: each returns false, so each merge adds a copy.
		return false;
	}
	
	private boolean isEquivalentSecurityRole(Element newElement, Element existing) {
		return false;
	}
	
	private boolean isEquivalentEnvEntry(Element newElement, Element existing) {
		return false;
	}
	
	private boolean isEquivalentEjbRef(Element newElement, Element existing) {
		return false;
	}
	
	private boolean isEquivalentEjbLocalRef(Element newElement, Element existing) {
		return false;
	}
}
