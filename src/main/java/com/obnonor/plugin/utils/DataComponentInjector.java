/*
 * Chooses where a new child element goes inside a DOM element so that children stay in the order
 * given by ELEMENTS. Each tag's rank is its position in that list, and unknown tags rank last.
 */
package com.obnonor.plugin.utils;

import com.obnonor.common.utils.NodeUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataComponentInjector {
	private static final String ELEMENTS[] = new String[] {
		"declarations",
		"mco",
		"documentDataSource",
		"objectDataSource",
		"messageFormatter",
		"numberFormatter",
		"dateFormatter",
		"stringToDateFormatter",
		"decimalFormatter",
		"currencyFormatter",
		"formatterChain",
		"formatter",
		"binding",
		"serviceRequest",
		"embeddedServiceRequest"
	};

	public static int getInsertIndex(String tagName, Element node) {
		int tagIndex = getTagIndex(tagName);
		ArrayList list = new ArrayList();
		collectW3CElements(node, list);
		
		// Scans from the last child back and returns the slot after the first child whose rank is
		// at or below the new tag's rank. For example, with children [declarations, binding],
		// "formatter" (rank 11) skips binding (12), stops at declarations (0) and returns 1. The
		// index counts element children only, not text nodes.
		for (int i = list.size() - 1; i >= 0; i--) {
			Node e = (Node)list.get(i);
			if (e instanceof Element
					&& tagIndex >= getTagIndex(NodeUtil.getLocalName((Element)e)))
				return i + 1;
		}
		return 0;
	}
	
	public static int getInsertIndex(com.obnonor.xml.Element tagName, Element node) {
		return getInsertIndex(tagName.getLocalName(), node);
	}

	private static int getTagIndex(String tagName) {
		for (int i = 0; i < ELEMENTS.length; i++) {
			if (ELEMENTS[i].equals(tagName))
				return i;
		}
		return Integer.MAX_VALUE;
	}

	private static void collectW3CElements(Element parent, ArrayList list) {
		int count = parent.getChildNodes().getLength();
		for (int i = 0; i < count; i++) {
			Node child = parent.getChildNodes().item(i);
			if (child instanceof Element)
				list.add(child);
		}
	}
}
