/*
 * Builds a two-way lookup between JSP tag names and their XML tag equivalents from the pairs.xml
 * template, for one JSP version. Loading happens once, in the constructor. If the file cannot be
 * read or its version attribute does not match, both maps stay empty and every lookup returns
 * null.
 */
package com.obnonor.common.wtp.jsp;

import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.xml.XmlParser;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JSPConverter {

	protected String version;
	protected String namespace = "http://java.sun.com/JSP/Page"; 
	protected static final String JSP_TAG = "jspTag";
	protected static final String XML_TAG = "xmlTag";
	protected static final String PAIR_TAG = "pair";
	
	/**
	 * The two maps are filled together. A pair that repeats a name overwrites the earlier entry in
	 * that direction only.
	 */
	private HashMap<String, String> jspToxmlTag = new HashMap<String, String>();
	private HashMap<String, String> xmlTojspTag = new HashMap<String, String>();
	
	public JSPConverter(String version) {
		this.version = version;
		
		iniTagsFromFile();
	}
	
	protected void iniTagsFromFile() {
		String filePath = PluginPreferenceStore.getTemplateDirectory()
				+ "jsp/pairs.xml";

		Document doc = null;

		try {
			doc = XmlParser.readWithException(filePath);
		} catch (Exception e) {
			System.out.println("Can't load templates/jsp/pairs.xml");
		}

		if (doc != null) {
			Element root = doc.getDocumentElement();
			String fileVersion = root.getAttribute("version");
			
			// The match is exact, so a converter for "1.2" ignores a file marked "1.2.0" or one
			// with no version attribute.
			if(fileVersion == null || fileVersion.trim().length() == 0||
					!fileVersion.equals(version)) {
				return; // missing or different version
			}

			// This finds pair elements at any depth under the root, not just direct children.
			NodeList pairList = root.getElementsByTagName(PAIR_TAG);
			String jspTagName = null;
			String xmlTagName = null;
			for (int i = 0; i < pairList.getLength(); i++) {
				Node pairTag = pairList.item(i);
				jspTagName = null;
				xmlTagName = null;

				NodeList pair = pairTag.getChildNodes();

				for (int j = 0; j < pair.getLength(); j++) {
					Node tag = pair.item(j);
					if (tag instanceof Element) {
						if (tag.getLocalName().equals(JSP_TAG)) {
							// If a pair holds several jspTag or xmlTag children, the last one
							// wins.
							jspTagName = tag.getTextContent();
						} else if (tag.getLocalName().equals(XML_TAG)) {
							xmlTagName = tag.getTextContent();
						}
					}
				}

				// A pair missing either side is skipped rather than mapped to null.
				if (jspTagName == null || xmlTagName == null) {
					continue;
				}
				jspToxmlTag.put(jspTagName, xmlTagName);
				xmlTojspTag.put(xmlTagName, jspTagName);
			}
		}
		
	}

	public String getEquivalentJSPTag(String xmlName) {
		return xmlTojspTag.get(xmlName);
	}
	
	public String getEquivalentXMLTag(String jspName) {
		return jspToxmlTag.get(jspName);
	}

	public String getNamespace() {
		return namespace;
	} 

	public String getVersion() {
		return version;
	}
}
