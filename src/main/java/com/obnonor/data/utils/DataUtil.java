package com.obnonor.data.utils;

import com.obnonor.common.constants.XmlConstants;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.data.views.JSONDataViewOutlineObject;
import com.obnonor.data.views.JavaElementDataViewOutlineObject;
import com.obnonor.data.views.XMLDataViewOutlineObject;
import com.obnonor.data.wizards.binding.BindingModel;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.swt.widgets.Combo;
import org.w3c.dom.Element;

/**
 * Helpers of the data plug-in: the data namespace of a project, the ids in use, the data sources
 * behind the Data view nodes and the Java types they expose.
 */
public class DataUtil {

	/**
	 * Ids are collected under both namespaces, whatever the syntax of the project.
	 */
	private static final String[] DATA_NAMESPACES = { XmlConstants.DATA_NAMESPACE, XmlConstants.XAL_DATA_NAMESPACE };

	/**
	 * Components that repeat their content over data; an iterator goes into them.
	 */
	private static final List<String> BINDABLE_WIDGETS = Arrays.asList("listBox", "comboBox", "table", "tree", "treeTable");

	/**
	 * File sources that are read from the workspace; any other relative source is a URL served by
	 * the application.
	 */
	private static final List<String> FILE_SOURCE_EXTENSIONS = Arrays.asList("xml", "js", "json");

	/**
	 * Extensions of pages the application serves; a source with one is a URL even where it reads
	 * like a Java class name.
	 */
	private static final List<String> WEB_EXTENSIONS = Arrays.asList("jsp", "jspx", "html", "htm", "php", "asp", "aspx");

	/**
	 * Based on the UI syntax of the project, the namespace of the data tags.
	 */
	public static String getDataNamespace(IProject project) {
		// A null project counts as NXML.
		if (project == null || ObnonorProjectSettings.getProjectUiSyntaxType(project) == UISyntaxType.NXML) {
			return XmlConstants.DATA_NAMESPACE;
		}
		return XmlConstants.XAL_DATA_NAMESPACE;
	}

	/**
	 * Based on the UI syntax of the element's document, the namespace of the data tags.
	 */
	public static String getDataNamespace(ElementModel element) {
		if (element == null || element.getDesigner().getUiSyntax() == UISyntaxType.NXML) {
			return XmlConstants.DATA_NAMESPACE;
		}
		return XmlConstants.XAL_DATA_NAMESPACE;
	}

	public static List<String> getExistedDataSourceId() {
		return getExistedIds(Constants.DATASOURCE_TYPES, "id");
	}

	public static List<String> getExistedDataBindingId() {
		return getExistedIds(new String[] { XmlConstants.BINDING_TAG }, "id");
	}

	public static List<String> getExistedDataFormatterId() {
		return getExistedIds(Constants.FORMATTER_TYPES, "id");
	}

	/**
	 * An iterator is known by its name.
	 */
	public static List<String> getExistedDataIteratorId() {
		return getExistedIds(new String[] { XmlConstants.ITERATOR_TAG }, "name");
	}

	/**
	 * The values of the attribute on the tags, in the document of the active UI editor and in the
	 * other files of its project; empty without an active UI editor.
	 */
	private static List<String> getExistedIds(String[] tags, String attribute) {
		List<String> ids = new ArrayList<String>();
		ObnonorXmlEditor editor = DesignerIDEHelper.getActiveObnonorXmlEditor2();
		if (editor == null) {
			return ids;
		}
		Designer designer = editor.getObnonorVisualEditor().getDesigner();
		ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(designer.getProject());
		String fileName = editor._file != null ? editor._file.getName() : "";
		for (String tag : tags) {
			for (String ns : DATA_NAMESPACES) {
				List<Element> elements = new ArrayList<Element>(designer.getElementsByTagName(tag, ns));
				if (info != null) {
					elements.addAll(info.getContributedElements(tag, ns, fileName));
				}
				for (Element element : elements) {
					String value = element.getAttribute(attribute);
					// DOM returns "" for a missing attribute, so unset values are skipped; each
					// value appears once, in first-seen order.
					if (value.length() > 0 && !ids.contains(value)) {
						ids.add(value);
					}
				}
			}
		}
		return ids;
	}

