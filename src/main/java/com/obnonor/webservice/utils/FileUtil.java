/*
 * Static helpers that find the project's web service XML file and look up a SOAP service
 * definition by id in a parsed DOM document.
 */
package com.obnonor.webservice.utils;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileUtil
{
	/**
	 * Returns the obnonor webservice xml IFile of the input IProject
	 */
	public static IFile getObnonorWebServiceXml(IProject project)
	{
		// The web application folder and the configured location are joined with no separator
		// added. The handle is returned whether or not the file exists.
		return project.getFile(ObnonorProjectSettings.getInstance(project)
				.getWebApplicationFolder() + 
				PluginPreferenceStore.getObnonorWebServiceXmlLocation());
	}
		
	/**
	 * Returns the soapServiceDefinition Element with the given Id from the input Document
	 */
	public static Element findSOAPServiceDefinitinElementByID(Document documentNode,String id)
	{
		NodeList allSOAPServiceDefinitionElements = 
			documentNode.getElementsByTagName(WebServiceConstants.SOAP_SERVICE_DEFINITION);
		if (allSOAPServiceDefinitionElements != null)
		{
			for (int i = 0;i < allSOAPServiceDefinitionElements.getLength();i++)
			{
				// The first match in document order wins; id must not be null, since equals is
				// called on it.
				if ((allSOAPServiceDefinitionElements.item(i) instanceof Element) && id.equals(
						((Element)allSOAPServiceDefinitionElements.item(i)).getAttribute("id")))
					return (Element)allSOAPServiceDefinitionElements.item(i);
			}			
		}
		return null;
	}
}
