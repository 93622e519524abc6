package com.obnonor.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebDescriptorParser extends XmlParser
{
	/**
	 * The filter and listener share the same class name, so both removal searches match on this
	 * one value.
	 */
	final static public String REQUEST_REPORT_FILTER_CLASS = "com.obnonor.server.servlet.ClientRequestProfilingFilter";
	final static public String REQUEST_REPORT_LISTENER_CLASS = "com.obnonor.server.servlet.ClientRequestProfilingFilter";
	final static public String REQUEST_PROFILING_FILTER_NAME = "ClientRequestProfilingFilter";
	final static public String REQUEST_OUTPUT_DIRECTORY = "outputFolder";
	
	/**
	 * 
	 * @param doc web.xml file document
	 * @return getElementsByTagName("filter")
	 */
	public static NodeList getFilters(Document doc)
	{
		// The element getters return null both for a null document and for no matches, never an
		// empty list.
		if (doc == null) return null;
		
		NodeList filters = doc.getElementsByTagName("filter");
		if (filters.getLength() == 0)
			return null;
			
		return filters;
	}

	/**
	 * 
	 * @param doc web.xml file document
	 * @return getElementsByTagName("filter-mapping")
	 */
	public static NodeList getFilterMappings(Document doc)
	{
		if (doc == null) return null;

		NodeList filterMappings = doc.getElementsByTagName("filter-mapping");
		if (filterMappings.getLength() == 0)
			return null;
			
		return filterMappings;
	}

	/**
	 * 
	 * @param doc web.xml file document
	 * @return getElementsByTagName("servlet")
	 */
	public static NodeList getServlets(Document doc)
	{
		if (doc == null) return null;

		NodeList servlets = doc.getElementsByTagName("servlet");
		if (servlets.getLength() == 0)
			return null;

		return servlets;
	}

	/**
	 * 
	 * @param doc web.xml file document
	 * @return getElementsByTagName("servlet-mapping")
	 */
	public static NodeList getServletMappings(Document doc)
	{
		if (doc == null) return null;

		NodeList servletMappings = doc.getElementsByTagName("servlet-mapping");
		if (servletMappings.getLength() == 0)
			return null;

		return servletMappings;
	}

	/**
	 * 
	 * @param doc web.xml file document
	 * @return true if the task "request report" assigned to the filter class "ClientRequestProfilingFilter"
	 */
	public static boolean isRequestReportingEnabled(Document doc)
	{
		if (doc == null) return false;
		// Enabled means some filter-class element holds exactly the profiling filter class name.
		if ( getFilterClassNode(doc) != null)
			return true;
		return false;
	}

	/**
	 * get outputFolder for the task "request report" assigned
	 * to the filter class "ClientRequestProfilingFilter"
	 * @param doc web.xml file document
	 * @return outputFolder for the "request report" filter
	 */
	public static String getRequestReportingOutputDirectory(Document doc)
	{
		if (doc == null) return "";

		Node filterClassNode = getFilterClassNode(doc);
		if (filterClassNode == null)
			return "";
			
		// Looks through every param-value inside the filter element and returns the first one's
		// text, whatever its param-name.
		NodeList params = ((Element)filterClassNode.getParentNode()).getElementsByTagName("param-value");
		for (int i=0; i < params.getLength(); i++)
		{
			return getTextNodeValue(params.item(i));
		}
		return "";
	}

	/**
	 * get the url pattern of the filter mapping corresponding to the request profiling filter
	 * @param doc
	 * @return the url pattern or empty
	 */
	public static String getRequestReportingUrlPattern(Document doc)
	{
		// No null check on doc here, unlike the other public methods.
		Node filterClassNode = getFilterClassNode(doc);
		if (filterClassNode == null)
			return "";

		// The mapping is found through the filter's own filter-name, so a renamed filter is still
		// matched.
		Node filterNameNode = getFilterMappingByName(doc, getFilterName(filterClassNode)); 
		if (filterNameNode == null)
			return "";

		NodeList urlPatterns = ((Element)filterNameNode.getParentNode()).getElementsByTagName("url-pattern");
		
		if (urlPatterns.getLength() == 0)
			return "";

		return getTextNodeValue(urlPatterns.item(0));
	}

	/**
	 * set up or remove request profiling facilities
	 * @param doc web.xml file document
	 * @param path path of the output folder
	 * @param urlPattern request filtering parameter
	 * @param enable true to enable performance profiling or false to disable
	 */
	public static void setRequestProfiling(Document doc, String path, String urlPattern, boolean enable)
	{
		// Existing profiling entries are removed first, so enabling twice never leaves duplicate
		// filter, mapping or listener elements.
		if (isRequestReportingEnabled(doc))
			removeAllRequestProfilingObjects(doc);

		if (enable)
		{
			Element filterElement = createFilterElement(doc, path);
			Element filterMappingElement = createFilterMappingElement(doc, urlPattern);
			Element listenerElement = createListenerElement(doc);

			// All three blocks are merged into the root element in this order: filter,
			// filter-mapping, then listener.
			WebXmlInjector injector = new WebXmlInjector();
			injector.mergeElement(filterElement, doc.getDocumentElement());
			injector.mergeElement(filterMappingElement, doc.getDocumentElement());
			injector.mergeElement(listenerElement, doc.getDocumentElement());
		}
	}

	// filter element creator for the request profiling feature
	private static Element createFilterElement(Document doc, String path)
	{
		// <filter>
		//    <filter-name>ClientRequestProfilingFilter</filter-name>
		//    <filter-class>com.obnonor.server.servlet.ClientRequestProfilingFilter</filter-class>
		//    <init-param>
		//        <param-name>outputFolder</param-name>
		//        <param-value>/MyWebApp/Connection-Reports</param-value>
		//    </init-param>
		// </filter>
		// ---------------------------------------------------------------

		Element filterElement = doc.createElement("filter");

		Element filterNameElement = doc.createElement("filter-name");
		setStringValue(doc, filterNameElement, REQUEST_PROFILING_FILTER_NAME);
		filterElement.appendChild(filterNameElement);

		Element filterClassElement = doc.createElement("filter-class");
		setStringValue(doc, filterClassElement , REQUEST_REPORT_FILTER_CLASS);
		filterElement.appendChild(filterClassElement);

		Element initParamElement = doc.createElement("init-param");
		Element paramNameElement = doc.createElement("param-name");
		setStringValue(doc, paramNameElement , REQUEST_OUTPUT_DIRECTORY);
		Element paramValueElement = doc.createElement("param-value");
		setStringValue(doc, paramValueElement , path);
		initParamElement.appendChild(paramNameElement);
		initParamElement.appendChild(paramValueElement);

		filterElement.appendChild(initParamElement);
		return filterElement;
	}

	// filter-mapping element generator for the request profiling feature
	private static Element createFilterMappingElement(Document doc, String urlPattern)
	{
		// <filter-mapping>
		//	  <filter-name>ClientRequestProfilingFilter</filter-name>
		//	  <url-pattern>/nexaserver/*</url-pattern>
		//	</filter-mapping>
		//---------------------------------------------------------------
		
		Element filterMappingElement = doc.createElement("filter-mapping");

		Element filterNameElement = doc.createElement("filter-name");
		setStringValue(doc, filterNameElement , REQUEST_PROFILING_FILTER_NAME);
		filterMappingElement.appendChild(filterNameElement);

		Element filterClassElement = doc.createElement("url-pattern");
		setStringValue(doc, filterClassElement , urlPattern);
		filterMappingElement.appendChild(filterClassElement);

		return filterMappingElement;
	}

	// listener element generator for the request profiling feature
	private static Element createListenerElement(Document doc)
	{
		// <listener>
		//    <listener-class>com.obnonor.server.servlet.ClientRequestProfilingFilter</listener-class>
		// </listener>
		//-----------------------------------------------------------------------

		Element listenerElement = doc.createElement("listener");
		Element listenerClassElement = doc.createElement("listener-class");
		setStringValue(doc, listenerClassElement , REQUEST_REPORT_LISTENER_CLASS);
		listenerElement.appendChild(listenerClassElement);

		return listenerElement;
	}

	/**
	 * retrieve the <filter-class> node for "ClientRequestProfilingFilter"
	 * @param doc
	 * @return <filter-class> node if was found or null if not found.
	 */
	private static Node getFilterClassNode(Document doc)
	{
		NodeList classNameNodes = doc.getElementsByTagName("filter-class");
		if (classNameNodes.getLength() == 0)
			return null;
			
		for (int i=0; i < classNameNodes.getLength(); i++)
		{
			Node node = classNameNodes.item(i);
			if ( REQUEST_REPORT_FILTER_CLASS.equals(getTextNodeValue(node)) )
				return node;
		}
		return null;
	}

	/**
	 * remove all the blocks of xml corresponding to the request profiling feature
	 * @param doc web.xml file document
	 */
	private static void removeAllRequestProfilingObjects(Document doc)
	{
		Node filterNode = getFilterClassNode(doc);
		String filterName = getFilterName(filterNode); 
		// Removes the whole filter element, the parent of the filter-class node. Callers must
		// first confirm the node exists, as setRequestProfiling does.
		filterNode.getParentNode().getParentNode().removeChild(filterNode.getParentNode());
		// The filter name is read before the filter is removed, because it is needed to find the
		// matching filter-mapping.
		removeFilterMappingByName(doc, filterName);
		removeRequestListener(doc);
	}

	// get <filter-name> node corresponding to the filter class "ClientRequestProfilingFilter"
	private static String getFilterName(Node filterClassNode)
	{
		// Returns null when the filter has no filter-name child.
		NodeList filterNames = ((Element)filterClassNode.getParentNode()).getElementsByTagName("filter-name");
		if (filterNames.getLength() == 0)
			return null;
		return getTextNodeValue(filterNames.item(0));
	}

	// remove <filter-mapping> node for the filter
	private static void removeFilterMappingByName(Document doc, String filterName)
	{
		Node filterClassNode = getFilterMappingByName(doc, filterName);
		if (filterClassNode != null)
		{
			// Removes the whole filter-mapping element; only the first match is removed.
			filterClassNode.getParentNode().getParentNode().removeChild(filterClassNode.getParentNode());
		}
	}

	// get <filter-name> node for the filter
	private static Node getFilterMappingByName(Document doc, String filterName)
	{
		NodeList filterNameNodes = doc.getElementsByTagName("filter-mapping");
		if (filterNameNodes.getLength() == 0)
			return null;
		
		for (int i=0; i < filterNameNodes.getLength(); i++)
		{
			// Each filter-mapping is matched on its first filter-name child only.
			NodeList filterNames = ((Element)filterNameNodes.item(i)).getElementsByTagName("filter-name");
			if (filterNameNodes.getLength() == 0)
				return null;
			
			Node fName = filterNames.item(0);
			// filterName must not be null, or this throws.
			if (filterName.equals( getTextNodeValue(fName) ))
				return fName;
		}
		return null;
	}

	// remove request listener corresponding to the request profiling facility
	private static void removeRequestListener(Document doc)
	{
		NodeList nodes = doc.getElementsByTagName("listener-class");
		if (nodes.getLength() == 0)
			return;

		for (int i=0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (REQUEST_REPORT_LISTENER_CLASS.equals( getTextNodeValue(node) ))
			{
				// Removes the enclosing listener element and stops, so only the first matching
				// listener goes.
				node.getParentNode().getParentNode().removeChild(node.getParentNode());
				return;
			}
		}
	}
}
