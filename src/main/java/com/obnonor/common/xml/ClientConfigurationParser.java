/*
 * Static helpers read and edit a client-side descriptor held as a DOM Document. Plain reads
 * delegate to XmlParser by tag name. The getOrCreate methods build the element tree lazily, and
 * each one first ensures its parent exists. The resulting chains are client-app >
 * launch-configuration > applet-parameters or launch-ui > progress-handler, client-app >
 * client-classpath > pre-loaded-in-applet-def, and client-app > session-configurations >
 * session-configuration or default-session-configuration. A configuration element passed in holds
 * rules with match children and a configuration child with flag values. Many readers go through
 * the getOrCreate chain, so a read can add elements to the document.
 */
package com.obnonor.common.xml;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class ClientConfigurationParser
 * 
 * An XmlParser helper to extract elements from the client-side deployment
 * descriptor
 * 
 */
public class ClientConfigurationParser extends XmlParser {

	public static String getInitialPage(Document document) {
		return XmlParser.getStringValue(document, "initial-page");
	}

	public static Vector<String> getTagMappingFiles(Document document) {
		return XmlParser.getElementTextByTagName(document, "tag-map-file");
	}

	public static Vector<String> getStylesheetFiles(Document document) {
		return XmlParser.getElementTextByTagName(document, "style-sheet");
	}

	/**
	 * Unlike the Vector readers above, this returns only the first default-style-sheet's text. It
	 * returns null when the document is null or has no such element.
	 */
	public static String getDefaultStylesheetFiles(Document document) {
		if (document == null)
			return null;
		NodeList nodes = document.getElementsByTagName("default-style-sheet");
		if (nodes.getLength() == 0)
			return null;
		return getTextNodeValue(nodes.item(0));
	}

	public static String getAllowInitialPageOverride(Document document) {
		return XmlParser.getStringValue(document,
				"allow-url-parameter-for-initial-page");
	}

