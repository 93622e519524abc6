package com.obnonor.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Builds the web-services element of a document.
 * 
 * 
 */
public class WebServiceParser {

	/**
	 * @param document
	 * @return  retrieve the web-services node.  if it does not exists, create and add to document.
	 */
	public static Element getOrCreateAppletParameters(Document document) {

		// Found anywhere in the document; when missing, added to its root element (the platform's
		// web services file already has one), or as the root of an empty document.
		Element parent = XmlParser.getFirstElementByTagName(document, "web-services");
		if(parent == null){
			parent = document.createElement("web-services");
			(document.getDocumentElement() != null ? document.getDocumentElement() : document).appendChild(parent);
		}
		return parent;

	}
	

	/**
	 * @param document
	 * @param name
	 * @param wsdlPath
	 * @param scratchDir
	 * @return  create a web-service element
	 */
	public static Element createWebService(Document document, String name, String wsdlPath, String scratchDir) { 

		Element parameters = getOrCreateAppletParameters(document);
		
 		// Created with a namespace, while the web-services parent above is created without one.
 		Element parameter = document.createElementNS("http://obnonor.com/webservices", "web-service");
 		parameters.appendChild(parameter);
 	
 		parameter.setAttribute("name", name);
 		
 		// An empty or null scratch directory leaves the attribute out entirely.
 		if(scratchDir != null && scratchDir.length() != 0){
 			parameter.setAttribute("scratchDir", scratchDir);
 		}
 		
 		
 		// An http or https path is stored as wsdlUrl; anything else, including null, goes to
 		// wsdlPath.
 		if(wsdlPath != null && (wsdlPath.startsWith("http://") || wsdlPath.startsWith("https://"))){
 			parameter.setAttribute("wsdlUrl", wsdlPath);
 		}
 		else{
 			parameter.setAttribute("wsdlPath", wsdlPath);
 		}
 		
 		return parameter;
 		
  	} 
}
