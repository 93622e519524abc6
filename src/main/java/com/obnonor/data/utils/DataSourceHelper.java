package com.obnonor.data.utils;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.json.JSONHelper;
import com.obnonor.designer.json.JSONItem;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the data behind a data source element. The "source" attribute is an absolute URL, a URL
 * relative to the application (read from the server of the preferences), a workspace file (a
 * path in the web application folder, with or without a leading "/"), an MCO reference "mco:id" or
 * a Java class name.
 * <p>
 * The properties returned for a data source hold COMPLETED ("true" or "false"), MESSAGE on
 * failure, DOCUMENT (a DOM document) or OBJECT (an IType or a JSONItem), and FILEPATH (the
 * workspace path of the file read, if any).
 */
public class DataSourceHelper {

	/**
	 * The data source tag for a source: JavaScript and JSON files and MCOs are objects, anything
	 * else is a document.
	 */
	public static String getDataSourceType(IProject project, String source) {
		// A null source counts as a document; the lowercase copy makes ".JSON" and ".js" match
		// alike.
		String path = source == null ? "" : source.trim().toLowerCase();
		// Both the project's tag delimiter and ":" are accepted after "mco".
		if (path.startsWith("mco" + ObnonorProjectSettings.getTagDelimiter(project)) || path.startsWith("mco:")
				|| path.endsWith(".js") || path.endsWith(".json")) {
			return "objectDataSource";
		}
		return "documentDataSource";
	}

	/**
	 * Parses a document read from the stream, which is closed.
	 */
	public static Document getDocumentDataSourceDocument(InputStream in) throws Exception {
		return XmlParser.readWithException(in);
	}

	/**
	 * The root element of the XML file at the path of the file system, or null.
	 */
	public static Element getDocumentDataSourceElement(String systemFilePath) {
		Document document = XmlParser.read(systemFilePath);
		return document != null ? document.getDocumentElement() : null;
	}

	/**
	 * The root element of the document of a document data source, or null when it can't be read.
	 */
	public static Element getDocumentDataSourceElement(ElementModel dataSource) {
		Object document = getDocumentDataSourceProperties(dataSource).get("DOCUMENT");
		return document instanceof Document ? ((Document) document).getDocumentElement() : null;
	}

	public static Properties getDocumentDataSourceProperties(ElementModel dataSource) {
		Properties props = new Properties();
		// Every early return and every failure leaves COMPLETED "false"; it turns "true" only
		// after the document is parsed.
		props.setProperty("COMPLETED", "false");
		String source = dataSource.getAttribute("source");
		Designer designer = dataSource.getDesigner();
		try {
			if (source == null || source.trim().length() == 0) {
				props.setProperty("MESSAGE", "The data source '" + dataSource.getAttribute("id") + "' has no source.");
				return props;
			}
			InputStream in;
			// URL sources are fetched over the network; relative ones need the preference server
			// to be running.
			if (DataUtil.isAbsoluteURL(source) || DataUtil.isRelativeURL(dataSource)) {
				in = DataUtil.createFullURL(designer.getProject(), source).openStream();
			} else {
				IFile file = getSourceFile(designer, source);
				// FILEPATH is set before reading, so it is present even when reading or parsing
				// fails.
				props.setProperty("FILEPATH", file.getFullPath().toString());
				in = file.getContents(true);
			}
			props.put("DOCUMENT", getDocumentDataSourceDocument(in));
			props.setProperty("COMPLETED", "true");
		} catch (Exception e) {
			props.setProperty("MESSAGE", "Cannot read the source '" + source + "' of the data source '"
					+ dataSource.getAttribute("id") + "': " + e.getMessage());
		}
		return props;
	}