	/**
	 * Writes the same tag that getAllowInitialPageOverride reads, so the two round-trip a single
	 * value.
	 */
	public static void setAllowInitialPageOverride(Document document, String text)
	{
		XmlParser.setStringValue(document, "allow-url-parameter-for-initial-page", text);
	}
	/**
	 * Reads without creating anything: a null document or a missing applet-parameters gives an
	 * empty table. Each param adds its name and value attributes, and a repeated name keeps the
	 * last value. DOM returns an empty string for a missing attribute, so <param name="x"/> maps x
	 * to an empty string.
	 */
	public static Hashtable<String, String> getCustomParameter(Document document) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (document == null)
			return result;
		Element paramElement = XmlParser.getFirstElementByTagName(document,
				"applet-parameters");
		if (paramElement == null)
			return result;
		NodeList nodes = paramElement.getElementsByTagName("param");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				Element element = (Element) node;
				result.put(element.getAttribute("name"), element
						.getAttribute("value"));
			}
		}
		return result;
	}

	/**
	 * This is the root of the lazy tree: each getOrCreate method below reaches it directly or
	 * through a parent getter.
	 */
	public static Element getOrCreateClientApplet(Document document) {
		Element element = XmlParser
				.getFirstElementByTagName(document, "client-app");
		if (element == null) {
			element = document.createElement("client-app");
			// With no client-app element, the new one becomes the root if the document has none
			// yet; otherwise it is appended under the existing root element.
			Node parent = document.getDocumentElement() != null ? document.getDocumentElement() : document;
			parent.appendChild(element);
		}
		return element;
	}

	/**
	 * client-app is ensured first even when launch-configuration already exists. The lookup goes
	 * through the document, while a new element is appended under client-app.
	 */
	public static Element getOrCreateLaunchConfiguration(Document document) {
		Element appElement = getOrCreateClientApplet(document);
		Element element = XmlParser.getFirstElementByTagName(document,
				"launch-configuration");
		if (element == null) {
			element = document.createElement("launch-configuration");
			appElement.appendChild(element);
		}
		return element;
	}

	public static Element getOrCreateDefaultSessionConfig(Document document) {
		Element appElement = getOrCreateClientApplet(document);
		Element element = XmlParser.getFirstElementByTagName(document,
				"default-session-config");
		if (element == null) {
			element = document.createElement("default-session-config");
			appElement.appendChild(element);
		}
		return element;
	}

	/**
	 * Chains three levels: client-app, then launch-configuration, then applet-parameters, each
	 * created only when its lookup finds none.
	 */
	public static Element getOrCreateAppletParameters(Document document) {
		Element launchElement = getOrCreateLaunchConfiguration(document);
		Element element = XmlParser.getFirstElementByTagName(document,
				"applet-parameters");
		if (element == null) {
			element = document.createElement("applet-parameters");
			launchElement.appendChild(element);
		}
		return element;
	}

	public static Element getOrCreateTagMappings(Document document) {
		Element appElement = getOrCreateClientApplet(document);
		Element element = XmlParser.getFirstElementByTagName(document,
				"client-tag-mapping");
		if (element == null) {
			element = document.createElement("client-tag-mapping");
			appElement.appendChild(element);
		}
		return element;
	}

	public static Element getOrCreateStylesheets(Document document) {
		Element appElement = getOrCreateClientApplet(document);
		Element element = XmlParser.getFirstElementByTagName(document,
				"style-sheets");
		if (element == null) {
			element = document.createElement("style-sheets");
			appElement.appendChild(element);
		}
		return element;
	}

	/**
	 * A null document returns null before anything is created. Otherwise each call appends a new
	 * style-sheet, so two calls with the same text give two entries.
	 */
	public static Element createStylesheet(Document document, String text) {
		if (document == null)
			return null;
		Element stylesheetsElement = getOrCreateStylesheets(document);
		Element element = document.createElement("style-sheet");
		XmlParser.setStringValue(document, element, text);
		stylesheetsElement.appendChild(element);
		return element;
	}

	/**
	 * On an empty document a single call adds client-app, launch-configuration, launch-ui and
	 * progress-handler, each nested inside the one before.
	 */
	public static Element getOrCreateProgressHandler(Document document) {
		Element launchConfigurationElement = getOrCreateLaunchConfiguration(document);
		Element elementUi = XmlParser.getFirstElementByTagName(document,
				"launch-ui");
		if (elementUi == null) {
			elementUi = document.createElement("launch-ui");
			launchConfigurationElement.appendChild(elementUi);
		}
		
		Element element = XmlParser.getFirstElementByTagName(document,
				"progress-handler");
		if (element == null) {
			element = document.createElement("progress-handler");
			elementUi.appendChild(element);
		}
		return element;
	}

	public static Element getOrCreateClientClasspath(Document document) {
		Element appElement = getOrCreateClientApplet(document);
		Element element = XmlParser.getFirstElementByTagName(document,
				"client-classpath");
		if (element == null) {
			element = document.createElement("client-classpath");
			appElement.appendChild(element);
		}
		return element;
	}

	/**
	 * Always appends a new directory entry carrying the path attribute and never reuses an
	 * existing one.
	 */
	public static Element createClientClasspathDirectory(Document document,
			String text) {
		Element clientClasspathElement = getOrCreateClientClasspath(document);
		Element element = document.createElement("directory");
		clientClasspathElement.appendChild(element);
		element.setAttribute("path", text);
		return element;
	}

	/**
	 * Sits under client-classpath rather than client-app, so calling this also creates
	 * client-classpath when it is absent.
	 */
	public static Element getOrCreatePreLoadedClientArchive(Document document) {
		Element appElement = getOrCreateClientClasspath(document);
		Element element = XmlParser.getFirstElementByTagName(document,
				"pre-loaded-in-applet-def");
		if (element == null) {
			element = document.createElement("pre-loaded-in-applet-def");
			appElement.appendChild(element);
		}
		return element;
	}

	// returns the default session configuration, or null if there is none;
	// the caller has to handle the null case
	public static Element getDefaultSessionConfiguration(Document document)
	{
		// The result may be null, but this call still creates session-configurations, and
		// client-app, when they are missing. The default is searched for only within that element.
		Element configurations = getOrCreateSessionConfigurations(document);
		Element defConfigElement = XmlParser.getFirstElementByTagName(configurations, "default-session-configuration");
		return defConfigElement;
		
	}
	
	/**
	 * Creating this element changes what is4dot1FileFormat reports. On an older file, check the
	 * format before calling this or any method that goes through it.
	 */
	public static Element getOrCreateSessionConfigurations(Document document) {
		Element appElement = getOrCreateClientApplet(document);
		Element element = XmlParser.getFirstElementByTagName(document,
				"session-configurations");
		if (element == null) {
			element = document.createElement("session-configurations");
			appElement.appendChild(element);
		}
		return element;
	}

	public static Element getOrCreateDefaultSessionConfiguration(
			Document document) {
		Element appElement = getOrCreateSessionConfigurations(document);
		Element element = XmlParser.getFirstElementByTagName(appElement,
				"default-session-configuration");
		if (element == null) {
			element = document.createElement("default-session-configuration");
			appElement.appendChild(element);
		}
		return element;
	}

	/**
	 * Only direct children named session-configuration are collected, in document order.
	 * default-session-configuration children and text nodes are skipped. A file without
	 * session-configurations gains an empty one and gives an empty Vector.
	 */
	public static Vector<Element> getSessionConfigurations(Document document)
	{
		Element configurationsElement = getOrCreateSessionConfigurations(document);
		Vector<Element> result = new Vector<Element>();
		NodeList children = configurationsElement.getChildNodes();
		for (int i=0; i<children.getLength(); i++)
		{
			Node child = children.item(i);
			if ("session-configuration".equals(child.getNodeName()))
			{
				result.addElement((Element)child);
			}
		}
		return result;
	}

	/**
	 * Appends a new element on every call with no duplicate check. createDefaultConfiguration does
	 * the same, so two calls leave two default elements for the lookups above.
	 */
	public static Element createStandardConfiguration(Document document) {
		Element appElement = getOrCreateSessionConfigurations(document);
		Element element = document.createElement("session-configuration");
		appElement.appendChild(element);
		return element;
	}

	public static Element createDefaultConfiguration(Document document) {
		Element appElement = getOrCreateSessionConfigurations(document);
		Element element = document.createElement("default-session-configuration");
		appElement.appendChild(element);
		return element;
	}
	
	// only looks the element up, does not create it
	public static Element getOrCreateConfiguration(
			Document document, Element configurationsElement) {
		Element element = XmlParser.getFirstElementByTagName(
				configurationsElement, "configuration");		
		return element;
	}

	/**
	 * Appends an empty rules child when none exists. getConfigurationRules and
	 * getConfigurationMatches both come through here, so reading rules can add an element.
	 */
	public static Element getOrCreateConfigurationRules(Document document,
			Element configurationElement) {
		Element element = XmlParser.getFirstElementByTagName(configurationElement,
				"rules");
		if (element == null) {
			element = document.createElement("rules");
			configurationElement.appendChild(element);
		}
		return element;
	}

	/**
	 * A null configuration gives an empty Vector. Otherwise only the direct match children of
	 * rules are collected.
	 */
	public static Vector<Element> getConfigurationMatches(Document document,
			Element configurationElement) {
		Vector<Element> result = new Vector<Element>();
		if (configurationElement == null)
			return result;
		Element rulesElement = getOrCreateConfigurationRules(document,
				configurationElement);
		NodeList children = rulesElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if ("match".equals(child.getNodeName())) {
				result.addElement((Element) child);
			}
		}
		return result;
	}

	public static Element getConfigurationRules(Document document,
			Element configurationElement) {
		return getOrCreateConfigurationRules(document, configurationElement);
	}

	/**
	 * An xpath attribute wins over address. <match address="a"/> gives a, while <match xpath="/x"
	 * address="a"/> gives /x.
	 */
	public static String getMatchText(Element matchElement) {
		String result = matchElement.getAttribute("xpath");
		if (result == null || result.length() == 0) {
			result = matchElement.getAttribute("address");
		}
		return result;
	}

	/**
	 * Uses the same test as getMatchText, so the two agree on which attribute supplies the text.
	 */
	public static String getMatchType(Element matchElement) {
		String result = matchElement.getAttribute("xpath");
		if (result == null || result.length() == 0) {
			result = "address";
		} else {
			result = "xpath";
		}
		return result;
	}

	/**
	 * Clearing both attributes first leaves at most one form on the element. type becomes the
	 * attribute name, so a type such as foo makes getMatchType report address and getMatchText
	 * return an empty string.
	 */
	public static void setMatchText(Element matchElement, String type,
			String text) {
		matchElement.removeAttribute("address");
		matchElement.removeAttribute("xpath");
		matchElement.setAttribute(type, text);
	}

	/**
	 * A null configuration returns null with no change. Otherwise the configuration's owner
	 * document creates the element, so no document argument is needed.
	 */
	public static Element addMatchStatement(Element configuration, String type,
			String text) {
		if (configuration == null)
			return null;
		Element rulesElement = getOrCreateConfigurationRules(configuration
				.getOwnerDocument(), configuration);
		Element element = configuration.getOwnerDocument().createElement(
				"match");
		setMatchText(element, type, text);
		rulesElement.appendChild(element);
		return element;
	}

	/**
	 * Unlike getOrCreateConfiguration, this creates the configuration child when it is absent.
	 * Each flag getter and setter below goes through it.
	 */
	public static Element getOrCreateConfigurationConfig(Document document,
			Element configurationElement) {
		Element element = XmlParser.getFirstElementByTagName(
				configurationElement, "configuration");
		if (element == null) {
			element = document.createElement("configuration");
			configurationElement.appendChild(element);
		}
		return element;
	}

	/**
	 * Reuses the first tagName element under parent or appends a new one, then sets its text.
	 * Setting a flag twice therefore leaves one element holding the latest value.
	 */
	private static Element setElementValue(Document document, Element parent,
			String tagName, String value) {
		Element element = XmlParser.getFirstElementByTagName(parent, tagName);
		if (element == null) {
			element = document.createElement(tagName);
			parent.appendChild(element);
		}
		XmlParser.setStringValue(document, element, value);
		return element;
	}

	/**
	 * Reading creates the configuration child if it is absent, but never the flag element itself.
	 * How a missing flag element reads is decided by XmlParser.getBooleanValue.
	 */
	public static boolean getPersistantConnection(Document document,
			Element configurationElement) {
		return XmlParser.getBooleanValue(XmlParser.getFirstElementByTagName(
				getOrCreateConfigurationConfig(document, configurationElement),
				"establish-push-connection-on-startup"));
	}

	/**
	 * Setters take the value as a string such as true and store it as the element text the
	 * matching getter reads.
	 */
	public static void setPersistantConnection(Document document,
			Element configurationElement, String newValue) {
		setElementValue(document, getOrCreateConfigurationConfig(document,
				configurationElement), "establish-push-connection-on-startup",
				newValue);
	}

	public static boolean getKeepServerUiDom(Document document,
			Element configurationElement) {
		return XmlParser
				.getBooleanValue(XmlParser.getFirstElementByTagName(
						getOrCreateConfigurationConfig(document,
								configurationElement),
						"server-ui-dom-enabled"));
	}

	public static void setKeepServerUiDom(Document document,
			Element configurationElement, String newValue) {
		setElementValue(document, getOrCreateConfigurationConfig(document,
				configurationElement), "server-ui-dom-enabled", newValue);
	}

	public static boolean getReliableMessaging(Document document,
			Element configurationElement) {
		return XmlParser.getBooleanValue(XmlParser.getFirstElementByTagName(
				getOrCreateConfigurationConfig(document, configurationElement),
				"reliable-messaging-enabled"));
	}

	public static void setReliableMessaging(Document document,
			Element configurationElement, String newValue) {
		setElementValue(document, getOrCreateConfigurationConfig(document,
				configurationElement), "reliable-messaging-enabled", newValue);
	}

	public static boolean getPollingConnection(Document document,
			Element configurationElement) {
		return XmlParser.getBooleanValue(XmlParser.getFirstElementByTagName(
				getOrCreateConfigurationConfig(document, configurationElement),
				"begin-polling-on-startup"));
	}

	public static void setPollingConnection(Document document,
			Element configurationElement, String newValue) {
		setElementValue(document, getOrCreateConfigurationConfig(document,
				configurationElement), "begin-polling-on-startup", newValue);
	}

	/**
	 * Returned as raw text and not parsed as a number.
	 */
	public static String getPollingInterval(Document document,
			Element configurationElement) {
		return XmlParser.getTextNodeValue(XmlParser.getFirstElementByTagName(
				getOrCreateConfigurationConfig(document, configurationElement),
				"polling-interval"));
	}

	public static void setPollingInterval(Document document,
			Element configurationElement, String newValue) {
		setElementValue(document, getOrCreateConfigurationConfig(document,
				configurationElement), "polling-interval", newValue);
	}
	
	
	// the newer file format is recognized by the presence of the
	// session-configurations element
	
	public static boolean is4dot1FileFormat(Document doc)
	{
		// Looks the element up without creating it, so the check itself leaves the document
		// unchanged.
		Element appletElement = XmlParser.getFirstElementByTagName(doc, "session-configurations");
		if (appletElement!=null)
		{
			return true;
		}
		return false;
	}	
   
}
