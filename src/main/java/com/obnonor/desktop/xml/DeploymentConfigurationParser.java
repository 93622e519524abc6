package com.obnonor.desktop.xml;

import com.obnonor.common.xml.XmlParser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses the desktop deployment configuration
 */
public class DeploymentConfigurationParser {

	
	/**
	 * getDeploymentElement
	 * @param	xmlDocument
	 * @param	bCreate
	 * @return	Element
	 */
	public static Element getDeploymentElement(Document xmlDocument, boolean bCreate){
		
		//get node
		Element deployment = XmlParser.
				getFirstElementByTagName(xmlDocument, Constants.DEPLOYMENT_TAG);
		
		//if no deployment element - create one
		if(deployment == null){
			// Without bCreate a missing element is returned as null, so callers must test for it.
			if(bCreate){
				deployment = xmlDocument.createElement(Constants.DEPLOYMENT_TAG);
				// The new element is appended to the document itself, which becomes its root only
				// when the document has no root element yet.
				xmlDocument.appendChild(deployment);
			}
		}
		
		//return
		return deployment;
		
	}
	
	/**
	 * getResourcesElement
	 * @param	xmlDocument
	 * @param	bCreate
	 * @return	Element
	 */
	public static Element getResourcesElement(Document xmlDocument, boolean bCreate){
		
		//get the deployment
		Element deployment = getDeploymentElement(xmlDocument, true);
		
		//get the resources element
		Element resources = XmlParser.
		getFirstElementByTagName(deployment, Constants.RESORUCES_TAG);
	
		//if no resources element - create one
		if(resources == null){
			// The deployment element is always created when missing, even when bCreate is false;
			// only the resources element honours the flag.
			if(bCreate){
				resources = xmlDocument.createElement(Constants.RESORUCES_TAG);
				deployment.appendChild(resources);
			}
		}

		//return
		return resources;
		
	}
	
	/**
	 * getExcludesElement
	 * @param	xmlDocument
	 * @param	bCreate
	 * @return	Element
	 */
	public static Element getExcludesElement(Document xmlDocument, boolean bCreate){
		
		//get the deployment
		Element deployment = getDeploymentElement(xmlDocument, true);
		
		//get the excludes element
		Element excludes = XmlParser.
		getFirstElementByTagName(deployment, Constants.EXCLUDES_TAG);
		
		//if null and create
		if(excludes == null && bCreate){
			// As with resources, the deployment parent is created regardless of bCreate.
			excludes = xmlDocument.createElement(Constants.EXCLUDES_TAG);
			deployment.appendChild(excludes);
		}
		
		//return
		return excludes;
	}
	
	/**
	 * getExcludedElements
	 * @param	xmlDocument
	 * @return	Vector
	 */
	public static Vector<Element> getExcludedElements(Document xmlDocument){
		
		//excluded extensions
		Vector<Element> v = null;
		
		//get the excludes element
		Element e = getExcludesElement(xmlDocument, false);
		
		//collect the extensions if present
		if(e != null){
			// A missing excludes element gives an empty vector, never null.
			v = XmlParser.getElementsByTagName(e, Constants.EXCLUDE_TAG);
		}
		else{
			v = new Vector<Element>();
		}
		
		//return
		return v;
	}
	
	/**
	 * getExcludeExtensionName
	 * @param	excludedFileElement
	 * @return	String
	 */
	public static String getExcludeExtensionName(Element excludedFileElement){
		return XmlParser.getTextNodeValue(excludedFileElement);
	}
	
	/**
	 * setExcludeExtensionName
	 * @param	excludedFileElement
	 * @param	strExcludeFileName
	 */
	public static void setExcludeExtensionName(Element excludedFileElement, String strExcludeFileName){
		// The text is written through the element's own owner document, so the element must
		// already belong to a document.
		XmlParser.setStringValue(excludedFileElement.getOwnerDocument(), 
				excludedFileElement, 
				strExcludeFileName);
	}
	
	/**
	 * isExcludeCaseSensitive
	 * @param	excludedFileElement
	 * @return	boolean
	 */
	public static boolean isExcludeCaseSensitive(Element excludedFileElement){
		
		//get the string attribute
		String sBool = excludedFileElement.getAttribute(Constants.CASES_SENSITIVE_ATTRIBUGTE);
		
		//get a new Boolean
		Boolean b = new Boolean(sBool);
		
		//return
		return b;
	}
	