	/**
	 * The JSON object of the file at the path of the file system as an item tree, or null.
	 */
	public static JSONItem getJSONItemFromSystemFile(String systemFilePath) {
		try {
			return JSONHelper.buildFullScaleJSONItem("this", JSONHelper.getJSONObject(new FileInputStream(systemFilePath)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The object of an object data source (an IType or a JSONItem), or null.
	 */
	public static Object getObjectDataSourceElement(ElementModel dataSource) {
		return getObjectDataSourceProperties(dataSource).get("OBJECT");
	}

	public static Properties getObjectDataSourceProperties(ElementModel dataSource) {
		Properties props = new Properties();
		props.setProperty("COMPLETED", "false");
		String source = dataSource.getAttribute("source");
		Designer designer = dataSource.getDesigner();
		IProject project = designer.getProject();
		try {
			if (source == null || source.trim().length() == 0) {
				props.setProperty("MESSAGE", "The data source '" + dataSource.getAttribute("id") + "' has no source.");
				return props;
			}
			// Trimmed before the URL and MCO checks and the lookups below.
			source = source.trim();
			// the src of an MCO: a Java class name, or the .js file of an Ajax MCO
			String path = DataUtil.isMcoSource(source, designer) ? getMcoSource(designer, source) : source;
			Object object = null;
			// The URL test uses the raw source, not the MCO's src; an MCO source is never a URL.
			if (DataUtil.isAbsoluteURL(source) || DataUtil.isRelativeURL(dataSource)) {
				InputStream in = DataUtil.createFullURL(project, source).openStream();
				object = JSONHelper.buildFullScaleJSONItem("this", JSONHelper.getJSONObject(in));
				in.close();
			} else if (path != null && (path.toLowerCase().endsWith(".js") || path.toLowerCase().endsWith(".json"))) {
				IFile file = getSourceFile(designer, path);
				props.setProperty("FILEPATH", file.getFullPath().toString());
				InputStream in = file.getContents(true);
				object = JSONHelper.buildFullScaleJSONItem("this", JSONHelper.getJSONObject(in));
				in.close();
			} else {
				IJavaProject javaProject = JavaCore.create(project);
				// A class that is not on the project's build path gives null and the "not found"
				// message.
				IType type = path != null ? javaProject.findType(path) : null;
				if (type != null && type.getResource() != null) {
					props.setProperty("FILEPATH", type.getResource().getFullPath().toString());
				}
				object = type;
			}
			if (object == null) {
				props.setProperty("MESSAGE", "The source '" + source + "' of the data source '"
						+ dataSource.getAttribute("id") + "' was not found.");
				return props;
			}
			props.put("OBJECT", object);
			props.setProperty("COMPLETED", "true");
		} catch (Exception e) {
			props.setProperty("MESSAGE", "Cannot read the source '" + source + "' of the data source '"
					+ dataSource.getAttribute("id") + "': " + e.getMessage());
		}
		return props;
	}

	/**
	 * The workspace file of a source: a path in the web application folder, with or without a
	 * leading "/", as the data source wizards and the source lists write it.
	 */
	private static IFile getSourceFile(Designer designer, String source) {
		IProject project = designer.getProject();
		IPath webFolder = new Path(ObnonorProjectSettings.getInstance(project).getWebApplicationFolder());
		// Path.append collapses duplicate separators, so "/data/a.xml" and "data/a.xml" name the
		// same file.
		return project.getFile(webFolder.append(source));
	}

	/**
	 * The src of the MCO "mco:id" (or with the project's tag delimiter), declared in the UI file
	 * or in the project: its class, or its .js file in the web application folder.
	 */
	private static String getMcoSource(Designer designer, String source) {
		// The delimiter follows the prefix the source uses; any other source must start with
		// "mco:".
		String delimiter = source.startsWith("mco" + designer.getTagDelimiter()) ? designer.getTagDelimiter() : ":";
		String id = source.substring(("mco" + delimiter).length());
		// The UI file's MCOs come first, so a local declaration wins over a project one with the
		// same id.
		List<Element> mcos = new ArrayList<Element>(designer.getElementsByTagName("mco", designer.getMcoNamespace()));
		ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(designer.getProject());
		if (info != null) {
			mcos.addAll(info.getMcoElements());
		}
		for (Element mco : mcos) {
			if (id.equals(mco.getAttribute("id"))) {
				return mco.getAttribute("src");
			}
		}
		return null;
	}
}
