/*
 * Builds property-sheet descriptors for visual editor elements. Schema elements get one descriptor
 * per XSD attribute of their type, with the descriptor class chosen by the attribute's declared
 * type. Other elements get src and id text properties plus one per setter of the Java class named
 * by src. Each descriptor's id is an ObnonorPropertyObject that carries the element, and
 * getPropertyValue/setPropertyValue simply forward to that object. Schema descriptors are reused
 * from a map across calls.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.utils.JavaElement;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;

public class ExpandedContentOutlinePropertyManager {
	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static ExpandedContentOutlinePropertyManager _propertyManager =  null;

	/**
	 * Descriptors are cached by attribute name (schema attributes also by element namespace and name),
	 * so elements of the same kind share one descriptor, re-pointed to the current element when reused.
	 */
	private HashMap<String, PropertyDescriptor> _propertyObjectHashMap = new HashMap<String, PropertyDescriptor>();

	private ExpandedContentOutlinePropertyManager() {
	}

	public static ExpandedContentOutlinePropertyManager getInstance() {
		if (_propertyManager == null) {
			_propertyManager = new ExpandedContentOutlinePropertyManager();
			// create runs once, right after construction; its body is empty.
			_propertyManager.create();
		}
		return _propertyManager;
	}

	public void create() {
	}

	/**
	 * Finds the parser through the schema repository of the element's designer project, keyed by
	 * the element's namespace URI; returns null when the project has no repository.
	 */
	private SchemaParser getSchemaParser(ElementModel thisObject) {
		String nsUri = thisObject.getNamespaceUri();
		SchemaRepository sr = SchemaManager.getSchemaRepository(thisObject.getDesigner().getProject());
    	SchemaParser schemaParser = null;
    	if (sr != null) schemaParser = sr.getSchemaParser(nsUri); 
    	return schemaParser;
	}
	public IPropertyDescriptor[] getPropertyDescriptors(ElementModel thisObject, String nm) {
		// The local name, not the namespace, selects which attribute list the parser returns.
		String namespace = thisObject.getLocalName();
		SchemaParser schemaParser = getSchemaParser(thisObject);
    	EList list = (schemaParser != null) ? schemaParser.getProperties(namespace) : null;
		if (list != null) {
			Vector<IPropertyDescriptor> v = new Vector<IPropertyDescriptor>();
			for (int i = 0; i < list.size(); i++) {
				XSDAttributeUse xsdAttribute = (XSDAttributeUse) list.get(i);
				// Keeps only attributes whose declared name equals nm, so a null or unknown nm
				// yields an empty array; a missing parser or attribute list also yields an empty
				// array.
				if (xsdAttribute.getContent().getName().equals(nm)) {
					v.add(getObnonorPropertyObject(xsdAttribute, thisObject, schemaParser)); 
				}
			}
			return v.toArray(new IPropertyDescriptor[v.size()]);
		}
		return new IPropertyDescriptor[0];
	}
	/**
	 * src and id always come first, in that order, followed by the setter properties.
	 */
	public IPropertyDescriptor[] getMcoPropertyDescriptors(ElementModel thisObject) {
		Vector<IPropertyDescriptor> vector = new Vector<IPropertyDescriptor>();
		String src = thisObject.getAttribute("src");
		vector.addElement(getPropertyDescriptor(thisObject, "src", PropertiesMessages.source));
		vector.addElement(getPropertyDescriptor(thisObject, "id", PropertiesMessages.id));
		// Builds one property per setter of the class named by src, looked up in the active
		// editor's project; without an active editor no setter properties are listed.
		Vector setters = (DesignerIDEHelper.getActiveObnonorVisualEditor() != null) ? JavaElement.getClassSetterMethods(DesignerIDEHelper.getActiveObnonorVisualEditor().getFile().getProject(), src) : new Vector();
		for (int i = 0; i < setters.size(); i++) {
			IMethod setter = (IMethod)setters.elementAt(i);
			// The setter's method name becomes the property name and label, e.g. a setter setWidth
			// becomes a property named setWidth.
			vector.addElement(getMcoPropertyDescriptor(thisObject, setter.getElementName()));
		}
		return vector.toArray(new IPropertyDescriptor[vector.size()]);
	}
	
	/**
	 * Always creates a fresh text descriptor in the basic category and stores it under the bare
	 * name, replacing any earlier entry with that name.
	 */
	private IPropertyDescriptor getPropertyDescriptor(ElementModel thisObject, String nm, String dm) {
		ObnonorPropertyObject propertyObject = new ObnonorPropertyObject();
		propertyObject._element = thisObject;
		propertyObject._displayName = dm;
		propertyObject._name = nm;
		propertyObject._category = PropertiesMessages.basic_category;
		PropertyDescriptor p = new TextPropertyDescriptor(propertyObject, propertyObject._displayName);
		p.setValidator(propertyObject);
		propertyObject._propertyDescriptor = p;
		p.setCategory(propertyObject._category);
		p.setDescription(propertyObject._description);
		p.setValidator(propertyObject);
		_propertyObjectHashMap.put(nm, p);
		return p;
	}
	/**
	 * Works like getPropertyDescriptor, but the label is the name itself and the category is the
	 * properties category.
	 */
	private IPropertyDescriptor getMcoPropertyDescriptor(ElementModel thisObject, String nm) {
		ObnonorPropertyObject propertyObject = new ObnonorPropertyObject();
		propertyObject._element = thisObject;
		propertyObject._displayName = nm;
		propertyObject._name = nm;
		propertyObject._category = PropertiesMessages.properties_category;
		PropertyDescriptor p = new TextPropertyDescriptor(propertyObject, propertyObject._displayName);
		p.setValidator(propertyObject);
		propertyObject._propertyDescriptor = p;
		p.setCategory(propertyObject._category);
		p.setDescription(propertyObject._description);
		p.setValidator(propertyObject);
		_propertyObjectHashMap.put(nm, p);
		return p;
	}

	
	public PropertyDescriptor getObnonorPropertyObject(XSDAttributeUse xsdAttribute, ElementModel thisObject, SchemaParser schemaParser) {
		PropertyDescriptor p = null;
		XSDAttributeDeclaration xsdAttributeDeclaration = xsdAttribute.getContent();
		String name = xsdAttributeDeclaration.getName();
		// The key joins namespace URI, local name and attribute name with '#', e.g.
		// urn:a#button#label, so equal attribute names on different element types stay apart.
		String key = thisObject.getNamespaceUri() + "#" + thisObject.getLocalName() + "#" + name;
		p = _propertyObjectHashMap.get(key);
		// A cached descriptor is shared by all elements of that kind, so it is re-pointed at the
		// element asked for now; earlier holders of the descriptor then see this element too.
		if (p != null) {
			ObnonorPropertyObject propertyObject = (ObnonorPropertyObject)p.getId();
			propertyObject._element = thisObject;
			return p;
		}
		ObnonorPropertyObject propertyObject = new ObnonorPropertyObject();
		propertyObject._element = thisObject;
		// schemaParser must be non-null here; getPropertyDescriptors only calls this when a parser
		// was found.
		schemaParser.populatePropertyObject(xsdAttributeDeclaration, propertyObject);
		// A null or empty type, or any unrecognised type, falls back to a plain
		// TextPropertyDescriptor.
		if (propertyObject._type != null && propertyObject._type.length() != 0 ) {
			if (propertyObject._type.equals(PropertiesMessages.choice_property_type)) {
				p = new EditableComboBoxPropertyDescriptor(propertyObject, propertyObject._displayName, propertyObject._values);
				((EditableComboBoxPropertyDescriptor)p).setLabelProvider(propertyObject);
			}
			else if (propertyObject._type.equals(PropertiesMessages.color_property_type)) {
				// Uses the JFace ColorPropertyDescriptor with its color cell editor, not
				// ColorAttributePropertyDescriptor.
				p = new ColorPropertyDescriptor(propertyObject, propertyObject._displayName);
				((ColorPropertyDescriptor)p).setLabelProvider(propertyObject);
			}
			else if (propertyObject._type.equals(PropertiesMessages.event_property_type)) {
				p = new EventPropertyDescriptor(propertyObject, propertyObject._displayName);
				((EventPropertyDescriptor)p).setLabelProvider(propertyObject);
			}
			else if (propertyObject._type.equals(PropertiesMessages.file_property_type)) {
				// File properties also get the property object and its extensions string.
				p = new FilePropertyDescriptor(propertyObject, propertyObject._displayName);
				((FilePropertyDescriptor)p).setPropertyObject(propertyObject);
				((FilePropertyDescriptor)p).setExtensions(propertyObject._extensions);
				((FilePropertyDescriptor)p).setLabelProvider(propertyObject);
			}
			else if (propertyObject._type.equals(PropertiesMessages.text_property_type)) {
				p = new TextAttributePropertyDescriptor(propertyObject, propertyObject._displayName);
				((TextAttributePropertyDescriptor)p).setLabelProvider(propertyObject);
			}
			else {
				p = new TextPropertyDescriptor(propertyObject, propertyObject._displayName);
			}
		}
		else {
			p = new TextPropertyDescriptor(propertyObject, propertyObject._displayName);
		}

		// Every branch above assigns p, so each newly built descriptor gets the property object as
		// validator, plus category and description, and is cached under the key.
		if (p != null) {
			p.setValidator(propertyObject);
			propertyObject._propertyDescriptor = p;
			p.setCategory(propertyObject._category);
			p.setDescription(propertyObject._description);
			p.setValidator(propertyObject);
			_propertyObjectHashMap.put(key, p);
		}
		return p;
	}

	/**
	 * Both value accessors require an ObnonorPropertyObject id and forward to it.
	 */
	public Object getPropertyValue(Object id) {
		ObnonorPropertyObject propertyObject =(ObnonorPropertyObject)id;
		return propertyObject.getPropertyValue();
	}

	public void setPropertyValue(Object id, Object newValue) {
		ObnonorPropertyObject propertyObject =(ObnonorPropertyObject)id;
		propertyObject.setPropertyValue(newValue);
	}

	/**
	 * Outline objects are their own property source; an ElementModel or any other object gets
	 * null.
	 */
	public IPropertySource getPropertySource(Object obj) {
		if (obj instanceof StructuralContentOutlineObject || obj instanceof ContentOutlineObject) {
			return (IPropertySource) obj;
		} else if (obj instanceof ElementModel) {
		}
		return null;
	}

    /**
     * Returns the schema parser's answer for value vm; requires that getSchemaParser finds a
     * parser for the model's namespace.
     */
    public String isAttributeValid(ElementModel model, XSDAttributeDeclaration xsdAttributeDeclaration, String vm) {
		String ret = null;
		SchemaParser schemaParser = getSchemaParser(model);
		ret = schemaParser.isAttributeValid(xsdAttributeDeclaration, vm);
		return ret;
    }

}
