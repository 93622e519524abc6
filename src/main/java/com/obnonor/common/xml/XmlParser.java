package com.obnonor.common.xml;

import com.obnonor.studio.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads, queries, edits and writes W3C DOM documents. Documents are parsed namespace aware, so
 * getLocalName and the *NS lookups work on them. The read methods log a failure and return null,
 * the save methods log it; the readWithException methods hand the failure to the caller. The save
 * methods write an XML declaration; the string conversions write one only for a document read with
 * one (a form editor's file), none for a fragment (SoapSubElementPage embeds the converted body).
 */
public class XmlParser {

	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * A new builder is made on every call, since DocumentBuilder instances are not thread-safe and
	 * these statics run on several threads.
	 */
	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		// Both features set below are parser-specific. A factory that lacks one throws
		// ParserConfigurationException, which the read methods log and turn into null.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// a DOCTYPE's external DTD (e.g. the web-app one of obnonor-client.xml) is not fetched
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// the whole tree is built while parsing: a tree expanded on first access breaks when two
		// threads first read it at once (a plugin project's manifest, reloaded by the plugin
		// explorer on the publishing job and by the palette on the UI thread, then lacked its root)
		factory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		return factory.newDocumentBuilder();
	}

	/**
	 * A new document with no root element, or null if no parser can be configured.
	 */
	public static Document createEmptyDocument() {
		try {
			return newBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			LogFactory.getLog(XmlParser.class.getName()).exception(e);
			return null;
		}
	}

	public static Document readWithException(InputStream stream)
			throws ParserConfigurationException, SAXException, IOException {
		try {
			return newBuilder().parse(stream);
		} finally {
			// The stream is closed even when parsing fails, so callers must not use it afterwards.
			stream.close();
		}
	}

	public static Document readWithException(String fileName)
			throws ParserConfigurationException, SAXException, IOException {
		// The file stream is closed by the stream overload.
		return readWithException(new FileInputStream(fileName));
	}

	public static Document read(InputStream stream) {
		try {
			return readWithException(stream);
		} catch (Exception e) {
			LogFactory.getLog(XmlParser.class.getName()).exception(e);
			return null;
		}
	}

	public static Document read(String fileName) {
		try {
			return readWithException(fileName);
		} catch (Exception e) {
			LogFactory.getLog(XmlParser.class.getName()).exception(e);
			return null;
		}
	}

	/**
	 * Parses XML text; on a parse error the failure is logged and null returned.
	 */
	public static Document parseString(String xml) {
		try {
			// throwException is set so that every failure reaches the catch here and gets logged.
			return parseString(xml, true);
		} catch (Exception e) {
			LogFactory.getLog(XmlParser.class.getName()).exception(e);
			return null;
		}
	}

	/**
	 * Parses XML text. With throwException set a parse error reaches the caller, otherwise null is
	 * returned for it.
	 */
	public static Document parseString(String xml, boolean throwException)
			throws ParserConfigurationException, SAXException, IOException {
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			if (throwException)
				throw e;
			return null;
		} catch (IOException e) {
			if (throwException)
				throw e;
			return null;
		}
	}

	public static void save(String fileName, Document document) {
		save(fileName, document, null, null);
	}

	public static void save(File file, Document document) {
		save(file.getPath(), document, null, null);
	}

	/**
	 * Writes the document with a DOCTYPE naming the given public and system ids. A failure is
	 * logged.
	 */
	public static void save(String fileName, Document document, String publicId, String systemId) {
		try (OutputStream out = new FileOutputStream(fileName)) {
			write(document, new StreamResult(out), publicId, systemId, false, 0, true);
		} catch (Exception e) {
			LogFactory.getLog(XmlParser.class.getName()).exception(e);
		}
	}

	/**
	 * Writes the document into a workspace file, creating the file if it does not exist. A
	 * failure is logged.
	 */
	public static void save(IFile file, Document document, IProgressMonitor monitor) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole document is rendered in memory first, so a failed transform leaves the
			// workspace file as it was.
			write(document, new StreamResult(bytes), null, null, false, 0, true);
			ByteArrayInputStream contents = new ByteArrayInputStream(bytes.toByteArray());
			if (file.exists()) {
				// force writes even when the file is out of sync with the disk, and keepHistory
				// keeps the old contents in local history.
				file.setContents(contents, true, true, monitor);
			} else {
				file.create(contents, true, monitor);
			}
		} catch (Exception e) {
			LogFactory.getLog(XmlParser.class.getName()).exception(e);
		}
	}

	static void write(Node node, StreamResult out, String publicId, String systemId, boolean indent,
			int indentSize, boolean declaration) throws IOException {
		try {
			// A new transformer is made on every call, since Transformer instances are not
			// thread-safe.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
			// The transformer writes a declaration by default, so leaving it out must be asked
			// for.
			if (!declaration) {
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			}
			// Under the XSLT output rules a public id is ignored unless a system id is also set.
			if (publicId != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
			}
			if (systemId != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
			}
			if (indent) {
				// Whitespace-only text would otherwise be kept next to the added indentation.
				node = node.cloneNode(true);
				// The whitespace is stripped from a deep clone, so the caller's tree keeps its
				// text nodes.
				removeWhitespaceText(node);
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				// The width takes effect only with transformers that recognise this property.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", //$NON-NLS-1$
						String.valueOf(indentSize));
			}
			transformer.transform(new DOMSource(node), out);
		} catch (Exception e) {
			// Every transformer or configuration failure is rethrown as an IOException with the
			// original as its cause, so callers handle a single type.
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}
	}

	private static void removeWhitespaceText(Node node) {
		NodeList children = node.getChildNodes();
		// The loop walks backwards so that removing a child does not shift the indices still to
		// visit.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			// Only whitespace-only text nodes are removed; CDATA sections and comments stay.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
				node.removeChild(child);
			} else {
				removeWhitespaceText(child);
			}
		}
	}

	private static String toString(Node node, boolean indent) {
		if (node == null)
			return ""; //$NON-NLS-1$
		try {
			StringWriter out = new StringWriter();
			write(node, new StreamResult(out), null, null, indent, 4,
					node instanceof Document && ((Document) node).getXmlEncoding() != null);
			return out.toString();
		} catch (IOException e) {
			LogFactory.getLog(XmlParser.class.getName()).exception(e);
			return ""; //$NON-NLS-1$
		}
	}

	public static String convertDocumentToString(Document document) {
		return toString(document, false);
	}

	public static String convertNodeToString(Node node) {
		return toString(node, false);
	}

	/**
	 * With prettyPrint the markup is re-indented by four spaces per level.
	 */
	public static String convertNodeToString(Node node, boolean prettyPrint) {
		return toString(node, prettyPrint);
	}

	/**
	 * The first element with the tag name below the node, at any depth, in document order; null
	 * when there is none or the node is null.
	 */
	public static Element getFirstElementByTagName(Node node, String tagName) {
		NodeList list = elementsByTagName(node, tagName);
		if (list == null || list.getLength() == 0)
			return null;
		return (Element) list.item(0);
	}

	/**
	 * Names are matched against the qualified tag name, so "b" does not find "a:b". Null and node
	 * kinds other than Document and Element give null.
	 */
	private static NodeList elementsByTagName(Node node, String tagName) {
		if (node instanceof Document)
			return ((Document) node).getElementsByTagName(tagName);
		if (node instanceof Element)
			return ((Element) node).getElementsByTagName(tagName);
		return null;
	}

	/**
	 * Every element with the tag name below the node, at any depth; empty when there is none.
	 */
	public static Vector<Element> getElementsByTagName(Node node, String tagName) {
		Vector<Element> result = new Vector<Element>();
		NodeList list = elementsByTagName(node, tagName);
		if (list != null) {
			for (int i = 0; i < list.getLength(); i++) {
				result.addElement((Element) list.item(i));
			}
		}
		return result;
	}

	/**
	 * The texts of every element with the tag name, in document order.
	 */
	public static Vector<String> getElementTextByTagName(Node node, String tagName) {
		Vector<String> result = new Vector<String>();
		Vector<Element> elements = getElementsByTagName(node, tagName);
		for (int i = 0; i < elements.size(); i++) {
			result.addElement(getTextNodeValue(elements.elementAt(i)));
		}
		return result;
	}

	/**
	 * The joined text and CDATA children of the node; "" for a null node or one without text.
	 */
	public static String getTextNodeValue(Node node) {
		if (node == null)
			return ""; //$NON-NLS-1$
		StringBuffer buf = new StringBuffer();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct children count, so the text of nested elements is skipped:
			// <a>x<b>y</b>z</a> gives "xz".
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				buf.append(child.getNodeValue());
			}
		}
		return buf.toString();
	}

	/**
	 * The text of the first element with the tag name below the node; "" when there is none.
	 */
	public static String getStringValue(Node node, String tagName) {
		return getTextNodeValue(getFirstElementByTagName(node, tagName));
	}

	/**
	 * True only when the element's trimmed text is "true"; a null element gives false.
	 */
	public static boolean getBooleanValue(Element element) {
		// The text is trimmed but the match is case-sensitive: " true " gives true and "TRUE"
		// gives false.
		return "true".equals(getTextNodeValue(element).trim()); //$NON-NLS-1$
	}

	public static boolean getBooleanValue(Node node, String tagName) {
		return getBooleanValue(getFirstElementByTagName(node, tagName));
	}

	/**
	 * Replaces the element's text children with one text node holding the value.
	 */
	public static void setStringValue(Document document, Element element, String value) {
		NodeList children = element.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			// CDATA children are removed as well, so the new value is always a plain text node.
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				element.removeChild(child);
			}
		}
		// A null value becomes an empty text node, which leaves the element empty.
		element.appendChild(document.createTextNode(value == null ? "" : value)); //$NON-NLS-1$
	}

	/**
	 * Sets the text of the first element with the tag name in the document; when there is none
	 * it is added under the root element.
	 */
	public static void setStringValue(Document document, String tagName, String value) {
		// The search covers the whole subtree under the root, so a nested element of that name is
		// changed before any new one is added.
		setStringValue(document, document.getDocumentElement(), tagName, value);
	}

	/**
	 * Sets the text of the first element with the tag name below the parent; when there is none
	 * it is appended to the parent.
	 */
	public static void setStringValue(Document document, Element parent, String tagName, String value) {
		// The match may lie at any depth below the parent, not only among its children; the first
		// one in document order is used.
		Element element = getFirstElementByTagName(parent, tagName);
		if (element == null) {
			element = document.createElement(tagName);
			parent.appendChild(element);
		}
		setStringValue(document, element, value);
	}

	/**
	 * As setStringValue, but a null or blank value removes the element instead.
	 */
	public static void setStringValueOrRemove(Document document, Element parent, String tagName, String value) {
		// Only a whitespace-only value removes the element; any other value is stored untrimmed.
		if (value == null || value.trim().length() == 0) {
			Element element = getFirstElementByTagName(parent, tagName);
			if (element != null) {
				// The element is removed from its own parent, which may be deeper than the given
				// one.
				element.getParentNode().removeChild(element);
			}
		} else {
			setStringValue(document, parent, tagName, value);
		}
	}
}
