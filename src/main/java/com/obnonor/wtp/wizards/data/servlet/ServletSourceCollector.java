/*
 * Reads the project's server descriptor, whose path comes from the project settings, and turns
 * servlets into project-scoped SourceModels named by their servlet class. getSources collects the
 * name and class of each servlet element. collectServletHandlers then scans every servlet-mapping
 * element for that name and adds one model per matching mapping whose url pattern is not excluded.
 * Both tag hooks return empty arrays.
 */
package com.obnonor.wtp.wizards.data.servlet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServletSourceCollector extends BasicSourceCollector
{
	private static final String SERVLET_TAG = "servlet";
	private static final String URL_PATTERN = "url-pattern";	
	private static final String SERVLET_NAME = "servlet-name";
	private static final String SERVLET_CLASS = "servlet-class";
	private static final String SERVLET_MAPPING_TAG = "servlet-mapping";	
	
	private static final String[] EXCLUDED_PATTERNS = {"/Nexel",
													   "/Nexel/Push",
													   "/Nexel/Ping",
													   "/ClientClassLoader/*",
													   "/ClientClassLoader/*",
													   "/ObnonorWebServices",
													   "/nfcServerEventHandler",
													   "/ObnonorPrintServlet",
													   "/ObnonorDataService",
													   "/DesktopManifestServlet"													   
													   };

	protected String[] getCollectTags() 
	{
		return new String[0];
	}

	protected String[] getNamespacesForTag(String tag) 
	{
		return new String[0];
	}
	
	 
	public List<SourceModel> getSources() 
	{
		List<SourceModel> sourceModels = new LinkedList<SourceModel>();
		IProject project = designer.getProject();
  		IFile webXmlFile = project.getFile(ObnonorProjectSettings.getInstance(project).getServerFile());
		if (webXmlFile.exists()) 
		{
      		Document webXmlDoc = XmlParser.read(webXmlFile.getLocation().toOSString());     
			// XmlParser.read can give null here, for example on a file that does not parse, and
			// then no sources are returned.
			if ( webXmlDoc != null)
			{
				NodeList servlets = webXmlDoc.getElementsByTagName(SERVLET_TAG);
				NodeList servletMappings = webXmlDoc.getElementsByTagName(SERVLET_MAPPING_TAG);
				if (servlets != null && servletMappings != null) 
				{
					for (int i = 0; i < servlets.getLength(); i++) 
					{
						// These stay empty when the child element is missing. A servlet without a
						// servlet-name therefore matches any mapping that also lacks one, since
						// both names are "".
						String servletName = "";
						String servletClass = "";
						NodeList children = servlets.item(i).getChildNodes();
						for (int y=0; y < children.getLength(); y++)
						{
							Node node = children.item(y);
							if ( node.getNodeName().equals(SERVLET_NAME) )
								servletName = XmlParser.getTextNodeValue(node).trim();
							else if ( node.getNodeName().equals(SERVLET_CLASS) )
								servletClass = XmlParser.getTextNodeValue(node).trim();
						}
						// A servlet with several non-excluded mappings yields one model per
						// mapping, so the same class can appear more than once.
						collectServletHandlers(sourceModels, servletMappings, servletName, servletClass); 				
					}
				}
			}
		}		
		return sourceModels;
	}
	
	
	private void collectServletHandlers(List<SourceModel> sourceModels, NodeList servletMappings, String servletName, String servletClass)
	{
		for (int i = 0; i < servletMappings.getLength(); i++) 
		{					
			NodeList children = servletMappings.item(i).getChildNodes();
			String servletMappingName ="";
			String urlPattern = "";
			for (int y=0; y < children.getLength(); y++)
			{						
				Node node = children.item(y);
				if ( node.getNodeName().equals(SERVLET_NAME))
					servletMappingName = XmlParser.getTextNodeValue(node).trim();
				else if ( node.getNodeName().equals(URL_PATTERN))
					urlPattern = XmlParser.getTextNodeValue(node).trim();
			}					
			if ( servletMappingName.equals(servletName))
			{
				if ( !isExcludedPattern(urlPattern))
				{
					if ( urlPattern.endsWith("/*"))
						urlPattern = urlPattern.substring(0, urlPattern.length() - 2);			
					// The model's source is the servlet class, not the url pattern.
					SourceModel handler = new SourceModel(servletClass); 
					handler.setScope("project");
					sourceModels.add(handler);
				}
			}
		}
	}
	
	
	private boolean isExcludedPattern(String testString)
	{
		for ( int i=0; i<EXCLUDED_PATTERNS.length;i++)
			if ( EXCLUDED_PATTERNS[i].equals(testString))
				return true;
		return false;		
	}	

}
