/*
 * Generates the source of a static method that rebuilds selected UI XML through DOM calls, and
 * lets the inherited new-class wizard write it into a class. A caller hands over the XML and,
 * optionally, the page text in front of it; namespacesAt replays that text's tags to learn which
 * prefixes are still declared there. On finish, toJava parses the XML in those namespaces and
 * appendElement walks it depth first, emitting one numbered local per element; doFinish stores
 * that method on the class page before the inherited finish runs.
 */
package com.obnonor.designer.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.NewClassWizard;
import com.obnonor.common.wizards.NewClientObjectWizardPage;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Xul2Java wizard (Refactor > Convert to Java): writes a Java class whose static method
 * createXul(Document) builds the given UI XML with the DOM API, element by element, and returns its
 * root element.
 */
public class Xul2JavaWizard extends NewClassWizard {
	public static final String METHOD_NAME = "createXul";

	private String xulCode = "";

	/**
	 * Insertion order is kept so the wrapper's xmlns attributes come out in declaration order;
	 * while empty, toJava uses no wrapper.
	 */
	private Map<String, String> namespaces = new LinkedHashMap<String, String>();

	public Xul2JavaWizard() {
		super();
		setWindowTitle("Convert to Java");
	}

	/**
	 * Any selection; only a structured one names the project.
	 */
	public void init(IWorkbench workbench, ISelection selection) {
		init(workbench, (selection instanceof IStructuredSelection) ? (IStructuredSelection) selection : null);
	}

	public void setXulCode(String xulCode) {
		this.xulCode = (xulCode != null) ? xulCode : "";
	}

	/**
	 * UI XML selected in the text of a page, read in the namespaces that the page's text before it
	 * declares on the elements still open there.
	 */
	public void setXulCode(String xulCode, String textBefore) {
		setXulCode(xulCode);
		namespaces = namespacesAt(textBefore);
	}

