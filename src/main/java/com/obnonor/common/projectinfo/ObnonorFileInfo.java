/*
 * Keeps a summary of one file's notable XML elements in a private DOM document rooted at a
 * fileInfo element. That root holds built-in holders (mcos, macros, gradients, popups, popupMenus,
 * eventComponents) plus one holder per configured gatherElement tag. The summary is built either
 * empty from a name and path, or from a previously saved fileInfo element. updateFile compares a
 * newly parsed document with the stored holders and rebuilds only the categories that differ,
 * returning ADDED/REMOVED/CHANGED deltas. The holder fields, the counters and the tag-to-holder
 * map are shared state that every rebuild must keep pointing at the live holders under _fileInfo.
 */
package com.obnonor.common.projectinfo;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.xml.UISyntaxType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObnonorFileInfo
{
	private static final String EMPTY_NAMESPACE = "EMPTY_NAMESPACE";
	public static final String FILE_INFO_ELEMENT = "fileInfo";
	public static final String FILE_NAME_ATTRIBUTE = "name";
	public static final String FILE_PATH_ATTRIBUTE = "path";
	public static final String MCOS_ELEMENT = "mcos";
	public static final String MACROS_ELEMENT = "macros";
	public static final String GRADIENTS_ELEMENT = "gradients";
	public static final String POPUPS_ELEMENT = "popups";
	public static final String POPUPMENUS_ELEMENT = "popupMenus";
	public static final String EVENTCOMPONENTS_ELEMENT = "eventComponents";
	
	private String _fileName;
	private String _filePath;
	
	/**
	 * Element counts per built-in holder, kept equal to the holder's child count by the add and
	 * replace methods; read only by empty().
	 */
	private int _numMcos;
	private int _numMacros;
	private int _numGradients;
	private int _numPopups;
	private int _numPopupMenus;
	private int _numEventComponents;
	
	private Document _doc;
	private Element _fileInfo;
	private Element _mcos;
	private Element _macros;
	private Element _gradients;
	private Element _popups;
	private Element _popupMenus;
	private Element _eventComponents;
	/**
	 * Gather tag name mapped to (namespace, or EMPTY_NAMESPACE for none) mapped to its holder
	 * element under _fileInfo.
	 */
	private Hashtable<String, Hashtable<String, Element>> _gatherTagToHolderElements;
	
	/**
	 * The delegated constructor first builds a fresh document and fills _gatherTagToHolderElements
	 * from the configured gather tags. Only then is the fresh root swapped for a deep copy of the
	 * saved element. findHooks must run after the swap, because it iterates those map keys to
	 * re-point every holder at the imported copy. The counters are then taken from the imported
	 * holders' element children.
	 */
	ObnonorFileInfo(Element fileInfo)
	{
		this(fileInfo.getAttribute(FILE_NAME_ATTRIBUTE), fileInfo.getAttribute(FILE_PATH_ATTRIBUTE));
		_doc.removeChild(_fileInfo);
		_fileInfo = (Element) _doc.importNode(fileInfo, true);
		_doc.appendChild(_fileInfo);
		
		findHooks();
		
		_numMcos = getChildElements(_mcos).size();
		_numMacros = getChildElements(_macros).size();
		_numGradients = getChildElements(_gradients).size();
		_numPopups = getChildElements(_popups).size();
		_numPopupMenus = getChildElements(_popupMenus).size();
		_numEventComponents = getChildElements(_eventComponents).size();
	}
	
	/**
	 * Builds an empty summary: the root gets name and path attributes, the six built-in holders
	 * and one holder per gatherElement from the project info manager, with all counters zero. A
	 * ParserConfigurationException is only printed, leaving _doc and the holders unset.
	 */
	ObnonorFileInfo(String fileName, String filePath)
	{
		_fileName = fileName;
		_filePath = filePath;
		
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setNamespaceAware(true);
			DocumentBuilder docBuilder =  docFactory.newDocumentBuilder();
			_doc = docBuilder.newDocument();
			_fileInfo = _doc.createElement(FILE_INFO_ELEMENT);
			_fileInfo.setAttribute(FILE_NAME_ATTRIBUTE, _fileName);
			_fileInfo.setAttribute(FILE_PATH_ATTRIBUTE, _filePath);
			_mcos = _doc.createElement(MCOS_ELEMENT);
			_macros = _doc.createElement(MACROS_ELEMENT);
			_gradients = _doc.createElement(GRADIENTS_ELEMENT);
			_popups = _doc.createElement(POPUPS_ELEMENT);
			_popupMenus = _doc.createElement(POPUPMENUS_ELEMENT);
			_eventComponents = _doc.createElement(EVENTCOMPONENTS_ELEMENT);
			_doc.appendChild(_fileInfo);
			_fileInfo.appendChild(_mcos);
			_fileInfo.appendChild(_macros);
			_fileInfo.appendChild(_gradients);
			_fileInfo.appendChild(_popups);
			_fileInfo.appendChild(_popupMenus);
			_fileInfo.appendChild(_eventComponents);
			
			_gatherTagToHolderElements = new Hashtable<String, Hashtable<String,Element>>();
			IConfigurationElement[] gatherTags = ObnonorProjectInfoManager.getInstance().getGatherTags();
			for(int i = 0; i < gatherTags.length; i++)
			{
				// Configuration children with any other name are skipped.
				if(gatherTags[i].getName().equals("gatherElement"))
				{
					String tagName = gatherTags[i].getAttribute("tagname");
					String namespace = gatherTags[i].getAttribute("ns");
					
					Element holderElement = null;
					if(namespace == null || namespace.trim().length() == 0)
					{
						// The holder is named by pluralising the tag, e.g. "widget" gives
						// "widgets"; findHooks later finds saved holders by that same plural.
						holderElement = _doc.createElement(tagName + 's');
					}
					else
					{
						holderElement = _doc.createElementNS(namespace, tagName + 's');
						// The explicit xmlns attribute makes a serialized copy of the holder carry
						// its namespace declaration.
						holderElement.setAttribute("xmlns", namespace);
					}
					
					// These options are stored on the holder itself so updateFile can read them
					// back later, including after a reload from a saved element; blank values are
					// not written.
					String includeChildren = gatherTags[i].getAttribute("includeChildren");
					if(includeChildren != null && includeChildren.trim().length() != 0)
						holderElement.setAttribute("includeChildren", includeChildren);
					
					String containsAttributes = gatherTags[i].getAttribute("containsAttributes");
					if(containsAttributes != null && containsAttributes.trim().length() != 0)
						holderElement.setAttribute("containsAttributes", containsAttributes);
					
					_fileInfo.appendChild(holderElement);
					putIntoTagToElementMap(tagName, namespace, holderElement);
				}
			}
			
			_numMcos = 0;
			_numMacros = 0;
			_numGradients = 0;
			_numPopups = 0;
			_numPopupMenus = 0;
			_numEventComponents = 0;
		}
		catch (ParserConfigurationException pce)
		{
			pce.printStackTrace();
		}
	}

	/**
	 * Counts the element and stores a shallow copy: the import keeps the element and its
	 * attributes but none of its children.
	 */
	void addMco(Element mco)
	{
		_numMcos++;
		Node importedElement = _doc.importNode(mco, false);
        _mcos.appendChild(importedElement);
	}
	
	/**
	 * Same shallow-copy-and-count pattern as addMco, for the macros holder.
	 */
	void addMacro(Element macro)
	{
		_numMacros++;
		Node importedElement = _doc.importNode(macro, false);
        _macros.appendChild(importedElement);
	}
	
	void addGradients(Element gradients)
	{
		_numGradients++;
		Node importedElement = _doc.importNode(gradients, false);
        _gradients.appendChild(importedElement);
	}
	
	void addPopups(Element popups)
	{
		_numPopups++;
		Node importedElement = _doc.importNode(popups, false);
        _popups.appendChild(importedElement);
	}
	
	void addPopupMenus(Element popupMenus)
	{
		_numPopupMenus++;
		Node importedElement = _doc.importNode(popupMenus, false);
        _popupMenus.appendChild(importedElement);
	}
	
	void addEventComponents(Element eventComponent)
	{
		_numEventComponents++;
		Node importedElement = _doc.importNode(eventComponent, false);
        _eventComponents.appendChild(importedElement);
	}
	
	/**
	 * The holder is found by the element's local name and namespace, so a holder for that pair
	 * must already be registered. includeChildren decides whether the stored copy keeps the
	 * element's subtree.
	 */
	void addContributedElement(Element contributedElement, boolean includeChildren)
	{
		Element holderElement = getHolderElement(contributedElement.getLocalName(), contributedElement.getNamespaceURI());
		Node importedElement = _doc.importNode(contributedElement, includeChildren);
		holderElement.appendChild(importedElement);
	}
	
	/**
	 * getElementsByTagName(NS) searches all descendants of the holder, so matches nested inside
	 * copies kept with their children are counted too.
	 */
	int getNumContributedTag(String tagName, String namespace)
	{
		Element holderElement = getHolderElement(tagName, namespace);
		NodeList nodeList = null;
		if(namespace != null && namespace.trim().length() != 0)
			nodeList = holderElement.getElementsByTagNameNS(namespace, tagName);
		else
			nodeList = holderElement.getElementsByTagName(tagName);
		
		return nodeList.getLength();
	}
	
	int getTotalContributedTags()
	{
		int numTags = 0;
		Enumeration tagNames = _gatherTagToHolderElements.keys();
        while (tagNames.hasMoreElements()) 
        {
        	String tagName = (String) tagNames.nextElement();
			Hashtable<String, Element> namespaceToElements = _gatherTagToHolderElements.get(tagName);
			Enumeration namespaces = namespaceToElements.keys();
			while (namespaces.hasMoreElements()) 
		    {
				String namespace = (String) namespaces.nextElement();
				// The map stores the sentinel for no namespace. It is turned back into null so
				// that getNumContributedTag takes the plain, non-namespaced lookup.
				if(EMPTY_NAMESPACE.equals(namespace))
					namespace = null;
				numTags += getNumContributedTag(tagName, namespace);
		    }
		}
        
        return numTags;
	}
	
	/**
	 * Deep-copies the whole summary under the target document's root element, so the target must
	 * already have a document element.
	 */
	void appendToDocument(Document doc)
	{
        Node importedElement = doc.importNode(_fileInfo, true);
        doc.getDocumentElement().appendChild(importedElement);
        
	}
	
	public String toString()
	{
		return _fileName;
	}
	
	public String fileName()
	{
		return _fileName;
	}
	
	public String filePath()
	{
		return _filePath;
	}
	
	public List<Element> getEventComponents()
	{
		return getChildElements(_eventComponents);
	}
	
	public List<Element> getGradients()
	{
		return getChildElements(_gradients);
	}
	
	public List<Element> getPopups()
	{
		return getChildElements(_popups);
	}
	
	public List<Element> getPopupMenus()
	{
		return getChildElements(_popupMenus);
	}
	
	public List<Element> getMacros()
	{
		return getChildElements(_macros);
	}
	
	public List<Element> getMcos()
	{
		return getChildElements(_mcos);
	}
	
	/**
	 * Looks in the gather-tag holders first. If none matches, it falls back to the built-in holder
	 * named tagName plus "s". For mco and macro, the fallback applies only for the obnonor
	 * namespace, or for the openxal namespace when the project syntax type is XAL. The other
	 * built-ins accept any namespace. Example: ("gradient", null) with no gather holder returns
	 * the gradients children. With no match at all, an empty list is returned.
	 */
	public List<Element> getContributedElements(String tagName, String namespace)
	{
		Element requestedHolderElement = getHolderElement(tagName, namespace);
		if(requestedHolderElement == null)
		{
			boolean isXALSyntaxType = isXALSyntaxType();
			
			if((tagName + "s").equals(MCOS_ELEMENT))
			{
				if(isXALSyntaxType && "http://openxal.org/core/mco".equals(namespace))
					requestedHolderElement = _mcos;
				else if("http://obnonor.com/mco".equals(namespace))
					requestedHolderElement = _mcos;
			}
			else if((tagName + "s").equals(MACROS_ELEMENT))
			{
				if(isXALSyntaxType && "http://openxal.org/core/macro".equals(namespace))
					requestedHolderElement = _macros;
				else if("http://obnonor.com/macro".equals(namespace))
					requestedHolderElement = _macros;
			}
			else if((tagName + "s").equals(GRADIENTS_ELEMENT))
				requestedHolderElement = _gradients;
			else if((tagName + "s").equals(POPUPS_ELEMENT))
				requestedHolderElement = _popups;
			else if((tagName + "s").equals(EVENTCOMPONENTS_ELEMENT))
				requestedHolderElement = _eventComponents;
			else if((tagName + "s").equals(POPUPMENUS_ELEMENT))
				requestedHolderElement = _popupMenus;
		}
		
		return getChildElements(requestedHolderElement);
	}
	
	/**
	 * True only when all six counters and the count of gathered elements across every contributed
	 * holder are zero.
	 */
	public boolean empty()
	{
		int numContributedTag = getTotalContributedTags();
		if(_numMcos + _numMacros + _numGradients + _numPopups + _numPopupMenus + _numEventComponents + numContributedTag == 0)
			return true;
		return false;
	}
	
	/**
	 * Returns null when no category differed. A category counts as unchanged when its new and
	 * stored lists hold pairwise-equal elements in any order. A changed category gets a delta
	 * table and its holder is rebuilt from the new elements.
	 */
	public ObnonorFileInfoChangeData updateFile(Document doc)
	{
		ObnonorFileInfoChangeData data = null;
		Hashtable<Element, ObnonorFileInfoChangeType> mcoDeltas = null;
		Hashtable<Element, ObnonorFileInfoChangeType> macroDeltas = null;
		Hashtable<Element, ObnonorFileInfoChangeType> gradientDeltas = null;
		Hashtable<Element, ObnonorFileInfoChangeType> popupDeltas = null;
		Hashtable<Element, ObnonorFileInfoChangeType> popupMenuDeltas = null;
		Hashtable<Element, ObnonorFileInfoChangeType> eventComponentDeltas = null;
				
		//if new vs. old mco lists are different replace old list with new list  
		List<Element> originalMcos = getChildElements(_mcos);
		// mco and macro are matched in both namespaces and joined into one list, obnonor entries
		// first.
		List<Element> newMcos = nodeListToList(doc.getDocumentElement().getElementsByTagNameNS("http://obnonor.com/mco", "mco"));
		// Both namespaces are joined into one list, obnonor matches first. nodeListToList also
		// writes xmlns attributes onto the elements of the passed document.
		newMcos.addAll(nodeListToList(doc.getDocumentElement().getElementsByTagNameNS("http://openxal.org/core/mco", "mco")));
		if(!containsAll(newMcos, originalMcos))
		{
			mcoDeltas =  deltaList(originalMcos, newMcos);
			replaceMcos(newMcos);
		}
		
		//if new vs. old macro lists are different replace old list with new list
		List<Element> originalMacros = getChildElements(_macros);
		List<Element> newMacros = nodeListToList(doc.getDocumentElement().getElementsByTagNameNS("http://obnonor.com/macro", "macro"));
		newMacros.addAll(nodeListToList(doc.getDocumentElement().getElementsByTagNameNS("http://openxal.org/core/macro", "macro")));
		if(!containsAll(newMacros, originalMacros))
		{
			macroDeltas = deltaList(originalMacros, newMacros);
			replaceMacros(newMacros);
		}

		
		//if new vs. old gradient lists are different replace old list with new list
		List<Element> originalGradients = getChildElements(_gradients);
		// Found anywhere in the document by plain name, with no namespace check, unlike the mco
		// and macro lookups.
		List<Element> newGradients = nodeListToList(doc.getElementsByTagName("gradients"));
		if(!containsAll(newGradients, originalGradients))
		{
			gradientDeltas = deltaList(originalGradients, newGradients);
			replaceGradients(newGradients);
		}	
		
		//if new vs. old popup lists are different replace old list with new list
		List<Element> originalPopups = getChildElements(_popups);
		List<Element> newPopups = nodeListToList(doc.getElementsByTagName("popups"));
		if(!containsAll(newPopups, originalPopups))
		{
			popupDeltas = deltaList(originalPopups, newPopups);
			replacePopups(newPopups);
		}
		
		//if new vs. old popupMenu lists are different replace old list with new list
		List<Element> originalPopupMenus = getChildElements(_popupMenus);
		List<Element> newPopupMenus = nodeListToList(doc.getElementsByTagName("popupMenus"));
		if(!containsAll(newPopupMenus, originalPopupMenus))
		{
			popupMenuDeltas = deltaList(originalPopupMenus, newPopupMenus);
			replacePopupMenus(newPopupMenus);
		}
		
		//if new vs. old event component lists are different replace old list with new list
		List<Element> originalEventComponents = getChildElements(_eventComponents);
		List<Element> newEventComponents = nodeListToList(doc.getElementsByTagName("eventComponents"));
		if(!containsAll(newEventComponents, originalEventComponents))
		{
			eventComponentDeltas = deltaList(originalEventComponents, newEventComponents);
			replaceEventComponents(newEventComponents);
		}	
		
		Hashtable<String, Hashtable<Element, ObnonorFileInfoChangeType>> contributedTagDeltas = 
			new Hashtable<String, Hashtable<Element,ObnonorFileInfoChangeType>>();
		Enumeration tagNames = _gatherTagToHolderElements.keys();
        while (tagNames.hasMoreElements()) 
        {
        	String tagName = (String) tagNames.nextElement();
        	Hashtable<String, Element> namespaceToElement = _gatherTagToHolderElements.get(tagName);
        	if(namespaceToElement != null)
        	{
        		Collection<Element> holderElements = namespaceToElement.values();
        		Iterator iter = holderElements.iterator();
        		while (iter.hasNext()) 
        		{
					Element holderElement = (Element) iter.next();
					// The namespace is read from the holder itself, so gathered elements are
					// looked up in the same namespace as their holder.
					String namespace = holderElement.getNamespaceURI();
					List<Element> originalList = getChildElements(holderElement);
					
					NodeList nodeList = null;
					if(namespace != null && namespace.trim().length() != 0)
						nodeList = doc.getDocumentElement().getElementsByTagNameNS(namespace, tagName);
					else
						nodeList = doc.getElementsByTagName(tagName);
					
					String includeChildrenAttr = holderElement.getAttribute("includeChildren");
		            boolean includeChildren = false;
		            // Children are kept only when the option is exactly "true"; "TRUE" or "yes"
		            // leave it false.
		            if(includeChildrenAttr != null && holderElement.getAttribute("includeChildren").equals("true"))
		            	includeChildren = true;
		            
					List<Element> newList = nodeListToList(nodeList);
		            
		            String containsAttr = holderElement.getAttribute("containsAttributes");
		            if(containsAttr != null && containsAttr.trim().length() != 0)
		            {
		            	// containsAttributes is split on commas. For example "id,name" keeps only
		            	// elements whose id and name attributes are both present and non-blank.
		            	// Filtering happens before the comparison, so dropped elements never show
		            	// as changes.
		            	List<Element> newListFiltered = getElementWithSpecifiedAttributes(newList, containsAttr.split(","));
		            	newList.clear();
		            	newList.addAll(newListFiltered);
		            }
					
					if(!containsAll(originalList, newList))
					{
						// Deltas are keyed by tag name alone, so the last namespace processed for
						// a tag supplies its entry.
						contributedTagDeltas.put(tagName, deltaList(originalList, newList));
						replaceContributedTagComponents(tagName, namespace, includeChildren, newList);
					}
        		}
        	}
		}
       
        // Contributed-tag changes count only when at least one tag produced a delta entry.
        if(mcoDeltas != null || macroDeltas != null || gradientDeltas != null || 
        		popupDeltas != null || popupMenuDeltas != null || eventComponentDeltas != null || !contributedTagDeltas.isEmpty())
        	data = new ObnonorFileInfoChangeData(mcoDeltas, macroDeltas, gradientDeltas, popupDeltas, popupMenuDeltas, eventComponentDeltas, contributedTagDeltas);
        
        return data;
	}
	
	/**
	 * Re-points the built-in holder fields at the first matching element in the imported document.
	 * It then registers every plural-named element found for each configured gather tag, under
	 * that element's own namespace, replacing the entry created during construction.
	 */
	private void findHooks()
	{
		_mcos = (Element) _doc.getElementsByTagName(MCOS_ELEMENT).item(0);
		_macros = (Element) _doc.getElementsByTagName(MACROS_ELEMENT).item(0);
		_gradients = (Element) _doc.getElementsByTagName(GRADIENTS_ELEMENT).item(0);
		_popups = (Element) _doc.getElementsByTagName(POPUPS_ELEMENT).item(0);
		_popupMenus = (Element) _doc.getElementsByTagName(POPUPMENUS_ELEMENT).item(0);
		_eventComponents = (Element) _doc.getElementsByTagName(EVENTCOMPONENTS_ELEMENT).item(0);
		
		Enumeration tagNames = _gatherTagToHolderElements.keys();
        while (tagNames.hasMoreElements()) 
        {
        	String tagName = (String) tagNames.nextElement();
        	NodeList nodeList = _doc.getElementsByTagName(tagName + 's');
        	for(int i = 0; i < nodeList.getLength(); i++)
        		putIntoTagToElementMap(tagName, nodeList.item(i).getNamespaceURI(), (Element) nodeList.item(i));
		}
	}
	
	/**
	 * Returns the element children, skipping text and comments, as a read-only list. A null holder
	 * gives a new empty list.
	 */
	private List<Element> getChildElements(Element element)
	{
		if(element != null)
		{
			List<Element> children = nodeListToList(element.getChildNodes());
			return Collections.unmodifiableList(children);
		}
		else
		{
			return new ArrayList<Element>();
		}
	}
	
	/**
	 * Besides filtering to element nodes, this writes a namespace declaration onto each namespaced
	 * element of the source list. Example: prefix "m" in namespace U gets attribute xmlns:m="U",
	 * an unprefixed element gets xmlns="U". Copies imported later therefore carry their
	 * declaration.
	 */
	private List<Element> nodeListToList(NodeList nodeList)
	{
		List<Element> list = new ArrayList<Element>();
		
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			
			//add namespace attribute to children
			if(node instanceof Element)
			{
				String namespaceURI = node.getNamespaceURI();
				String prefix = ((Element)node).getPrefix();
				if(namespaceURI != null && namespaceURI.trim().length() != 0)
				{
					if(prefix != null && prefix.trim().length() != 0)
						((Element)node).setAttribute("xmlns:" + prefix, namespaceURI);
					else
						((Element)node).setAttribute("xmlns", namespaceURI);
				}
			}
			
			if(node.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element)node);
		}
		
		return list;
	}
	
	/**
	 * An element is kept only if every listed attribute exists with a non-blank value. The first
	 * missing one stops the check for that element. Input order is preserved.
	 */
	private List<Element> getElementWithSpecifiedAttributes(List<Element> origList, String[] attributesToFind)
	{	
		Iterator iter = origList.iterator();
		List<Element> list = new LinkedList<Element>();
		while (iter.hasNext()) 
		{
			Element element = (Element) iter.next();
			boolean hasAllAttributes = true;
			for(int i = 0; i < attributesToFind.length; i++)
			{
				String attr = attributesToFind[i];
				if(!element.hasAttribute(attr) || element.getAttribute(attr).trim().length() == 0)
				{
					hasAllAttributes = false;
					break;
				}
			}
			
			if(hasAllAttributes)
				list.add(element);
		}
		
		return list;
	}
	
	/**
	 * The old holder is removed and a fresh empty one appended at the end of _fileInfo, so holder
	 * order inside the root can change. The counter is reset before re-adding, so it ends equal to
	 * newList.size().
	 */
	private void replaceMcos(List<Element> newList)
	{
		_numMcos = 0;
		_fileInfo.removeChild(_mcos);

		_mcos = _doc.createElement(MCOS_ELEMENT);
		_fileInfo.appendChild(_mcos);
		
		for(int i = 0; i < newList.size(); i++)
		{
			Element mco = newList.get(i);
			addMco(mco);
		}
	}
	
	/**
	 * Same rebuild as replaceMcos, for macros.
	 */
	private void replaceMacros(List<Element> newList)
	{
		_numMacros = 0;
		_fileInfo.removeChild(_macros);
		
		_macros = _doc.createElement(MACROS_ELEMENT);
		_fileInfo.appendChild(_macros);
		
		for(int i = 0; i < newList.size(); i++)
		{
			Element macro = newList.get(i);
			addMacro(macro);
		}
	}
	
	private void replaceGradients(List<Element> newList)
	{
		_numGradients = 0;
		_fileInfo.removeChild(_gradients);
		
		_gradients = _doc.createElement(GRADIENTS_ELEMENT);
		_fileInfo.appendChild(_gradients);
		
		for(int i = 0; i < newList.size(); i++)
		{
			Element gradient = newList.get(i);
			addGradients(gradient);
		}
	}
	
	private void replacePopups(List<Element> newList)
	{
		_numPopups = 0;
		_fileInfo.removeChild(_popups);
		
		_popups = _doc.createElement(POPUPS_ELEMENT);
		_fileInfo.appendChild(_popups);
		
		for(int i = 0; i < newList.size(); i++)
		{
			Element popups = newList.get(i);
			addPopups(popups);
		}
	}
	
	private void replacePopupMenus(List<Element> newList)
	{
		_numPopupMenus = 0;
		_fileInfo.removeChild(_popupMenus);
		
		_popupMenus = _doc.createElement(POPUPMENUS_ELEMENT);
		_fileInfo.appendChild(_popupMenus);
		
		for(int i = 0; i < newList.size(); i++)
		{
			Element popupMenu = newList.get(i);
			addPopupMenus(popupMenu);
		}
	}
	
	private void replaceEventComponents(List<Element> newList)
	{
		_numEventComponents = 0;
		_fileInfo.removeChild(_eventComponents);
		
		_eventComponents = _doc.createElement(EVENTCOMPONENTS_ELEMENT);
		_fileInfo.appendChild(_eventComponents);
		
		for(int i = 0; i < newList.size(); i++)
		{
			Element eventComponent = newList.get(i);
			addEventComponents(eventComponent);
		}
	}
	
	/**
	 * A shallow clone of the old holder keeps its name, namespace and option attributes but drops
	 * its contents. The clone is appended to the root and re-registered in the map before
	 * re-adding. addContributedElement then finds the new holder rather than the detached one.
	 */
	private void replaceContributedTagComponents(String tagName, String namespace, boolean includeChildren, List<Element> newList)
	{
		Element holderElement = getHolderElement(tagName, namespace);
		Element ele = (Element) holderElement.cloneNode(false);
		if(holderElement != null)
		{
			try
			{
				Element parentElement = _fileInfo;
				parentElement.removeChild(holderElement);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		Node importedEle = _doc.importNode(ele, false);
		_fileInfo.appendChild((Element)importedEle);
		putIntoTagToElementMap(tagName, namespace, (Element)importedEle);
		
		for(int i = 0; i < newList.size(); i++)
		{
			Element contributedTag = newList.get(i);
			addContributedElement(contributedTag, includeChildren);
		}
	}
	
	/**
	 * True when both lists have the same size and each element of the first matches a distinct
	 * element of the second by NodeUtil.nodesEqual, in any order. Matched elements are removed
	 * from a working copy so duplicates must pair one-for-one. Example: [a, a] against [a, b]
	 * fails on the second a.
	 */
	private boolean containsAll(List<Element> origList, List<Element> newList)
	{
		boolean containsAll = true;
		List<Element> tempList = new LinkedList<Element>(newList);
		
		if(origList.size() != tempList.size())
			return false;
		
		for(int i = 0; i < origList.size(); i++)
		{
			Node orignode = origList.get(i);
			boolean found = false;

			for(int j = 0; j < tempList.size(); j++)
			{
				Node newnode = (Node) tempList.get(j);

				if(NodeUtil.nodesEqual(orignode, newnode))
				{
					found = true;
					tempList.remove(j);
					break;
				}
			}
			
			if(found == false)
				return false;
		}
		
		return containsAll;
	}

	/**
	 * For each original element, the scan takes the first remaining new element that is either
	 * fully equal or passes nodesEqualIdOrName. A full match adds no entry. An id-or-name match
	 * marks the original CHANGED. No match marks it REMOVED. Example: original [x], new [x2, y],
	 * where x and x2 pass only nodesEqualIdOrName: x becomes CHANGED and y ADDED. An earlier
	 * id-or-name match wins over a later full match.
	 */
	private Hashtable<Element, ObnonorFileInfoChangeType> deltaList(List<Element> origList, List<Element> newList)
	{
		Hashtable<Element, ObnonorFileInfoChangeType> deltaList = new Hashtable<Element, ObnonorFileInfoChangeType>();
		
		List<Element> tempList = new LinkedList<Element>(newList);
		for(int i = 0; i < origList.size(); i++)
		{
			boolean found = false;
			Element orignode = origList.get(i);
			
			for(int j = 0; j < tempList.size(); j++)
			{
				Element newnode = tempList.get(j);

				if(NodeUtil.nodesEqual(orignode, newnode))
				{
					found = true;
					tempList.remove(j);
					break;
				}
				else if(NodeUtil.nodesEqualIdOrName(orignode, newnode))
				{
					deltaList.put(orignode, ObnonorFileInfoChangeType.CHANGED);
					found = true;
					tempList.remove(j);
					break;
				}
			}
			
			if(found == false)
				deltaList.put(orignode, ObnonorFileInfoChangeType.REMOVED);
		}
		
		//remaining nodes in temp list are all new nodes
		if(!tempList.isEmpty())
		{
			for(int index = 0; index < tempList.size(); index++)
			{
				Element node = tempList.get(index);
				deltaList.put(node, ObnonorFileInfoChangeType.ADDED);
			}
			
			return deltaList;
		}
		else
		{
			return deltaList;
		}
	}
	
	/**
	 * Null or blank namespaces go through checkNamespace first. An existing entry for the same tag
	 * and namespace is overwritten.
	 */
	private void putIntoTagToElementMap(String tagName, String namespace, Element holder)
	{
		namespace = checkNamespace(namespace);
		
		Hashtable<String, Element> namespaceToElement = _gatherTagToHolderElements.get(tagName);
		if(namespaceToElement != null)
			namespaceToElement.put(namespace, holder);
		else
		{
			namespaceToElement = new Hashtable<String, Element>();
			namespaceToElement.put(namespace, holder);
			_gatherTagToHolderElements.put(tagName, namespaceToElement);
		}
	}
	
	/**
	 * Returns null when the tag was never registered or has no holder for that namespace.
	 */
	private Element getHolderElement(String tagName, String namespace)
	{
		namespace = checkNamespace(namespace);
		
		Hashtable<String, Element> namespaceToElement = _gatherTagToHolderElements.get(tagName);
		if(namespaceToElement != null)
			return namespaceToElement.get(namespace);
		
		return null;
	}
	
	/**
	 * Maps null or whitespace-only namespaces to a sentinel, since Hashtable rejects null keys and
	 * every namespace-less holder must share one key.
	 */
	private String checkNamespace(String namespace)
	{
		if(namespace == null || namespace.trim().length() == 0)
			namespace = EMPTY_NAMESPACE;
		
		return namespace;
	}
	
	/**
	 * Reads the project-wide UI syntax setting; getContributedElements uses it to decide whether
	 * openxal mco and macro namespaces fall back to the built-in holders.
	 */
	protected boolean isXALSyntaxType()
	{
		if(ObnonorProjectSettings.getProjectUiSyntaxType().equals(UISyntaxType.XAL))
			return true;
		
		return false;
	}
}