	/**
	 * setExcludeCaseSensitive
	 * @param	excludedFileElement
	 * @param	bSensitive
	 */
	public static void setExcludeCaseSensitive(Element excludedFileElement, boolean bSensitive){
		// Stored as "true" or "false", which isExcludeCaseSensitive reads back unchanged.
		excludedFileElement.setAttribute(Constants.CASES_SENSITIVE_ATTRIBUGTE, 
				String.valueOf(bSensitive));
	}
	
	/**
	 * createExcludedExtension
	 * @param	xmlResourceFile
	 * @param	strExcludedExtension
	 * @param	bCaseSensitive
	 * @return	Element
	 */
	public static Element createExcludedExtension(Document xmlResourceFile,
			String strExcludedExtension,
			boolean bCaseSensitive){
		
		//get the excluded element
		Element excludesElement = getExcludesElement(xmlResourceFile, true);
		
		//create the extension element
		Element excludedExtensionElement = xmlResourceFile.
			createElement(Constants.EXCLUDE_TAG);
		
		//append this result
		excludesElement.appendChild(excludedExtensionElement);
		
		//set the string values
		setExcludeExtensionName(excludedExtensionElement, strExcludedExtension);
		//set the boolean
		setExcludeCaseSensitive(excludedExtensionElement, bCaseSensitive);

		//return
		return excludedExtensionElement;
	}
	
	/**
	 * getResources
	 * @param	xmlDocument
	 * @return	Vector
	 */
	public static Vector<Element> getResources(Document xmlDocument){
		
		//vector of result elements
		Vector<Element> v = new Vector<Element>();
		
		//get the resources element
		Element resources = getResourcesElement(xmlDocument, false);
		
		//collect the resources if present
		if(resources != null){
			// All resource elements come before all directory elements, so document order between
			// the two kinds is lost.
			v.addAll(XmlParser.getElementsByTagName(resources, Constants.RESORUCE_TAG));
			v.addAll(XmlParser.getElementsByTagName(resources, Constants.DIRECTORY_TAG));
		}
		
		//return
		return v;
	}
	
	/**
	 * getResourceName
	 * @param	resourceElement
	 * @return	String
	 */
	public static String getResourceName(Element resourceElement){
		return XmlParser.getTextNodeValue(resourceElement);
	}
	
	/**
	 * setResourceName
	 * @param	resourceElement
	 * @param	strResourceName
	 */
	public static void setResourceName(Element resourceElement, String strResourceName){
		XmlParser.setStringValue(resourceElement.getOwnerDocument(), 
				resourceElement, 
				strResourceName);
	}
	
	/**
	 * isRecursive
	 * @param	resourceElement
	 * @return	boolean
	 */
	public static boolean isRecursive(Element resourceElement){
		
		//get the string attribute
		String sBool = resourceElement.getAttribute(Constants.RECUSIVE_ATTRIBUTE);
		
		//get a new Boolean
		Boolean b = new Boolean(sBool);
		
		//return
		return b;
	}
	
	/**
	 * setRecursive
	 * @param	resourceElement
	 */
	public static void setRecursive(Element resourceElement, boolean bRecursive){
		// Stored as "true" or "false", which isRecursive reads back unchanged.
		resourceElement.setAttribute(Constants.RECUSIVE_ATTRIBUTE, 
				String.valueOf(bRecursive));
	}
	
	/**
	 * createResourceFile
	 * @param	xmlDocument
	 * @param	strResourceName
	 */
	public static Element createResourceFile(Document xmlDocument, String strResourceName){
		
		//resources
		Element resourcesElement = getResourcesElement(xmlDocument, true);
		
		//create the element
		Element resourceElement = xmlDocument.createElement(Constants.RESORUCE_TAG);
		
		//append this element
		resourcesElement.appendChild(resourceElement);
		
		//set the name
		setResourceName(resourceElement, strResourceName);
		
		//return
		return resourceElement;
	}
	
	/**
	 * createResourceDirectory
	 * @param	xmlDocument
	 * @param	strResourceName
	 */
	public static Element createResourceDirectory(Document xmlDocument, 
			String strResourceName,
			boolean bRecursive){
		
		//resources
		Element resourcesElement = getResourcesElement(xmlDocument, true);
		
		//create the element
		Element resourceElement = xmlDocument.createElement(Constants.DIRECTORY_TAG);
		
		//append this element
		resourcesElement.appendChild(resourceElement);
		
		//set the name
		setResourceName(resourceElement, strResourceName);
		
		//set the recursion
		setRecursive(resourceElement, bRecursive);
		
		//return
		return resourceElement;
	}
}