	/**
	 * The namespaces (the default one under "") in scope at the end of the text: its tags are read
	 * until it ends.
	 */
	static Map<String, String> namespacesAt(String text) {
		// One map per open element, each holding every mapping in scope there; the bottom map
		// stands for the text outside any element.
		final Deque<Map<String, String>> open = new ArrayDeque<Map<String, String>>();
		open.push(new LinkedHashMap<String, String>());
		DefaultHandler handler = new DefaultHandler() {
			private final Map<String, String> declared = new LinkedHashMap<String, String>();

			public void startPrefixMapping(String prefix, String uri) {
				declared.put(prefix, uri);
			}

			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// A child starts from its parent's scope and adds the prefixes declared on its own
				// start tag, which SAX reports just before startElement; a redeclared prefix
				// overrides the parent's.
				Map<String, String> inScope = new LinkedHashMap<String, String>(open.peek());
				inScope.putAll(declared);
				declared.clear();
				open.push(inScope);
			}

			public void endElement(String uri, String localName, String qName) {
				open.pop();
			}
		};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Text cut off before its open elements close makes the parser fail at its end; the
			// exception is swallowed, leaving the scopes still open on the stack, e.g. <a
			// xmlns="u"><b xmlns:x="v"/> leaves {""=u}.
			factory.newSAXParser().parse(new InputSource(new StringReader(text)), handler);
		} catch (Exception e) {
			// the text ends inside the elements open there
		}
		return open.peek();
	}

	/**
	 * The number of elements at the top of the UI XML; none where it can not be read (the wizard
	 * tells of that).
	 */
	public static int elementCount(String xul) {
		int count = 0;
		try {
			// The wrapper lets sibling elements parse as one document, and the factory is not
			// namespace aware, so undeclared prefixes still parse; <a/>text<b/> counts 2, and a
			// parse failure leaves 0.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<selection>" + xul + "</selection>")));
			for (Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
				count += (child.getNodeType() == Node.ELEMENT_NODE) ? 1 : 0;
			}
		} catch (Exception e) {
			// UI XML that can not be read is told of by the wizard
		}
		return count;
	}

	public void addPages() {
		super.addPages();
		if (_activeProject == null) {
			_activeProject = IDEHelper.getActiveProject();
		}
		// The two names are the DOM types the generated method's signature uses.
		_classWizard = new NewClientObjectWizardPage(new String[] {"org.w3c.dom.Document", "org.w3c.dom.Element"}, null);
		_classWizard.setWizard(this);
		_classWizard.init(null);
		_classWizard.setTitle("Java Class Settings");
		_classWizard.setDescription("Specify the class that builds the selected UI XML.");
		if (_activeProject != null) {
			IJavaProject project = JavaCore.create(_activeProject);
			ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(_activeProject);
			String folder = (settings != null) ? settings.getClientSourceFolder() : null;
			// The client source folder is used only when it is set and exists in the project;
			// otherwise the page is initialised from the project itself.
			if (folder != null && folder.length() > 0 && _activeProject.getFolder(folder).exists()) {
				_classWizard.setPackageFragmentRoot(project.getPackageFragmentRoot(_activeProject.getFolder(folder)), true);
			} else {
				_classWizard.init(new org.eclipse.jface.viewers.StructuredSelection(project));
			}
		}
		addPage(_classWizard);
	}

	protected void doFinish(IProgressMonitor monitor) throws CoreException {
		try {
			// The method source is set before the inherited finish; a parse failure throws from
			// here, so super.doFinish is not reached.
			_classWizard.setClassMethods(new String[] {toJava(xulCode, namespaces)});
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.obnonor.designer", "The UI XML can not be read: " + e.getMessage(), e));
		}
		super.doFinish(monitor);
	}

	/**
	 * The source of the method createXul for the given UI XML, read in the given namespaces.
	 */
	public static String toJava(String xul, Map<String, String> namespaces) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// With namespaces, the XML is read inside an element that declares them.
		String text = xul.trim();
		if (!namespaces.isEmpty()) {
			StringBuilder selection = new StringBuilder("<selection");
			for (Map.Entry<String, String> namespace : namespaces.entrySet()) {
				// Each mapping becomes a wrapper attribute, the empty prefix as plain xmlns; &, <
				// and " in a URI are escaped to keep the attribute value well formed.
				selection.append(namespace.getKey().length() == 0 ? " xmlns" : " xmlns:" + namespace.getKey()).append("=\"")
						.append(namespace.getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
			}
			text = selection.append('>').append(text).append("</selection>").toString();
		}
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		Element element = doc.getDocumentElement();
		if (!namespaces.isEmpty()) {
			// getElementsByTagName("*") lists descendants in document order, so item 0 is the
			// selection's own first element rather than the wrapper.
			element = (Element) element.getElementsByTagName("*").item(0);
		}
		StringBuilder code = new StringBuilder();
		code.append("public static Element ").append(METHOD_NAME).append("(Document document) {\n");
		// A one-slot array lets every recursive call share and advance one counter: for
		// <a><b/><c/></a>, a becomes element0, b element1 and c element2.
		int[] counter = new int[1];
		String root = appendElement(code, element, null, counter);
		code.append("\treturn ").append(root).append(";\n}\n");
		return code.toString();
	}

	private static String appendElement(StringBuilder code, Element element, String parent, int[] counter) {
		String var = "element" + (counter[0]++);
		// The tag name keeps its prefix, and a missing namespace is emitted as the literal null.
		code.append("\tElement ").append(var).append(" = document.createElementNS(")
			.append(literal(element.getNamespaceURI())).append(", ").append(literal(element.getTagName())).append(");\n");
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			// Namespace declarations are not copied as attributes; the element's own namespace
			// already goes to createElementNS.
			if ("http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI())) {
				continue;
			}
			if (attr.getNamespaceURI() != null) {
				code.append("\t").append(var).append(".setAttributeNS(").append(literal(attr.getNamespaceURI())).append(", ");
			} else {
				code.append("\t").append(var).append(".setAttribute(");
			}
			code.append(literal(attr.getName())).append(", ").append(literal(attr.getValue())).append(");\n");
		}
		// Comments and processing instructions are dropped and whitespace-only text is skipped,
		// while other text keeps its spacing and CDATA becomes a plain text node.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				appendElement(code, (Element) child, var, counter);
			} else if ((child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
					&& child.getNodeValue().trim().length() > 0) {
				code.append("\t").append(var).append(".appendChild(document.createTextNode(").append(literal(child.getNodeValue())).append("));\n");
			}
		}
		// A child is attached only after its own attributes and children are emitted; the root,
		// called with no parent, is returned by toJava instead.
		if (parent != null) {
			code.append("\t").append(parent).append(".appendChild(").append(var).append(");\n");
		}
		return var;
	}

	/**
	 * Makes a Java string literal: null gives the keyword null, and only quote, backslash,
	 * newline, carriage return and tab are escaped; other characters are copied unchanged.
	 */
	private static String literal(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder s = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			switch (c) {
			case '"': s.append("\\\""); break;
			case '\\': s.append("\\\\"); break;
			case '\n': s.append("\\n"); break;
			case '\r': s.append("\\r"); break;
			case '\t': s.append("\\t"); break;
			default: s.append(c);
			}
		}
		return s.append('"').toString();
	}
}
