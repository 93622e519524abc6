// Stand-in for org.eclipse.jst.servlet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real WTP data models.
package org.eclipse.jst.servlet.ui.internal.wizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the servlet class into the source folder and adds its servlet and servlet-mapping
 * entries to the web module's WEB-INF/web.xml.
 */
public class AddServletOperation extends AbstractDataModelOperation {

	public AddServletOperation(IDataModel model) {
		super(model);
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IDataModel dm = getDataModel();
		String pkg = dm.getStringProperty(NewServletClassDataModelProvider.JAVA_PACKAGE);
		String cls = dm.getStringProperty(NewServletClassDataModelProvider.CLASS_NAME);
		String qualified = pkg.length() == 0 ? cls : pkg + "." + cls; //$NON-NLS-1$
		try {
			IContainer sourceFolder = (IContainer) ResourcesPlugin.getWorkspace().getRoot().findMember(
					dm.getStringProperty(NewServletClassDataModelProvider.SOURCE_FOLDER));
			IContainer pkgFolder = pkg.length() == 0 ? sourceFolder : sourceFolder.getFolder(new Path(pkg.replace('.', '/')));
			create(pkgFolder, monitor);
			IFile javaFile = pkgFolder.getFile(new Path(cls + ".java")); //$NON-NLS-1$
			if (!javaFile.exists())
				javaFile.create(new ByteArrayInputStream(servletSource(dm, pkg, cls).getBytes(StandardCharsets.UTF_8)), true, monitor);

			IProject project = sourceFolder.getProject();
			IFile webXml = getWebContent(project).getFile(new Path("WEB-INF/web.xml")); //$NON-NLS-1$
			// When the module has no WEB-INF/web.xml, this stub registers the servlet nowhere: it
			// writes no web.xml entries and puts no @WebServlet annotation in the class. The WTP
			// operation, for a Servlet 3.0 or later module, declares the servlet by annotating the
			// class instead.
			if (webXml.exists()) {
				Document doc;
				try (InputStream in = webXml.getContents()) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
					doc = factory.newDocumentBuilder().parse(in);
				}
				addEntries(doc, dm, cls, qualified);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				if (doc.getDoctype() != null) {
					transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doc.getDoctype().getPublicId());
					transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
				}
				transformer.transform(new DOMSource(doc), new StreamResult(out));
				webXml.setContents(new ByteArrayInputStream(out.toByteArray()), true, true, monitor);
			}
		} catch (Exception e) {
			throw new ExecutionException("The servlet " + qualified + " could not be made", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Status.OK_STATUS;
	}

	/** The web module's root folder, or the project's WebContent folder. */
	private static IContainer getWebContent(IProject project) {
		IVirtualComponent component = ComponentCore.createComponent(project);
		if (component != null && component.getRootFolder() != null) {
			IContainer root = component.getRootFolder().getUnderlyingFolder();
			if (root != null && root.exists() && root.getType() != IContainer.PROJECT)
				return root;
		}
		return project.getFolder("WebContent"); //$NON-NLS-1$
	}

	/** Adds the servlet after the last servlet and the mappings after the last mapping. */
	private static void addEntries(Document doc, IDataModel dm, String cls, String qualified) {
		Element root = doc.getDocumentElement();
		String ns = root.getNamespaceURI();
		Element servlet = doc.createElementNS(ns, "servlet"); //$NON-NLS-1$
		String description = dm.getStringProperty(NewServletClassDataModelProvider.DESCRIPTION);
		if (description.length() > 0)
			append(doc, servlet, ns, "description", description); //$NON-NLS-1$
		append(doc, servlet, ns, "display-name", dm.getStringProperty(NewServletClassDataModelProvider.DISPLAY_NAME)); //$NON-NLS-1$
		append(doc, servlet, ns, "servlet-name", cls); //$NON-NLS-1$
		append(doc, servlet, ns, "servlet-class", qualified); //$NON-NLS-1$
		insertAfterLast(root, "servlet", servlet); //$NON-NLS-1$
		for (Object mapping : (List<?>) dm.getProperty(NewServletClassDataModelProvider.URL_MAPPINGS)) {
			Element element = doc.createElementNS(ns, "servlet-mapping"); //$NON-NLS-1$
			append(doc, element, ns, "servlet-name", cls); //$NON-NLS-1$
			append(doc, element, ns, "url-pattern", ((String[]) mapping)[0]); //$NON-NLS-1$
			insertAfterLast(root, "servlet-mapping", element); //$NON-NLS-1$
		}
	}

	private static void append(Document doc, Element parent, String ns, String name, String text) {
		Element child = doc.createElementNS(ns, name);
		child.setTextContent(text);
		parent.appendChild(child);
	}

	/** The elements that follow the servlets in a deployment descriptor. */
	private static final java.util.Set<String> AFTER_SERVLETS = new java.util.HashSet<String>(java.util.Arrays.asList("servlet-mapping", //$NON-NLS-1$
			"session-config", "mime-mapping", "welcome-file-list", "error-page", "jsp-config", "taglib", "resource-env-ref", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"resource-ref", "security-constraint", "login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/**
	 * Inserts a servlet after the last servlet, else before what follows servlets; a mapping after
	 * the last mapping, else after the last servlet.
	 */
	private static void insertAfterLast(Element root, String name, Element element) {
		Node lastSame = null, lastServlet = null, firstAfter = null;
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String local = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
			if (name.equals(local))
				lastSame = child;
			if ("servlet".equals(local)) //$NON-NLS-1$
				lastServlet = child;
			if (firstAfter == null && AFTER_SERVLETS.contains(local))
				firstAfter = child;
		}
		Node anchor = lastSame != null ? lastSame : lastServlet;
		if (anchor != null)
			root.insertBefore(element, anchor.getNextSibling());
		else
			root.insertBefore(element, firstAfter);
	}

	private static void create(IContainer folder, IProgressMonitor monitor) throws org.eclipse.core.runtime.CoreException {
		if (folder instanceof IFolder && !folder.exists()) {
			create(folder.getParent(), monitor);
			((IFolder) folder).create(true, true, monitor);
		}
	}

	/** The servlet class: a subclass of the superclass with the chosen request methods. */
	static String servletSource(IDataModel dm, String pkg, String cls) {
		StringBuilder b = new StringBuilder();
		if (pkg.length() > 0)
			b.append("package ").append(pkg).append(";\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		b.append("import java.io.IOException;\n\nimport javax.servlet.ServletException;\n") //$NON-NLS-1$
				.append("import javax.servlet.http.HttpServletRequest;\nimport javax.servlet.http.HttpServletResponse;\n\n"); //$NON-NLS-1$
		b.append("public class ").append(cls).append(" extends ").append(dm.getStringProperty(NewServletClassDataModelProvider.SUPERCLASS)) //$NON-NLS-1$ //$NON-NLS-2$
				.append(" {\n\tprivate static final long serialVersionUID = 1L;\n"); //$NON-NLS-1$
		// This stub offers only doGet and doPost and writes them with empty bodies. The WTP
		// wizard's options can also add a constructor and methods such as init, destroy, service
		// and doPut, and its template fills each generated method with a placeholder body.
		for (String method : new String[] { "doGet", "doPost" }) { //$NON-NLS-1$ //$NON-NLS-2$
			String property = "doGet".equals(method) ? NewServletClassDataModelProvider.DO_GET : NewServletClassDataModelProvider.DO_POST; //$NON-NLS-1$
			if (dm.getBooleanProperty(property))
				b.append("\n\tprotected void ").append(method) //$NON-NLS-1$
						.append("(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {\n\t}\n"); //$NON-NLS-1$
		}
		return b.append("}\n").toString(); //$NON-NLS-1$
	}
}
