// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A project's component, kept in .settings/org.eclipse.wst.common.component: a wb-module named
 * after the project, whose wb-resource elements map deploy paths to project folders and whose
 * property elements are its meta properties.
 */
class VirtualComponent implements IVirtualComponent {

	private static final String SETTINGS = ".settings/org.eclipse.wst.common.component"; //$NON-NLS-1$

	private final IProject project;

	VirtualComponent(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public String getName() {
		return project.getName();
	}

	public boolean exists() {
		return project.getFile(SETTINGS).exists();
	}

	public void create(int updateFlags, IProgressMonitor monitor) throws CoreException {
		if (!exists())
			save(read(), monitor);
	}

	public IVirtualFolder getRootFolder() {
		return new VirtualFolder(this, Path.ROOT);
	}

	public Properties getMetaProperties() {
		Properties properties = new Properties();
		NodeList list = read().getElementsByTagName("property"); //$NON-NLS-1$
		for (int i = 0; i < list.getLength(); i++) {
			Element property = (Element) list.item(i);
			properties.setProperty(property.getAttribute("name"), property.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return properties;
	}

	/**
	 * Each call parses and rewrites the settings file itself; WTP edits a shared, cached model of
	 * that file instead.
	 */
	public void setMetaProperty(String name, String value) {
		Document document = read();
		Element module = (Element) document.getElementsByTagName("wb-module").item(0); //$NON-NLS-1$
		Element property = null;
		NodeList list = module.getElementsByTagName("property"); //$NON-NLS-1$
		for (int i = 0; i < list.getLength() && property == null; i++) {
			if (name.equals(((Element) list.item(i)).getAttribute("name"))) //$NON-NLS-1$
				property = (Element) list.item(i);
		}
		if (property == null) {
			property = document.createElement("property"); //$NON-NLS-1$
			property.setAttribute("name", name); //$NON-NLS-1$
			module.appendChild(property);
		}
		property.setAttribute("value", value); //$NON-NLS-1$
		try {
			save(document, null);
		} catch (CoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The project paths mapped at the deploy path, in the file's order. */
	List<IPath> getSourcePaths(IPath deployPath) {
		return getPaths("deploy-path", deployPath, "source-path"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The deploy paths the project path is mapped at, in the file's order. */
	List<IPath> getDeployPaths(IPath sourcePath) {
		return getPaths("source-path", sourcePath, "deploy-path"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The other paths of the mappings whose path of the one kind is the path, in the file's order. */
	private List<IPath> getPaths(String kind, IPath path, String otherKind) {
		List<IPath> paths = new ArrayList<IPath>();
		NodeList list = read().getElementsByTagName("wb-resource"); //$NON-NLS-1$
		for (int i = 0; i < list.getLength(); i++) {
			Element resource = (Element) list.item(i);
			if (new Path(resource.getAttribute(kind)).makeAbsolute().equals(path))
				paths.add(new Path(resource.getAttribute(otherKind)).makeAbsolute());
		}
		return paths;
	}

	/** Maps the project folder at the deploy path. */
	void addMapping(IPath deployPath, IPath sourcePath, IProgressMonitor monitor) throws CoreException {
		IPath source = sourcePath.makeAbsolute();
		if (getSourcePaths(deployPath).contains(source))
			return;
		Document document = read();
		Element module = (Element) document.getElementsByTagName("wb-module").item(0); //$NON-NLS-1$
		Element resource = document.createElement("wb-resource"); //$NON-NLS-1$
		resource.setAttribute("deploy-path", deployPath.toString()); //$NON-NLS-1$
		resource.setAttribute("source-path", source.toString()); //$NON-NLS-1$
		NodeList properties = module.getElementsByTagName("property"); //$NON-NLS-1$
		module.insertBefore(resource, properties.getLength() > 0 ? properties.item(0) : null);
		save(document, monitor);
	}

	/** The project container of the project path. */
	IContainer container(IPath projectPath) {
		return projectPath.segmentCount() == 0 ? (IContainer) project : project.getFolder(projectPath);
	}

	/** The settings as they are, or a new module of the project's name. */
	private Document read() {
		try {
			IFile file = project.getFile(SETTINGS);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			if (file.exists()) {
				try (InputStream in = file.getContents(true)) {
					return factory.newDocumentBuilder().parse(in);
				}
			}
			Document document = factory.newDocumentBuilder().newDocument();
			Element modules = document.createElement("project-modules"); //$NON-NLS-1$
			modules.setAttribute("id", "moduleCoreId"); //$NON-NLS-1$ //$NON-NLS-2$
			modules.setAttribute("project-version", "1.5.0"); //$NON-NLS-1$ //$NON-NLS-2$
			Element module = document.createElement("wb-module"); //$NON-NLS-1$
			module.setAttribute("deploy-name", project.getName()); //$NON-NLS-1$
			modules.appendChild(module);
			document.appendChild(modules);
			return document;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + SETTINGS + " of " + project.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void save(Document document, IProgressMonitor monitor) throws CoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.common.modulecore", e.getMessage(), e)); //$NON-NLS-1$
		}
		IFile file = project.getFile(SETTINGS);
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, monitor);
		} else {
			IFolder settings = (IFolder) file.getParent();
			if (!settings.exists())
				settings.create(true, true, monitor);
			file.create(new ByteArrayInputStream(out.toByteArray()), true, monitor);
		}
	}
}
