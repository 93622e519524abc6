/*
 * Reads and edits a server configuration held in a W3C DOM Document, using static helpers grouped
 * into four sections: clustering, protocol queues, resource pools and logging. Each section has
 * locator methods that walk down from the server root one level at a time and, when asked, create
 * each missing level on the way. Getters call them with creation off, so a read never changes the
 * tree, and an absent value comes back as "" or false. Setters call them with creation on and then
 * write element text through XmlParser or set attributes. Validate methods prune what setters can
 * leave empty, first the leaves and then their containers, so a container validator should run
 * after the validators of its children.
 */
package com.obnonor.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerConfigurationParser
{
	/**
	 * Root element of the configuration; every section locator starts from it through
	 * getServerElement.
	 */
	public static final String SERVER_TAG_NAME = "server";
	
	public static final String CLUSTERING_TAG_NAME = "clustering";
	public static final String CLUSTERING_ENABLED_ATTRIBUTE = "enabled";
	public static final String CLUSTERING_FAILOVER_ENABLED_ATTRIBUTE = "failover";
	public static final String CLUSTERING_DOMAIN_TAG_NAME = "domain";
	public static final String CLUSTERING_CLUSTER_TAG_NAME = "cluster";
	/**
	 * Has the same text as SERVER_TAG_NAME, but it is only looked up starting from the clustering
	 * element, not from the document.
	 */
	public static final String CLUSTERING_SERVER_TAG_NAME = "server";
	public static final String CLUSTERING_REQUEST_TIMEOUT_TAG_NAME = "request-timeout";
	public static final String CLUSTERING_APPLICATION_TAG_NAME = "application";
	
	public static final String PROTOCOL_QUEUES_TAG_NAME = "protocol-queues";
	public static final String PROTOCOL_QUEUES_DOM_CHANGES_TAG_NAME = "dom-changes";
	public static final String PROTOCOL_QUEUES_MESSAGE_QUEUE_TAG_NAME = "messaging-queue";
	public static final String PROTOCOL_QUEUES_POST_DOM_CHANGE_COMMANDS_TAG_NAME = "post-dom-change-commands";
	public static final String PROTOCOL_QUEUES_PRE_DOM_CHANGE_COMMANDS_TAG_NAME = "pre-dom-change-commands";
	public static final String PROTOCOL_QUEUES_RELIABLE_MESSAGING_PROTOCOL_TAG_NAME = "reliable-messaging-protocol-support";
	
	
	/**
	 * Size, whenFullDrop and logEveryNthDropped are attributes on each queue element;
	 * validateProtocolQueue keeps a queue element only while at least one attribute is set.
	 */
	public static final String PROTOCOL_QUEUES_SIZE_ATTRIBUTE = "size";
	public static final String PROTOCOL_QUEUES_WHEN_FULL_DROP_ATTRIBUTE = "whenFullDrop";
	public static final String PROTOCOL_QUEUES_LOG_EVERY_ATTRIBUTE = "logEveryNthDropped";
	
	
	public static final String RESOURCE_POOLS_TAG_NAME = "resource-pools";
	public static final String RESOURCE_POOL_TAG_NAME = "resource-pool";
	public static final String POOL_CONFIGURATION_TAG_NAME = "pool-configuration";
	public static final String POOL_CONFIGURATION_MAX_SIZE_TAG_NAME = "maximum-size";
	public static final String POOL_CONFIGURATION_MIN_SIZE_TAG_NAME = "minimum-size";
	public static final String POOL_CONFIGURATION_ADJUSTMENT_INTERVAL_TAG_NAME = "adjustment-interval";
	public static final String POOL_CONFIGURATION_SHRINK_PERCENTAGE_TAG_NAME = "shrink-percentage";
	public static final String POOL_CONFIGURATION_HISTORY_SIZE_TAG_NAME = "history-size";
	public static final String POOL_CONFIGURATION_LOG_STATISTICS_TAG_NAME = "log-statistics-at-intevals";

	/**
	 * Identifies one resource-pool among its siblings; getResoucePoolElement compares it to
	 * poolName with String.equals.
	 */
	public static final String RESOURCE_POOL_NAME_ATTRIBUTE = "name";
	
	public static final String RESOURCE_POOL_DEFAULT_THREAD_POOL = "DefaultThreadPool";
	public static final String RESOURCE_POOL_MESSAGING_THREAD_POOL = "MessagingThreadPool";
	
	public static final String LOG_CONFIGURATION_TAG_NAME = "log-configuration";
	/**
	 * Attribute on log-configuration; while it is non-blank, validateLogConfigurationElement keeps
	 * the element even if it has no children.
	 */
	public static final String LOG_CONFIGURATION_ERROR_LEVEL_ATTRIBUTE_NAME = "default-log-level";
	
	public static final String LOG_CONFIGURATION_OUTPUT_FORMAT_TAG_NAME = "output-format";
	public static final String LOG_CONFIGURATION_DATE_FORMAT_TAG_NAME = "date-format";
	public static final String LOG_CONFIGURATION_MESSAGE_FORMAT_TAG_NAME = "format";
	
	public static final String LOG_CONFIGURATION_CONSUMERS_TAG_NAME = "consumers";
	public static final String LOG_CONFIGURATION_CONSUMER_TAG_NAME = "consumer";
	public static final String LOG_CONFIGURATION_CONSUMER_CLASS_ATTRIBUTE_NAME = "class";
	
	/**
	 * Value of the class attribute that marks the console consumer; getConsoleConsumer matches it
	 * by exact string equality.
	 */
	public static final String LOG_CONFIGURATION_CONSOLE_CONSUMER = "com.obnonor.server.log.ConsoleLogConsumer";
	

	/*************************************************************************************************************************************************************************************************************
	 ** Server Element
	 ************************************************************************************************************************************************************************************************************/
	
    public static Element getServerElement(Document doc, boolean createIfDoesNotExist)
    {
    	// Null here means no server element was found; with creation off, callers pass that null
    	// upward as "not configured".
    	Element serverElement = XmlParser.getFirstElementByTagName(doc, SERVER_TAG_NAME);
    	
    	if( serverElement == null ) {
    		if( createIfDoesNotExist ) {
    			// The new element is appended directly to the document and becomes its root, so
    			// creation succeeds only when the document has no document element yet, because
    			// DOM allows a single one.
    			serverElement = doc.createElement(SERVER_TAG_NAME);
    			doc.appendChild( serverElement );
    		}
    	}
    	
    	return serverElement;
    }
	
	/*************************************************************************************************************************************************************************************************************
	 ** Clustering Element
	 ************************************************************************************************************************************************************************************************************/
	
	public static Element getClusteringElement(Document doc, boolean createIfDoesNotExist)
	{
		// Passing the flag through lets one write build both server and clustering, while a read
		// with false stops at the first missing level and returns null.
		Element serverElement = getServerElement(doc, createIfDoesNotExist);
		
		if( serverElement == null )
			return null;
		
		Element clusteringElement = XmlParser.getFirstElementByTagName(serverElement, CLUSTERING_TAG_NAME);
		
		if( clusteringElement == null ) {
			if( createIfDoesNotExist ) {
				clusteringElement = doc.createElement(CLUSTERING_TAG_NAME);
				serverElement.appendChild( clusteringElement );
			}
		}
		
		return clusteringElement;
	}

	/**
	 * Third-level locator under clustering; tagName is one of the domain, cluster, server,
	 * request-timeout or application tag names, and each is created at most once per lookup.
	 */
	public static Element getClusteringElement(Document doc, boolean createIfDoesNotExist, String tagName)
	{
		Element clusteringElement = getClusteringElement(doc, createIfDoesNotExist);
		
		if( clusteringElement == null )
			return null;
		
		Element element = XmlParser.getFirstElementByTagName(clusteringElement, tagName);
		
		if( element == null ) {
			if( createIfDoesNotExist ) {
				element = doc.createElement(tagName);
				clusteringElement.appendChild( element );
			}
		}
		
		return element;
	}

	public static boolean getClusteringEnabled(Document doc)
	{
		Element clusteringElement = getClusteringElement(doc, false);
		
		if( clusteringElement == null )
			return false;
		
		// DOM getAttribute returns "" for a missing attribute, so an unset flag falls through to
		// false.
		String value = clusteringElement.getAttribute(CLUSTERING_ENABLED_ATTRIBUTE);
		
		// Only the exact text "true" enables the feature; "True", "yes" or " true" all give false.
		if( value != null && value.equals( "true" ) ) {
			return true;
		}
		
		return false;
	}

	public static void setClusteringEnabled(Document doc, boolean enabled)
	{
		// String.valueOf writes "true" or "false", which getClusteringEnabled reads back
		// unchanged.
		getClusteringElement(doc, true).setAttribute(CLUSTERING_ENABLED_ATTRIBUTE, String.valueOf(enabled));
	}

	public static boolean getClusteringFailoverEnabled(Document doc)
	{
		Element clusteringElement = getClusteringElement(doc, false);
		
		if( clusteringElement == null )
			return false;
		
		// Same rule as the enabled flag: a missing or non-exact value gives false.
		String value = clusteringElement.getAttribute(CLUSTERING_FAILOVER_ENABLED_ATTRIBUTE);
		
		if( value != null && value.equals( "true" ) ) {
			return true;
		}
		
		return false;
	}

	public static void setClusteringFailoverEnabled(Document doc, boolean enabled)
	{
		getClusteringElement(doc, true).setAttribute(CLUSTERING_FAILOVER_ENABLED_ATTRIBUTE, String.valueOf(enabled));
	}

	public static String getClusteringDomainName(Document doc)
	{
		Element element = getClusteringElement(doc, false, CLUSTERING_DOMAIN_TAG_NAME);
		
		// A missing element yields "", so callers cannot tell an absent domain apart from one with
		// empty text.
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setClusteringDomainName(Document doc, String domainName)
	{
		// Creates server, clustering and domain as needed before writing; if the value is blank,
		// the empty element stays until validateClusteringDomainName removes it.
		Element element = getClusteringElement(doc, true, CLUSTERING_DOMAIN_TAG_NAME);
		XmlParser.setStringValue(doc, element, domainName);
	}
	
	public static void validateClusteringDomainName(Document doc)
	{
		// Removes the domain element when its text is null or blank, so the pair set("") then
		// validate leaves no domain tag, and the getter returns "" again.
		validateClusteringElement(doc, CLUSTERING_DOMAIN_TAG_NAME);
	}

	public static String getClusteringClusterName(Document doc)
	{
		Element element = getClusteringElement(doc, false, CLUSTERING_CLUSTER_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setClusteringClusterName(Document doc, String clusterName)
	{
		Element element = getClusteringElement(doc, true, CLUSTERING_CLUSTER_TAG_NAME);
		XmlParser.setStringValue(doc, element, clusterName);
	}
	
	public static void validateClusteringClusterName(Document doc)
	{
		validateClusteringElement(doc, CLUSTERING_CLUSTER_TAG_NAME);
	}
	
	public static String getClusteringServerName(Document doc)
	{
		// Looked up under clustering, so it does not collide with the root server element of the
		// same tag name.
		Element element = getClusteringElement(doc, false, CLUSTERING_SERVER_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setClusteringServerName(Document doc, String clusterName)
	{
		Element element = getClusteringElement(doc, true, CLUSTERING_SERVER_TAG_NAME);
		XmlParser.setStringValue(doc, element, clusterName);
	}
	
	public static void validateClusteringServerName(Document doc)
	{
		validateClusteringElement(doc, CLUSTERING_SERVER_TAG_NAME);
	}
	
	public static String getClusteringApplicationName(Document doc)
	{
		Element element = getClusteringElement(doc, false, CLUSTERING_APPLICATION_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setClusteringApplicationName(Document doc, String clusterName)
	{
		Element element = getClusteringElement(doc, true, CLUSTERING_APPLICATION_TAG_NAME);
		XmlParser.setStringValue(doc, element, clusterName);
	}
	
	public static void validateClusteringApplicationName(Document doc)
	{
		validateClusteringElement(doc, CLUSTERING_APPLICATION_TAG_NAME);
	}
	
	/**
	 * The timeout is kept and returned as raw text; no number parsing happens here.
	 */
	public static String getClusteringRequestTimeout(Document doc)
	{
		Element element = getClusteringElement(doc, false, CLUSTERING_REQUEST_TIMEOUT_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setClusteringRequestTimeout(Document doc, String requestTimeout)
	{
		Element element = getClusteringElement(doc, true, CLUSTERING_REQUEST_TIMEOUT_TAG_NAME);
		XmlParser.setStringValue(doc, element, requestTimeout);
	}
	
	public static void validateClusteringRequestTimeout(Document doc)
	{
		validateClusteringElement(doc, CLUSTERING_REQUEST_TIMEOUT_TAG_NAME);
	}
	
	/*************************************************************************************************************************************************************************************************************
	 ** Protocol Queues Element
	 ************************************************************************************************************************************************************************************************************/
	
	public static Element getProtocolQueuesElement(Document doc, boolean createIfDoesNotExist)
	{
		// Same create-as-needed walk as the clustering locator, but ending at protocol-queues.
		Element serverElement = getServerElement(doc, createIfDoesNotExist);
		
		if( serverElement == null )
			return null;
		
		Element protocolQueuesElement = XmlParser.getFirstElementByTagName(serverElement, PROTOCOL_QUEUES_TAG_NAME);
		
		if( protocolQueuesElement == null ) {
			if( createIfDoesNotExist ) {
				protocolQueuesElement = doc.createElement(PROTOCOL_QUEUES_TAG_NAME);
				serverElement.appendChild( protocolQueuesElement );
			}
		}
		
		return protocolQueuesElement;
	}
	
	/**
	 * queueTagName is expected to be one of the PROTOCOL_QUEUES_*_TAG_NAME element names such as
	 * dom-changes or messaging-queue.
	 */
	public static Element getProtocolQueuesElement(Document doc, boolean createIfDoesNotExist, String queueTagName)
	{
		Element protocolQueuesElement = getProtocolQueuesElement(doc, createIfDoesNotExist);
		
		if( protocolQueuesElement == null )
			return null;
		
		Element element = XmlParser.getFirstElementByTagName(protocolQueuesElement, queueTagName);
		
		if( element == null ) {
			if( createIfDoesNotExist ) {
				element = doc.createElement(queueTagName);
				protocolQueuesElement.appendChild( element );
			}
		}
		
		return element;
	}

	public static String getProtocolQueuesSize(Document doc, String queueTagName)
	{
		Element element = getProtocolQueuesElement(doc, false, queueTagName);
		
		if( element == null )
			return "";
		
		// getAttribute yields "" when the size attribute is absent, matching the "" returned for a
		// missing queue.
		return element.getAttribute(PROTOCOL_QUEUES_SIZE_ATTRIBUTE);
	}
	
	public static void setProtocolQueuesSize(Document doc, String queueTagName, String size)
	{
		Element element = getProtocolQueuesElement(doc, true, queueTagName);
		
		// A null or whitespace-only size removes the attribute instead of storing it, so an unset
		// queue ends up with no attributes; for example "  " removes it.
		if( size == null || size.trim().length() == 0 )
		{
			element.removeAttribute(PROTOCOL_QUEUES_SIZE_ATTRIBUTE);
		}
		else
		{
			element.setAttribute(PROTOCOL_QUEUES_SIZE_ATTRIBUTE, size);
		}
	}
	
	public static void validateProtocolQueue(Document doc, String queueTagName)
	{
		// Creation is on, so a missing queue element is created and then dropped again at the next
		// check because it has no attributes; server and protocol-queues elements created along
		// the way stay.
		Element element = getProtocolQueuesElement(doc, true, queueTagName);
		// Any attribute counts, so the queue is kept when only one of size, whenFullDrop or
		// logEveryNthDropped is set.
		if( element.getAttributes().getLength() == 0 ) {
			element.getParentNode().removeChild(element);
		}
	}
	
	public static void validateProtocolQueues(Document doc)
	{
		// Removes protocol-queues when it has no child elements left; run it after
		// validateProtocolQueue for each queue so that emptied queues are already gone.
		validateNoChildElement(getProtocolQueuesElement(doc, true), false);
	}
	
	public static String getProtocolQueuesDropWhenFull(Document doc, String queueTagName)
	{
		Element element = getProtocolQueuesElement(doc, false, queueTagName);
		
		if( element == null )
			return "";
		
		return element.getAttribute(PROTOCOL_QUEUES_WHEN_FULL_DROP_ATTRIBUTE);
	}
	
	public static void setProtocolQueuesDropWhenFull(Document doc, String queueTagName, String dropWhenFull)
	{
		Element element = getProtocolQueuesElement(doc, true, queueTagName);
		
		// As with size, blank input removes the attribute so that validateProtocolQueue can treat
		// the queue as unset.
		if( dropWhenFull == null || dropWhenFull.trim().length() == 0 )
		{
			element.removeAttribute(PROTOCOL_QUEUES_WHEN_FULL_DROP_ATTRIBUTE);
		}
		else
		{
			element.setAttribute(PROTOCOL_QUEUES_WHEN_FULL_DROP_ATTRIBUTE, dropWhenFull);
		}
	}
	
	public static String getProtocolQueuesLogEveryNDrop(Document doc, String queueTagName)
	{
		Element element = getProtocolQueuesElement(doc, false, queueTagName);
		
		if( element == null )
			return "";
		
		return element.getAttribute(PROTOCOL_QUEUES_LOG_EVERY_ATTRIBUTE);
	}
	
	public static void setProtocolQueuesLogEveryNDrop(Document doc, String queueTagName, String logEveryN)
	{
		Element element = getProtocolQueuesElement(doc, true, queueTagName);
		
		// Blank input removes logEveryNthDropped rather than writing an empty value.
		if( logEveryN == null || logEveryN.trim().length() == 0 )
		{
			element.removeAttribute(PROTOCOL_QUEUES_LOG_EVERY_ATTRIBUTE);
		}
		else
		{
			element.setAttribute(PROTOCOL_QUEUES_LOG_EVERY_ATTRIBUTE, logEveryN);
		}
	}
	
	/*************************************************************************************************************************************************************************************************************
	 ** Resource Pool Element
	 ************************************************************************************************************************************************************************************************************/
	

	public static Element getResourcePoolElement(Document doc, boolean createIfDoesNotExist)
	{
		// Returns the resource-pools container, not a single pool; getResoucePoolElement picks a
		// named pool inside it.
		Element serverElement = getServerElement(doc, createIfDoesNotExist);
		
		if( serverElement == null )
			return null;
		
		Element resourcePoolsElement = XmlParser.getFirstElementByTagName(serverElement, RESOURCE_POOLS_TAG_NAME);
		
		if( resourcePoolsElement == null ) {
			if( createIfDoesNotExist ) {
				resourcePoolsElement = doc.createElement(RESOURCE_POOLS_TAG_NAME);
				serverElement.appendChild( resourcePoolsElement );
			}
		}
		
		return resourcePoolsElement;
	}
	
	public static Element getResoucePoolElement(Document doc, String poolName, boolean createIfDoesNotExist)
	{
		// Creation flag flows down, so a write creates server, resource-pools and the named pool
		// in one call.
		Element resourcePoolElement = getResourcePoolElement(doc, createIfDoesNotExist);
		
		if( resourcePoolElement == null )
			return null;
		
		// getElementsByTagName returns every descendant with this tag in document order, not only
		// direct children.
		NodeList poolElements = resourcePoolElement.getElementsByTagName(RESOURCE_POOL_TAG_NAME);
		
		Element poolElement = null;
		for( int i=0; i<poolElements.getLength(); i++ ) {
			Node node = poolElements.item(i);
			
			if( !(node instanceof Element) )
				continue;
			
			if( !RESOURCE_POOL_TAG_NAME.equals( node.getNodeName() ) )
				continue;
			
			// There is no break, so when several pools share a name, the last match in document
			// order is returned; poolName must be non-null because equals is called on it.
			if( poolName.equals( ( (Element)node ).getAttribute(RESOURCE_POOL_NAME_ATTRIBUTE) ) ) {
				poolElement = (Element)node;
			}
		}
		if( poolElement == null )
		{
			if( createIfDoesNotExist ) {
				poolElement = doc.createElement(RESOURCE_POOL_TAG_NAME);
				// The name is set at creation so the next lookup with the same poolName finds this
				// element instead of adding another.
				poolElement.setAttribute(RESOURCE_POOL_NAME_ATTRIBUTE, poolName);
				resourcePoolElement.appendChild( poolElement );
			}
		}
		
		return poolElement;
	}
	
	public static Element getPoolConfigurationElement(Document doc, String poolName, boolean createIfDoesNotExist)
	{
		// Chain for a pool setting: server, resource-pools, the named resource-pool, then
		// pool-configuration.
		Element resourcePoolElement = getResoucePoolElement(doc, poolName, createIfDoesNotExist);
		
		if( resourcePoolElement == null )
			return null;
		
		Element configurationElement = XmlParser.getFirstElementByTagName(resourcePoolElement, POOL_CONFIGURATION_TAG_NAME);
		
		if( configurationElement == null ) {
			if( createIfDoesNotExist ) {
				configurationElement = doc.createElement(POOL_CONFIGURATION_TAG_NAME);
				resourcePoolElement.appendChild( configurationElement );
			}
		}
		
		return configurationElement;
	}
	
	/**
	 * Fourth-level locator; tagName is one of the POOL_CONFIGURATION_*_TAG_NAME settings, each
	 * created at most once under pool-configuration.
	 */
	public static Element getPoolConfigurationElement(Document doc, String poolName, boolean createIfDoesNotExist, String tagName)
	{
		Element configurationElement = getPoolConfigurationElement(doc, poolName, createIfDoesNotExist);
		
		if( configurationElement == null )
			return null;
		
		Element element = XmlParser.getFirstElementByTagName(configurationElement, tagName);
		
		if( element == null ) {
			if( createIfDoesNotExist ) {
				element = doc.createElement(tagName);
				configurationElement.appendChild( element );
			}
		}
		
		return element;
	}

	public static String getPoolConfigurationMaxSize(Document doc, String poolName)
	{
		Element element = getPoolConfigurationElement(doc, poolName, false, POOL_CONFIGURATION_MAX_SIZE_TAG_NAME);
		
		// A missing pool, configuration or setting all give "", the same as an empty setting.
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setPoolConfigurationMaxSize(Document doc, String poolName, String maxSize)
	{
		// Builds the whole chain down to maximum-size before writing, so a blank value leaves an
		// empty element for validatePoolConfigurationMaxSize to remove.
		Element element = getPoolConfigurationElement(doc, poolName, true, POOL_CONFIGURATION_MAX_SIZE_TAG_NAME);
		XmlParser.setStringValue(doc, element, maxSize);
	}
	
	public static void validatePoolConfigurationMaxSize(Document doc, String poolName)
	{
		validatePoolConfiguration(doc, poolName, POOL_CONFIGURATION_MAX_SIZE_TAG_NAME);
	}

	public static String getPoolConfigurationMinSize(Document doc, String poolName)
	{
		Element element = getPoolConfigurationElement(doc, poolName, false, POOL_CONFIGURATION_MIN_SIZE_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setPoolConfigurationMinSize(Document doc, String poolName, String minSize)
	{
		Element element = getPoolConfigurationElement(doc, poolName, true, POOL_CONFIGURATION_MIN_SIZE_TAG_NAME);
		XmlParser.setStringValue(doc, element, minSize);
	}
	
	public static void validatePoolConfigurationMinSize(Document doc, String poolName)
	{
		validatePoolConfiguration(doc, poolName, POOL_CONFIGURATION_MIN_SIZE_TAG_NAME);
	}

	public static String getPoolConfigurationAdjustmentInterval(Document doc, String poolName)
	{
		Element element = getPoolConfigurationElement(doc, poolName, false, POOL_CONFIGURATION_ADJUSTMENT_INTERVAL_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setPoolConfigurationAdjustmentInterval(Document doc, String poolName, String interval)
	{
		Element element = getPoolConfigurationElement(doc, poolName, true, POOL_CONFIGURATION_ADJUSTMENT_INTERVAL_TAG_NAME);
		XmlParser.setStringValue(doc, element, interval);
	}
	
	public static void validatePoolConfigurationAdjustmentInterval(Document doc, String poolName)
	{
		validatePoolConfiguration(doc, poolName, POOL_CONFIGURATION_ADJUSTMENT_INTERVAL_TAG_NAME);
	}

	public static String getPoolConfigurationShrinkPercentage(Document doc, String poolName)
	{
		// The percentage is returned as raw text; range checks, if any, happen in the caller.
		Element element = getPoolConfigurationElement(doc, poolName, false, POOL_CONFIGURATION_SHRINK_PERCENTAGE_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setPoolConfigurationShrinkPercentage(Document doc, String poolName, String percentage)
	{
		Element element = getPoolConfigurationElement(doc, poolName, true, POOL_CONFIGURATION_SHRINK_PERCENTAGE_TAG_NAME);
		XmlParser.setStringValue(doc, element, percentage);
	}
	
	public static void validatePoolConfigurationShrinkPercentage(Document doc, String poolName)
	{
		validatePoolConfiguration(doc, poolName, POOL_CONFIGURATION_SHRINK_PERCENTAGE_TAG_NAME);
	}

	public static String getPoolConfigurationHistorySize(Document doc, String poolName)
	{
		Element element = getPoolConfigurationElement(doc, poolName, false, POOL_CONFIGURATION_HISTORY_SIZE_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setPoolConfigurationHistorySize(Document doc, String poolName, String historySize)
	{
		Element element = getPoolConfigurationElement(doc, poolName, true, POOL_CONFIGURATION_HISTORY_SIZE_TAG_NAME);
		XmlParser.setStringValue(doc, element, historySize);
	}
	
	public static void validatePoolConfigurationHistorySize(Document doc, String poolName)
	{
		validatePoolConfiguration(doc, poolName, POOL_CONFIGURATION_HISTORY_SIZE_TAG_NAME);
	}
	
	public static boolean getPoolConfigurationLogStatistics(Document doc, String poolName)
	{
		Element element = getPoolConfigurationElement(doc, poolName, false, POOL_CONFIGURATION_LOG_STATISTICS_TAG_NAME);
		
		if( element == null )
			return false;
		
		// Only the exact text "true" turns statistics logging on; any other text, including
		// "TRUE", gives false.
		String value = XmlParser.getTextNodeValue(element);
		
		if( value != null && value.equals( "true" ) ) {
			return true;
		}
		
		return false;
	}
	
	public static void setPoolConfigurationLogStatistics(Document doc, String poolName, String logStatistics)
	{
		Element element = getPoolConfigurationElement(doc, poolName, true, POOL_CONFIGURATION_LOG_STATISTICS_TAG_NAME);
		// String.valueOf of a String returns it unchanged, or the text "null" for a null argument,
		// which the getter reads as false.
		XmlParser.setStringValue(doc, element, String.valueOf(logStatistics));
	}
	
	public static void validatePoolConfigurationLogStatistics(Document doc, String poolName)
	{
		validatePoolConfiguration(doc, poolName, POOL_CONFIGURATION_LOG_STATISTICS_TAG_NAME);
	}

	/**
	 * Shared by the clustering validators: it removes the leaf when its text is null or
	 * whitespace, for example "  ", and never creates anything because creation is off.
	 */
	private static void validateClusteringElement(Document doc, String tagName)
	{
		Element element = getClusteringElement(doc, false, tagName);
		
		if( element == null )
			return;
		
		String text = XmlParser.getTextNodeValue(element);
		if( text == null || text.trim().length() == 0 ) {
			element.getParentNode().removeChild(element);
		}
	}
	
	/**
	 * Same pruning for pool settings; it leaves pool-configuration itself to
	 * validatePoolConfiguration(doc, poolName).
	 */
	private static void validatePoolConfiguration(Document doc, String poolName, String tagName)
	{
		Element element = getPoolConfigurationElement(doc, poolName, false, tagName);
		
		if( element == null )
			return;
		
		String text = XmlParser.getTextNodeValue(element);
		if( text == null || text.trim().length() == 0 ) {
			element.getParentNode().removeChild(element);
		}
	}
	
	/**
	 * Call this after the per-setting validators so that their removals are seen when the
	 * configuration is checked for remaining children.
	 */
	public static void validatePoolConfiguration(Document doc, String poolName)
	{
		Element element = getPoolConfigurationElement(doc, poolName, false);
		
		if( element == null )
			return;
		
		// With removeParent true, a pool-configuration with no child elements causes its parent
		// resource-pool to be removed, along with anything else inside that pool.
		validateNoChildElement(element, true);
	}
	
	/**
	 * Final step for pools: drops resource-pools once no child element remains, so run it after
	 * validatePoolConfiguration for each pool.
	 */
	public static void validateResourcePool(Document doc)
	{
		Element element = getResourcePoolElement(doc, false);
		
		if( element == null )
			return;
		
		validateNoChildElement(element, false);
	}
	
	/**
	 * Accepts null so callers can pass a locator result directly; only Element children count, so
	 * an element holding only whitespace text or comments is treated as empty.
	 */
	private static void validateNoChildElement(Element element, boolean removeParent)
	{
		if( element == null )
			return;
		
		boolean foundElement = false;
		NodeList children = element.getChildNodes();
		for( int i=0; i<children.getLength(); i++ ) {
			Node child = children.item(i);
			if( child instanceof Element ) {
				foundElement = true;
				break;
			}
		}
		
		if( !foundElement ) {
			if( removeParent ) {
				Node parent = element.getParentNode();
				// Removes the element's parent from the grandparent, so the element must sit at
				// least two levels below the document.
				parent.getParentNode().removeChild(parent);
			} else {
				element.getParentNode().removeChild(element);
			}
		}
	}
	
	/*************************************************************************************************************************************************************************************************************
	 ** Log Configuration Element
	 ************************************************************************************************************************************************************************************************************/
	
	public static Element getLogConfigurationElement(Document doc, boolean createIfDoesNotExist)
	{
		// Entry point for all log settings; the output-format and consumers locators both start
		// here.
		Element serverElement = getServerElement(doc, createIfDoesNotExist);
		if( serverElement == null )
		{
			return null;
		}
		
		Element logConfigurationElement = XmlParser.getFirstElementByTagName(serverElement, LOG_CONFIGURATION_TAG_NAME);
		
		if( logConfigurationElement == null )
		{
			if( createIfDoesNotExist )
			{
				logConfigurationElement = doc.createElement(LOG_CONFIGURATION_TAG_NAME);
				serverElement.appendChild( logConfigurationElement );
			}
		}
		
		return logConfigurationElement;
	}
	
	public static String getLogErrorLevel(Document doc)
	{
		Element logConfigurationElement = getLogConfigurationElement(doc, false);
		
		if( logConfigurationElement == null )
			return "";
		
		// Returns "" both when log-configuration is missing and when the attribute is not set.
		return logConfigurationElement.getAttribute(LOG_CONFIGURATION_ERROR_LEVEL_ATTRIBUTE_NAME);
	}
	
	public static void setLogErrorLevel(Document doc, String errorLevel)
	{
		Element logConfigurationElement = getLogConfigurationElement(doc, true);
		
		// Blank or null removes default-log-level, which lets validateLogConfigurationElement
		// prune the element later if nothing else is in it.
		if( errorLevel == null || errorLevel.trim().length() == 0 )
		{
			logConfigurationElement.removeAttribute(LOG_CONFIGURATION_ERROR_LEVEL_ATTRIBUTE_NAME);
		}
		else
		{
			logConfigurationElement.setAttribute(LOG_CONFIGURATION_ERROR_LEVEL_ATTRIBUTE_NAME, errorLevel);
		}
	}
	
	public static Element getLogOutputFormatElement(Document doc, boolean createIfDoesNotExist)
	{
		Element logElement = getLogConfigurationElement(doc, createIfDoesNotExist);
		if( logElement == null )
		{
			return null;
		}
		
		Element formatElement = XmlParser.getFirstElementByTagName(logElement, LOG_CONFIGURATION_OUTPUT_FORMAT_TAG_NAME);
		
		if( formatElement == null )
		{
			if( createIfDoesNotExist )
			{
				formatElement = doc.createElement(LOG_CONFIGURATION_OUTPUT_FORMAT_TAG_NAME);
				logElement.appendChild( formatElement );
			}
		}
		
		return formatElement;
	}
	
	public static void validateLogOutputFormatElement(Document doc)
	{
		// Removes output-format when neither date-format nor format remains; run it after
		// validateLogDateFormat and validateLogMessageFormat.
		validateNoChildElement(getLogOutputFormatElement(doc, false), false);
	}
	
	public static void validateLogConfigurationElement(Document doc)
	{
		Element logConfigurationElement = getLogConfigurationElement(doc, false);
		
		if( logConfigurationElement == null )
			return;
		
		String errorLevel = logConfigurationElement.getAttribute(LOG_CONFIGURATION_ERROR_LEVEL_ATTRIBUTE_NAME);
		// A set error level keeps the element regardless of children; otherwise it survives only
		// with a child element, so run this after the output-format and consumers validators.
		if( errorLevel == null || errorLevel.trim().length() == 0 ) {
			validateNoChildElement(logConfigurationElement, false);
		}
	}
	
	/**
	 * Third-level locator under output-format; tagName is the date-format or format tag name.
	 */
	public static Element getLogOutputFormatElement(Document doc, boolean createIfDoesNotExist, String tagName)
	{
		Element formatElement = getLogOutputFormatElement(doc, createIfDoesNotExist);
		
		if( formatElement == null )
			return null;
		
		Element element = XmlParser.getFirstElementByTagName(formatElement, tagName);
		
		if( element == null )
		{
			if( createIfDoesNotExist )
			{
				element = doc.createElement(tagName);
				formatElement.appendChild( element );
			}
		}
		
		return element;
	}
	
	public static String getLogDateFormat(Document doc)
	{
		Element element = getLogOutputFormatElement(doc, false, LOG_CONFIGURATION_DATE_FORMAT_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setLogDateFormat(Document doc, String dateFormat)
	{
		Element element = getLogOutputFormatElement(doc, true, LOG_CONFIGURATION_DATE_FORMAT_TAG_NAME);
		
		if( element == null )
			return;
		
		XmlParser.setStringValue(doc, element, dateFormat);
	}
	
	public static void validateLogDateFormat(Document doc)
	{
		Element element = getLogOutputFormatElement(doc, false, LOG_CONFIGURATION_DATE_FORMAT_TAG_NAME);
		
		if( element == null )
			return;
		
		// Blank date-format text removes the element, the same rule that the clustering and pool
		// leaf validators apply.
		String text = XmlParser.getTextNodeValue(element);
		if( text == null || text.trim().length() == 0 ) {
			element.getParentNode().removeChild(element);
		}
	}
	
	public static String getLogMessageFormat(Document doc)
	{
		Element element = getLogOutputFormatElement(doc, false, LOG_CONFIGURATION_MESSAGE_FORMAT_TAG_NAME);
		
		if( element == null )
			return "";
		
		return XmlParser.getTextNodeValue( element );
	}
	
	public static void setLogMessageFormat(Document doc, String messageFormat)
	{
		Element element = getLogOutputFormatElement(doc, true, LOG_CONFIGURATION_MESSAGE_FORMAT_TAG_NAME);
		
		if( element == null )
			return;
		
		XmlParser.setStringValue(doc, element, messageFormat);
	}
	
	public static void validateLogMessageFormat(Document doc)
	{
		Element element = getLogOutputFormatElement(doc, false, LOG_CONFIGURATION_MESSAGE_FORMAT_TAG_NAME);
		
		if( element == null )
			return;
		
		// Blank message-format text removes the element, leaving output-format to
		// validateLogOutputFormatElement.
		String text = XmlParser.getTextNodeValue(element);
		if( text == null || text.trim().length() == 0 ) {
			element.getParentNode().removeChild(element);
		}
	}
	
	/**
	 * Consumers container under log-configuration; each consumer is identified by its class
	 * attribute.
	 */
	public static Element getLogConsumersElement(Document doc, boolean createIfDoesNotExist)
	{
		Element logElement = getLogConfigurationElement(doc, createIfDoesNotExist);
		if( logElement == null )
		{
			return null;
		}
		
		Element consumersElement = XmlParser.getFirstElementByTagName(logElement, LOG_CONFIGURATION_CONSUMERS_TAG_NAME);
		
		if( consumersElement == null )
		{
			if( createIfDoesNotExist )
			{
				consumersElement = doc.createElement(LOG_CONFIGURATION_CONSUMERS_TAG_NAME);
				logElement.appendChild( consumersElement );
			}
		}
		
		return consumersElement;
	}
	
	public static boolean isConsoleLogConsumerEnabled(Document doc)
	{
		Element consumersElement = getLogConsumersElement(doc, false);
		if( consumersElement == null )
		{
			return false;
		}
		
		// The console consumer counts as enabled when any direct child of consumers carries the
		// console class name.
		Element consoleConsumerElement = getConsoleConsumer(consumersElement);
		if( consoleConsumerElement != null )
		{
			return true;
		}
		
		return false;
	}
	
	public static void setConsoleLogConsumerEnabled(Document doc, boolean enabled)
	{
		Element consumersElement = getLogConsumersElement(doc, true);
		if( consumersElement == null )
		{
			return;
		}
		
		Element consoleConsumerElement = getConsoleConsumer(consumersElement);
		
		// Enabling when the consumer already exists changes nothing, so repeated calls do not add
		// duplicates.
		if( consoleConsumerElement == null && enabled )
		{
			Element newConsumerElement = doc.createElement(LOG_CONFIGURATION_CONSUMER_TAG_NAME);
			newConsumerElement.setAttribute(LOG_CONFIGURATION_CONSUMER_CLASS_ATTRIBUTE_NAME, LOG_CONFIGURATION_CONSOLE_CONSUMER);
			consumersElement.appendChild(newConsumerElement);
		}
		else if( consoleConsumerElement != null && !enabled )
		{
			// Only the first matching element is removed; if duplicates were already present,
			// isConsoleLogConsumerEnabled still returns true afterwards.
			consoleConsumerElement.getParentNode().removeChild(consoleConsumerElement);
		}
	}
	
	private static Element getConsoleConsumer(Node parentNode)
	{
		// Scans direct children only, in document order, and returns the first match.
		NodeList children = parentNode.getChildNodes();
		
		for( int i=0; i<children.getLength(); i++ ) {
			Node curNode = children.item(i);
			
			// Any element child is checked, whatever its tag name, as long as its class attribute
			// equals the console class name.
			if( !( curNode instanceof Element ) )
				continue;
			
			Element curElement = (Element)curNode;
			
			String className = curElement.getAttribute(LOG_CONFIGURATION_CONSUMER_CLASS_ATTRIBUTE_NAME);
			if( className != null && className.equals(LOG_CONFIGURATION_CONSOLE_CONSUMER) )
			{
				return curElement;
			}
		}
		
		return null;
	}
	
	public static void validateLogConsumersElement(Document doc)
	{
		// Drops consumers when it has no child elements, for example after the console consumer is
		// disabled; run it before validateLogConfigurationElement.
		validateNoChildElement(getLogConsumersElement(doc, false), false);
	}
	
}
