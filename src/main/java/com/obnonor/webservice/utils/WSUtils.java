package com.obnonor.webservice.utils;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.studio.log.LogFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.help.browser.IBrowser;
import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.constants.FragmentConstants;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.fragment.XSDToFragmentConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSUtils
{
	/**
	 * The number of instances a fragment's form shows: its maxOccurs or, when that is unbounded,
	 * the existing instances filled up to minOccurs.
	 */
	public static int instanceCount(XSDToFragmentConfiguration config, int existing)
	{
		int count = config.getMaxOccurs();
		if (count == FragmentConstants.UNBOUNDED)
			count = Math.max(existing, config.getMinOccurs());
		return count;
	}

	/**
	 * Appends the input Element to the webServiceRequests of the project's
	 * webservice xml and saves the file
	 */
	public static void createWSRequestInWSXml(IProject project, Element wsBind)
	{
		if (project != null)
		{
			Document wsXml = null;
			try
			{
				IFile wsXmlFile = FileUtil.getObnonorWebServiceXml(project);
				if (wsXmlFile != null)
				{
					wsXml = wsXmlFile.exists() ? XmlParser.read(wsXmlFile.getContents()) : null;
					// When the file is missing or cannot be parsed, the stored template is used, and
					// saving then writes the template plus the new request to the file.
					if (wsXml == null)
						wsXml = XmlParser.parseString(PreferenceStore
								.getObnonorWebServiceXmlTemplate());
					
					Element rootEl = null;
					NodeList rootEls = wsXml
							.getElementsByTagName(WebServiceConstants.ROOT_WEBSERVICE_REQUESTS);
					// Requests are added under the first webServiceRequests element, which is
					// created in the web service namespace if it is missing.
					if (rootEls != null && rootEls.getLength() > 0)
						rootEl = (Element)rootEls.item(0);
					else
					{
						rootEl = wsXml.createElementNS(
								"http://obnonor.com/service/data/webservice",
								WebServiceConstants.ROOT_WEBSERVICE_REQUESTS);
						wsXml.getDocumentElement().appendChild(rootEl);
					}
					if (wsBind != null)
						rootEl.appendChild((Element)wsXml.importNode(wsBind, true));
					
					// The file is saved even when wsBind is null, so this call still creates the
					// requests element on disk.
					XmlParser.save(wsXmlFile, wsXml, null);
				}
			}
			catch (CoreException e)
			{
				LogFactory.getLog("WSUtils").exception(e);
			}
		}
	}
	
	/** 
	 * Returns the file name of the passed in path with its
	 * extension replaced by .wsdl
	 */
	public static String convertToWsdlName(String wsdlFileName)
	{
		// For example "dir/sub/service.xml" gives "service.wsdl", and "a.b.c" gives "a.b.wsdl"; a
		// name with no dot just gets ".wsdl" added.
		String name = wsdlFileName;
		
		int lastSlashIndex = wsdlFileName.lastIndexOf("/");
		// A forward slash is looked for first; backslashes are checked only when the path has no
		// forward slash.
		if(lastSlashIndex != -1)
			name = wsdlFileName.substring(lastSlashIndex+1);
		else
		{
			int lastBackSlashIndex = wsdlFileName.lastIndexOf("\\");
			if(lastBackSlashIndex != -1)
				name = wsdlFileName.substring(lastBackSlashIndex+1);
		}

		int lastDotIndex = name.lastIndexOf(".");
		if(lastDotIndex != -1)
			name = name.substring(0, lastDotIndex);

		return name + ".wsdl";
	}
	
	/**
	 *  Opens the input URL in a browser created by the help BrowserManager
	 */
	public static void displayURL(String wsilUrl)
	{
		IBrowser browser = BrowserManager.getInstance().createBrowser();
		try
		{
			browser.displayURL(wsilUrl);
		}
		catch(Exception e)
		{
			// A failure to open the URL is logged and printed but not passed to the caller.
			LogFactory.getLog("WSUtils").exception(e); 
			e.printStackTrace();
		}
	}
}
