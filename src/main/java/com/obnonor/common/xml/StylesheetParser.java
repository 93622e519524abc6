/*
 * Reads and edits a stylesheet DOM in place. Lookups take the first `styleSheet` and `defs`
 * elements, while gradients, stops and styles are gathered from anywhere below the starting node.
 * Create methods return detached elements that the caller must append, except `addDefsElement`,
 * which appends to the stylesheet root itself. Gradient direction is stored as which of x2 or y2
 * holds "100%", and the setters and getters depend on that shared convention.
 */
package com.obnonor.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * this utility class reads and edits the gradients and styles of a stylesheet document
 * 
 * 
 */

public class StylesheetParser {
	
	public static final String LINEAR_GRADIENT_TAG_NAME = "linearGradient";
	public static final String STOP_TAG_NAME = "stop";
	public static final String STYLE_TAG_NAME = "style";
	public static final String XML_STYLSHEET_TAG_NAME = "styleSheet";
    public static final String NAMESPACE_ATTRIBUTE = "namespace";
    public static final String STYLESHEET_XAL_NAMESPACE = "http://openxal.org/ui/java http://openxal.org/ui http://openxal.org/ui/html";

    public static final String DEFS_TAG_NAME = "defs";
    public static final String GRADIENT_ID = "id";
    public static final String X1_ATTRIBUTE = "x1";
    public static final String Y1_ATTRIBUTE = "y1";
    public static final String X2_ATTRIBUTE = "x2";
    public static final String Y2_ATTRIBUTE = "y2";
    public static final String STOP_OFFSET_ATTRIBUTE = "offset";
    public static final String STOP_COLOR_ATTRIBUTE = "stop-color";
    public static final String APPLYTO_ATTRIBUTE_NAME = "applyTo";
    
    
	/**
	 * Get defs node for gradients
	 * @param doc
	 * @return the defs element node
	 */
    public static Element getDefsElement(Document doc) {
		NodeList nodes = doc.getElementsByTagName(DEFS_TAG_NAME);
    	
		// only the first defs element is used
		Element element = null;
		// `getElementsByTagName` lists matches in document order, so item 0 is the earliest
		// `defs`. If the document has none, null is returned.
		if (nodes.getLength() > 0) {
			element = (Element)nodes.item(0);
		}
		return element;
    }

	public static Element getStylesheetRootElement(Document doc) {
		NodeList nodes = doc.getElementsByTagName(XML_STYLSHEET_TAG_NAME);
		
		Element element = null;
		if (nodes.getLength() > 0) {
			element = (Element)nodes.item(0);
		}
		return element;
	}
	
    /**
     * Add a defs element
     * 
     * @param doc
     * @return the defs element
     */
    public static Element addDefsElement(Document doc) {
		Element rootElement = getStylesheetRootElement(doc);
		// With no `styleSheet` element there is nowhere to attach a `defs`, so null is returned
		// and nothing is added to the document.
		if (rootElement == null)
			return null;
		
    	Element defsElement = null;
    	defsElement = doc.createElement(DEFS_TAG_NAME);
    	// The new element is appended without checking for an existing `defs`. After a second
    	// call, `getDefsElement` still returns the earliest one in document order.
    	rootElement.appendChild(defsElement);
    	return defsElement;
    }

    // get linearGradient node list
    public static NodeList getLinearGradients(Document doc) {
    	// The search covers the whole document, not only `defs`, so gradients placed elsewhere are
    	// listed too.
    	return doc.getElementsByTagName(LINEAR_GRADIENT_TAG_NAME);
     }
    
    // get linearGradient id
    public static String getGradientID(Element gradient) {
    	return gradient.getAttribute(GRADIENT_ID);
    }

    public static void setGradientID(Element gradient, String gradientID) {
    	gradient.setAttribute(GRADIENT_ID, gradientID);
    }

    // a linearGradient is horizontal when x2 is 100%
    public static boolean isGradientHorizontal(Element gradient) {
    	
    	String x2 = gradient.getAttribute(X2_ATTRIBUTE);
    	// Only the exact text "100%" counts as horizontal. A missing x2, or a value such as "100",
    	// gives false.
    	if (x2 != null && x2.equals("100%")) {
    		return true;
    	}
    	return false;
     }
    
    public static void setGradientHorizontal(Element gradient, boolean isHorizontal) {
    	if (isHorizontal) {
    		// Clearing the other axis leaves only one of x2 or y2 set. That keeps
    		// `isGradientHorizontal` consistent with what was just written: true after passing
    		// true, and false after passing false because x2 is removed.
    		gradient.removeAttribute(Y2_ATTRIBUTE);
    		gradient.setAttribute(X2_ATTRIBUTE, "100%");
    	}
    	else {
    		gradient.removeAttribute(X2_ATTRIBUTE);
    		gradient.setAttribute(Y2_ATTRIBUTE, "100%");
    	}
    }
    
    public static NodeList getGradientStops(Element gradient) {
    	// This matches all descendant `stop` elements, not only direct children.
    	return gradient.getElementsByTagName(STOP_TAG_NAME);
    }

    public static String getGradientStopOffset(Element stop) {
    	return stop.getAttribute(STOP_OFFSET_ATTRIBUTE);
    }
    
    public static void setGradientStopOffset(Element stop, String attributeValue) {
    	stop.setAttribute(STOP_OFFSET_ATTRIBUTE, attributeValue);
    }
    
    public static String getGradientStopColor(Element stop) {
    	return stop.getAttribute(STOP_COLOR_ATTRIBUTE);
    }
    
    public static void setGradientStopColor(Element stop, String attributeValue) {
    	// The value must not be null. Hex values are stored unchanged ("#FF00AA" stays as is).
    	// "DARK_GRAY" and "darkGray" both become "darkGray", and the same pattern applies to light
    	// gray. Any other value is lowercased, so "Red" is stored as "red".
    	if (attributeValue.startsWith("#")) {
        	stop.setAttribute(STOP_COLOR_ATTRIBUTE, attributeValue);
    	}
    	else if (attributeValue.equals("darkGray") || attributeValue.equals("DARK_GRAY")) {
    		stop.setAttribute(STOP_COLOR_ATTRIBUTE, "darkGray");
    	}
    	else if (attributeValue.equals("lightGray") || attributeValue.equals("LIGHT_GRAY")) {
    		stop.setAttribute(STOP_COLOR_ATTRIBUTE, "lightGray");
    	}
    	else {
        	stop.setAttribute(STOP_COLOR_ATTRIBUTE, attributeValue.toLowerCase());
    	}
    	
    }
    
    public static Element createGradientElement(Document doc) {
    	// The element is not attached to the tree. The caller must append it, and its stops, for
    	// it to be saved or listed.
    	return doc.createElement(LINEAR_GRADIENT_TAG_NAME);
    }
    
    public static Element createGradientStopElement(Document doc) {
    	return doc.createElement(STOP_TAG_NAME);
    }
    
    public static Element createStyleElement(Document doc) {
    	return doc.createElement(STYLE_TAG_NAME);
    }
    
    public static NodeList getStyles(Document doc) {
		// Like the gradient lookup, this returns `style` elements from anywhere in the document.
		return doc.getElementsByTagName(STYLE_TAG_NAME);
	}
}
