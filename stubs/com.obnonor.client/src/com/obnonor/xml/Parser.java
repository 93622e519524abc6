// Stand-in for the client runtime's XML parser (com.obnonor.xml, not served by any registry):
//  only the members this project calls, written from its callers; parses with javax.xml.
package com.obnonor.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML text into a Document. Text nodes that hold only white space are dropped.
 */
public class Parser
{
	public Document parseXml(String xml) throws ParserException
	{
		return parseXml(new StringReader(xml));
	}

	/** Reads the bytes in the encoding that the XML declares (UTF-8 if none). */
	public Document parseXml(InputStream in) throws ParserException
	{
		return parseXml(new InputSource(in));
	}

	public Document parseXml(Reader reader) throws ParserException
	{
		return parseXml(new InputSource(reader));
	}

	private Document parseXml(InputSource source) throws ParserException
	{
		try
		{
			return new Document(newBuilder().parse(source));
		}
		catch (SAXException e)
		{
			throw new ParserException(e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new ParserException(e.getMessage(), e);
		}
	}

	public Document createEmptyDocument()
	{
		return new Document(newBuilder().newDocument());
	}

	private static DocumentBuilder newBuilder()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
