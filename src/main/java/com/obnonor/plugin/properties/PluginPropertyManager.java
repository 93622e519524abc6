/*
 * Builds property-sheet descriptors for plugin manifest tags and for the plugin itself, and routes
 * value reads and writes to the right property object. For a tag, it reads the tag's attributes
 * from the project's schema parser and turns each attribute use into a descriptor. Each
 * descriptor's id is its property object, which is also its validator and sometimes its label
 * provider. Tag descriptors are cached by attribute name in the shared singleton, so later calls
 * reuse them and rebind them to the current element.
 */
package com.obnonor.plugin.properties;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.plugin.PluginPlugin;
import com.obnonor.plugin.projectexplorer.PluginContentObject;
import com.obnonor.plugin.projectexplorer.TagContentObject;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Element;

public class PluginPropertyManager {
		
	public static final String CHOICE_PROPERTY_TYPE = "choice";
	public static final String FILE_PROPERTY_TYPE = "anyURI";
	
	private static PluginPropertyManager _instance = null;
	/**
	 * Maps an attribute name to its descriptor for every tag and project handled by the singleton;
	 * entries are only added, never removed.
	 */
	private HashMap<String,PropertyDescriptor> _propertyObjectHashMap = new HashMap<String,PropertyDescriptor>();
	
	
	private PluginPropertyManager(){
	}
	
	/**
	 * Creates the single instance lazily on the first call; the constructor is private, so this is
	 * the only way to get a manager.
	 */
	public static PluginPropertyManager getInstance(){
		if (_instance == null) _instance = new PluginPropertyManager();
		return _instance;
	}
	
	private SchemaParser getSchemaParser(IProject project){
		
		return PluginPlugin.getPluginManifestSchema(project);
	}
	
	
	/**
	 * getTagPropertyDescriptors
	 * @return IPropertyDescriptor[]
	 * @param tag - the tag element
	 * @param project - the project whose manifest schema is used
	 * Returns the array of IPropertyDescriptor used to populate the property sheet for the tag
	 */
	public IPropertyDescriptor[] getTagPropertyDescriptors(Element tag,IProject project){
		String tagName = tag.getTagName();
		SchemaParser handler = getSchemaParser(project);
		// With no schema parser for the project, or with no attribute list for the tag name, the
		// sheet gets an empty array instead of null.
		if (handler == null) return new IPropertyDescriptor[0];
		EList properties = handler.getProperties(tagName);
		if (properties != null){
			Vector<PropertyDescriptor> v = new Vector<PropertyDescriptor>();
			for (int i=0;i<properties.size();i++){
				XSDAttributeUse attrUse = (XSDAttributeUse)properties.get(i);
				// Descriptors follow the parser's attribute order; the same attribute name on two
				// tags yields the same cached descriptor.
				v.add(getTagPropertyObject(attrUse,tag,project,handler));
			}
			IPropertyDescriptor[] ret = new IPropertyDescriptor[v.size()];
			for (int i=0;i<v.size();i++){
				ret[i] = (IPropertyDescriptor)v.elementAt(i);
			}
			return ret;			
		} else {
			return new IPropertyDescriptor[0];
		}
	}
	
	public IPropertyDescriptor[] getPluginPropertyDescriptors(IProject project){
		// Always six entries in a fixed order: four plain text fields, then two file fields,
		// filtered to "xsd" and "xss" extensions.
		IPropertyDescriptor[] ret = new IPropertyDescriptor[6];
		ret[0] = getPluginPropertyTextDescriptor("provider-name", "Provider Name","",project, PluginPropertyObject.PluginPropertyType.PROVIDER_NAME);
		ret[1] = getPluginPropertyTextDescriptor("author", "Author","",project, PluginPropertyObject.PluginPropertyType.AUTHOR);
		ret[2] = getPluginPropertyTextDescriptor("description", "Description","",project, PluginPropertyObject.PluginPropertyType.DESCRIPTION);
		ret[3] = getPluginPropertyTextDescriptor("version", "Version","",project, PluginPropertyObject.PluginPropertyType.VERSION);
		ret[4] = getPluginPropertyFileDescriptor("schema-location", "Schema Location","",project, PluginPropertyObject.PluginPropertyType.SCHEMA_LOCATION, new String[]{"xsd"});
		ret[5] = getPluginPropertyFileDescriptor("stylesheet-location", "Stylesheet Location","",project, PluginPropertyObject.PluginPropertyType.STYLESHEET_LOCATION, new String[]{"xss"});
		return ret;
	}
		
	/**
	 * Ties the new PluginPropertyObject to its descriptor both ways: the object is the
	 * descriptor's id and validator, and it keeps a back reference in _propertyDescriptor.
	 */
	public IPropertyDescriptor getPluginPropertyTextDescriptor(String name, String displayName, String value,IProject project, PluginPropertyObject.PluginPropertyType type) {
		PluginPropertyObject pref = new PluginPropertyObject(project,type);
		pref._name = name;
		pref._displayName = displayName;
		pref._project = project;
		pref._category = "Basic";
		TextPropertyDescriptor ret = new TextPropertyDescriptor(pref,pref._displayName );
		ret.setValidator(pref);
		pref._propertyDescriptor = ret;
		ret.setCategory(pref._category);
		ret.setDescription(pref._description);
		return ret;
	}

