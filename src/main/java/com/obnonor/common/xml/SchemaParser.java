/*
 * Loads an XML Schema into the Eclipse XSD model and answers editor queries about it by naming
 * convention: element x is described by the complex type x-element-type, and attribute a by the
 * simple type a-attribute-type. read stores the loaded schema in _schema, which the queries scan.
 * mergeSchema appends other schemas' type definitions to it and removes them again by file path.
 * Attribute declarations are turned into PropertyObject fields and checked against their simple
 * types. getComponentClassDescriptor compiles content models into descriptors cached in a static
 * map, and checkMaxOccurrence uses them to keep a parent from holding two members of one singleton
 * choice group.
 */
package com.obnonor.common.xml;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.LayoutUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeContent;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDCompositor;
import org.eclipse.xsd.XSDDiagnostic;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDEnumerationFacet;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTerm;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDVariety;
import org.eclipse.xsd.XSDWildcard;
import org.eclipse.xsd.util.XSDResourceImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchemaParser
{
	/**
	 * Simple type name that marks an attribute as an image; getImageAttributeNames keeps only
	 * attributes whose simple type has exactly this name.
	 */
	private static final String IMAGE_ATTRIBUTE_TYPE_NAME = "srcImage-attribute-type";
	/**
	 * Any attribute whose name starts with this prefix counts as an event in containsEvents,
	 * getEventNames and getEventObjects, so "onClick" and "onion" both match.
	 */
	private static final String EVENT_ATTRIBUTE_PREFIX = "on";
	public static final String CHOICE_PROPERTY_TYPE = "choice";
	public static final String TEXT_PROPERTY_TYPE = "text";
	public static final String FILE_PROPERTY_TYPE = "anyURI";
	public static final String EVENT_PROPERTY_TYPE = "event";
	public static final String COLOR_PROPERTY_TYPE = "color";
	public static final String SCHEMA_CATEGORY_ATTRIBUTE = "category";
	public static final String SCHEMA_DISPLAY_NAME_ATTRIBUTE = "display-name";
	public static final String NEW_SCHEMA_STUDIO_ELEMENT_TAG_NAME = "meta:property";
	public static final String SCHEMA_STUDIO_ELEMENT_TAG_NAME = "studio:property" ;
	public static final String DEFAULT_EVENT_ID_PARAMETER = "id" ;
	public static final String SCHEMA_BASIC_ATTRIBUTE = "basic" ;
	public static final String SCHEMA_BASIC_ATTRIBUTE_DEFAULT_VALUE = "false" ;
	public static final String NFC_EVENT_ELEMENT_TAG_NAME = "nfc:event";
	public static final String NFC_PARAMETER_ELEMENT_TAG_NAME = "nfc:parameter";
	public static final String EVENT_PARAMETER_ELEMENT_TAG_NAME = "event:parameter";
	public static final String EVENT_PARAMETER_NAME = "name";
	public static final String BASIC_CATEGORY = "Basic";
	public static final String SCHEMA_TYPE_ATTRIBUTE = "type" ;
	public static final String SCHEMA_FILE_EXTENSION = "extensions" ;
	/**
	 * Appended to an element name to form its complex type name, for example "panel" becomes
	 * "panel-element-type". getTagNames and getObnonorComponentName strip it again by cutting off
	 * its 13 characters.
	 */
	public static final String COMPLEX_ELEMENT_POSTFIX = "-element-type";
	/**
	 * Appended to an attribute name to find its simple type, for example "color" becomes
	 * "color-attribute-type" in getSimpleAttributeType.
	 */
	public static final String SIMPLE_ATTRIBUTE_POSTFIX = "-attribute-type";
	/**
	 * This and the next four names are the simple types that populateTypeValues handles by name
	 * instead of reading enumeration facets.
	 */
	public static final String FOUR_COLOR_ATTRIBUTE_TYPE = "four-color-attribute-type" ;
	public static final String FOUR_BORDERSTYLE_ATTRIBUTE_TYPE = "four-borderStyle-attribute-type" ;
	public static final String FOUR_MEASURE_ATTRIBUTE_TYPE = "four-measure-attribute-type" ;
	public static final String INTEGER4_ATTRIBUTE_TYPE = "integer4-attribute-type" ;
	public static final String SELECT_ATTRIBUTE_TYPE = "select-attribute-type" ;
	public static final String CLASS_ATTRIBUTE_TYPE = "class-attribute-type";

	/**
	 * Null until a read succeeds. Lookups that check it return null, false or an empty result
	 * while it is null, and mergeSchema appends into it.
	 */
	private XSDSchema _schema = null;
	/**
	 * Maps the physical path of each merged schema to that loaded schema, so unLoadMergedSchema
	 * can remove exactly the type definitions that path contributed.
	 */
	private Hashtable<String, XSDSchema> _mergeSchema = new Hashtable<String, XSDSchema>();
	/**
	 * Written by read(String) before loading because the anonymous runnable on the UI thread reads
	 * the path from this field; read(InputStream) leaves it unchanged.
	 */
	private String _fileName = "";

	/**
	 * Consulted by getComplexType with the bare element name before it scans the schema, and
	 * written during that scan.
	 */
	private Map<String, XSDComplexTypeDefinition> fNameToComplexType = new HashMap<String, XSDComplexTypeDefinition>();
	
	/**
	 * The method is used to read xsd file
	 * 
	 * @param fileName xsd file name
	 * @throws IOException
	 */
	public void read(String fileName) throws IOException
	{
		// The field must be set before the runnable is built, since the UI-thread branch reads
		// _fileName rather than the parameter.
		_fileName = fileName;

		// On the UI thread the file is loaded under a busy cursor with a
		// progress monitor; on any other thread it is loaded directly.
		Display display = ObnonorCommonPlugin.getDisplay();
		// Without a Display nothing is loaded and _schema keeps whatever value it had before the
		// call.
		if(display == null)
			return;
		
		// On the UI thread, syncExec runs the runnable at once on that same thread, so the load is
		// complete when read returns in both branches.
		if( display.getThread()==Thread.currentThread() ){

			display.syncExec(new Runnable() {
				public void run()
				{
					IRunnableWithProgress op = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException
						{
							// An existing file is turned into a file URI from its canonical path.
							// Any other string is handed to EMF as a URI as written. If
							// canonicalisation fails, the URI stays null.
							File f = new File(_fileName);
							URI uri;
							if(f.isFile())
							{
								try
								{
									uri = URI.createFileURI(f.getCanonicalFile().toString());
								}
								catch(IOException e)
								{
									e.printStackTrace();
									uri = null;
								}
							}
							else
								uri = URI.createURI(_fileName);

							// The total amount of work is unknown, so the monitor shows
							// indeterminate progress.
							monitor.beginTask("Read schema file", IProgressMonitor.UNKNOWN);
							//  Create a resource set to hold the resources.

							ResourceSet resourceSet = new ResourceSetImpl();
							// Passing the monitor lets the XSD loader report progress while it
							// parses.
							resourceSet.getLoadOptions().put(XSDResourceImpl.XSD_PROGRESS_MONITOR, monitor);
							// Asks the XSD resource to track source locations for the DOM nodes it
							// builds.
							resourceSet.getLoadOptions().put(XSDResourceImpl.XSD_TRACK_LOCATION, Boolean.TRUE);
							Resource resource =resourceSet.createResource(uri);
							// createResource picks a factory from the URI; only an XSD resource is
							// loaded, and any other kind leaves _schema unchanged.
							if(resource instanceof XSDResourceImpl)
							{
								XSDResourceImpl xsdResource = (XSDResourceImpl) resource;
								try
								{
									// A failed load here is swallowed without a trace, and _schema
									// keeps its previous value.
									xsdResource.load(resourceSet.getLoadOptions());
									_schema = xsdResource.getSchema();
								}
								catch(IOException e)
								{
								}
							}
						}
					};
					IProgressService ps = PlatformUI.getWorkbench().getProgressService();
					try
					{
						// Runs the load while the workbench shows a busy cursor. Interruption and
						// failures inside the operation are only printed, not rethrown to the
						// caller.
						ps.busyCursorWhile(op);
					}
					catch(InvocationTargetException e)
					{
						e.printStackTrace();
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		else {
			// not on the UI thread

			File f = new File(_fileName);
			URI uri;
			if(f.isFile())
			{
				try
				{
					uri = URI.createFileURI(f.getCanonicalFile().toString());
				}
				catch(IOException e)
				{
					e.printStackTrace();
					uri = null;
				}
			}
			else
				uri = URI.createURI(_fileName);

			//  Create a resource set to hold the resources.
			ResourceSet resourceSet = new ResourceSetImpl();
			// The off-UI-thread path loads without any progress monitor.
			resourceSet.getLoadOptions().put(
					XSDResourceImpl.XSD_PROGRESS_MONITOR, null);
			resourceSet.getLoadOptions().put(XSDResourceImpl.XSD_TRACK_LOCATION,
					Boolean.TRUE);
			Resource resource = resourceSet.createResource(uri);
			if(resource instanceof XSDResourceImpl)
			{
				XSDResourceImpl xsdResource = (XSDResourceImpl) resource;
				try
				{
					// Unlike the UI-thread branch, a load failure here is printed; in both
					// branches _schema is left as it was.
					xsdResource.load(resourceSet.getLoadOptions());
					_schema = xsdResource.getSchema();

				}
				catch(IOException e)
				{

					e.printStackTrace();
				}
			}
		}
				
	}

	public void read(InputStream schemaStream) throws IOException
	{
		try
		{
			// The "*.xsd" URI only gives the resource a name and a type; the content comes from
			// the stream. _fileName is not touched.
			XSDResourceImpl xsdResource = new XSDResourceImpl(URI.createURI("*.xsd"));
			// An IOException during the load is printed and swallowed, leaving _schema unchanged.
			xsdResource.load(schemaStream, null);
			_schema = xsdResource.getSchema();

		}
		catch(IOException e)
		{

			e.printStackTrace();
		}

	}

	/**
	 * The method gets all the attributes of a component
	 * 
	 * @param componentName
	 * @return
	 */
	public EList<XSDAttributeUse> getProperties(String componentName)
	{

		// Resolves componentName through its "-element-type" complex type. Returns null when no
		// schema is loaded, when the type is missing, or when the name belongs to a simple type.
		String typeName = componentName + COMPLEX_ELEMENT_POSTFIX;
		XSDTypeDefinition typeDef = getTypeDef(_schema, typeName);

		if(typeDef instanceof XSDComplexTypeDefinition)
		{
			XSDComplexTypeDefinition complexTypeDef = (XSDComplexTypeDefinition) typeDef;
			return complexTypeDef.getAttributeUses();
		}

		return null;
	}

	/**
	 * Performs a linear scan of the top-level type definitions of the given schema, not
	 * necessarily _schema, comparing alias names. The first complex or simple type with that name
	 * wins; a null schema gives null.
	 */
	public XSDTypeDefinition getTypeDef(XSDSchema xsdSchema, String typeName)
	{
		if(xsdSchema == null)
			return null;

		EList typeDefinitions = xsdSchema.getTypeDefinitions();

		for(int i = 0; i < typeDefinitions.size(); i++)
		{
			Object obj = typeDefinitions.get(i);
			if(obj instanceof XSDComplexTypeDefinition)
			{
				XSDComplexTypeDefinition complexTypeDef = (XSDComplexTypeDefinition) obj;

				if(complexTypeDef.getAliasName().equals(typeName))
					return complexTypeDef;
			}
			else if(obj instanceof XSDSimpleTypeDefinition)
			{
				XSDSimpleTypeDefinition simpleTypeDef = (XSDSimpleTypeDefinition) obj;
				if(simpleTypeDef.getAliasName().equals(typeName))
					return simpleTypeDef;

			}
		}

		return null;
	}

	/**
	 * Unlike getTypeDef, this matches the type's getName and stops at the first match. A missing
	 * type gives an empty array, and a missing schema gives null.
	 */
	public String[] getAttributeNames(String elementName, List<String> filterNames)
	{
		if(_schema == null)
			return null;

		String typeName = elementName + COMPLEX_ELEMENT_POSTFIX;
		EList typeDefinitions = _schema.getTypeDefinitions();

		ArrayList names = new ArrayList();
		for(int i = 0; i < typeDefinitions.size(); i++)
		{
			Object obj = typeDefinitions.get(i);
			if(obj instanceof XSDComplexTypeDefinition)
			{
				XSDComplexTypeDefinition complexTypeDef = (XSDComplexTypeDefinition) obj;

				if(complexTypeDef.getName().equals(typeName))
				{
					Iterator iterator = complexTypeDef.getAttributeUses().iterator();
					while(iterator.hasNext())
					{
						XSDAttributeUse attributeUse = (XSDAttributeUse) iterator.next();
						String attributeName = attributeUse.getAttributeDeclaration().getName();

						// A filtered name is skipped rather than ending the loop, so every other
						// attribute of the type is still collected.
						if(filterNames != null && filterNames.contains(attributeName))
							continue;

						names.add(attributeName);
					}
					// Only the first complex type with the matching name is read.
					break;
				}
			}
		}

		return (String[]) names.toArray( new String[names.size()] );
	}

	/**
	 * Appends, depth first and in particle order, the name of every element declaration found in
	 * the group and its nested groups to the caller's list. Wildcards are skipped and duplicate
	 * names are kept.
	 */
	public void processModelGroupForTagNames(XSDModelGroup xsdModelGroup, List<String> names)
	{
		Iterator iterator = xsdModelGroup.getParticles().iterator();
		while(iterator.hasNext())
		{
			XSDParticle xsdModelGroupParticle = (XSDParticle) iterator.next();
			if(xsdModelGroupParticle.getTerm() instanceof XSDElementDeclaration)
			{
				names.add(((XSDElementDeclaration) xsdModelGroupParticle.getTerm()).getName());
			}
			else if(xsdModelGroupParticle.getTerm() instanceof XSDModelGroup)
			{
				processModelGroupForTagNames((XSDModelGroup) xsdModelGroupParticle.getTerm(), names);
			}
		}
		
	}
	
	/**
	 * Returns the child tag names of an element, or the names of all elements when no
	 * element name is given. In a sequence, names are collected starting at firstOne.
	 */
	public String[] getTagNames(String elementName, String firstOne)
	{
		// Returns null with no schema, and an empty array when a named element has no matching
		// type.
		if(_schema == null)
			return null;

		List names = new ArrayList(); // populate this
		EList typeDefinitions = _schema.getTypeDefinitions();
		String typeName = null;
		// A null or empty elementName switches to listing every element; typeName stays null to
		// mark that mode.
		if(elementName != null && elementName.length() > 0)
			typeName = elementName + COMPLEX_ELEMENT_POSTFIX;
		

		boolean complexTypeFound = false;
		// The loop ends as soon as the named type has been handled, so at most one matching type
		// contributes names.
		for(int i = 0; i < typeDefinitions.size() && complexTypeFound == false; i++)
		{
			Object obj = typeDefinitions.get(i);
			if(obj instanceof XSDComplexTypeDefinition)
			{
				XSDComplexTypeDefinition complexTypeDef = (XSDComplexTypeDefinition) obj;
				String name = complexTypeDef.getName();
				// In list-all mode, the last 13 characters of each complex type name are cut off
				// whatever they are, so "panel-element-type" gives "panel". A name shorter than
				// the postfix makes substring throw.
				if(typeName == null)
					names.add(name.substring(0, name.length() - COMPLEX_ELEMENT_POSTFIX.length())); //strip the '-element-type' out
				else if(name.equals(typeName))
				{
					// getContent can be null for some types, so the derived content type is used
					// as a fallback. When both are null, no names are added, but the type still
					// counts as found.
					XSDComplexTypeContent complexTypeContent = complexTypeDef.getContent();
					if(complexTypeContent == null) {
						complexTypeContent = complexTypeDef.getContentType(); 
					}
					
					if(complexTypeContent != null)
					{
						
						// Only direct children of the content are examined here; deeper groups are
						// reached through the particle loop below.
						for(Object element : complexTypeContent.eContents()) {
							
							if(element instanceof XSDElementDeclaration) {
								 names.add(((XSDElementDeclaration)element).getName());
							}
							else if (element instanceof XSDModelGroup) {
								
								// Skipping applies only to a sequence with firstOne set. For a
								// sequence of a, b, c with firstOne "b", the result is b, c. In a
								// choice or all, firstOne is ignored, and if it never matches,
								// none of the sequence's direct element names are added.
								boolean started = true;
								
								XSDModelGroup modelGroup = (XSDModelGroup) element;
								XSDCompositor compositor =  modelGroup.getCompositor();
								if( compositor.getValue() == XSDCompositor.SEQUENCE   &&  firstOne != null ) {
									started = false;
								}
								
								for (Iterator iterator = modelGroup.getParticles().iterator(); iterator.hasNext();) {
									
									XSDParticle element_p= (XSDParticle)iterator.next();
									
									if (element_p.getTerm() instanceof XSDElementDeclaration) {
										
										String aliasName=((XSDElementDeclaration)element_p.getTerm()).getName();
										if(started == false) {
											if( aliasName.equals(firstOne)){
												// start from here
												started = true;
											}
											else {
												continue;
											}
										}
										
										names.add(aliasName);
									} else if (element_p.getTerm() instanceof XSDModelGroup) {
										
										// Nested groups are expanded whether or not firstOne has
										// been reached.
										processModelGroupForTagNames((XSDModelGroup) element_p.getTerm(), names);
									}
							
								}
								
							}	
							
						}
						
					}

					complexTypeFound = true;
				}
			}

		}

		return (String[]) names.toArray(new String[names.size()]);
	}

	
	public XSDComplexTypeDefinition getComplexType(String elementName)
	{
		if(_schema == null)
			return null;
		
		// A hit in the map for the bare element name returns without scanning the schema.
		XSDComplexTypeDefinition def = fNameToComplexType.get(elementName);
		if (def != null)
			return def;
		// For example, "button" is looked up as alias "button-element-type".
		String typeName = elementName + COMPLEX_ELEMENT_POSTFIX;
		EList typeDefinitions = _schema.getTypeDefinitions();
		for(int i = 0; i < typeDefinitions.size(); i++)
		{
			Object obj = typeDefinitions.get(i);
			if(obj instanceof XSDComplexTypeDefinition)
			{
				XSDComplexTypeDefinition complexTypeDef = (XSDComplexTypeDefinition) obj;
				// Each complex type examined during the scan is stored in the map under the
				// suffixed type name before its name is compared.
				fNameToComplexType.put(typeName, complexTypeDef);
				if(complexTypeDef.getAliasName().equals(typeName))
					return complexTypeDef;
			}
		}

		return null;
	}

	/**
	 * Finds the top-level simple type named attributeName plus "-attribute-type" by alias name;
	 * complex types with that name are not considered.
	 */
	public XSDSimpleTypeDefinition getSimpleAttributeType(String attributeName)
	{
		if(_schema == null)
			return null;

		String typeName = attributeName + SIMPLE_ATTRIBUTE_POSTFIX;
		EList typeDefinitions = _schema.getTypeDefinitions();

		for(int i = 0; i < typeDefinitions.size(); i++)
		{
			Object obj = typeDefinitions.get(i);
			if(obj instanceof XSDSimpleTypeDefinition)
			{
				XSDSimpleTypeDefinition simpleTypeDef = (XSDSimpleTypeDefinition) obj;
				if(simpleTypeDef.getAliasName().equals(typeName))
					return simpleTypeDef;
			}
		}

		return null;
	}
	
	public XSDAttributeDeclaration getGroupAttributeDeclaration(String attributeName)
	{
		if(_schema == null)
			return null;
		
		// Returns the first declaration with this name found in any complex type's attribute uses,
		// in schema order.
		return getAttribute(attributeName);
	}

	/**
	 * The method is used to return the simple attribute type description
	 * 
	 * @param attributeName
	 * @return attributeDescription
	 */
	public String getDataAttributeDescription(String attributeName)
	{
		String attributeDescription = null;

		// The text comes from the annotation of the simple type "name-attribute-type", not from
		// the attribute declaration itself.
		XSDSimpleTypeDefinition xsdSimpleTypeDef = getSimpleAttributeType(attributeName);
		if(xsdSimpleTypeDef != null)
		{
			XSDAnnotation annotation = xsdSimpleTypeDef.getAnnotation();
			if(annotation != null)
			{
				Element element = annotation.getElement();
				// The tag is matched by its prefixed name as written, so documentation under any
				// prefix other than "xsd:" is not found. Only the first documentation element is
				// used.
				NodeList documentationList = element.getElementsByTagName("xsd:documentation");
				if(documentationList != null && documentationList.getLength() > 0)
				{
					Node node = documentationList.item(0);

					attributeDescription = node.getTextContent();
					if(attributeDescription != null)
					{
						//clean up the text
						attributeDescription = attributeDescription.trim();
						Pattern p = Pattern.compile("\n");
						Matcher m = p.matcher(attributeDescription);
						attributeDescription = m.replaceAll("");
						p = Pattern.compile("	");
						m = p.matcher(attributeDescription);
						attributeDescription = m.replaceAll("");						
						p = Pattern.compile("<br/>");
						m = p.matcher(attributeDescription);
						attributeDescription = m.replaceAll("");
						
						p = Pattern.compile(" {2,}");
						m = p.matcher(attributeDescription);
						attributeDescription = m.replaceAll(" ");

					}
				}
			}
		}

		return attributeDescription;
	}

	/**
	 * The method returns the documentation from an annotation in the schema.
	 * @param annotation
	 * @return returns the documentation from an annotation in the schema. or null if there isn't one
	 */
	public String getAnnotationDescription(XSDAnnotation annotation)
	{
		String description = null ;
		
		if(annotation == null){
			return null ;
		}
		
		Element element = annotation.getElement();
		
		NodeList documentationList = element.getElementsByTagName("xsd:documentation");
		if(documentationList != null && documentationList.getLength() > 0)
		{
			Node node = documentationList.item(0) ;
			description = node.getTextContent();
		}
		
		return description ;		
	}
	
	/**
	 * The method is used to return the attribute declaration description
	 * 
	 * @param attributeName
	 * @return attributeDescription
	 */
	public String getGroupAttributeDescription(String attributeName)
	{
		String attributeDescription = null;

		// The declaration is dereferenced without a null check, so the name must belong to some
		// complex type's attribute uses.
		XSDAttributeDeclaration attributeDeclaration = getGroupAttributeDeclaration(attributeName);
		XSDAnnotation annotation = attributeDeclaration.getAnnotation();
		if(annotation != null)
		{
			// Same cleanup as getDataAttributeDescription, but the annotation here is the
			// attribute declaration's own.
			Element element = annotation.getElement();
			NodeList documentationList = element.getElementsByTagName("xsd:documentation");
			if(documentationList != null && documentationList.getLength() > 0)
			{
				Node node = documentationList.item(0);

				attributeDescription = node.getTextContent();
				if(attributeDescription != null)
				{
					//clean up the text
					attributeDescription = attributeDescription.trim();
					Pattern p = Pattern.compile("\n");
					Matcher m = p.matcher(attributeDescription);
					attributeDescription = m.replaceAll("");
					p = Pattern.compile("	");
					m = p.matcher(attributeDescription);
					attributeDescription = m.replaceAll("");
					p = Pattern.compile("<br/>");
					m = p.matcher(attributeDescription);
					attributeDescription = m.replaceAll("");
					p = Pattern.compile(" {2,}");
					m = p.matcher(attributeDescription);
					attributeDescription = m.replaceAll(" ");
				}
			}
		}

		return attributeDescription;
	}


	/**
	 * Returns the first studio:property (or meta:property) element found in the
	 * annotation's application information, or null if there is none.
	 */
	public Element getStudioPropertyElement(XSDAnnotation annotation)
	{
		if(annotation == null)
			return null;

		Element ret = null;
		// Each application-information entry is cast to a DOM Element and searched in turn; the
		// first entry holding a matching tag decides the result.
		EList userInformationList = annotation.getApplicationInformation();

		for(int i = 0; i < userInformationList.size(); i++)
		{
			ret = (Element) userInformationList.get(i);
			
			// The prefixed "studio:property" name is tried first; "meta:property" is searched only
			// when an entry has none.
			NodeList nodeList = ret.getElementsByTagName(SCHEMA_STUDIO_ELEMENT_TAG_NAME);
			
			if(nodeList == null || nodeList.getLength() == 0){
				nodeList = ret.getElementsByTagName(NEW_SCHEMA_STUDIO_ELEMENT_TAG_NAME);
			}
			
			if(nodeList.getLength() >= 1)
				return (Element) nodeList.item(0);
		}

		return null;
	}

	/**
	 * The method collects all the event parameters defined in schema and fills into a vector.
	 * event:parameter tags are used when no nfc:parameter tags are present.
	 * @param xsdAttributeDeclaration represents a tag of an attribute definied in schema for an element
	 * @return null if the declaration or its type annotation is missing
	 */
	public static  Vector<String> getEventParameters(XSDAttributeDeclaration xsdAttributeDeclaration)
	{
		
		if(xsdAttributeDeclaration == null)
			return null;		
		
		XSDAnnotation xsdAnnotation = xsdAttributeDeclaration.getTypeDefinition().getAnnotation();
		
		if(xsdAnnotation == null)
			return null;
		
		EList userInformationList = xsdAnnotation.getApplicationInformation();
		
		Set<String> eventParameters = new TreeSet<String>();
		// "id" is present in every returned list, even when no parameter tags exist.
		eventParameters.add(DEFAULT_EVENT_ID_PARAMETER); //Add 'id' to every event parameters list
		
		for(int i = 0; i < userInformationList.size(); i++)
		{
			Object obj = userInformationList.get(i) ;
			
			if(obj instanceof Element){
				Element element = (Element)obj;
				
				NodeList nodeList = element.getElementsByTagName(NFC_PARAMETER_ELEMENT_TAG_NAME);
				
				// The fallback is decided per application-information element, so one entry can
				// use nfc:parameter while another uses event:parameter.
				if(nodeList == null || nodeList.getLength() == 0){
					nodeList = element.getElementsByTagName(EVENT_PARAMETER_ELEMENT_TAG_NAME);
				}
				
				for(int j = 0; j<nodeList.getLength(); j++){
					String value = ((Element)nodeList.item(j)).getAttribute(EVENT_PARAMETER_NAME);
					eventParameters.add(value);
				}
			}
		}
		
		return new Vector<String>(eventParameters);	
		
	}
	
	/**
	 * The method maps a datatype to the PropertyObject
	 * 
	 * @param attributeDeclaration
	 * @param attributeDef
	 */
	public void populatePropertyObject(XSDAttributeDeclaration attributeDeclaration, PropertyObject attributeDef)
	{
		attributeDef._xsdAttributeDeclaration = attributeDeclaration;

		String attributeName = attributeDef._xsdAttributeDeclaration.getName();
		// _name must be set before populateTypeValues, because that method compares _name with the
		// font attribute names.
		attributeDef._name = attributeName;

		populateTypeValues(attributeDef._xsdAttributeDeclaration, attributeDef);
		
		// Display name and category come from the declaration's studio property. The description
		// is read only when that property exists, and it comes from the simple type
		// "name-attribute-type".
		Element studioProperty = getStudioPropertyElement(attributeDef._xsdAttributeDeclaration.getAnnotation());
		if(studioProperty != null)
		{
			attributeDef._displayName = studioProperty.getAttribute(SCHEMA_DISPLAY_NAME_ATTRIBUTE);
			attributeDef._category = studioProperty.getAttribute(SCHEMA_CATEGORY_ATTRIBUTE);

			attributeDef._description = getDataAttributeDescription(attributeName);
		}

		if(attributeDef._displayName == null || attributeDef._displayName.equals(""))
			attributeDef._displayName = attributeDef._name;

		if(attributeDef._category == null || attributeDef._category.equals(""))
			attributeDef._category = BASIC_CATEGORY;

	}
	
	/**
	 * Collects the distinct category attributes of the studio properties on the given attribute
	 * uses, in sorted order. A null list gives an empty set.
	 */
	public TreeSet<String> getCurrentSelectionValidCategories(EList<XSDAttributeUse> attributeUses){
		TreeSet<String> categories = new TreeSet<String>() ;
		
		if(attributeUses != null){					
			for(int i = 0; i < attributeUses.size(); i++){
				XSDAttributeUse attributeUse = attributeUses.get(i);
				XSDAnnotation annotation = attributeUse.getContent().getAnnotation();
								
				Element studioProperty = getStudioPropertyElement(annotation);
				
				if(studioProperty != null)
					categories.add(studioProperty.getAttribute(SCHEMA_CATEGORY_ATTRIBUTE));
			}			
		}
						
		return categories ;
	}

	/**
	 * The method gets property value from XML schema, and populates the PropertyObject.
	 * @param attributeDeclaration
	 * @return void
	 */
	public void populateTypeValues(XSDAttributeDeclaration attributeDeclaration, PropertyObject propertyObject)
	{
		Vector<String> values = new Vector<String>();
		XSDSimpleTypeDefinition simpleType = (XSDSimpleTypeDefinition) attributeDeclaration.getType();

		// A boolean gets the values true and false, which the final step turns into a choice list
		// [true, false, ""].
		if("boolean".equals(simpleType.getName()) )
		{
			values.add("true"); //$NON-NLS-1$
			values.add("false"); //$NON-NLS-1$ 
		}
		else if(FOUR_COLOR_ATTRIBUTE_TYPE.equals(simpleType.getName()))
		{
			// Four-color collects no values, so it still passes through the final branch, where an
			// anyURI primitive or a studio property type can replace _type.
			propertyObject._type = FOUR_COLOR_ATTRIBUTE_TYPE;
		}
		else if(FOUR_BORDERSTYLE_ATTRIBUTE_TYPE.equals(simpleType.getName()))
		{
			propertyObject._type = FOUR_BORDERSTYLE_ATTRIBUTE_TYPE;
			handleUnionListValues(simpleType, values);
		}
		else if(FOUR_MEASURE_ATTRIBUTE_TYPE.equals(simpleType.getName()))
		{
			propertyObject._type = FOUR_MEASURE_ATTRIBUTE_TYPE;
			handleUnionListValues(simpleType, values);
		}
		else if(INTEGER4_ATTRIBUTE_TYPE.equals(simpleType.getName()))
		{
			propertyObject._type = INTEGER4_ATTRIBUTE_TYPE;
			// The integer4 type gets a single value, "px".
			values.add("px");
		}
		else if(SELECT_ATTRIBUTE_TYPE.equals(simpleType.getName()))
		{
			propertyObject._type = SELECT_ATTRIBUTE_TYPE;
		}
		else
		{
			// In the default case, enumeration literals are collected in facet order, duplicates
			// included.
			EList enumerationFacets = simpleType.getEnumerationFacets();
			for(int i = 0; i < enumerationFacets.size(); i++)
			{
				XSDEnumerationFacet enumField = (XSDEnumerationFacet) enumerationFacets.get(i);

				EList valueList = enumField.getValue();

				for(int j = 0; j < valueList.size(); j++)
				{
					Object val = valueList.get(j);

					if(val instanceof String)
					{
						values.add((String) val);
					}
				}
			}
			
			// For the four font attributes, an empty enumeration falls back to expanding union and
			// list member types.
			if(values.size() == 0 && 
					(propertyObject._name.equals("fontFamily") || 
							propertyObject._name.equals("fontStyle") || 
							propertyObject._name.equals("fontWeight") || 
							propertyObject._name.equals("textDecoration")))
				handleUnionListValues(simpleType, values);
		}

		// Non-empty values turn every type except the four listed ones into "choice", with an
		// empty string appended as the last value. For example, an enumeration {left, right} gives
		// [left, right, ""]. _type must be non-null when this is reached.
		if(values.size() != 0)
		{
			if(!propertyObject._type.equals(FOUR_BORDERSTYLE_ATTRIBUTE_TYPE) 
					&& !propertyObject._type.equals(FOUR_MEASURE_ATTRIBUTE_TYPE)
					&& !propertyObject._type.equals(INTEGER4_ATTRIBUTE_TYPE)
					&& !propertyObject._type.equals(SELECT_ATTRIBUTE_TYPE))
			{
				propertyObject._type = CHOICE_PROPERTY_TYPE;
				values.addElement("");
			}
		}
		else if(CLASS_ATTRIBUTE_TYPE.equals(simpleType.getName())) 
		{
			propertyObject._type = CHOICE_PROPERTY_TYPE;
		}
		else
		{
			// get the type of the file from the type defn
			XSDSimpleTypeDefinition simpleTypeDef = simpleType.getPrimitiveTypeDefinition();

			// A simple type derived from anyURI is typed as a file, and any allowed extensions
			// come from the type's studio property.
			if(simpleTypeDef != null && simpleTypeDef.getAliasName() != null && simpleTypeDef.getAliasName().equals(FILE_PROPERTY_TYPE))
			{
				propertyObject._type = simpleTypeDef.getAliasName();

				Element studioProperty = getStudioPropertyElement(simpleType.getAnnotation());
				if(studioProperty != null)
					propertyObject._extensions = studioProperty.getAttribute(SCHEMA_FILE_EXTENSION);
			}
			else {
				// type from the studio property of the type, then of the declaration
				Element studioProperty = getStudioPropertyElement(simpleType.getAnnotation());
				// The type's own studio property is tried first; the declaration's studio property
				// applies only when that left _type null or empty.
				if(studioProperty != null) {
					propertyObject._type = studioProperty.getAttribute(SCHEMA_TYPE_ATTRIBUTE);
				}
				
				studioProperty = getStudioPropertyElement(attributeDeclaration.getAnnotation());
				if(studioProperty != null && (propertyObject._type == null || propertyObject._type.length() == 0)) {
					propertyObject._type = studioProperty.getAttribute(SCHEMA_TYPE_ATTRIBUTE);
				}
			}
		}

		// Copies the values into a fresh array, which is empty when nothing was collected.
		propertyObject._values = new String[values.size()];
		for(int i = 0; i < values.size(); i++)
		{
			propertyObject._values[i] = values.get(i);
		}
	}

	/**
	 * Adds enumeration literals that are not already present, then follows the type's variety:
	 * union members, the list item type, or units parsed from the pattern of the two size types.
	 * The caller's vector accumulates across recursive calls.
	 */
	private void handleUnionListValues(XSDSimpleTypeDefinition simpleType, Vector<String> values)
	{
		EList enumerationFacets = simpleType.getEnumerationFacets();
		for(int i = 0; i < enumerationFacets.size(); i++)
		{
			XSDEnumerationFacet enumField = (XSDEnumerationFacet) enumerationFacets.get(i);

			EList valueList = enumField.getValue();

			for(int j = 0; j < valueList.size(); j++)
			{
				Object val = valueList.get(j);

				if(val instanceof String)
				{
					if(!values.contains(val))
						values.add((String) val);
				}
			}
		}
		
		if(simpleType.getVariety().getValue() == XSDVariety.UNION)
		{
			NodeList nl = simpleType.getElement().getElementsByTagName("xsd:union");
			Element elem = (nl != null) ? (org.w3c.dom.Element) nl.item(0) : null;
			if(elem != null)
			{
				// Member type names are split on single spaces and each is looked up as written
				// with getTypeDef on _schema; names that resolve to nothing or to a complex type
				// are skipped.
				String names[] = elem.getAttribute("memberTypes").split(" ");
				for(int i = 0; i < names.length; i++)
				{
					XSDTypeDefinition xsdTypeDef = this.getTypeDef(_schema, names[i]);
					if(xsdTypeDef != null && xsdTypeDef instanceof XSDSimpleTypeDefinition)
						handleUnionListValues((XSDSimpleTypeDefinition) xsdTypeDef, values);
				}
			}
		}
		else if(simpleType.getVariety().getValue() == XSDVariety.LIST)
			handleUnionListValues(simpleType.getItemTypeDefinition(), values);
		else if(simpleType.getVariety().getValue() == XSDVariety.ATOMIC && (simpleType.getName().equals("size-extension-type") || simpleType.getName().equals("size-pixel-type")))
		{
			// Only the first xsd:pattern is read. Each two-lowercase-letter run or "%" in its
			// value becomes a unit, so "[0-9]+(px|em|%)" gives px, em and %. These are added
			// without the duplicate check used above.
			NodeList nl = simpleType.getElement().getElementsByTagName("xsd:pattern");
			Element elem = (nl != null) ? (org.w3c.dom.Element) nl.item(0) : null;
			if(elem != null)
			{
				Matcher m = Pattern.compile("[a-z][a-z]|%").matcher(elem.getAttribute("value"));
				while (m.find())
			       values.add(m.group());
			}
		}
	}

	/**
	 * Checks a value against a simple type by variety: union members are tried in turn, list
	 * tokens are each checked and counted, and atomic types use isValidLiteral. A null or empty
	 * value is always invalid here.
	 */
	private boolean isValidAttributeValue(XSDSimpleTypeDefinition simpleType, String attributeValue)
	{
		boolean valid = false;
		
		if(attributeValue == null || attributeValue.length() == 0)
			return valid;
		
		int itemType = simpleType.getVariety().getValue();
		if(itemType == XSDVariety.UNION)
		{
			NodeList nl = simpleType.getElement().getElementsByTagName("xsd:union");
			Element elem = (nl != null) ? (org.w3c.dom.Element) nl.item(0) : null;
			if(elem != null)
			{
				StringTokenizer memberTypes = new StringTokenizer(elem.getAttribute("memberTypes"), " ");
				while(memberTypes.hasMoreTokens())
				{
					// Unlike handleUnionListValues, member names are resolved with the schema's
					// own type resolution. The first member that accepts the value makes the union
					// valid, and members that are not simple types are ignored.
					XSDTypeDefinition xsdTypeDef = _schema.resolveTypeDefinition(memberTypes.nextToken());
					if(xsdTypeDef instanceof XSDSimpleTypeDefinition && isValidAttributeValue((XSDSimpleTypeDefinition) xsdTypeDef, attributeValue))
					{
						valid = true;
						break;
					}
				}
			}
		}
		else if(itemType == XSDVariety.LIST)
		{
			XSDSimpleTypeDefinition listItemTypeDef = simpleType.getItemTypeDefinition();
			// A list with no item type definition leaves the value invalid.
			if(listItemTypeDef != null)
			{
				// Commas and spaces both separate list items. For a list with maxLength 2, "1, 2,
				// 3" has three valid tokens but fails the length check because 3 > 2.
				StringTokenizer valueList = new StringTokenizer(attributeValue, ", ");
				int listSize = valueList.countTokens();
				valid = true;
				while(valueList.hasMoreTokens())
				{
					valid = isValidAttributeValue(listItemTypeDef, valueList.nextToken());
					if(!valid)
						break;
				}
				
				if(valid)
				{
					// A list type without an effective min or max length facet leaves that bound
					// open.
					int minListSize = simpleType.getEffectiveMinLengthFacet() == null ? 0 : simpleType.getEffectiveMinLengthFacet().getValue();
					int maxListSize = simpleType.getEffectiveMaxLengthFacet() == null ? Integer.MAX_VALUE : simpleType.getEffectiveMaxLengthFacet().getValue();
					if(listSize < minListSize || listSize > maxListSize)
						valid = false;
				}
			}
		}
		else
			valid = simpleType.isValidLiteral(attributeValue);
		
		return valid;
	}
	
	/**
	 * The method checks if the value for attribute is valid
	 * 
	 * @param xsdAttributeDeclaration
	 * @param attributeValue
	 * @return null if the value is valid or empty, otherwise an error message
	 */
	public String isAttributeValid(XSDAttributeDeclaration xsdAttributeDeclaration, String attributeValue)
	{
		String errorMessage = null;

		// The declaration's type must be a simple type; it is cast before the empty check.
		XSDSimpleTypeDefinition simpleType = (XSDSimpleTypeDefinition) xsdAttributeDeclaration.getType();

		// An empty or null value counts as valid and yields null.
		if(attributeValue == null || attributeValue.length() == 0)
			return errorMessage;
		
		if(isValidAttributeValue(simpleType, attributeValue))
			return errorMessage;
		else
		{
			XSDSimpleTypeDefinition.Assessment assessment = simpleType.assess(attributeValue);
			// Once the value fails, the result is non-null even if assessment reports no
			// diagnostics, so the caller still sees an error, just with an empty message.
			errorMessage = "";
			Collection localDiagnostics = assessment.getLocalDiagnostics();
			if(localDiagnostics != null)
			{
				Object[] diagsArr = localDiagnostics.toArray();
				if(diagsArr != null && diagsArr.length >= 1)
				{
					// The display name comes only from a meta:property tag inside the annotation;
					// without one, the text "null" appears in the message.
					String attributeDisplayName = xsdAttributeDeclaration.getAnnotation() == null ? null : this.getAttributeDisplayName(xsdAttributeDeclaration.getAnnotation());
					// A declaration without an annotation has no display name.
					String description = xsdAttributeDeclaration.getAnnotation() == null ? "" : getAnnotationDescription(xsdAttributeDeclaration.getAnnotation());
					description = formatDescription(description);
					
					// Lines are joined with "\n<br/>". The diagnostics' own text is not included;
					// getProblemString returns the first of them separately.
					errorMessage = "The value \"" + attributeValue + "\" is not valid for " + attributeDisplayName + "."
					 + "\n<br/>This attribute expects type " + xsdAttributeDeclaration.getName() + "." + "\n<br/>" + description;
				}
			}
		}
		
		return errorMessage;
	}

	/**
	 * Reads the display-name attribute of the first meta:property element under the annotation's
	 * DOM element, or returns null. Unlike getStudioPropertyElement, studio:property tags are not
	 * searched.
	 */
	private String getAttributeDisplayName(XSDAnnotation annotation)
	{
		String attributeDisplayName = null;
		Element studioPropertyElement = annotation.getElement();
		NodeList nodeList = studioPropertyElement.getElementsByTagName(NEW_SCHEMA_STUDIO_ELEMENT_TAG_NAME);
		if(nodeList.getLength() > 0)
		{
			NamedNodeMap attrMap = nodeList.item(0).getAttributes();
			Node displayNameNode = attrMap.getNamedItem(SCHEMA_DISPLAY_NAME_ATTRIBUTE);
			if(displayNameNode != null)
				attributeDisplayName = displayNameNode.getNodeValue();
		}
		return attributeDisplayName;
	}

	/**
	 * Turns a null description into an empty string and trims any other.
	 */
	private String formatDescription(String description)
	{
		if(description == null)
			return "";
		
		return description.trim();
	}

	/**
	 * Returns the message of the first local diagnostic from assessing the value, or an empty
	 * string when there is none. The value is not checked for validity first.
	 */
	public String getProblemString(XSDSimpleTypeDefinition simpleType, String attrValue)
	{
		XSDSimpleTypeDefinition.Assessment assessment = simpleType.assess(attrValue);
		String problemString = "";

		Collection localDiagnostics = assessment.getLocalDiagnostics();
		if(localDiagnostics != null)
		{
			Object[] diagsArr = localDiagnostics.toArray();
			if(diagsArr != null && diagsArr.length >= 1)
			{
				XSDDiagnostic diag = (XSDDiagnostic) diagsArr[0];
				problemString = diag.getMessage();

			}
		}

		return problemString;
	}

	public XSDSchema getSchema()
	{
		return _schema;
	}

	
	/**
	 * Cuts the 13-character postfix off the alias name, so "panel-element-type" gives "panel"; an
	 * alias shorter than the postfix makes substring throw.
	 */
	public static String getObnonorComponentName(XSDComplexTypeDefinition xsdComplexTypeDef)
	{
		String name = xsdComplexTypeDef.getAliasName();
		int elementIndex = name.length() - COMPLEX_ELEMENT_POSTFIX.length();
		
		return name.substring(0, elementIndex);
	}
	
	/**
	 * Searches the attribute uses of every top-level complex type in schema order and returns the
	 * first declaration with the given name. When several types declare the same name, the
	 * earliest one wins.
	 */
	public XSDAttributeDeclaration getAttribute(String attributeName)
	{
		if(_schema == null)
			return null;

		EList typeDefinitions = _schema.getTypeDefinitions();

		for(int i = 0; i < typeDefinitions.size(); i++)
		{
			Object obj = typeDefinitions.get(i);
			if(obj instanceof XSDComplexTypeDefinition)
			{
				XSDComplexTypeDefinition complexTypeDef = (XSDComplexTypeDefinition) obj;
				EList attributeUsesList = complexTypeDef.getAttributeUses();

				for(int j = 0; j < attributeUsesList.size(); j++)
				{
					XSDAttributeUse attributeUse = (XSDAttributeUse) attributeUsesList.get(j);
					XSDAttributeDeclaration declaration = attributeUse.getAttributeDeclaration();
					if(declaration.getName().equals(attributeName))
						return declaration;
				}
			}
		}

		return null;

	}

	public boolean containsEvents(String elementName)
	{
		// An unknown element has no events.
		XSDComplexTypeDefinition complexType = getComplexType(elementName);
		if(complexType == null)
			return false;

		EList attributeUses = complexType.getAttributeUses();

		for(int i = 0; i < attributeUses.size(); i++)
		{
			XSDAttributeUse attributeDef = (XSDAttributeUse) attributeUses.get(i);
			XSDAttributeDeclaration attributeDeclaration = attributeDef.getAttributeDeclaration();
			String attributeName = attributeDeclaration.getName();

			if(attributeName.startsWith(EVENT_ATTRIBUTE_PREFIX))
				return true;
		}

		return false;

	}

	/**
	 * Returns event attribute names in attribute-use order, or an empty vector when the element's
	 * type is unknown.
	 */
	public Vector<String> getEventNames(String elementName)
	{
		Vector<String> eventList = new Vector<String>();

		XSDComplexTypeDefinition complexType = getComplexType(elementName);
		if(complexType == null)
			return eventList;

		EList attributeUses = complexType.getAttributeUses();

		for(int i = 0; i < attributeUses.size(); i++)
		{
			XSDAttributeUse attributeDef = (XSDAttributeUse) attributeUses.get(i);
			XSDAttributeDeclaration attributeDeclaration = attributeDef.getAttributeDeclaration();
			String attributeName = attributeDeclaration.getName();

			if(attributeName.startsWith(EVENT_ATTRIBUTE_PREFIX))
				eventList.addElement(attributeName);
		}

		return eventList;

	}

	/**
	 * Same selection as getEventNames, but returns the declarations so callers can read their
	 * types and annotations.
	 */
	public Vector<XSDAttributeDeclaration> getEventObjects(String elementName)
	{
		Vector<XSDAttributeDeclaration> eventAttributeDcls = new Vector<XSDAttributeDeclaration>();

		XSDComplexTypeDefinition complexType = getComplexType(elementName);
		if(complexType == null)
			return eventAttributeDcls;

		EList attributeUses = complexType.getAttributeUses();

		for(int i = 0; i < attributeUses.size(); i++)
		{
			XSDAttributeUse attributeDef = (XSDAttributeUse) attributeUses.get(i);
			XSDAttributeDeclaration attributeDeclaration = attributeDef.getAttributeDeclaration();
			String attributeName = attributeDeclaration.getName();

			if(attributeName.startsWith(EVENT_ATTRIBUTE_PREFIX))
				eventAttributeDcls.addElement(attributeDeclaration);
		}

		return eventAttributeDcls;

	}

	public String[] getImageAttributeNames(String elementName)
	{
		Vector<String> names = new Vector<String>();

		// This returns null when no schema is loaded; the loop below reads its length directly.
		String[] attributeNames = getAttributeNames(elementName, null);

		for(int i = 0; i < attributeNames.length; i++)
		{
			// The declaration is looked up by name across all complex types, so the first one with
			// that name in schema order decides the type, which need not be the one declared on
			// this element.
			XSDAttributeDeclaration xsdAttribute = getAttribute(attributeNames[i]);
			XSDTypeDefinition xsdType = xsdAttribute.getType();
			XSDSimpleTypeDefinition xsdSimpleType = xsdType.getSimpleType();
			String typeName = xsdSimpleType.getName();

			if(typeName.equals(IMAGE_ATTRIBUTE_TYPE_NAME))
				names.addElement(attributeNames[i]);
		}

		return names.toArray(new String[names.size()]);
	}
	
	/**
	 * Result strings: "true" when valid; "TagName:…AttributeName:…AttributeValue:…\n" when
	 * invalid; "false" when the element's type is unknown; and "false: TagName:…" when the
	 * attribute is not declared. The invalid case does not start with "false", so callers must
	 * compare with "true".
	 */
	public String validateAttribute(String elementName, String attributeName, String attributeValue)
	{
		String spaceBuffer = "    " ;
		
		XSDComplexTypeDefinition complexType = getComplexType(elementName);
		if(complexType == null)
			return "false";

		EList attributeUses = complexType.getAttributeUses();

		for(int i = 0; i < attributeUses.size(); i++)
		{
			XSDAttributeUse attributeDef = (XSDAttributeUse) attributeUses.get(i);
			XSDAttributeDeclaration attributeDeclaration = attributeDef.getAttributeDeclaration();
			if(attributeDeclaration.getName().equals(attributeName))
			{
				// Any non-null result counts as a failure, including the empty message
				// isAttributeValid can return.
				String errMessage =
						isAttributeValid(attributeDeclaration, attributeValue);

				if( errMessage != null){
					// For element "button", attribute "width" and value "abc", this yields
					// "TagName:button    AttributeName:width    AttributeValue:abc\n", using four
					// spaces as separators.
					return  "TagName:" + elementName + spaceBuffer 
							+ "AttributeName:" + attributeName + spaceBuffer
							+ "AttributeValue:"+attributeValue + "\n";
				}else{
					return "true" ;
				}
			}

		}
		
		return "false: TagName:" + elementName + spaceBuffer 
		+ "AttributeName:" + attributeName + "\n";
		
	}

	/**
	 * Reports whether the element's complex type has an attribute use with this name; an unknown
	 * element gives false.
	 */
	public boolean containsAttribute(String elementName, String attributeName)
	{
		XSDComplexTypeDefinition complexType = getComplexType(elementName);
		if(complexType == null)
			return false;

		EList attributeUses = complexType.getAttributeUses();

		for(int i = 0; i < attributeUses.size(); i++)
		{
			XSDAttributeUse attributeDef = (XSDAttributeUse) attributeUses.get(i);
			XSDAttributeDeclaration attributeDeclaration = attributeDef.getAttributeDeclaration();
			if(attributeDeclaration.getName().equals(attributeName))
				return true;
		}

		return false;
	}

	public  boolean containsElement(String parentName, String childName, String targetNamespace){
		XSDComplexTypeDefinition complexType = getComplexType(parentName);
		if(complexType == null)
			return false;
		
		// Only particle content is searched; simple or empty content yields false.
		XSDComplexTypeContent content = complexType.getContentType();

		if (content instanceof XSDParticle)
			return containsElement(((XSDParticle)content).getTerm(), childName, targetNamespace);
		
		return false;
	}

	/**
	 * Searches the term and its nested groups depth first for an element declaration whose name
	 * equals childName, ignoring occurrence limits. targetNamespace matters only for wildcards.
	 */
	public boolean containsElement(XSDTerm term, String childName, String targetNamespace)
	{
		if(term instanceof XSDElementDeclaration)
		{
			XSDElementDeclaration element = (XSDElementDeclaration)term;
			// Names are compared as written, without any namespace.
			if ( childName.equals(element.getName()) ) 
				return true;
		}
		else if (term instanceof XSDModelGroup)
		{
			XSDModelGroup group = (XSDModelGroup)term;
			EList particles = group.getParticles();
			for (int i=0; i < particles.size(); i++)
				if ( containsElement(((XSDParticle)particles.get(i)).getTerm(), childName, targetNamespace) ) 
					return true;
		}
		else if (term instanceof XSDParticle)
		{
			XSDParticle particle = (XSDParticle)term;
			if ( containsElement(particle.getTerm(), childName, targetNamespace) ) 
				return true;
		}
		else if (term instanceof XSDWildcard) 
		{
			// only <xs:any> wildcards are checked with XSDWildcard.allows
			XSDWildcard wildcard = (XSDWildcard)term;
			Element domElement = wildcard.getElement();
			if("any".equals(domElement.getLocalName()) ) {
				return wildcard.allows(targetNamespace);
			}
		}
				
		return false;
	}

	/**
	 * When the top particle sets maxOccurs explicitly and contains the child anywhere, that value
	 * is returned directly. Otherwise the count comes from the nested terms; an unknown parent or
	 * non-particle content gives 0.
	 */
	public  int childElementCount(String parentName, String childName, String targetNamespace){
		XSDComplexTypeDefinition complexType = getComplexType(parentName);
		if(complexType == null)
			return 0;
		
		int count = 0;
		XSDComplexTypeContent content = complexType.getContentType();

		if (content instanceof XSDParticle) {
			XSDParticle particle = (XSDParticle)content;
			XSDTerm groupTerm = particle.getTerm();
			if ( particle.isSetMaxOccurs() &&  this.containsElement(groupTerm, childName, targetNamespace) ) {
				return particle.getMaxOccurs();
			}
			else {
				count = childElementCount(groupTerm, childName, targetNamespace);
			}
		}
		
		return count ;
	}

	//-- passed a term, return the allowed number of occurrences of childName
	public int childElementCount(XSDTerm thisTerm, String childName, String targetNamespace) {
		int elementCount = 0 ;
		
		if(thisTerm instanceof XSDElementDeclaration) {
			XSDElementDeclaration element = (XSDElementDeclaration)thisTerm;
			// A bare element declaration yields 0 even when its name matches; counts come from the
			// particles that hold it.
			if (childName.equals(element.getName())) {
				return elementCount;
			}
		}
		else {		
			if (thisTerm instanceof XSDModelGroup) {
				XSDModelGroup group = (XSDModelGroup)thisTerm;
				EList particles = group.getParticles();
				
				for (int i=0; i < particles.size(); i++) {				
					XSDParticle child = (XSDParticle)particles.get(i);
					// Only the first particle that contains the child is used, even if later
					// particles contain it too.
					if (containsElement(child.getTerm(), childName, targetNamespace)) 
					{
						Object container = thisTerm.eContainer();
					
						// The enclosing group's limit is combined with the child's, not
						// multiplied. For a group maxOccurs 3 and child maxOccurs 2 the result is
						// 2; an unbounded group gives UNBOUNDED; and a group maxOccurs 0 gives 0.
						if(container instanceof XSDParticle)
						{
							int maxOccurs = ((XSDParticle)container).getMaxOccurs();
							int childMaxOccurs = child.getMaxOccurs();
							
							if(maxOccurs == XSDParticle.UNBOUNDED || (childMaxOccurs == XSDParticle.UNBOUNDED && maxOccurs != 0))
								elementCount = XSDParticle.UNBOUNDED;
							else if(maxOccurs == 0)
								elementCount = 0;
							else
								elementCount = child.getMaxOccurs();
						}
						else
							elementCount =	child.getMaxOccurs() ;
					
						break ;
					}
				}
			}
			else if (thisTerm instanceof XSDParticle) {
				XSDParticle particle = (XSDParticle)thisTerm;
				if (containsElement(particle.getTerm(), childName, targetNamespace)) {
					elementCount = particle.getMaxOccurs();
				}
			}
			else if (thisTerm instanceof XSDWildcard) {
				XSDWildcard wildcard = (XSDWildcard)thisTerm;
				Element domElement = wildcard.getElement();	
				
				// assume any tag allow any number of occurrence
				if("any".equals(domElement.getLocalName()) ) {
					elementCount = Integer.MAX_VALUE;
				}
			}
		}
		
		return elementCount ;
	}

	public boolean containsLayoutManager(String obnonorComponentName)
	{
        
    	if("nxml".equals(obnonorComponentName) || "xal".equals(obnonorComponentName) ){
    		// nxml and xal are treated as containing a layout
    		return true ;
    	}
		
		
		
		// For other components, the content model is searched for any child element that
		// LayoutUtil reports as a layout manager or pane layout.
		XSDComplexTypeDefinition complexType = getComplexType(obnonorComponentName);
		if(complexType == null)
			return false;
		
		XSDComplexTypeContent content = complexType.getContentType();

		if (content instanceof XSDParticle)
			return containsLayoutManager(((XSDParticle)content).getTerm());
		
		return false;
	}
	
	/**
	 * Recursion mirrors containsElement, but the test is applied to element names through
	 * LayoutUtil; wildcards never count.
	 */
	public boolean containsLayoutManager(XSDTerm term)
	{
		if(term instanceof XSDElementDeclaration)
		{
			String name =((XSDElementDeclaration) term).getName();
			if ( LayoutUtil.isLayoutManager(name) ) return true;
			if ( LayoutUtil.isPaneLayout(name) ) return true;
		}
		else if (term instanceof XSDModelGroup)
		{
			XSDModelGroup group = (XSDModelGroup)term;
			EList particles = group.getParticles();
			for (int i=0; i < particles.size(); i++)
				if ( containsLayoutManager(((XSDParticle)particles.get(i)).getTerm()) ) return true;
		}
		else if (term instanceof XSDParticle)
		{
			XSDParticle particle = (XSDParticle)term;
			if ( containsLayoutManager(particle.getTerm()) ) return true;
		}		
		return false;
		
	}
	
	/**
	 * Counts every element declaration object contained anywhere in the type's tree, including
	 * nested groups; maxOccurs is ignored and an unknown type gives 0.
	 */
	public int getElementCount(String obnonorComponentName) {
		XSDComplexTypeDefinition complexType = getComplexType(obnonorComponentName);
		if(complexType == null)
			return 0;
		
		TreeIterator eIter = complexType.eAllContents();
		if(eIter == null)
			return 0;
		
		int numElems = 0;
		while(eIter.hasNext()) {
			Object elem = eIter.next();
			if(elem instanceof XSDElementDeclaration)
				numElems++;
		}
		
		return numElems;
	}
	
	// Uses the xml schema definition to determine whether to allow
	// content text inside the component declaration
	public boolean hasMixedType(String obnonorComponentName) {
		// An unknown component is treated as not allowing text.
		XSDComplexTypeDefinition complexType = getComplexType(obnonorComponentName);
		
		if(complexType == null)
			return false;
		
		return complexType.isMixed();
	}

	/**
	 * Gets the values from the schema for an attribute
	 * 
	 * @param componentName
	 * @param attributeName
	 * @return A Vector of values or empty Vector if none
	 */
	public Vector<String> getAttributeValues(String componentName, String attributeName)
	{
		Vector<String> values = new Vector<String>();

		// Returns an empty vector when the component's type is missing, not complex, or lacks the
		// attribute.
		EList attributeUses = getProperties(componentName);
		if(attributeUses == null)
			return values;

		for(int i = 0; i < attributeUses.size(); i++)
		{
			XSDAttributeUse attributeUse = (XSDAttributeUse) attributeUses.get(i);
			XSDAttributeDeclaration attributeDeclaration = attributeUse.getContent();

			if(attributeDeclaration.getName().equals(attributeName))
			{
				return getAttributeValues(attributeDeclaration);
			}
		}

		return values;
	}

	/**
	 * Gets the values from the schema for an attribute declaration
	 * 
	 * @param attributeDeclaration
	 * @return A Vector of values or empty Vector if none
	 */
	public Vector<String> getAttributeValues(XSDAttributeDeclaration attributeDeclaration)
	{
		Vector<String> values = new Vector<String>();

		XSDSimpleTypeDefinition typeDefinition = (XSDSimpleTypeDefinition) attributeDeclaration.getType();
		EList enumerationFacets = typeDefinition.getEnumerationFacets();

		for(int i = 0; i < enumerationFacets.size(); i++)
		{
			XSDEnumerationFacet enumField = (XSDEnumerationFacet) enumerationFacets.get(i);

			EList valueList = enumField.getValue();

			for(int j = 0; j < valueList.size(); j++)
			{
				Object val = valueList.get(j);
				if(val instanceof String)
				{
					values.add((String) val);
				}
			}
		}

		return values;
	}

	public void mergeSchema(ObnonorProject project, String fileName)
	{
		// Merging needs a base schema; nothing happens until read has loaded one.
		if(_schema == null)
			return;

		//load external schema
		String relativePath = FileUtil.convertToProjectRelativeString(project, fileName);
		// The key for the merged schema is the physical path, and unLoadMergedSchema looks it up
		// using that same path.
		String physicalFileName = project.getProject().getFile(relativePath).getRawLocation().toOSString();

		// unmerged external schema
		unLoadMergedSchema(physicalFileName);

		// A separate parser loads the external file, so this parser's _schema and _fileName stay
		// untouched during the load. If that read loads nothing, for example without a Display,
		// nothing is merged.
		SchemaParser externalSchema = new SchemaParser();
		try
		{
			externalSchema.read(physicalFileName);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		if(externalSchema.getSchema() != null)
		{
			XSDSchema xsdSchema = externalSchema.getSchema();
			// The schema is recorded before its types are merged, so it stays registered even if
			// merging or validation throws.
			this._mergeSchema.put(physicalFileName, xsdSchema);

			try{
				// merge external schema
				mergeLists(_schema.getTypeDefinitions(), xsdSchema.getTypeDefinitions());
				// update recomputes the schema's derived state after the appended types; validate
				// then checks the combined schema. Any exception is printed and ignored.
				_schema.update();
				_schema.validate();
			}catch(Exception e){
				e.printStackTrace();
			}

		}

	}

	/**
	 * Removes the type definitions previously merged from this path and forgets the entry; an
	 * unknown path or a missing base schema leaves everything as it is.
	 */
	private void unLoadMergedSchema(String fileName)
	{
		if(_schema == null || _mergeSchema == null)
			return;

		XSDSchema oldSchema = _mergeSchema.get(fileName);
		if(oldSchema != null)
		{
			unMergeLists(_schema.getTypeDefinitions(), oldSchema.getTypeDefinitions());
			_mergeSchema.remove(fileName);
		}

	}

	/**
	 * Appends the child list's type definitions one by one to the end of the main list.
	 */
	private void mergeLists(EList<XSDTypeDefinition> mainList, EList<XSDTypeDefinition> childList)
	{
		for(int i = 0; i < childList.size(); i++)
		{
			mainList.add(childList.get(i));
		}
	}

	/**
	 * Removes each child definition from the main list using the list's equality check;
	 * definitions not present are skipped.
	 */
	private void unMergeLists(EList<XSDTypeDefinition> mainList, EList<XSDTypeDefinition> childList)
	{
		for(int i = 0; i < childList.size(); i++)
		{
			mainList.remove(childList.get(i));
		}
	}

	/**
	 * Gets the names of all child elements allowed by the content model of an element.
	 * 
	 * @param obnonorComponentName
	 * @return vector of children
	 */
	public Vector<String> getChildElements(String obnonorComponentName)
	{
		// An unknown component, or one whose content is not a particle, yields an empty vector.
		XSDComplexTypeDefinition complexType = getComplexType(obnonorComponentName);
		Vector<String> childNamesVector = new Vector<String>();
		
		if(complexType == null)
			return childNamesVector;
		
		XSDComplexTypeContent content = complexType.getContentType();

		if (content instanceof XSDParticle)
			getChildElements(((XSDParticle)content).getTerm(), childNamesVector);
			
		return childNamesVector;
	}
	
	/**
	 * Adds element names depth first in particle order, keeping duplicates and skipping wildcards.
	 */
	public void getChildElements(XSDTerm term, Vector<String> childNamesVector) {
		if(term instanceof XSDElementDeclaration)
		{
			XSDElementDeclaration element = (XSDElementDeclaration)term;
			childNamesVector.addElement(element.getName()) ; 						
		} else if (term instanceof XSDModelGroup) {
			XSDModelGroup group = (XSDModelGroup)term;
			EList particles = group.getParticles();
			for (int i=0; i < particles.size(); i++)
				getChildElements(((XSDParticle)particles.get(i)).getTerm(), childNamesVector);
		} else if (term instanceof XSDParticle) {
			XSDParticle particle = (XSDParticle)term;
			getChildElements(particle.getTerm(), childNamesVector);
		}
	}	
	
	// Similar to overloaded method except it returns instances of elements rather than names
	public Vector<XSDElementDeclaration> getChildElementTypes(String parentName)	{
		XSDComplexTypeDefinition complexType = getComplexType(parentName);
		Vector<XSDElementDeclaration> childTermsVector = new Vector<XSDElementDeclaration>();
		
		if(complexType == null)
			return childTermsVector;
		
		XSDComplexTypeContent content = complexType.getContentType();

		if (content instanceof XSDParticle)
			getChildElementTypes(((XSDParticle)content).getTerm(), childTermsVector);
			
		return childTermsVector;
	}
	
	/**
	 * A declaration already present in the vector is not added again, so the same declaration
	 * reached through two groups appears once.
	 */
	public void getChildElementTypes(XSDTerm term, Vector<XSDElementDeclaration> childTermsVector) {
		if(term instanceof XSDElementDeclaration)
		{
			XSDElementDeclaration element = (XSDElementDeclaration)term;

			if(!childTermsVector.contains(term))
				childTermsVector.addElement(element) ;
		} else if (term instanceof XSDModelGroup) {
			XSDModelGroup group = (XSDModelGroup)term;
			EList particles = group.getParticles();
			for (int i=0; i < particles.size(); i++)
				getChildElementTypes(((XSDParticle)particles.get(i)).getTerm(), childTermsVector);
				
		} else if (term instanceof XSDParticle) {
			XSDParticle particle = (XSDParticle)term;
			getChildElementTypes(particle.getTerm(), childTermsVector);
		}
	}

	public String getFileName()
	{
		return _fileName;
	}

	public boolean isInGroup(String groupName, String elementName) {
		// Requires a loaded schema; _schema is used without a null check. The first top-level
		// group definition with the given alias name decides the result.
		EList groups = _schema.getModelGroupDefinitions();
		for(int i = 0; i < groups.size(); i++) {
			XSDModelGroupDefinition xsdModelGroupDefinition = (XSDModelGroupDefinition) groups.get(i);
			String name = xsdModelGroupDefinition.getAliasName();

			if(name != null && name.equals(groupName)) {
				return this.isInGroup(xsdModelGroupDefinition.getModelGroup(), elementName);
			}
		}
		return false;	
	}

	/**
	 * Walks the group's contents and follows particles only; an element matches by alias name, and
	 * nested model groups are searched recursively.
	 */
	private boolean isInGroup(XSDModelGroup modelGroup, String elementName) {
		for (Object group : modelGroup.getContents()) {
			if (group instanceof XSDParticle) {
				XSDParticle particle = (XSDParticle) group;
				XSDTerm term = particle.getTerm();
				if (term instanceof XSDElementDeclaration) {
					XSDElementDeclaration element = (XSDElementDeclaration) term;
					if (element.getAliasName().equals(elementName)) {
						return true;
					}
				}
				else if(term instanceof XSDModelGroup ) {
					if( this.isInGroup((XSDModelGroup)term, elementName)  ) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Gives the element's description from the schema.
	 * 
	 * @param elementName The element that we want to retrieve the description for.
	 * @return The element's description as recorded in the schema.
	 */
	public String getXsdDescription(String elementName) {
		// The default text is returned when the element's type is unknown, has no annotation, or
		// has no user information.
		String description = "No Description";
		XSDComplexTypeDefinition complexType = getComplexType(elementName);
		if(complexType == null)
			return description;
		XSDAnnotation annotation = complexType.getAnnotation();
		if(annotation == null)
			return description;
		// The first user information entry is taken as the description.
		EList info = annotation.getUserInformation();
		if (info != null && info.size() > 0) 
			description = ((Element)info.get(0)).getTextContent();
		return description;		
	}
	
	/**
	 * Checks whether the child may still be added to the parent: returns false if the
	 * child belongs to a singleton choice group of which the parent already contains
	 * a member.
	 * 
	 * @param parent The parent Element
	 * @param child The child Element
	 * @return
	 */
	public boolean checkMaxOccurrence(Element parent, Element child) {
		
		// Missing elements are rejected, while an unknown parent type is not restricted at all.
		if ((parent == null) || (child == null))
			return false;

		// Tag names are used as written, including any prefix, both for the type lookup and for
		// comparing children.
		String parentName = parent.getTagName();
		String childName = child.getTagName();

		XSDComplexTypeDefinition parentDefinition = getComplexType(parentName);
		if(parentDefinition == null)
			return true;

		// Building the descriptor can throw a RuntimeException for unsupported content models, and
		// this method does not catch it.
		ComponentClassDescriptor ccd =  getComponentClassDescriptor(parentDefinition, parentName);
		
		if (ccd != null) {
			ComponentContentDescriptor ccod = ccd.getComponentContentDescriptor(childName);
			
			// Only a singleton child with a choice group is limited. For a choice group {a, b}
			// with an existing child b, adding a gives false. A child already attached to the
			// parent also matches its own name and gives false.
			if ((ccod != null) && (ccod._isSingleton == true) && (ccod._choices != null) 
					&& (ccod._choices.length > 0)) {
				
				NodeList childNodes = parent.getChildNodes();
				if (childNodes != null && childNodes.getLength() > 0 ) {
						
					for ( String choice : ccod._choices)
						for (int curChild = 0; curChild < childNodes.getLength(); ++curChild ) {
							Node suspectChild = childNodes.item(curChild);
							
							// Text and other non-element nodes are ignored.
							if (suspectChild instanceof Element) {
								String curChildName = ((Element) suspectChild).getTagName();
								if (choice != null && choice.equals(curChildName)) return false;
							} 
						}
				}
			}
		}
		return true;
	}
	
	/* Cache of class descriptors keyed by target namespace and type name. */
	protected static Map<String, ComponentClassDescriptor> ccdMap = 
		new HashMap<String, ComponentClassDescriptor>();
	
	public ComponentClassDescriptor getComponentClassDescriptor(
			XSDComplexTypeDefinition ctd, String ctdName){
		if( ctd==null )  return null;
		
		// The cache key uses the type name, but the stored element name is whichever ctdName was
		// passed on the first call.
		ComponentClassDescriptor ccd 
		  = ccdMap.get(ctd.getTargetNamespace() + ctd.getName());
		if(ccd!=null) return ccd;
		
		ccd = new ComponentClassDescriptor(ctdName);
		// The descriptor is cached before its contents are built; if building throws, the partly
		// filled descriptor stays in the map and later calls return it.
		ccdMap.put(ctd.getTargetNamespace() + ctd.getName(), ccd);
		
		XSDComplexTypeContent content = ctd.getContentType();
		// Content with no particle children, such as empty content, yields a descriptor without
		// contents.
		if (content != null) {
			{
				List elements = content.eContents();
				for ( Iterator iterator = elements.iterator(); iterator.hasNext(); ) {
					
					Object element = iterator.next();
					if (element instanceof XSDElementDeclaration) {
						throw new  RuntimeException("Dangling element declaration not handled!" );
					}
					else if (element instanceof XSDModelGroup) {
						
						XSDModelGroup xsdModelGroup = (XSDModelGroup) element;
						// The group's particle supplies the occurrence limit, where -1 means
						// unbounded; nothing has followed yet, so names and choice descriptors
						// start as null.
						processModelGroupForContentMethods(xsdModelGroup, ccd, null, null,
								xsdModelGroup.getCompositor().getValue(), ((XSDParticle)xsdModelGroup.getContainer()).getMaxOccurs() );
						
						if ( iterator.hasNext() ) throw new RuntimeException("Unhandled: complex type with multiple model groups/particles.");
					}
					else if (element instanceof XSDModelGroupDefinition) {
						// For a group reference, the definition's containing particle supplies
						// both the group and its limit.
						XSDParticle modelParticle = (XSDParticle) ((XSDModelGroupDefinition)element).getContainer();
						XSDModelGroup modelGroup = (XSDModelGroup) modelParticle.getTerm();
						processModelGroupForContentMethods(modelGroup, ccd, null, null,
								modelGroup.getCompositor().getValue(), modelParticle.getMaxOccurs());
						if ( iterator.hasNext() ) throw new RuntimeException("Unhandled: complex type with multiple model groups/particles.");

					}
						
					else {
						throw new RuntimeException("Not element not model, wha?");
					}
				}
			}
		}
		
		return ccd;
	}
	
	/**
	 * Walks a model group recursively and adds a content descriptor to the class
	 * descriptor for each element the group allows.
	 * 
	 * Only sequences, choices and alls are handled; other combinations throw.
	 * 
	 * @param modelGroup Model Group
	 * @param ccd Class Descriptor to add methods to
	 * @param names Names of elements that follow this group
	 * @param lastChoiceDescriptors choice descriptors collected by an enclosing group, or null
	 * @param level compositor value of the group
	 * @param minOccurrs max occurrence of the particle containing the group
	 */
	public void processModelGroupForContentMethods(XSDModelGroup modelGroup, ComponentClassDescriptor ccd,
			ArrayList<String> names, ArrayList<ComponentContentDescriptor> lastChoiceDescriptors, int level, int minOccurrs) { 

		// Exactly one of these flags is true for a sequence, choice or all; any other value
		// reaches the final else branch and throws.
		boolean inSequence = level == XSDCompositor.SEQUENCE_LITERAL.getValue();
		boolean isChoice = level == XSDCompositor.CHOICE_LITERAL.getValue(); // any order
		boolean isAll = level == XSDCompositor.ALL_LITERAL.getValue(); // any order
		
		// A choice block without collected descriptors starts its own list; sub group choices get rolled up
		ArrayList<ComponentContentDescriptor> choiceDescriptors = lastChoiceDescriptors;
		// A choice that is not nested inside another choice starts its own descriptor list, so all
		// members of one outermost choice end up in one group.
		if ( isChoice ) {
			if (lastChoiceDescriptors == null) {
				choiceDescriptors = new ArrayList<ComponentContentDescriptor>();
			}
		}
		// The particles are copied into an array so each one can look ahead at the siblings after
		// it.
		Iterator iterator = modelGroup.getParticles().iterator();
		ArrayList<XSDParticle> siblings = new ArrayList<XSDParticle>();
		while ( iterator.hasNext() ) {
			siblings.add((XSDParticle) iterator.next());
		}
		XSDParticle[] siblingParticles = new XSDParticle[siblings.size()];
		siblings.toArray(siblingParticles);
		
		for (int i=0; i < siblingParticles.length; i++) {
			
			XSDParticle modelGroupParticle = siblingParticles[i];

			if ( inSequence ) {

				// A sequence must occur exactly once. The only exception is a single-particle
				// unbounded sequence, which is reprocessed as an unbounded choice; any other count
				// throws.
				if (minOccurrs != 1) {
					// A member of a sequence has maxOccurs particle that is not 1
					if(siblingParticles.length == 1 && minOccurrs == -1){
						// Sequence with one unbounded element is treated as a choice
						processModelGroupForContentMethods(modelGroup,
								ccd, names, lastChoiceDescriptors, XSDCompositor.CHOICE, minOccurrs);
						return;
					}
					else
					throw new RuntimeException("Unhandled: Max Occurrence for sequence not 1 is " + minOccurrs);					
				}
				else {
					ArrayList<String> followingNames = new ArrayList<String>();
					
					// Following names are the element names of every later sibling, including
					// elements nested anywhere inside later groups, plus the names passed in from
					// outside. For a sequence header, body, footer, the header gets [body,
					// footer], the body gets [footer], and the footer gets none.
					for (int fi = i+1; fi < siblingParticles.length; ++fi) {
						if (siblingParticles[fi].getTerm()
								instanceof XSDElementDeclaration)
							followingNames
									.add(((XSDElementDeclaration) siblingParticles[fi]
											.getTerm()).getName());
						else if(siblingParticles[fi].getTerm()
								instanceof XSDModelGroup){
							XSDModelGroup m = ((XSDModelGroup)siblingParticles[fi].getTerm());
							for (TreeIterator eIter = m.eAllContents(); eIter.hasNext(); ) {
								Object  obj = eIter.next();
								if(obj instanceof XSDParticle){
									XSDTerm term = ((XSDParticle)obj).getTerm();
									if(term instanceof XSDElementDeclaration)
										followingNames.add(((XSDElementDeclaration)term).getName());
								}
							}
						}
							
					}
					
					
					// Only an element with maxOccurs exactly 1 becomes a singleton, forming a
					// choice group of its own.
					boolean isSingleton = modelGroupParticle.getMaxOccurs() == 1;
					if (names != null)
						followingNames.addAll(names);
					
					if (modelGroupParticle.getTerm() instanceof XSDElementDeclaration) {
						XSDElementDeclaration childXsdElement = (XSDElementDeclaration)modelGroupParticle.getTerm();
						ComponentContentDescriptor newMethod = 
							new ComponentContentDescriptor(childXsdElement.getName(), isSingleton, inSequence);
						// With no following names, setFollowing is never called and getFollowing
						// returns null.
						if(followingNames.size() > 0){
							String[] tmp = new String[followingNames.size()];
							followingNames.toArray(tmp);
							newMethod.setFollowing(tmp);
						}
						ccd.addContent(newMethod);
					}
					else if (modelGroupParticle.getTerm() instanceof XSDModelGroup) {
						// nested sequence/choice/all, let it handle the level
						XSDModelGroup nestedGroup = (XSDModelGroup)modelGroupParticle.getTerm();
						// A nested group receives this element's following names and the current
						// choice list, and takes its limit from its own particle.
						processModelGroupForContentMethods(nestedGroup, ccd, followingNames, choiceDescriptors, 
								nestedGroup.getCompositor().getValue(), modelGroupParticle.getMaxOccurs());						
					}
	//TODO: Handle wildcards within a sequence.					
	//TODO: handle sequences of sequences.
				}
			}
			else if (isAll) {
				// we create fine-grained methods for each member called in en masse
				if (modelGroupParticle.getTerm() instanceof XSDModelGroup) {
					XSDModelGroup particleGroup = (XSDModelGroup)modelGroupParticle.getTerm();
					// An all may contain nested choice or all groups, which are processed as all
					// with limit 1, but a nested sequence throws.
					if (particleGroup.getCompositor().getValue() == XSDCompositor.SEQUENCE_LITERAL.getValue())
						throw new RuntimeException("State not handled internal sequence in all");
					processModelGroupForContentMethods(particleGroup, ccd, names, choiceDescriptors, 
							XSDCompositor.ALL_LITERAL.getValue(), 1);
				}
				else if (modelGroupParticle.getTerm() instanceof XSDElementDeclaration) {				
					XSDElementDeclaration childXsdElement = (XSDElementDeclaration)modelGroupParticle.getTerm();
					// Every member of an all is a singleton, and its following names are those
					// passed in from outside.
					ComponentContentDescriptor newMethod = 
						new ComponentContentDescriptor(childXsdElement.getName(), true, inSequence);
					if(names!=null){
						String[] tmp = new String[names.size()];
						names.toArray(tmp);
						newMethod.setFollowing(tmp);
					}
					ccd.addContent(newMethod);
				}
								
			}
			else if (isChoice) {
				
				// Members of an unbounded choice can repeat, so they are not singletons and are
				// not added to the choice list; no choice group is set for them.
				if (minOccurrs == -1 /*unbound*/ ) {
					
					if (modelGroupParticle.getTerm() instanceof XSDModelGroup) {
						XSDModelGroup particleGroup = (XSDModelGroup)modelGroupParticle.getTerm();
						// A nested sequence inside an unbounded choice throws; other nested groups
						// are processed as unbounded choices.
						if (particleGroup.getCompositor().getValue() == XSDCompositor.SEQUENCE_LITERAL.getValue())
							throw new RuntimeException("State not handled internal sequence in unbound choice");
						processModelGroupForContentMethods(particleGroup, ccd, names, choiceDescriptors, 
								XSDCompositor.CHOICE_LITERAL.getValue(), -1);
					}
					else if (modelGroupParticle.getTerm() instanceof XSDElementDeclaration) {				
						XSDElementDeclaration childXsdElement = (XSDElementDeclaration)modelGroupParticle.getTerm();
						ComponentContentDescriptor newMethod = 
							new ComponentContentDescriptor(childXsdElement.getName(), false, inSequence);
						if(names!=null){
							String[] tmp = new String[names.size()];
							names.toArray(tmp);
							newMethod.setFollowing(tmp);
						}
						ccd.addContent(newMethod);
					}
				}
				else {
					
					
					// A bounded choice must occur exactly once; any other finite limit throws.
					if (minOccurrs != 1) 
						throw new RuntimeException("Illegal state max Occurrence is finite and not 1 for choice");

					if ( modelGroupParticle.getTerm() instanceof XSDElementDeclaration
							|| modelGroupParticle.getTerm() instanceof XSDWildcard  ) {
						
						// wildcards add no descriptor
						if (modelGroupParticle.getTerm() instanceof XSDElementDeclaration) {
							XSDElementDeclaration childXsdElement = (XSDElementDeclaration)modelGroupParticle.getTerm();
							ComponentContentDescriptor newMethod = 
								new ComponentContentDescriptor(childXsdElement.getName(), true, inSequence);
							
							// Each member joins the shared choice list as well as the class
							// descriptor; the list is what later links members into one group.
							choiceDescriptors.add(newMethod);
							ccd.addContent(newMethod);
							
							// store the names that follow this choice
							if(names!=null){
								String[] tmp = new String[names.size()];
								names.toArray(tmp);
								newMethod.setFollowing(tmp);
							}
						}
					}
					else if (modelGroupParticle.getTerm() instanceof XSDModelGroup) {
						XSDModelGroup particleGroup = (XSDModelGroup)modelGroupParticle.getTerm();
						// A nested group keeps the same choice list, so members of nested choices
						// join the enclosing choice's group.
						processModelGroupForContentMethods(particleGroup, ccd, names, choiceDescriptors, 
								particleGroup.getCompositor().getValue(), modelGroupParticle.getMaxOccurs());						
					}
					// The choice group is only known after going through the list of
					// elements, so the descriptors are linked up once the list is complete.
				}
			}
			else { // Alternate Compositor
				throw new RuntimeException("Unhandled model particle(not all, choice, or sequence: " + modelGroupParticle.toString());
			}
		}

		// Now we need to go through and actually set up the choice list in the descriptor
		if ( choiceDescriptors != null ) {
			
			// Every collected member gets the full name list as its choice group. For a choice (a,
			// b, choice(c)), each of a, b and c ends with [a, b, c]; the outermost call runs last,
			// so its list wins.
			String[] choices = new String[choiceDescriptors.size()];
			for (int i=0; i < choiceDescriptors.size(); ++i) 
				choices[i] = choiceDescriptors.get(i).getName();
			for (int i=0; i < choiceDescriptors.size(); ++i) 
				choiceDescriptors.get(i).setChoiceGroup(choices);
		}
	}

	/**
	 * Holds the content descriptors of one element type, at most one per child name.
	 */
	public static class ComponentClassDescriptor {
		
		public Vector<ComponentContentDescriptor> _contents = 
			new Vector<ComponentContentDescriptor>();
		
		public String _elementName;
		
		/**
		 * Starts as false and changes only through setTextContent.
		 */
		public boolean _hasTextContent = false;
		
		public String getElementName() {
			return _elementName;
		}

		public void setElementName(String elementName) {
			_elementName = elementName;
		}

		public ComponentClassDescriptor(String elementName) {
			_elementName = elementName;	
		}
		
		public void setTextContent(boolean hasText) {
			_hasTextContent = hasText;
		}
		
		public String getName(){
			return _elementName;
		}
		
		/**
		 * Duplicates are detected by name, not by identity.
		 */
		private boolean containsClass(ComponentContentDescriptor s){
			for(int i=0;i<_contents.size();i++){
				if(_contents.elementAt(i).getName().equals(s.getName()))
					return true;
			}
			return false;
		}
		
		/**
		 * The first descriptor added for a name is kept, and later ones with the same name are
		 * ignored.
		 */
		public void addContent(ComponentContentDescriptor newMethod)  {
			if(!containsClass(newMethod))
			_contents.add(newMethod);
		}
		
		public boolean canHaveText() {
			return _hasTextContent;
		}

		/**
		 * Performs a linear search by child name; returns null when that child has no descriptor.
		 */
		public ComponentContentDescriptor getComponentContentDescriptor(String methodName) {
			
			ComponentContentDescriptor d = null;
			for(int i=0;i<_contents.size();i++){
				d = _contents.get(i);
				if (methodName.equals(d.getName()))
						return d;
			}
			
			return null;
		}
			
	}	
	
	/**
	 * Lightweight Wrapper for the method contained in a class.  This is essentially the Schema
	 * Wrapper for beans/DTDs that indicates some of their semantics.  This include methods that can be called,
	 * values for method and their restrictions.
	 */
	public static class ComponentContentDescriptor {
		/**
		 * The child element name this descriptor stands for.
		 */
		public String _name;
		/**
		 * Names of the choice group this child belongs to; checkMaxOccurrence rejects a second
		 * member of it. It is null for a non-singleton until a group is set.
		 */
		public String[] _choices;
		/**
		 * Names set through setFollowing: the later elements collected by
		 * processModelGroupForContentMethods, or null when there are none.
		 */
		public String[] _beforeComponents;
		
		/**
		 * True when the child may appear at most once in its position.
		 */
		public boolean _isSingleton;
		public boolean _isInSequence;
		
		public String getName() {
			return _name;
		}

		public ComponentContentDescriptor(String contentName, boolean singletonValue, boolean inSequence) {
			_name = contentName;
			_isSingleton = singletonValue;
			_isInSequence = inSequence;
			
			// a singleton forms a choice group of its own
			if (_isSingleton) {
				// A singleton starts as a group containing only its own name; membership in a
				// choice replaces this list afterwards.
				setChoiceGroup(new String[] {_name});
			}
		}

		/**
		 * Replaces the whole group array; several descriptors may share the same array.
		 */
		public void setChoiceGroup(String choices[]) {
			_choices = choices;
		}
		
		/**
		 * Stores the array as given; getFollowing returns that same array.
		 */
		public void setFollowing(String[] beforeNode){
			 _beforeComponents = beforeNode;
		}
		
		public String[] getFollowing(){
			return _beforeComponents;
		}
	}
	
	
	
}
