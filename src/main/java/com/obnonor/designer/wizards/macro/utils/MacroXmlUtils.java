package com.obnonor.designer.wizards.macro.utils;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.xml.SchemaParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML helpers of the macro and XModify wizards: parsing, writing a node as text, emptying an
 * element and reading the schema documentation of a macro or XModify tag. Parse and write failures
 * are printed and give null.
 */
public class MacroXmlUtils {

	public static Document getDocumentFromStream(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Always namespace aware, unlike parseString, whose default is not.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Document parseString(String xml) {
		return parseString(xml, false);
	}

	public static Document parseString(String xml, boolean namespaceAware) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(namespaceAware);
			// A null string throws inside the try, so it is printed and also gives null.
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The element and its subtree as XML text, indented, without an XML declaration.
	 */
	public static String getStringFromElement(Element element) {
		// Always two spaces per level.
		return toString(element, 2, true);
	}

	/**
	 * The document as XML text, indented by the given number of spaces, without an XML
	 * declaration: the text is put into another document.
	 */
	public static String getStringFromDocument(Document document, int indent) {
		return toString(document, indent, true);
	}

	private static String toString(Node node, int indent, boolean omitDeclaration) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
			// With 0 or less nothing is indented and no amount is set.
			if (indent > 0) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// INDENT alone leaves the width to the processor; this processor-specific property
				// sets it, e.g. 4 gives four spaces per level.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
			}
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void removeChildren(Element element) {
		// getFirstChild is read again after each removal, so the loop ends only when the element
		// is empty, text and comments included.
		while (element.getFirstChild() != null) {
			element.removeChild(element.getFirstChild());
		}
	}

	/**
	 * The documentation of the global element name in the project's schema for the namespace, or
	 * "" if there is none.
	 */
	public static String getXsdDescription(IProject project, String namespace, String name) {
		SchemaRepository repository = SchemaManager.getSchemaRepository(project);
		// Each missing step, repository, parser or schema, gives "" rather than an exception.
		SchemaParser parser = (repository != null) ? repository.getSchemaParser(namespace) : null;
		XSDSchema schema = (parser != null) ? parser.getSchema() : null;
		if (schema == null) {
			return "";
		}
		XSDElementDeclaration declaration = schema.resolveElementDeclaration(name);
		String description = parser.getAnnotationDescription(declaration.getAnnotation());
		// Falls back to the type's annotation when the element's own gives none.
		if (description == null && declaration.getTypeDefinition() != null) {
			description = parser.getAnnotationDescription(declaration.getTypeDefinition().getAnnotation());
		}
		// Trimmed, e.g. "\n  Text\n" gives "Text".
		return (description != null) ? description.trim() : "";
	}
}
