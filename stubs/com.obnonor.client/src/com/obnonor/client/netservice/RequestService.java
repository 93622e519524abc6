// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.netservice;

import com.obnonor.client.ClientSession;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ElementImpl;
import com.obnonor.xml.ParserException;
import com.obnonor.xml.ParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.NamedNodeMap;

/**
 * Requests pages for the client.
 */
public class RequestService
{
	private final ClientSession _session;

	public RequestService(ClientSession session)
	{
		_session = session;
	}

	/**
	 * Fetches the UI page at the URL and adds its content to the root of the UI document.
	 */
	public void retrieveAndProcess(String url) throws NetServiceException
	{
		Document page;
		try (Reader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))
		{
			page = ParserFactory.getParser().parseXml(in);
		}
		catch (IOException e)
		{
			throw new NetServiceException(url, e);
		}
		catch (ParserException e)
		{
			throw new NetServiceException(url, e);
		}
		Document ui = _session.getDocumentRegistry().getUiDocument();
		synchronized (ui.getDomSynchronizationObject())
		{
			for (Object child : page.getRootElement().getChildren())
				ui.getRootElement().appendChild(copy(child, ui));
		}
	}

	/** A copy of a page node made by the UI document, which gives it its own ids. */
	private static Object copy(Object node, Document ui)
	{
		if (!(node instanceof Element))
			return node;
		Element element = (Element) node;
		Element copy = ui.createElement(element.getLocalName(), element.getNamespaceUri());
		NamedNodeMap attributes = ((ElementImpl) element).getDomElement().getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String name = attributes.item(i).getNodeName();
			if (!name.startsWith("xmlns") && !ElementImpl.isGeneratedId(attributes.item(i).getNodeValue()))
				copy.setAttribute(name, attributes.item(i).getNodeValue());
		}
		for (Object child : element.getChildren())
			copy.appendChild(copy(child, ui));
		return copy;
	}
}
