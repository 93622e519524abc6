package com.obnonor.common.xml;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Parse the manifest file of a plugin.
 * 
 * 
 */
public class PluginManifestParser {

	/**
	 * @param document
	 * @return  retrieve the root element node.  if it does not exits, create and add to document.
	 */
	public static Element getOrCreatePlugin(Document document) {

		// The lookup is by tag name over the whole document, so a nested plugin element would also
		// be matched; a fresh one is appended only when none exists at all.
		Element plugin = XmlParser.getFirstElementByTagName(document, "plugin");
		if(plugin == null){
			plugin = document.createElement("plugin");
			// Appending to the document itself makes this the root, which only works when the
			// document has no root element yet.
			document.appendChild(plugin);
		}
		return plugin;

	}
	
	/**
	 * @param document
	 * @return  return the implementation class.  
	 */
	public static String getPluginClass(Document document) {

		// Reading the class has the side effect of creating the plugin element on a document that
		// lacks it.
		Element plugin = getOrCreatePlugin(document);
		// Returns an empty string, not null, when the attribute is absent, as DOM getAttribute
		// does.
		return plugin.getAttribute("class");

	}
	
	/**
	 * @param document
	 * @param pluginClassName
	 *            set the implementation class.  
	 */
	public static void setPluginClass(Document document, String pluginClassName) {

		Element plugin = getOrCreatePlugin(document);
		
		// A null, empty or blank name removes the attribute rather than writing an empty value, so
		// the getter then returns an empty string.
		if(pluginClassName == null || pluginClassName.trim().length() == 0){
			plugin.removeAttribute("class");
		}
		else{
			plugin.setAttribute("class", pluginClassName);
		}
	}
	
	
	/**
	 * @param document
	 * @return  retrieve the first info node.  if it does not exits, create and add to the plugin element.
	 */
	public static Element getOrCreateInfo(Document document) {

		// getOrCreatePlugin never returns null, so the null check below never fires.
		Element plugin = getOrCreatePlugin(document);
		if(plugin == null){
			return null;
		}
		
		// Only the first info element under the plugin is used; any later ones are left untouched.
		Element info = XmlParser.getFirstElementByTagName(plugin, "info");
		if(info == null){
			info = document.createElement("info");
			plugin.appendChild(info);
		}
		return info;

	}
	
	/**
	 * @param document
	 * @return  retrieve the tag mapping node.  if it does not exits, create and add to the plugin element.
	 */
	public static Element getOrCreateTagMappings(Document document) {

		Element plugin = getOrCreatePlugin(document);
		if(plugin == null){
			return null;
		}
		
		// Only the first tag-mappings element is used, so all new mappings land in that one.
		Element tagMappings = XmlParser.getFirstElementByTagName(plugin, "tag-mappings");
		if(tagMappings == null){
			tagMappings = document.createElement("tag-mappings");
			plugin.appendChild(tagMappings);
		}
		return tagMappings;

	}
	
	
	/**
	 * @param xmlDoc
	 * @return  get the provider name of the plugin
	 */
	public static String getProviderName(Document xmlDoc) {
		// Every info getter and setter creates the plugin and info elements if missing, so even a
		// read can change the document.
		Element infoElement = getOrCreateInfo(xmlDoc);
		return XmlParser.getStringValue(infoElement, "provider-name");
	}

