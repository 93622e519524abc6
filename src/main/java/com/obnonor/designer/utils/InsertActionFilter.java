/*
 * Singleton that decides, from an XML filter document tied to the project's platform directory,
 * whether a child element may be offered under a parent element, and in which category. Each
 * platform directory's document is read once, from templates/insert-filter.xml in that directory,
 * or from the plugin directory when that file is missing. It is then kept in a static map for all
 * later calls. A child listed under the first element that matches the parent's name and namespace
 * is hidden, and its category attribute gives the category. A child that is not listed is shown
 * and has no category.
 */
package com.obnonor.designer.utils;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * InsertActionFilter
 * Decides from the platform's insert filter document which child elements
 * are offered for insertion and in which category.
 */
public class InsertActionFilter
{
	
	/**
	 * Keyed by platform directory and never cleared, so later changes to a filter file that has
	 * already been read are not picked up.
	 */
	static Map<String, Document> platformDirToDocument = new HashMap<>();
	static InsertActionFilter instance = null;
	
	static final String FILTER_PATH = "templates/insert-filter.xml";
	static final String CATEGORY_ATT = "category";
	
	private InsertActionFilter()
	{
	}
	
	private Document getDocument(IProject project)
	{
		if (project == null)
		{
			return null;
		}
		
		String platformDirectory = ObnonorProjectSettings.getInstance(project).getPlatformDirectory();
		if (platformDirectory != null)
		{
			Document document = platformDirToDocument.get(platformDirectory);
			if (document == null)
			{
				// The path is built by plain concatenation, so the platform directory must end
				// with a separator; for example, "/p/" gives "/p/templates/insert-filter.xml".
				String templatePath = platformDirectory + FILTER_PATH;
				if (new File(templatePath).exists() == false)
				{
					templatePath = ObnonorDesignerPlugin.getPluginDirectory() + FILTER_PATH;
				}
				document = XmlParser.read(templatePath);
				platformDirToDocument.put(platformDirectory, document);
			}
			return document;
		}
		else return null;
	}
	
	public static InsertActionFilter getFilter()
	{
		// The instance is created on the first call and shared by every later one.
		if (instance == null)
		{
			instance = new InsertActionFilter();
		}
		return instance;
	}
	
	public boolean shouldShow(IProject project, String parentLocalName, String parentNamespace, String childLocalName, String childNamespace)
	{
		// With no document, because there is no project or no platform directory, every child is
		// shown.
		Document doc = getDocument(project);
		if (doc == null)
		{
			return true;
		}
		
		NodeList parentElements = doc.getElementsByTagNameNS(parentNamespace, parentLocalName);
		if (parentElements != null)
		{
			// Only the first element matching the parent is checked. getElementsByTagNameNS
			// matches the child at any depth below that element, not just among its direct
			// children.
			Element parent = (Element)parentElements.item(0);
			if (parent != null)
			{
				NodeList nl = parent.getElementsByTagNameNS(childNamespace, childLocalName);
				// Being listed under the parent means the child is hidden.
				if (nl != null && nl.getLength() > 0)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}
	
	public String getCategory(IProject project, String parentLocalName, String parentNamespace, String childLocalName, String childNamespace)
	{
		// For a document holding <P><C category="K"/></P>, child C under parent P gets K. C listed
		// without the attribute, or not listed at all, gets null.
		Document doc = getDocument(project);
		if (doc == null)
		{
			return null;
		}
		
		NodeList parentElements = doc.getElementsByTagNameNS(parentNamespace, parentLocalName);
		if (parentElements != null)
		{
			Element parent = (Element)parentElements.item(0);
			if (parent != null)
			{
				NodeList nl = parent.getElementsByTagNameNS(childNamespace, childLocalName);
				if (nl != null && nl.getLength() > 0)
				{
					// Only the first listed occurrence of the child supplies the category.
					if (nl.item(0) instanceof Element)
					{
						if (((Element)nl.item(0)).hasAttribute(CATEGORY_ATT))
						{
							return ((Element)nl.item(0)).getAttribute(CATEGORY_ATT);
						}
					}
				}
			}
		}
		
		return null;
	}
}
