/*
 * Static lookups over a data service descriptor DOM. They find the first resources element, or the
 * first provider whose reference marks it as JDBC or WebService. They also read name or id
 * attributes from elements the caller passes in. A null argument gives null from the element
 * lookups and an empty string from the attribute readers, and no method modifies the document.
 */
package com.obnonor.common.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class DataServiceParser
 * 
 * An XmlParser helper to extract elements from a data service descriptor
 */
public class DataServiceParser {

    public static Element getResourcesElement(Document document)
    {
        if (document == null)
            return null;
        NodeList nodes = document.getElementsByTagName("resources");
        if (nodes.getLength() == 0)
            return null;
        // The cast holds because a DOM tag-name search returns only elements.
        return (Element) nodes.item(0);
    }

    
    public static Element getJDBCElement(Document document)
    {
        if (document == null)
            return null;
        NodeList nodes = document.getElementsByTagName("provider");
        for (int i = 0; i < nodes.getLength(); i++) {           
            Node node = nodes.item(i);
            if(node instanceof Element) {
                Element element = (Element) node;               
                // The match is exact and case-sensitive, and the first provider in document order
                // wins, so reference="jdbc" is not found.
                if ("JDBC".equals(element.getAttribute("reference"))) {
                    return element;
                }
            }           
        }
        return null;
    }

    public static Element getWebServiceProviderElement(Document document)
    {
        if (document == null)
            return null;
        NodeList nodes = document.getElementsByTagName("provider");
        for (int i = 0; i < nodes.getLength(); i++) {           
            Node node = nodes.item(i);
            if(node instanceof Element) {
                Element element = (Element) node;               
                // Same search as getJDBCElement, with WebService as the reference value.
                if ("WebService".equals(element.getAttribute("reference"))) {
                    return element;
                }
            }           
        }
        return null;
    }
    
    public static String getSQLStatementName(Element element) {
        if(element != null) {
            // DOM returns an empty string for a missing attribute, so a null element and an
            // element without name both give an empty string.
            return element.getAttribute("name");
        }
        return "";
    }

    public static String getDatabaseConnectionName(Element element) {
        if(element != null) {
            return element.getAttribute("name");
        }
        return "";
    }
    
    public static String getServiceRequestName(Element element) {
        if(element != null) {
            // Request and call getters read id, while the other three getters read name.
            return element.getAttribute("id");
        }
        return "";
    }

    public static String getWebServiceConnectionName(Element element) {
        if(element != null) {
            return element.getAttribute("name");
        }
        return "";
    }
    
    public static String getWebServiceCallName(Element element) {
        if(element != null) {
            return element.getAttribute("id");
        }
        return "";
    }    
}