	/**
	 * Selects the first item of the combo that starts with the prefix, e.g. "ds1(" picks
	 * "ds1(documentDataSource)"; nothing changes when no item does.
	 */
	public static void selectDataSource(Combo combo, String prefix) {
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].startsWith(prefix)) {
				combo.select(i);
				return;
			}
		}
	}

	/**
	 * True for a component that repeats its items over data (list box, combo box, table, tree).
	 */
	public static boolean isBindableWidget(ElementModel model) {
		return model != null && BINDABLE_WIDGETS.contains(model.getLocalName());
	}

	/**
	 * Removes every child of the component except its columns.
	 */
	public static void removeAllChildrenOtherThanColumn(ElementModel model) {
		removeChildren(model, false);
	}

	/**
	 * Removes the columns of the component.
	 */
	public static void removeAllColumns(ElementModel model) {
		removeChildren(model, true);
	}

	private static void removeChildren(ElementModel model, boolean columns) {
		// The children are copied because removeChild changes the list while it is being walked.
		Vector<ElementModel> children = new Vector<ElementModel>(model.getChildren());
		for (ElementModel child : children) {
			// The boolean comparison picks columns when columns is true and every other child when
			// it is false.
			if ("column".equals(child.getLocalName()) == columns) {
				model.removeChild(child);
				// Listeners hear of each child right after it is removed.
				model.getDesigner().fireElementRemoved(child, model);
			}
		}
	}

	/**
	 * The id of the data source behind a Data view node, or null when the node is not one of a
	 * data source or of its data.
	 */
	public static String getDataSourceID(AbstractNxTreeViewObject obj) {
		ElementModel dataSource = getDataSource(obj);
		return dataSource != null ? dataSource.getAttribute("id") : null;
	}

	/**
	 * The source attribute of the data source behind a Data view node, or null.
	 */
	public static String getDataSourceSourceURL(AbstractNxTreeViewObject obj) {
		ElementModel dataSource = getDataSource(obj);
		return dataSource != null ? dataSource.getAttribute("source") : null;
	}

	private static ElementModel getDataSource(AbstractNxTreeViewObject obj) {
		ElementModel element = obj != null ? obj.getElement() : null;
		if (element != null && Arrays.asList(Constants.DATASOURCE_TYPES).contains(element.getLocalName())) {
			return element;
		}
		return null;
	}

	/**
	 * The select statement that reaches a node of a data source's data: an XPath for XML data, a
	 * JSON expression for JSON data, and for Java data the member path below the type, e.g.
	 * "getAddress().street". Null for the data source node and the type node.
	 */
	public static String createSelectStatement(AbstractNxTreeViewObject obj) {
		if (obj instanceof XMLDataViewOutlineObject) {
			return ((XMLDataViewOutlineObject) obj).getBindingText();
		}
		if (obj instanceof JSONDataViewOutlineObject) {
			return ((JSONDataViewOutlineObject) obj).getBindingText();
		}
		StringBuilder statement = null;
		Object node = obj;
		while (node instanceof JavaElementDataViewOutlineObject) {
			IJavaElement element = ((JavaElementDataViewOutlineObject) node).getJavaElement();
			// The walk stops at the type node, so the type name never enters the path.
			if (!(element instanceof IMember) || element instanceof IType) {
				break;
			}
			String step = element.getElementName() + (element instanceof IMethod ? "()" : "");
			// The walk goes from the leaf up, so each step goes in front: field street, then
			// method getAddress, gives "getAddress().street".
			statement = statement == null ? new StringBuilder(step) : statement.insert(0, step + ".");
			node = ((JavaElementDataViewOutlineObject) node).getParent();
		}
		return statement != null ? statement.toString() : null;
	}

	/**
	 * A binding model of a binding or iterator element: its data source (looked up by id among the
	 * children of the root element), data source id and select statement.
	 */
	public static BindingModel createBindingModel(ElementModel model) {
		BindingModel bindingModel = new BindingModel(model);
		String dataSourceId = model.getAttribute("dataSource");
		// A missing attribute becomes "" rather than null.
		bindingModel.setDataSourceId(dataSourceId != null ? dataSourceId : "");
		String select = model.getAttribute("select");
		bindingModel.setSelect(select != null ? select : "");
		for (ElementModel child : model.getDesigner().getRootElement().getChildren()) {
			if (Arrays.asList(Constants.DATASOURCE_TYPES).contains(child.getLocalName())
					&& child.getAttribute("id") != null && child.getAttribute("id").equals(dataSourceId)) {
				bindingModel.setDataSource(child);
				break;
			}
		}
		return bindingModel;
	}

	/**
	 * True when the data source is read through a URL: an absolute URL, or a relative one that the
	 * application serves (a JSP, a servlet).
	 */
	public static boolean isURLSource(AbstractNxTreeViewObject obj) {
		String source = getDataSourceSourceURL(obj);
		return isAbsoluteURL(source) || isRelativeURLSource(obj);
	}

	/**
	 * True when the source is a URL relative to the application, so the server must run to read
	 * it; XML, JavaScript and JSON files and MCO references are read from the workspace.
	 */
	public static boolean isRelativeURLSource(AbstractNxTreeViewObject obj) {
		ElementModel dataSource = getDataSource(obj);
		return dataSource != null && isRelativeURL(dataSource);
	}

	/**
	 * True when the source of the data source is a URL relative to the application. A Java class
	 * name is the source of an object data source, not a URL.
	 */
	static boolean isRelativeURL(ElementModel dataSource) {
		String path = dataSource.getAttribute("source");
		path = path == null ? "" : path.trim();
		if (path.length() == 0 || isAbsoluteURL(path) || isMcoSource(path, dataSource.getDesigner())) {
			return false;
		}
		// A query string always means a URL, even on a file name such as "data.xml?x=1".
		if (path.indexOf('?') >= 0) {
			return true;
		}
		int dot = path.lastIndexOf('.');
		// Only a dot after the last "/" starts an extension: "dir.v2/data" has none.
		String extension = dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase() : "";
		if (FILE_SOURCE_EXTENSIONS.contains(extension)) {
			return false;
		}
		// For an object data source a dotted name such as "pkg.Orders" is a class, not a URL;
		// "orders.jsp" matches the same pattern but has a web extension and stays a URL. Document
		// data sources never take the class reading.
		return !("objectDataSource".equals(dataSource.getLocalName()) && path.matches("[\\w$]+(\\.[\\w$]+)*")
				&& !WEB_EXTENSIONS.contains(extension));
	}

	static boolean isAbsoluteURL(String source) {
		return source != null && source.trim().matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*");
	}

	static boolean isMcoSource(String source, Designer designer) {
		// The source must not be null.
		return source.startsWith("mco" + designer.getTagDelimiter()) || source.startsWith("mco:");
	}

	/**
	 * The URL of a source: an absolute source as it is, a relative one under the application on
	 * the server of the preferences (server address, port number, the project's context root).
	 */
	public static URL createFullURL(IProject project, String source) throws MalformedURLException {
		if (source == null || source.trim().length() == 0) {
			return null;
		}
		if (isAbsoluteURL(source)) {
			return new URL(source.trim());
		}
		String address = ObnonorPreferences.getObnonorServerAddress();
		if (!isAbsoluteURL(address)) {
			// A server address without a scheme is taken as http.
			address = "http://" + address;
		}
		String context = null;
		try {
			context = new WebToolsProjectInfoParser(project).getContextName();
		} catch (RuntimeException e) {
			// no web module settings: the project name is the context root
		}
		// An empty or "/" context root falls back to the project name.
		if (context == null || context.equals("/") || context.length() == 0) {
			context = "/" + project.getName();
		}
		String path = source.trim().startsWith("/") ? source.trim() : "/" + source.trim();
		return new URL(address + ":" + ObnonorPreferences.getObnonorPortNumber() + context + path);
	}

	/**
	 * The type a method returns. A primitive gives its wrapper type when primitives is true and
	 * null otherwise; an array gives its element type when arrays is true and null otherwise.
	 */
	public static IType getMethodReturnType(IJavaProject javaProject, IJavaElement method, boolean primitives, boolean arrays) {
		try {
			return resolveType(javaProject, ((IMethod) method).getDeclaringType(), ((IMethod) method).getReturnType(), primitives, arrays);
		} catch (JavaModelException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The type of a field, by the same rules as getMethodReturnType.
	 */
	public static IType getIFieldType(IJavaProject javaProject, IJavaElement field, boolean primitives, boolean arrays) {
		try {
			return resolveType(javaProject, ((IField) field).getDeclaringType(), ((IField) field).getTypeSignature(), primitives, arrays);
		} catch (JavaModelException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static IType resolveType(IJavaProject javaProject, IType declaringType, String signature, boolean primitives, boolean arrays) throws JavaModelException {
		if (Signature.getArrayCount(signature) > 0) {
			if (!arrays) {
				return null;
			}
			// All dimensions are stripped: "[[I" gives "I".
			signature = Signature.getElementType(signature);
		}
		// Type arguments are dropped, so List<String> resolves as List.
		signature = Signature.getTypeErasure(signature);
		String name = Signature.toString(signature);
		if (Signature.getTypeSignatureKind(signature) == Signature.BASE_TYPE_SIGNATURE) {
			// void never resolves, even with primitives set.
			if (!primitives || name.equals("void")) {
				return null;
			}
			// int and char are the only irregular wrappers; the rest capitalise, e.g. boolean
			// gives Boolean.
			name = "java.lang." + (name.equals("int") ? "Integer" : name.equals("char") ? "Character"
					: Character.toUpperCase(name.charAt(0)) + name.substring(1));
			return javaProject.findType(name);
		}
		// A source-level signature like "QList;" is unqualified and is resolved through the
		// imports of the declaring type.
		if (signature.charAt(0) == Signature.C_UNRESOLVED && declaringType != null) {
			String[][] resolved = declaringType.resolveType(name);
			if (resolved == null || resolved.length == 0) {
				return null;
			}
			// Only the first candidate is used; an empty package part means the default package.
			name = resolved[0][0].length() > 0 ? resolved[0][0] + "." + resolved[0][1] : resolved[0][1];
		}
		return javaProject.findType(name);
	}

	/**
	 * True for the names of the primitive types, their wrappers and String, which are bound as a
	 * value rather than by their properties.
	 */
	public static boolean isPrimitive(String typeName) {
		// Simple and java.lang-qualified names both match; any other spelling does not.
		return Arrays.asList("boolean", "byte", "char", "short", "int", "long", "float", "double",
				"Boolean", "Byte", "Character", "Short", "Integer", "Long", "Float", "Double", "String",
				"java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short", "java.lang.Integer",
				"java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.String").contains(typeName);
	}
}
