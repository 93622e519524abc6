// Stand-in for the client runtime's platform installer (com.obnonor.platforminstaller, not
//  served by any registry): only the members this project calls, written from its callers.
package com.obnonor.platforminstaller;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document to a file, keeping its DOCTYPE; callers subclass it to write in their own
 * way.
 */
public class XmlWriter
{
	public void writeToTarget(File file, Document doc) throws IOException
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			if (doc.getDoctype() != null && doc.getDoctype().getPublicId() != null)
			{
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doc.getDoctype().getPublicId());
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
			}
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		}
		catch (TransformerException e)
		{
			throw new IOException(e);
		}
	}
}