	/**
	 * @param xmlDoc
	 * @param value
	 *            set the provider name to the plugin
	 */
    public static void setProviderName(Document xmlDoc, String value) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		// Unlike the attribute setters, blank values here are passed to XmlParser as they are, not
		// removed.
		XmlParser.setStringValue(xmlDoc, infoElement, "provider-name", value);
	}

    /**
 	 * @param xmlDoc
	 * @return  get the namespace prefix of the plugin
     */
    public static String getNamespacePrefix(Document xmlDoc) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		return XmlParser.getStringValue(infoElement, "namespace-prefix");
	}

	/**
	 * @param xmlDoc
	 * @param value
	 *            set the name-space prefix for the plugin
	 */
    public static void setNamespacePrefix(Document xmlDoc, String value) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		XmlParser.setStringValue(xmlDoc, infoElement, "namespace-prefix", value);
	}

    /**
 	 * @param xmlDoc
     * @return get the plug in author name
     */
   	public static String getAuthor(Document xmlDoc) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		return XmlParser.getStringValue(infoElement, "author");
	}

	/**
	 * @param xmlDoc
	 * @param value
	  *            set the author name for the plug in
	 */
	public static void setAuthor(Document xmlDoc, String value) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		XmlParser.setStringValue(xmlDoc, infoElement, "author", value);
	}
  
   /**
	 * @param xmlDoc
     * @return get the plug in description.
     */
   	public static String getDescription(Document xmlDoc) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		return XmlParser.getStringValue(infoElement, "description");
	}

	/**
	 * @param xmlDoc
	 * @param value
	  *            set the description for the plug in
	 */
	public static void setDescription(Document xmlDoc, String value) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		XmlParser.setStringValue(xmlDoc, infoElement, "description", value);
	}

	/**
	 * @param xmlDoc
	 * @return get the version of the plug in
	 */
	public static String getVersion(Document xmlDoc) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		return XmlParser.getStringValue(infoElement, "version");
	}

	/**
	 * @param xmlDoc
	 * @param value
	 *            set the version for the plug in
	 */
	public static void setVersion(Document xmlDoc, String value) {
		Element infoElement = getOrCreateInfo(xmlDoc);
		XmlParser.setStringValue(xmlDoc, infoElement, "version", value);
	}
	
    /**
  	 * @param xmlDoc
     * @return get the schema location within the plug in
     */
    public static String getSchemaLocation(Document xmlDoc) {
 		Element infoElement = getOrCreateInfo(xmlDoc);
 		return XmlParser.getStringValue(infoElement, "schema-location");
 	}

 	/**
 	 * @param xmlDoc
 	 * @param value
 	  *            set schema location within the plug in
 	 */
     public static void setSchemaLocation(Document xmlDoc, String value) {
 		Element infoElement = getOrCreateInfo(xmlDoc);
 		XmlParser.setStringValue(xmlDoc, infoElement, "schema-location", value);
 	}

     /**
   	 * @param xmlDoc
      * @return get the stylesheet location within the plugin
      */
     public static String getStylesheetLocation(Document xmlDoc) {
  		Element infoElement = getOrCreateInfo(xmlDoc);
  		return XmlParser.getStringValue(infoElement, "stylesheet-location");
  	}

  	/**
  	 * @param xmlDoc
  	 * @param value
  	  *            set the stylesheet location within the plugin
  	 */
      public static void setStylesheetLocation(Document xmlDoc, String value) {
  		Element infoElement = getOrCreateInfo(xmlDoc);
  		XmlParser.setStringValue(xmlDoc, infoElement, "stylesheet-location", value);
  	}


	/**
	 * @param document
	 * @return  get the namespace.  
	 */
	public static String getNamespace(Document document) {

		Element tagMappings = getOrCreateTagMappings(document);
		// Also creates the tag-mappings element as a side effect of reading.
		return tagMappings.getAttribute("namespace");

	}
	
	/**
	 * @param document
	 * @param namespace
	 *            set the namespace.  
	 */
	public static void setNamespace(Document document, String namespace) {

		Element tagMappings = getOrCreateTagMappings(document);
		// A null or blank namespace removes the attribute instead of storing it.
		if(namespace == null || namespace.trim().length() == 0){
			tagMappings.removeAttribute("namespace");
		}
		else{
			tagMappings.setAttribute("namespace", namespace);
		}
	}
	
	
    /**
   	 * @param doc
     * @return get the list of mapping nodes
     */
    public static Vector<Element> getMappings(Document doc ) {
  		// A null document gives an empty list, never null.
  		if(doc == null) {
  			return new Vector<Element>();
  		}
  		// Searches the whole document, so mappings under any tag-mappings element are returned,
  		// not only the one used by createTagMapping.
  		return XmlParser.getElementsByTagName(doc, "mapping");
  	}

    /**
   	 * @param doc
     * @return get the list of tag-mappings nodes
     */
    public static Vector<Element> getTagMappings(Document doc ) {
  		Vector<Element> tagMappings = new Vector<Element>();
  		if(doc == null) {
  			return tagMappings;
  		}
  		
  		// Unlike getOrCreateTagMappings, this lists every tag-mappings element and creates none.
  		return XmlParser.getElementsByTagName(doc, "tag-mappings");
  	}

  	/**
  	 * @param document
  	 * @return  create a new mapping node and append to the tag-mappings node
  	 */
  	public static Element createTagMapping(Document document) {

		// The new mapping is appended after any existing ones, so document order follows creation
		// order.
		Element tagMappings = getOrCreateTagMappings(document);
 		Element mapping = document.createElement("mapping");
 	
 		tagMappings.appendChild(mapping);
 		return mapping;
  	}

  	public static String getTagMappingName(Element mapping) {
  		return mapping.getAttribute("name");
  	}

  	/**
  	 * @param mapping
  	 * @param name
  	 *            set the tag name of the mapping
  	 */
  	public static void setTagMappingName(Element mapping, String name) {
  		// All mapping setters share this rule: null or whitespace-only input removes the
  		// attribute.
  		if(name == null || name.trim().length() == 0){
  			mapping.removeAttribute("name");
  		}
  		else{
  			mapping.setAttribute("name", name);
  		}
  	}


  	public static String getTagMappingImplementationClass(Element mapping) {
  		return mapping.getAttribute("class");
  	}

  	/**
  	 * @param mapping
  	 * @param className
  	 *            set the implementation class of the mapping
  	 */
  	public static void setTagMappingImplementationClass(Element mapping, String className) {
  		if(className == null || className.trim().length() == 0){
  			mapping.removeAttribute("class");
  		}
  		else{
  			mapping.setAttribute("class", className);
  		}
  	}

   	public static String getTagMappingStudioIcon(Element mapping) {
  		return mapping.getAttribute("icon");
  	}

  	/**
  	 * @param mapping
  	 * @param icon
  	 *            set the icon of the mapping
  	 */
  	public static void setTagMappingStudioIcon(Element mapping, String icon) {
  		if(icon == null || icon.trim().length() == 0){
  			mapping.removeAttribute("icon");
  		}
  		else{
  			mapping.setAttribute("icon", icon);
  		}
  	}

  	   	public static String getTagMappingLoadPolicy(Element mapping) {
  		return mapping.getAttribute("loadPolicy");
  	}

  	/**
  	 * @param mapping
  	 * @param loadPolicy
  	 *            set the load policy of the mapping
  	 */
  	public static void setTagMappingLoadPolicy(Element mapping, String loadPolicy) {
  		if(loadPolicy == null || loadPolicy.trim().length() == 0){
  			mapping.removeAttribute("loadPolicy");
  		}
  		else{
  			mapping.setAttribute("loadPolicy", loadPolicy);
  		}
  		
  	}


  	   	public static String getTagMappingDefinitionFile(Element mapping) {
  		return mapping.getAttribute("definitionFile");
  	}

  	/**
  	 * @param mapping
  	 * @param definitionFile
  	 *            set the definition file of the mapping
  	 */
  	public static void setTagMappingDefinitionFile(Element mapping, String definitionFile) {
  		if(definitionFile == null || definitionFile.trim().length() == 0){
  			mapping.removeAttribute("definitionFile");
  		}
  		else{
  			mapping.setAttribute("definitionFile", definitionFile);
  		}
  		
  	}


	/**
	 * @param manifestDocument
	 * @param manifestFile
	 *            save the document to the manifest xml file
	 */
	public static void saveManifestDocument(Document manifestDocument, IFile manifestFile) {
		// A NullProgressMonitor is passed so the save reports no progress to any caller.
		XmlParser.save(manifestFile, manifestDocument, new NullProgressMonitor());
	}
	
	/**
	 * @param manifestFile
	 * @return load the xml document of the manifest file
	 */
	public static Document loadManifestDocument(IFile manifestFile) {
		Document doc = null;
		try {
			// On a CoreException the stack trace is printed and null is returned, so callers must
			// handle a null document.
			doc = XmlParser.read(manifestFile.getContents());
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * @param location  - tag-library file location
	 * @param prefix - the prefix of the namespace, can be null;
	 * @return  calculate the prefix of the tag library
	 */
	public static String calculatePrefix(String location, String prefix) {
		
		// A non-blank prefix wins over the location and is returned untrimmed.
		if(prefix != null && prefix.trim().length() != 0){
			return prefix;
		}
		else if (location != null && location.trim().length() != 0){
			// Keeps only the part after the last slash, e.g. "lib/tags/my.xml" gives "my.xml"; the
			// extension is not stripped.
			int offset = location.lastIndexOf("/");
			if(offset != -1){
				location = location.substring(offset + 1);
			}
			// A location ending in a slash yields an empty string here.
			return location;
		}
		else{
			// Used when both prefix and location are null or blank.
			return "na";
		}
	}
	
}
