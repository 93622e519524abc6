/*
 * Builds the visual editor's screen copy of a source DOM element: createScreenCopy filters out
 * non-screen elements, swaps plugin or unrecognised components for a bold placeholder label
 * depending on whether the project is AJAX or Java based, creates the new element in the
 * designer's UI document, copies allowed attributes and trimmed text, and stamps a fresh generated
 * id. The isScreenElement, plugin and Java checks decide which elements reach the screen and which
 * become placeholders, while the schema-parser predicates report what a screen element supports.
 * Ids come from a static counter and border colors from a static layout table, both shared by all
 * callers.
 */
package com.obnonor.visualeditor.element;

import com.obnonor.common.constants.XmlConstants;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.ElementUtil;
import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.DataHelper;
import com.obnonor.xml.Element;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ScreenDuplicator{

	/**
	 * Local names treated as AJAX-only, so createScreenCopy shows them as placeholders in AJAX
	 * projects.
	 */
	private static String[] ajaxSpecificElements = {"htmlView","htmlHost"};

	private static final String COMPONENT_ID_PREFIX="visual_editor_";

  /**
   * Combined with the prefix in getScreenElementID; being static, the numbering continues across
   * designers and documents rather than restarting for each one.
   */
  private static int ID_COUNTER=0;
		
  /**
   * Maps a local name to a replacement tag for the screen element; createScreenCopy ignores null
   * or empty values.
   */
  protected static Hashtable<String,String> _defineToScreenID = new Hashtable<String,String>();

	/**
	 * These attributes are copied to a screen element only when the source sits under a define or
	 * defs ancestor; isNonMutableAttribute also treats names starting with on this way.
	 */
	protected static final String[] nonMutableAttributes = 
								{"id","draggable","droppable","modal","enabled","resizable",
							   "visible","popup","selectionMode"};

	/**
	 * Border color per layout or pane name; getLayoutColor falls back to red for names missing
	 * here.
	 */
	private static Hashtable<String,String> layoutColors =
                 new Hashtable<String,String>();

	static {
		layoutColors.put("borderLayout","#009600");
		layoutColors.put("flowLayout","red");
		layoutColors.put("gridLayout","magenta");
		layoutColors.put("boxLayout","blue");
		layoutColors.put("freeLayout","black");
		layoutColors.put("cardLayout","#00BBEE");
		layoutColors.put("gridbagLayout","#FF8040");
		layoutColors.put("borderPane","#009600");
		layoutColors.put("horizontalFlowPane","red");
		layoutColors.put("verticalFlowPane","red");
		layoutColors.put("gridPane","magenta");
		layoutColors.put("horizontalBoxPane","blue");
		layoutColors.put("verticalBoxPane","blue");
		layoutColors.put("freePane","black");
		layoutColors.put("cardPane","#00BBEE");
	}

	public static Element createScreenCopy(Designer designer,org.w3c.dom.Element src,boolean completeCopy){
		// Non-screen elements produce no copy. A source with no parent maps onto the designer's
		// existing desktop pane unless a complete copy is requested.
		if(!isScreenElement(designer.getProject(),src)) return null;
		if(src.getParentNode()==null&&!completeCopy) return designer.getDesktopPane();
		SchemaParser parser = designer.getUiSchemaParser();
		String localName = NodeUtil.getLocalName(src);
		String namespace = src.getNamespaceURI();
		boolean convertedToLabel = false;
		// In AJAX projects, AJAX-only elements and AJAX plugins become a label. If the palette
		// names a visual delegate, that tag is used instead, but the element stays flagged as
		// converted.
		if(ObnonorArexProject.isAjaxPlatformProject(designer.getProject())
				|| ObnonorArexProject.isAjaxToolkitProject(designer.getProject())){
			if(isAjaxSpecificElement(src)||isAjaxPlugin(parser,designer.getProject(),src)) {
				localName = "label";
				namespace = "http://openxal.org/ui/html";
				convertedToLabel = true;
				String tagName = null;
				if((tagName = getAjaxPluginVisualDelegate(src)) != null)
					localName = tagName; 
			}
		}else if(ObnonorProject.isJavaPlatformProject(designer.getProject())
				|| ObnonorProject.isJavaToolkitProject(designer.getProject())){
			// In Java projects, an element that is neither defined by its namespace's schema nor a
			// plugin tag becomes a label; NXML projects give it no namespace, others a fixed UI
			// namespace.
			if (!isJavaElement(designer.getProject(), src) && !isJavaPluginElement(designer.getProject(),src)) {
				localName = "label";
				namespace = "";
				if (!ObnonorProject.isNxmlProject(designer.getProject()) ) {
					namespace = "http://openxal.org/ui/java";
				}
				convertedToLabel = true;
			}
		}
		
		// The rename applies after conversion, so a mapping for label would also affect
		// placeholders.
		String screenID =_defineToScreenID.get(localName); 
		if(screenID != null && screenID.length()!=0) localName = screenID;	
		
		Element screenElement = null;
		try{
			// A null or blank namespace creates the element without a namespace.
			if(namespace==null||namespace.trim().length()==0) 
				screenElement = designer.getUiDocument().createElement(localName);
			else screenElement = designer.getUiDocument().createElement(localName,namespace);
		}
		catch(Exception e){e.printStackTrace();return null;} 
		catch (ExceptionInInitializerError e) {e.printStackTrace(); return null;}
		// left and right elements are returned bare, with no attributes, text or id.
		if(localName.equals("left")||localName.equals("right")) return screenElement;
		copyElementAttributes(src,screenElement);
		
		// Normalizing merges adjacent text nodes first, so each text run is cleaned and appended
		// as one value; it modifies the source document itself.
		src.normalize();
		NodeList children = src.getChildNodes();
		if(children != null) {
			String value = null;
			for (int i = 0, size = children.getLength();i < size ; i ++) {
				Node child = children.item(i);
				// Only text and CDATA children are carried over, and whitespace-only runs are
				// dropped after cleaning; child elements are not copied here.
				if (child != null && (child instanceof CDATASection || child instanceof Text)) {
					value = cleanWhiteSpace(child.getNodeValue());
					if (value != null && value.length() != 0) {
						screenElement.appendChild(value);
					}
				}
			}
		}
		// The id is set after copying, so it replaces a source id copied from inside a define.
		screenElement.setAttribute("id", getScreenElementID());
		// Placeholder styling needs the final tag to still be label, so a delegate such as a
		// non-label tag gets no Component: caption. NXML labels use fontBold and img, others
		// fontWeight and image.
		if(convertedToLabel && "label".equals(localName)) {
			screenElement.setAttribute("text","Component: "+src.getTagName());
			screenElement.setAttribute("unknowComponent", "true");
			if ( ObnonorProject.isNxmlProject(designer.getProject())) {
				screenElement.setAttribute("fontBold", "true");
				screenElement.setAttribute("img", "classpath://plugin.png");
				dealWithNxmlLabelUnit(src, screenElement);	
			}else {
				screenElement.setAttribute("fontWeight", "bold");
				screenElement.setAttribute("image", "classpath://plugin.png");
			}
		}
		return screenElement;
	}
	
	/**
	 * Rewrites x, y, height and width values ending in px on both the source and the screen
	 * element, for example 120px becomes 120; other values are left as they are.
	 */
	private static void dealWithNxmlLabelUnit(org.w3c.dom.Element src, Element screenElement) {
			String [] attributes = {"x","y","height","width"}; 
			for (String attr: attributes){
				String value = src.getAttribute(attr);
				if (value != null && value.trim().endsWith("px")) {
					// strip the px unit on both source and screen element
					value = value.trim().replaceAll("px", "");
					src.setAttribute(attr, value);
					screenElement.setAttribute(attr, value);
				}
			}
	}

	/**
	 * Removes every carriage return, line feed and tab, then trims the ends, so "\n  Save \t"
	 * becomes "Save"; inner spaces stay. A null value throws at toCharArray.
	 */
	private static String cleanWhiteSpace(String value) {
		char[] chars = value.toCharArray();
		StringBuffer clean = new StringBuffer();
		for (int z = 0; z < chars.length; z++) {
			char chr = chars[z];
			if (chr != '\r' && chr != '\n' && chr != '\t') {
				clean.append(chr);
			}
		}
		String val = clean.toString();
		if(val!=null)val=val.trim();
		return val;
	}

	/**
	 * Reads the HTML palette file on each call and looks for an ajax-component whose element
	 * children include the source's local name; namespaces are not compared. A uiComponent of
	 * false yields null, a non-blank visualDelegate is returned with default mapped to label, and
	 * a match without a delegate lets the search go on.
	 */
	public static String getAjaxPluginVisualDelegate(org.w3c.dom.Element src) {
		NodeList list = XmlParser.read(PluginPreferenceStore.getXalHtmlPaletteFile()).getElementsByTagName("ajax-component");
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			NodeList clist = child.getChildNodes();
			if (clist != null) {
				for (int j = 0; j < clist.getLength(); j++) {
					Node tag = clist.item(j);
					String tagName = NodeUtil.getLocalName(src); 
					if (tag instanceof org.w3c.dom.Element) {
						if (tagName != null && tagName.equals(tag.getLocalName())) {
							String delegate = ((org.w3c.dom.Element) child).getAttribute("uiComponent");
							if (delegate != null && delegate.trim().equalsIgnoreCase("false")) return null;
							delegate = ((org.w3c.dom.Element) child).getAttribute("visualDelegate");
							if (delegate != null && delegate.trim().length() > 0) {
								if ("default".equals(delegate))
									return "label";
								else return delegate;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Non-AJAX projects always answer true. Otherwise the project's AJAX plugin manifests are
	 * searched first, and the first mapping whose namespace attribute contains the element's
	 * namespace and lists its local name decides, by whether its document attribute is ui. Failing
	 * that, a matching palette ajax-component with a uiComponent other than blank or true excludes
	 * the element. CoreException and JSONException are printed and, like no match, give true.
	 */
	private static boolean isContributingToUiDocument(IProject project, org.w3c.dom.Element element){
		try {
			if(!ObnonorArexProject.isAjaxPlatformProject(project) && !ObnonorArexProject.isAjaxToolkitProject(project))return true;
			String localName = NodeUtil.getLocalName(element);
			String namespace = element.getNamespaceURI();
			ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
			if(settings!=null){
				String folder = settings.getWebApplicationFolder();
				JSONArray files = PluginInfo.getAjaxPluginXmlFiles(project);
				for(int i=0;i<files.length();i++) {
					String fileName = files.getString(i);
					// Each manifest path is the web application folder joined directly to the
					// listed file name, with no separator added.
					Vector list = PluginManifestParser.getTagMappings(XmlParser.read(project.getFile(folder+fileName).getContents()));
					for (int j=0; j< list.size(); j++) {
						org.w3c.dom.Element child = (org.w3c.dom.Element) list.get(j);
						String ns = child.getAttribute("namespace");
						if ((ns == null && ns == namespace) || (namespace != null && ns.contains(namespace))) {
							NodeList tags = child.getChildNodes();
							for (int k = 0; k < tags.getLength(); k++) {
								Node tag = tags.item(k);
								if(tag instanceof org.w3c.dom.Element) {
									if(((org.w3c.dom.Element) tag).getAttribute("name").equals(localName)) {
										return "ui".equals(child.getAttribute("document"));
									}
								}
							}
						}
					}
				}
			}
				
			NodeList list = XmlParser.read(PluginPreferenceStore.getXalHtmlPaletteFile()).getElementsByTagName("ajax-component");
			
			for (int i = 0; i < list.getLength(); i++) {
				Node child = list.item(i);
				NodeList clist = child.getChildNodes();
				if (clist != null) {
					for (int j = 0; j < clist.getLength(); j++) {
						Node tag = clist.item(j);
						if (tag instanceof org.w3c.dom.Element) {
							if (element.getLocalName() != null && element.getLocalName().equals(tag.getLocalName())) {
								// Unlike getAjaxPluginVisualDelegate, a palette match here needs
								// both the local name and the namespace to agree.
								if ((namespace == null && tag.getNamespaceURI() == null)||(namespace!=null && namespace.equals(tag.getNamespaceURI()))) {
									String delegate = ((org.w3c.dom.Element) child).getAttribute("uiComponent");
									if (delegate != null && !delegate.trim().equals("")&& !delegate.trim().equals("true")) return false;
									return true;
								}
							}
						}
					}
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return true;
	}

	/**
	 * Panels take the color of their layout, for example gridLayout gives magenta and an unlisted
	 * layout red. Pane layouts take their own color; splitter, label, textView, svg, g and Java
	 * plugin elements get blue; text and password fields get #C0C0C0. All of these use width 1 and
	 * a solid style, and other tags get no border.
	 */
	public static void setBorderColor(org.w3c.dom.Element src,String localName,Element screenElement,SchemaParser parser){
		boolean isPane = localName.equals("panel");
		if(isPane){
			String layoutName =
               LayoutHandler.getLayoutNameForElement(src);
			screenElement.setAttribute("borderColor",getLayoutColor(layoutName));
			screenElement.setAttribute("borderWidth","1");
			screenElement.setAttribute("borderStyle","solid");
		}
		else if(LayoutUtil.isPaneLayout(localName)){
			screenElement.setAttribute("borderColor",getLayoutColor(localName));
			screenElement.setAttribute("borderWidth","1");
			screenElement.setAttribute("borderStyle","solid");
		}
		else if(localName.equals("splitter")||localName.equals("label")||
						localName.equals("textView")||localName.equals("svg")||
						localName.equals("g")||isJavaPlugin(src.getNamespaceURI())){
			screenElement.setAttribute("borderColor","blue");
			screenElement.setAttribute("borderWidth","1");
			screenElement.setAttribute("borderStyle","solid");
		}
		else if(localName.equals("textArea")||localName.equals("textField")||
						         localName.equals("passwordField")){
			screenElement.setAttribute("borderColor","#C0C0C0");
			screenElement.setAttribute("borderWidth","1");
			screenElement.setAttribute("borderStyle","solid");
		}

	}

	/**
	 * Non-mutable attributes are copied only for elements under a define or defs ancestor. src is
	 * skipped, except on mco elements, where it is copied before the mutability check is made.
	 * Values are written as they appear in the source.
	 */
	private static void copyElementAttributes(org.w3c.dom.Element src,Element target){
		String[] attributes = ElementModel.getAttributeNames(src);
		for(int x=0;x<attributes.length;x++){
			String name = attributes[x];
			String value = src.getAttribute(name);
			boolean needsResolving = DataHelper.needsResolving(value);
			if(name.equals("src") && "mco".equals(NodeUtil.getLocalName(src))) {
				target.setAttribute(name, value);
			} else if(!isNonMutableAttribute(name)||isInsideDefine(src)){
				if(name.equals("src")) continue; 
				if(!needsResolving)
					target.setAttribute(name,value);
				else	target.setAttribute(name,value);
			}
		}
	}

	public static String getLayoutColor(String layoutName){
		String color = layoutColors.get(layoutName);
		if(color==null) return "red";
		else return color;
	}

	/**
	 * Any name starting with on counts, for example onClick but equally a name such as online, as
	 * does an exact entry in nonMutableAttributes.
	 */
	public static boolean isNonMutableAttribute(String attr){
		if(attr.startsWith("on")) return true;
		for(int x=0;x<nonMutableAttributes.length;x++)
			if(attr.equals(nonMutableAttributes[x])) return true;
		return false;
	}

	/**
	 * Walks the ancestors up to the document and returns true at the first whose local name is
	 * define or defs; a null element, or no such ancestor, gives false.
	 */
	public static boolean isInsideDefine(org.w3c.dom.Element elem){
		if(elem==null) return false;
		Node parent = elem.getParentNode();
		while(parent!=null){
			if("define".equals(parent.getLocalName())||
			"defs".equals(parent.getLocalName())) return true;
			parent = parent.getParentNode();
		}
		return false;
	}

	/**
	 * Droppable means the schema lists the local name as a layout manager. Without a parser, this
	 * and the attribute predicates below all answer false.
	 */
	public static boolean isElementDroppable(Element elem,SchemaParser parser){
		if(parser==null) return false;
		return parser.containsLayoutManager(elem.getLocalName());
	}

	/**
	 * Draggable if the schema allows the element inside a panel or freePane, its namespace is
	 * outside the default ones, or the schema has no complex type for it.
	 */
	public static boolean isElementDraggable(Element elem,SchemaParser parser){
		if(parser==null) return false;
		return parser.containsElement("panel",elem.getLocalName(),elem.getNamespaceUri())||
		       parser.containsElement("freePane",elem.getLocalName(),elem.getNamespaceUri())||
		       isJavaPlugin(elem.getNamespaceUri())|| isV1Plugin(parser, elem.getLocalName());
	}

	public static boolean isElementModal(Element elem,SchemaParser parser){
		if(parser==null) return false;
		return parser.containsAttribute(elem.getLocalName(),"modal");
	}

	/**
	 * hasTextAttribute and hasNameAttribute take a DOM element and get its local name through
	 * NodeUtil, while the neighbouring predicates read it from the screen element.
	 */
	public static boolean hasTextAttribute(org.w3c.dom.Element elem,SchemaParser parser){
		if(parser==null) return false;
		return parser.containsAttribute(NodeUtil.getLocalName(elem),"text");
	}

	public static boolean hasNameAttribute(org.w3c.dom.Element elem,SchemaParser parser){
		if(parser==null) return false;
		return parser.containsAttribute(NodeUtil.getLocalName(elem),"name");
	}

	public static boolean hasSelectionModeAttribute(Element elem,SchemaParser parser){
		if(parser==null) return false;
		return parser.containsAttribute(elem.getLocalName(),"selectionMode");
	}

	public static boolean isElementOnTextChange(Element elem,SchemaParser parser){
		if(parser==null) return false;
		return parser.containsAttribute(elem.getLocalName(),"onTextChange");
	}

	public static boolean canClose(Element elem, SchemaParser parser){
		if(parser==null) return false;
		return parser.containsAttribute(elem.getLocalName(),"closable");
	}

	/**
	 * Elements in a NON_UI_NAMESPACES entry and namespace-less defs are rejected, and the three
	 * fixed UI namespaces are accepted at once. Anything else is screen content unless
	 * isContributingToUiDocument rejects it, which happens only in AJAX projects.
	 */
	public static boolean isScreenElement(IProject project,org.w3c.dom.Element element){
		String localName = NodeUtil.getLocalName(element);	
		String namespace = element.getNamespaceURI();	
		for (int i = 0;i < XmlConstants.NON_UI_NAMESPACES.length;i++) {
			if (XmlConstants.NON_UI_NAMESPACES[i].equals(namespace)) return false;
		}
		if(namespace==null||namespace.trim().length()==0)	
			if("defs".equals(localName))
				return false;
		if("http://openxal.org/ui/html".equals(namespace) ||
		   "http://openxal.org/ui/java".equals(namespace) ||
		   "http://openxal.org/ui".equals(namespace)
				) return true;
		if (!isContributingToUiDocument(project,element)) return false; 
		return true;
	}

	/**
	 * Returns every EMF object nested under the element's complex type, or null when the schema
	 * doesn't define that type.
	 */
	protected static TreeIterator<EObject> getSchemaContent(String elementName,SchemaParser parser){
		XSDComplexTypeDefinition type = parser.getComplexType(elementName);
		if(type==null) return null;
		return type.eAllContents();
	}

	/**
	 * The counter is incremented before it is read, so the first id is visual_editor_1.
	 */
	public static String getScreenElementID(){
        ID_COUNTER++;
        return COMPONENT_ID_PREFIX+ID_COUNTER;
  }

	/**
	 * A tag counts as a V1 plugin when a parser exists but has no complex type for it; with no
	 * parser the answer is false.
	 */
	public static boolean isV1Plugin(SchemaParser parser, String localName) {
		if(parser != null && parser.getComplexType(localName) == null)return true; 
		return false;
	}

	/**
	 * Any namespace outside ElementUtil's default set counts as a Java plugin, whatever the
	 * project type.
	 */
	public static boolean isJavaPlugin(String namespaceURI){
		return !ElementUtil.isInDefaultNamespaces(namespaceURI);
	}

	public static boolean isJavaPlugin(SchemaParser parser, ElementModel model) {
		IProject project = model.getDesigner().getProject();
		org.w3c.dom.Element fileElement = model.getFileElement();
		return isJavaPlugin(parser, project, fileElement);
	}

	/**
	 * A null fileElement fails the assertion, and without a parser every element counts as a
	 * plugin. In NXML and Java projects, an element with no namespace or in one of two fixed UI
	 * namespaces that the schema lacks is a plugin, as is one in an unknown Java namespace; other
	 * projects answer false.
	 */
	public static boolean isJavaPlugin(SchemaParser parser, IProject project, org.w3c.dom.Element fileElement) {
		Assert.isNotNull(fileElement);
		if (parser == null)return true;
		if (ObnonorProject.isNxmlProject(project) || ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
			String namespaceUri = fileElement.getNamespaceURI();
			String name = NodeUtil.getLocalName(fileElement);
			if ((namespaceUri == null || "http://openxal.org/ui/java".equals(namespaceUri) || "http://openxal.org/ui".equals(namespaceUri)) && parser.getComplexType(name) == null) return true;
			if (!ElementUtil.isInKnownJavaNamespaces(namespaceUri)) return true;
			return false;
		} else {
			return false;
		}
	}
	
	public static boolean isAjaxSpecificElement(ElementModel model) {
		return isAjaxSpecificElement(model.getFileElement());
	}

	/**
	 * Matches the trimmed local name against ajaxSpecificElements; a null element or a blank name
	 * is never AJAX-specific.
	 */
	public static boolean isAjaxSpecificElement(org.w3c.dom.Element element) {
		if (element == null) return false;
		String localName = NodeUtil.getLocalName(element);
		if (localName == null || localName.trim().length() == 0) return false;
		for (int i = 0; i < ajaxSpecificElements.length; i++) {
			if (ajaxSpecificElements[i].equals(localName.trim())) return true;
		}
		return false;
	}

	public static boolean isAjaxPlugin(SchemaParser parser, ElementModel model) {
		IProject project = model.getDesigner().getProject();
		org.w3c.dom.Element fileElement = model.getFileElement();
		return isAjaxPlugin(parser, project, fileElement);
	}

	/**
	 * Mirrors the Java check for AJAX projects: without a parser the answer is true. An element in
	 * one of two fixed UI namespaces without a schema type, or in a namespace outside the known
	 * AJAX ones, is a plugin, and non-AJAX projects get false.
	 */
	public static boolean isAjaxPlugin(SchemaParser parser, IProject project, org.w3c.dom.Element fileElement) {
		Assert.isNotNull(fileElement);
		if(parser == null)return true;
		if (ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project)) {
			String namespace = fileElement.getNamespaceURI();
			String localName = NodeUtil.getLocalName(fileElement);
			if (("http://openxal.org/ui/html".equals(namespace) ||
				   "http://openxal.org/ui".equals(namespace)) && parser.getComplexType(localName) == null) return true;
			if (!ElementUtil.isInKnownAjaxNamespaces(namespace)) return true;
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * The schema registered for the element's own namespace must define its local name; gridTable
	 * is accepted even without a schema type.
	 */
	private static boolean isJavaElement(IProject project, org.w3c.dom.Element fileElement) {
		boolean result = false;
		String ns = fileElement.getNamespaceURI();
		SchemaParser parser = SchemaManager.getSchemaRepository(project).getSchemaParser(ns);
		if(parser != null && parser.getComplexType(NodeUtil.getLocalName(fileElement))!= null) {
			result = true;
		} else if ("gridTable".equals(fileElement.getLocalName())) {
			result = true;
		}
		return result;
	}

	/**
	 * The answer comes from the plugin jar's tag mappings for the element's namespace in this
	 * project.
	 */
	private static boolean isJavaPluginElement(IProject project, org.w3c.dom.Element element) {
		return PluginInfoHelper.isPluginTagName(project, element);
	}
}
