// Stand-in for the client runtime's platform installer (com.obnonor.platforminstaller, not
//  served by any registry): only the members this project calls, written from its callers.
//  The merging itself is the project's own com.obnonor.common.xml.WebXmlInjector.
package com.obnonor.platforminstaller;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Merges the elements of the archive's web.xml into the project's web.xml, through the DOM,
 * and writes the result with the XmlWriter.
 */
public class WebXmlInjector extends com.obnonor.common.xml.WebXmlInjector implements EntryProcessor
{
	private XmlWriter _xmlWriter = new XmlWriter();

	public void setXmlWriter(XmlWriter xmlWriter)
	{
		_xmlWriter = xmlWriter;
	}

	public void process(byte[] archiveContent, File target) throws IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the DOCTYPE is kept, but its DTD is not fetched
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document existing = builder.parse(target);
			Document added = builder.parse(new ByteArrayInputStream(archiveContent));
			for (Node n = added.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					mergeElement((Element) n, existing.getDocumentElement());
			_xmlWriter.writeToTarget(target, existing);
		}
		catch (ParserConfigurationException e)
		{
			throw new IOException(e);
		}
		catch (SAXException e)
		{
			throw new IOException(e);
		}
	}
}