	public IPropertyDescriptor getPluginPropertyFileDescriptor(String name, String displayName, String value,IProject project, PluginPropertyObject.PluginPropertyType type,String[] filters) {
		PluginPropertyObject pref = new PluginPropertyObject(project,type);
		pref._name = name;
		pref._displayName = displayName;
		pref._project = project;
		pref._category = "Basic";
		// Same wiring as the text variant, but the file descriptor also gets the project and
		// extension filters its file-choosing wizard needs.
		FilePropertyDescriptor ret = new FilePropertyDescriptor(pref,pref._displayName,project,filters);
		ret.setValidator(pref);
		pref._propertyDescriptor = ret;
		ret.setCategory(pref._category);
		ret.setDescription(pref._description);
		return ret;
	}


	public PropertyDescriptor getTagPropertyObject(XSDAttributeUse attrUse,Element tag,IProject project,SchemaParser handler){

		PropertyDescriptor ret = null;
		TagPropertyObject pref = null;
		XSDAttributeDeclaration attr = attrUse.getContent();
		String name = attr.getName();
		// A cache hit returns the existing descriptor, and only its property object's element is
		// repointed at the current tag, so reads and writes reach this tag.
		ret = _propertyObjectHashMap.get(name);
		if (ret != null){
			pref = (TagPropertyObject)ret.getId();
			pref._element = tag;
			return ret;
		}
	
	
		pref = new TagPropertyObject();
		pref._element = tag;
		pref._project = project;
		// The schema parser fills in the property object's type, display name, values, category
		// and description from the attribute declaration before the descriptor kind is chosen.
		handler.populatePropertyObject(attr,pref);
		
		
		// Picks the descriptor from the parsed type: null or empty gives text, "choice" gives a
		// combo over pref._values, "anyURI" gives a file chooser, and any other type also falls
		// back to text.
		if ((pref._type == null) || (pref._type.length() == 0)){
			ret = new TextPropertyDescriptor(pref,pref._displayName);
		} else if (pref._type.equals(PluginPropertyManager.CHOICE_PROPERTY_TYPE)) {
			ret = new EditableComboBoxPropertyDescriptor(pref,pref._displayName,pref._values);
			ret.setLabelProvider(pref);
		} else if (pref._type.equals(PluginPropertyManager.FILE_PROPERTY_TYPE)) {
			// URI attributes open the file wizard filtered to "gif" and "jpg", whatever the schema
			// says; the schema's extensions are only stored on the descriptor.
			ret = new FilePropertyDescriptor(pref,pref._displayName,project,new String[]{"gif","jpg"});
			((FilePropertyDescriptor)ret).setPropertyObject(pref);
			((FilePropertyDescriptor)ret).setExtensions(pref._extensions);
			ret.setLabelProvider(pref);
		} else {
			ret = new TextPropertyDescriptor(pref,pref._displayName);
			
		}
		ret.setValidator(pref);
		pref._propertyDescriptor = ret;
		ret.setCategory(pref._category);
		ret.setDescription(pref._description);
		ret.setValidator(pref);
		// The descriptor is cached only after it is fully wired, so a later hit returns it ready
		// to use.
		_propertyObjectHashMap.put(name,ret);
		
		return ret;
	}

	
	/**
	 * getPropertyValue
	 * @return Object
	 * @param object - the property object
	 * Return the value of the given property object.
	 */
	public Object getPropertyValue(Object object){
		PropertyObject pref = null;
		
		if (object instanceof TagPropertyObject){
			pref = (TagPropertyObject)object;
		} else if (object instanceof PluginPropertyObject){
			pref = (PluginPropertyObject)object;
		}
	    // Callers must pass a TagPropertyObject or PluginPropertyObject; any other object leaves
	    // pref null, and this call then throws NullPointerException.
	    return pref.getPropertyValue();
	}

	  /**
	   * Returns the content object itself as its own property source when it is a tag or plugin
	   * content object, and null for anything else.
	   */
	  public IPropertySource getPropertySource(Object object) {
	    if (object instanceof TagContentObject) {
	      TagContentObject tagObject = (TagContentObject) object;
	      return (IPropertySource) tagObject;
	    }

	    if (object instanceof PluginContentObject) {
	      PluginContentObject tagObject = (PluginContentObject) object;
	      return (IPropertySource) tagObject;
	    }	    
	    return null;
	  }
	  
	  public String isAttributeValid(Element element, IProject project, XSDAttributeDeclaration attr,String object){
			SchemaParser handler = getSchemaParser(project);
		    // Delegates to the project's schema parser and passes on its answer; following the
		    // JFace validator contract, null means the value is accepted. The element argument is
		    // not used.
		    return handler.isAttributeValid(attr,object);
	  }

	
	/**
	 * setPropertyValue
	 * @return void
	 * @param object - the property object
	 * @param value - the new value
	 * Sets the value of the given property object.
	 */
	public void setPropertyValue(Object object,Object value){
		PropertyObject pref = null;
		
		if (object instanceof TagPropertyObject){
			pref = (TagPropertyObject)object;
		} else if (object instanceof PluginPropertyObject){
			pref = (PluginPropertyObject)object;
		}
	    // As in getPropertyValue, an object of any other type throws NullPointerException here.
	    pref.setPropertyValue(value);
	}


}
