package com.obnonor.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates element ids that are not yet used in a document, and checks ids typed by the user.
 * A generated id is the prefix followed by the first free number from 1 up: "jsMco1", "jsMco2".
 */
public class IDGenerator
{
	/**
	 * True for a non-empty value without white space.
	 */
	public static boolean isValidStringValue(String value)
	{
		if (value == null || value.length() == 0)
			return false;
		for (int i = 0; i < value.length(); i++)
		{
			if (Character.isWhitespace(value.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * True when no element of the document has this id; a null document holds no ids.
	 */
	public static boolean isValidID(String id, Document document)
	{
		// With no document, every id counts as free.
		if (document == null)
			return true;
		// "*" matches every element, so ids anywhere in the tree count, not only among section
		// children.
		NodeList elements = document.getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < elements.getLength(); i++)
		{
			if (id.equals(((Element) elements.item(i)).getAttribute("id"))) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	/**
	 * True when no element of the client runtime's document has this id.
	 */
	public static boolean isValidID(String id, com.obnonor.xml.Document document)
	{
		return document == null || document.getElementById(id) == null;
	}

	/**
	 * True when no child of a section element (any element with the section's tag name) has
	 * this id.
	 */
	public static boolean isValidID(String id, Document document, String sectionTagName)
	{
		// A null document gives an empty id list, so any id counts as free.
		return !geChildrenIDs(document, sectionTagName).contains(id);
	}

	/**
	 * The ids of the child elements of every section element, in document order.
	 */
	public static List<String> geChildrenIDs(Document document, String sectionTagName)
	{
		List<String> ids = new ArrayList<String>();
		if (document == null)
			return ids;
		NodeList sections = document.getElementsByTagName(sectionTagName);
		if (sections.getLength() == 0)
			sections = document.getElementsByTagNameNS("*", sectionTagName); //$NON-NLS-1$
		for (int i = 0; i < sections.getLength(); i++)
		{
			// Only the direct children of a section are looked at, not deeper descendants.
			NodeList children = sections.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++)
			{
				Node child = children.item(j);
				if (child instanceof Element)
				{
					String id = ((Element) child).getAttribute("id"); //$NON-NLS-1$
					if (id != null && id.length() != 0)
						ids.add(id);
				}
			}
		}
		return ids;
	}

	/**
	 * The first free id with the prefix in the document.
	 */
	public static String getID(String prefix, Document document)
	{
		// The loop has no upper bound and always ends, as a document holds finitely many ids. Gaps
		// are reused: with "jsMco1" and "jsMco3" taken, "jsMco2" is returned.
		for (int i = 1;; i++)
		{
			String id = prefix + i;
			if (isValidID(id, document))
				return id;
		}
	}

	/**
	 * The first free id with the prefix among the children of the document's section elements.
	 */
	public static String getID(String prefix, Document document, String sectionTagName)
	{
		for (int i = 1;; i++)
		{
			String id = prefix + i;
			if (isValidID(id, document, sectionTagName))
				return id;
		}
	}

	/**
	 * The first id with the prefix that is free both in the first document and among the
	 * children of the second document's section elements.
	 */
	public static String getID(String prefix, Document document, Document sectionDocument, String sectionTagName)
	{
		for (int i = 1;; i++)
		{
			String id = prefix + i;
			// The id must be free in both places. The two documents may differ.
			if (isValidID(id, document) && isValidID(id, sectionDocument, sectionTagName))
				return id;
		}
	}
}
