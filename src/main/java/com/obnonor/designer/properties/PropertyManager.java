/*
 * Builds and caches the Eclipse property-sheet descriptors for designer elements, reading each
 * element's schema attributes through a SchemaParser chosen per namespace and project. One lazily
 * created instance holds a single map of descriptors. Every cache hit re-points the descriptor's
 * property object at the requesting element, so a shared descriptor speaks for whichever element
 * asked for it last. getPropertyDescriptors merges attributes the schema lacks with schema
 * attributes, filtered by the current sheet category and user preferences, while
 * getObnonorPropertyObject picks the editor class from the property type the schema reports.
 * Validation helpers add a border-position clash check, and getPropertySheet finds the open
 * Properties view.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.properties.fourdialogs.FourPropertyDescriptor;
import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.utils.DataHelper;
import com.obnonor.xml.ElementImpl;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;

public class PropertyManager 
{
	/**
	 * Created on the first getInstance call; the descriptor map lives as long as this instance, so
	 * descriptors persist until clearPropertiesMap empties it.
	 */
	private static PropertyManager _propertyManager = null;
	/**
	 * Keyed by plain attribute name for custom and fixed attributes, or by getPropertyLookupName
	 * for schema attributes; both key styles share this map, and a descriptor's label, category
	 * and editor class are fixed when it is first built.
	 */
	private HashMap<String, PropertyDescriptor> _propertyObjectHashMap = new HashMap<String, PropertyDescriptor>();
	private String [] filterFlags = new String[1];
    
	private PropertyManager()
    {
        // Holds the standard Eclipse property-sheet filter id for expert properties.
        filterFlags[0] = "org.eclipse.ui.views.properties.expert";
    }
    
    /**
     * Construction and create() run only on the first call; later calls return the same instance.
     */
    public static PropertyManager getInstance()
    {
        if(_propertyManager == null)
        {
            _propertyManager = new PropertyManager();
            _propertyManager.create();
        }
        
        return _propertyManager;
    }
    
    /**
     * Drops every cached descriptor so the next lookup rebuilds it; a changed label preference
     * (display names versus raw attribute names) reaches existing descriptors only this way,
     * because the label is chosen when a descriptor is created.
     */
    public void clearPropertiesMap()
    {
    	_propertyObjectHashMap.clear();
    }
    
    public void create()
    {

    }
    
    /**
     * Returns null when the element's designer has no project. A non-blank namespace with a
     * project schema repository uses that repository's parser for the namespace; a blank namespace
     * or a missing repository falls back to the designer's UI schema parser.
     */
    private SchemaParser getSchemaParser(ElementModel elementModel)
    {
    	String nsUri = elementModel.getNamespaceUri();
    	
    	// The editor may be open without a project
    	if( elementModel.getDesigner().getProject() == null )
    	{
    		return null;
    	}
    	
		SchemaRepository repository = 
			SchemaManager.getSchemaRepository( elementModel.getDesigner().getProject() );
		
		SchemaParser parser;
		if( nsUri != null && nsUri.trim().length() > 0 && repository != null )
			parser = repository.getSchemaParser( nsUri );
		else
			parser = elementModel.getDesigner().getUiSchemaParser();
		
		return parser;
    }
    
	/**
	 * Works in two passes: first attributes on the element that the schema lacks, then every
	 * schema attribute that passes the category and preference filters. Without a parser or
	 * property list, every attribute on the element is returned under the custom-attributes
	 * category with no filtering at all.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors(NxPropertySource propertySource)
    {
        ElementModel elementModel = propertySource.getElementModel();
        String localName = elementModel.getLocalName();
        SchemaParser parser = getSchemaParser(elementModel);
        
        // V1 plugin elements get the properties of a panel.
		if(!ScreenDuplicator.isJavaPlugin(elementModel.getNamespaceUri()))
		{
			// Outside Java plugins, a V1 plugin element is looked up as a panel, so both the
			// property list and the containsAttribute checks below use the panel's schema entry.
			if (ScreenDuplicator.isV1Plugin(parser, localName)){
				localName = "panel";
			}
		}
        
        EList list;
        if( parser != null )
        	list = parser.getProperties( localName );
        else
        	list = null;
        
        if(list != null)
        {
            Vector<Object> vector = new Vector<Object>();
            String [] attributeNames = elementModel.getAttributeNames();
            
            // Add OUR custom attributes not supported by parser:
            for(int i = 0; i < attributeNames.length; i++)
            {
				if (parser != null && 
						!parser.containsAttribute(localName, attributeNames[i]))
				{
					Object value = null;
	           	 		
	           	 	// The namespace declaration is never offered as an editable property.
	           	 	if (attributeNames[i].equals(PropertiesMessages.xmlns))
	           	 	{
	           	 		continue;
	           	 	}
					
	           		// The descriptor is built and cached before the category test, so custom
	           		// attributes enter the cache even on tabs that hide them.
	           		IPropertyDescriptor descriptor = getPropertyDescriptor(elementModel,
														attributeNames[i], attributeNames[i], 
														PropertiesMessages.property_tab_customize_attributes_category);
					
	           	 	// Custom attributes appear only on the all tab or the custom-attributes tab.
	           	 	if(NxTabbedPropertySheetPage.currentCategory.equals(
												PropertiesMessages.property_tab_all) || 
	           	 	NxTabbedPropertySheetPage.currentCategory.equals(
									PropertiesMessages.property_tab_customize_attributes_category))
	           	 	{
	           	 		vector.add(descriptor);
	           	 	}
				}
            }
            
            // Add supported attributes:
            for(int i = 0; i < list.size(); i++)
            {
                // Each XSDAttributeUse yields a cached or new descriptor whose id is the property
                // object carrying the attribute's name, used to read the element's current value.
                PropertyDescriptor propertyDescriptor = getObnonorPropertyObject((XSDAttributeUse)list.get(i), 
                                elementModel, parser);
                ObnonorPropertyObject property = (ObnonorPropertyObject)propertyDescriptor.getId();
                String value = elementModel.getAttribute(property._name);
                
                // The filters combine as an AND: the tab must match, then each enabled preference
                // must pass. For example, with the with-values and event filters both on, an event
                // attribute with a blank value fails at the value test, and a non-event attribute
                // with a value fails at the last test.
                if(NxTabbedPropertySheetPage.currentCategory.equals(
                                PropertiesMessages.property_tab_all) || 
                        NxTabbedPropertySheetPage.currentCategory.equals(
                                propertyDescriptor.getCategory()))
                {
                    //If the user turned attribute w/values filter on
                    //display only attributes that have values.
                    if(!ObnonorPreferences.isDisplayAttributeWithValues() ||
                        (value != null && value.trim().length() > 0))
                    {
                        //If the user turned the attribute w/bound values
                        //filter on then display only attributes that are
                     	//governed by unresolved bound data. 
                        if(!ObnonorPreferences.isDisplayAttributeWithBoundValues()||
                                DataHelper.needsResolving(value))
                        {
                            //If the user turned the event attribute property filter
                            //on, then display only attributes beginning with
                            //the event name prefix.
                            if(!ObnonorPreferences.isDisplayEventAttributes() ||
                                    property._name.startsWith(
                                            PropertiesMessages.event_name_prefix))
                            {
                                vector.add(propertyDescriptor);
                            }
                        }
                    }
                }
            }
            
			// Custom attributes come before schema attributes in the returned array.
			return vector.toArray(new IPropertyDescriptor[vector.size()]);
		}
		else
		{
			// Nothing we can do so at least make user aware we know about this
			// attribute...
	        String [] attributeNames = elementModel.getAttributeNames();
	        
	        // One descriptor per element attribute, in the order getAttributeNames returns them.
	        IPropertyDescriptor[] descriptors = new IPropertyDescriptor[attributeNames.length];
	        for(int i = 0; i < attributeNames.length; i++)
	        {
	            String attrName = attributeNames[i];
	            
	            descriptors[i] = getPropertyDescriptor(elementModel,
	                            attrName, attrName, 
	                            PropertiesMessages.
	                                property_tab_customize_attributes_category);
	        }
	        
	        return descriptors;
		}
    }
    
    /**
     * Two fixed descriptors, src then id, in the basic category with translated display names;
     * they share the name-keyed cache with custom attributes.
     */
    public IPropertyDescriptor[] getMcoPropertyDescriptors(ElementModel model)
    {
        Vector<IPropertyDescriptor> vector = new Vector<IPropertyDescriptor>();
        IPropertyDescriptor descriptor = getPropertyDescriptor(model,
		        "src", PropertiesMessages.source);
        vector.addElement(descriptor);
        descriptor = getPropertyDescriptor(model,
		                "id", PropertiesMessages.id);
        vector.addElement(descriptor);
        
        return vector.toArray(new IPropertyDescriptor[vector.size()]);
    }
    
    /**
     * Looks up the cache by plain name first; on a hit only the element is updated, so the
     * displayName and category passed here are ignored once a descriptor with this name exists. A
     * miss builds a JSP descriptor for names with the scriptlet prefix, otherwise a text
     * descriptor, and caches it.
     */
    public IPropertyDescriptor getPropertyDescriptor(ElementModel element, String name, String displayName, String category)
    {
    	PropertyDescriptor propertyDescriptor = _propertyObjectHashMap.get(name);
    	if(propertyDescriptor != null)
    	{
    		ObnonorPropertyObject property = ((ObnonorPropertyObject) propertyDescriptor.getId());
    		property._element = element;
    		return propertyDescriptor;
    	}
    	
    	ObnonorPropertyObject property = new ObnonorPropertyObject();
		property._element = element;
		property._displayName = displayName;
		property._name = name;
		property._category = category;
		
		// With the raw-names preference on, the attribute name becomes the label; otherwise the
		// display name does.
		String labelStr = !ObnonorPreferences.isDisplayAttributeNames() ? 
                property._displayName : property._name;
        if(name.startsWith("JSP_JAVA_SCRIPTLET_"))
        {
            propertyDescriptor = new JSPPropertyDescriptor(property,  labelStr);
        }
        else
        {
            propertyDescriptor = new TextPropertyDescriptor(property,  labelStr);
        }
        // The property object is the descriptor's id and validator and keeps a back reference to
        // its descriptor.
        property._propertyDescriptor = propertyDescriptor;
		propertyDescriptor.setCategory(property._category);
		propertyDescriptor.setDescription(property._description);
        propertyDescriptor.setValidator(property);

    	_propertyObjectHashMap.put(name, propertyDescriptor);
        return propertyDescriptor;
    }
    
    /**
     * Same as the public overload, fixed to the basic category.
     */
    private IPropertyDescriptor getPropertyDescriptor(ElementModel element, String name, String displayName)
    {
		return getPropertyDescriptor(element, name, displayName, 
	                                     PropertiesMessages.basic_category);
    }
    
    /**
     * Returns the cached descriptor for this attribute and data-source situation, or builds one
     * after the parser fills the property object; the type string then selects the descriptor
     * class, and empty or unrecognised types get a plain text descriptor.
     */
    public PropertyDescriptor getObnonorPropertyObject(XSDAttributeUse attribute, ElementModel element, SchemaParser parser)
    {
        XSDAttributeDeclaration attributeDecl = attribute.getContent();
    	PropertyDescriptor propertyDescriptor = null;
        ObnonorPropertyObject property = null;
        String name = attributeDecl.getName();
        String default_def_value = "";
        
        // The key carries the document data source id when there is one, so the same attribute is
        // cached separately as a select-attribute editor and as plain text.
        String idx = this.getPropertyLookupName(element, attribute, name);
        propertyDescriptor = _propertyObjectHashMap.get(idx);
        
        //if found, just return this descriptor.
        if(propertyDescriptor != null)
        {
            property = ((ObnonorPropertyObject) propertyDescriptor.getId());
            property._element = element;
            return propertyDescriptor;
        }
        
        //else create the descriptor.
        property = new ObnonorPropertyObject();
		property._element = element;
        
        //populate the property with information from the schema
        if(parser != null)
        {
            parser.populatePropertyObject(attributeDecl, property);
        }
        String labelStr = !ObnonorPreferences.isDisplayAttributeNames() ? property._displayName : property._name;
        if(property._type == null || property._type.length() == 0)
        {
            propertyDescriptor = new TextPropertyDescriptor(property,  labelStr);
        }
        else
        {
        	if(property._type.equals(PropertiesMessages.choice_property_type))
        	{
        	    EditableComboBoxPropertyDescriptor combo = new EditableComboBoxPropertyDescriptor(property, labelStr, property._values);
        	    propertyDescriptor = combo;
        	    // Font name and family combos accept typed values as well as the schema's choices.
        	    if(property._name.equals("fontName") || property._name.equals("fontFamily"))
        	    {
        	        combo.setEditable(true);
        	    }
        	    
                propertyDescriptor.setLabelProvider(property);
        	}
        	else if(property._type.equals(PropertiesMessages.color_property_type))
        	{
        	    propertyDescriptor = new ColorAttributePropertyDescriptor(property, labelStr);
                propertyDescriptor.setLabelProvider(property);
        	}
        	else if(property._type.equals(PropertiesMessages.event_property_type))
        	{
                propertyDescriptor = new EventPropertyDescriptor(property, labelStr);
                propertyDescriptor.setLabelProvider(property);
            }
        	else if(property._type.equals(PropertiesMessages.file_property_type))
        	{
        		FilePropertyDescriptor fileDescriptor =
        			new FilePropertyDescriptor(property, labelStr);
        		propertyDescriptor = fileDescriptor;
        		fileDescriptor.setPropertyObject(property);
        		fileDescriptor.setExtensions(property._extensions);
				propertyDescriptor.setLabelProvider(property);
			}
        	else if (property._type.equals( PropertiesMessages.select_attribute_type ))
        	{
        		// Only a document data source, or no data source attribute at all, gets the select
        		// dialog. Traced cases: attribute absent (null) gives the dialog; a
        		// whitespace-only value gives plain text; a non-blank id gives the dialog only if
        		// some documentDataSource element carries that id.
        		boolean isDocDataSource = false;
        		
				String dataSourceId = element.getAttribute( PropertiesMessages.data_source );
        		
        		if( dataSourceId != null )
        		{
        			if( dataSourceId.trim().length() != 0 )
        			{
        				//check to see if the data source is a document data source
        				if( isDataSourceADocumentDataSource( element ) )
        					isDocDataSource = true;
        			}
        		}
        		else
        		{
        			// no data source at all
        			isDocDataSource = true;
        		}
        		
        		if( isDocDataSource )
        		{
	        		propertyDescriptor = new SelectAttributePropertyDescriptor(
	        				property, labelStr, element);
	                propertyDescriptor.setLabelProvider(property);
        		}
        		else
        		{
        			propertyDescriptor = new TextPropertyDescriptor(property, labelStr);
        		}
        	}
        	else if (property._type.equals(PropertiesMessages.rich_text_property_type))
        	{
	        	propertyDescriptor = new TextAttributePropertyDescriptor(property,
											labelStr);
	        	propertyDescriptor.setLabelProvider(property);
        	}
        	else if (property._type.equals("four-color-attribute-type")
        				|| property._type.equals("four-borderStyle-attribute-type")
        					|| property._type.equals("four-measure-attribute-type")
        						|| property._type.equals("integer4-attribute-type"))
        	{
	        	propertyDescriptor = new FourPropertyDescriptor(parser, property,
										labelStr);
	        	propertyDescriptor.setLabelProvider(property);
        	}
        	else
        	{
				propertyDescriptor = new TextPropertyDescriptor(property, labelStr);
        	}
        }
        
        // Same wiring as the name-keyed path, with category and description taken from what the
        // parser filled in.
        property._propertyDescriptor = propertyDescriptor;
		propertyDescriptor.setCategory(property._category);
		propertyDescriptor.setDescription(property._description);
        propertyDescriptor.setValidator(property);
        
        // The key is recomputed from the same element, attribute and name, so it equals idx.
        _propertyObjectHashMap.put(this.getPropertyLookupName(element, attribute, name), propertyDescriptor);
        
        return propertyDescriptor;
    }
    
	/**
	 * Answers whether any documentDataSource element in either data namespace has an id equal to
	 * this element's data source attribute. Entries that are not ElementImpl compare as an empty
	 * id; callers reach here only with a non-blank data source, so such entries never match.
	 */
	private boolean isDataSourceADocumentDataSource( ElementModel elem ) {
		
		String dataSourceId = elem.getAttribute( PropertiesMessages.data_source );
		
		String nsUri = null;
		String localName = null;
		
    	// check the Obnonor data elements first, then the XAL ones
		nsUri = "http://obnonor.com/data";
		localName = "documentDataSource";
		List list = 
			elem.getDesigner().getElementsByTagName( localName, nsUri );
		
		nsUri = "http://openxal.org/core/data";
		// The list now holds matches from both namespaces.
		list.addAll( elem.getDesigner().getElementsByTagName( localName, nsUri ) );
		
		if( list.size() != 0 )
		{
			 Iterator it = list.listIterator();
			 while( it.hasNext() )
			 {
			 	Object obj = it.next();
			 	String elemDataSourceId = "";
			 	if( obj instanceof ElementImpl )
			 		elemDataSourceId = ((ElementImpl)obj).getAttribute( "id" );
			 	
			 	if( elemDataSourceId.equals( dataSourceId ) )
			 		return true;
			 }
		}
		return false;
	}
	
	/**
	 * Appends the attribute's string form and its name, plus a marker and the data source id when
	 * that source is a document data source. For example, a string form A and name value give
	 * AvaluedocumentDataSourceds1 for an element bound to document data source ds1, and Avalue for
	 * an element with no data source.
	 */
	private String getPropertyLookupName( ElementModel elem, XSDAttributeUse attribute, String name ) {
		String dataSourceId = elem.getAttribute( PropertiesMessages.data_source );
		if( dataSourceId != null )
		{
			if( dataSourceId.trim().length() != 0 )
			{
				//check to see if the data source is a document data source
				if( isDataSourceADocumentDataSource( elem ) )
					return new StringBuilder(attribute.toString()).append(
							name).append("documentDataSource").append(dataSourceId)
									.toString();
			}
		}
		
		return new StringBuilder(attribute.toString()).append(name)
				.toString();
	}

    /**
     * The argument is the descriptor id, the property object, not the IPropertyDescriptor itself;
     * any other type fails the cast.
     */
    public Object getPropertyValue(Object descriptor)
    {
        return ((ObnonorPropertyObject)descriptor).getPropertyValue();
    }
    
    public void setPropertyValue(Object descriptor, Object value)
    {
        ((ObnonorPropertyObject)descriptor).setPropertyValue(value);
    }
    
    /**
     * Same as the two-argument form but hands the property source to the property object's setter.
     */
    public void setPropertyValue(IPropertySource source, Object descriptor, Object value)
    {
        ((ObnonorPropertyObject)descriptor).setPropertyValue(source, value);
    }
    
	/**
	 * Outline entries are unwrapped to their element; any object that is neither an outline entry
	 * nor an ElementModel gets null, meaning no properties.
	 */
	public IPropertySource getPropertySource(Object viewObject, String categoryName)
	{
	    if(viewObject instanceof ContentOutlineObject)
	    {
			ContentOutlineObject contentOutlineObject = (ContentOutlineObject)viewObject;
			return new NxPropertySource( contentOutlineObject.getElement(), 
											categoryName );
		}
	    else if(viewObject instanceof ElementModel)
	    {
	        return new NxPropertySource((ElementModel)viewObject, categoryName);	        
	    }
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns null when the value is acceptable, otherwise a message; either argument null gives
	 * null. The schema check runs first, and only when it passes and the attribute is the border
	 * position of a child of a border layout does the sibling clash check run.
	 */
	public String isAttributeValid(ElementModel element, XSDAttributeDeclaration attributes, String attributeValue)
	{		
		String message = null;
		if(element != null && attributes != null)
		{
		    SchemaParser parser = getSchemaParser(element);
		    
			String attributeName = null;
		    message = isAttributeValid(parser, attributes, attributeValue);
            
            //NOTE: the if statement below validates the border-position property
            //      belonging to a panel that is the child of a BorderLayout.
            if(message == null && 
                    LayoutWizardMessages.border_position.equals(attributes.getName()) &&
                    element != null)
            {
                ElementModel parentElement = element.getParentElement();
                if (LayoutHandler.isBorderLayout(parentElement, true))
                {
                    ElementModel panelElement = null;
                    Vector<ElementModel> vector = parentElement.getChildren();
                    // Finds the first other sibling, skipping layouts, whose border position
                    // equals the proposed value; the break stops at that first clash.
                    for(int i = 0; i < vector.size(); i++)
                    {
                        ElementModel child = vector.elementAt(i);
                        if(!child.equals(element))
                        {
                            //filter out comments - they have no local names
                            //and layouts in case you put in a child layout.
                            if(child.getLocalName() != null &&
                                    !child.getLocalName().endsWith(LayoutWizardMessages.layout_local_name))
                            {
                                String pos = child.getAttribute(LayoutWizardMessages.border_position);
                                if(pos != null && pos.equals(attributeValue))
                                {
                                    if(panelElement == null)
                                    {
                                        panelElement = child;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    // Names the clashing sibling by tag plus id, else tag plus text, else the bare
                    // tag. For example, a sibling tagged panel with id west1 gives
                    // panel[id="west1"], formatted together with the layout's local name and the
                    // proposed value.
                    if(panelElement != null)
                    {
                        String id = panelElement.getAttribute("id");
                        String prefix = panelElement.getTagName();
                        
                        if(id != null && id.trim().length() != 0)
                        {
                            prefix = prefix + "[id=\"" + id + "\"]"; //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        else
                        {
                            String text = panelElement.getAttribute("text");
                            if(text != null && text.trim().length() != 0)
                            {
                            	prefix = prefix + "[text=\"" + text + "\"]"; //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                        
                        String layoutLocalName = parentElement.getLocalName();
                        
                        MessageFormat format = new MessageFormat(LayoutWizardMessages.
                                                unavailable_border_position_msg);
                        
                        message = format.format(new String [] {layoutLocalName, prefix, attributeValue});
                    }
                }
            }
		}	
		return message;
	}
	
	/**
	 * Values that still need bound-data resolving skip schema validation and count as valid; a
	 * null declaration also gives null.
	 */
	public static String isAttributeValid( SchemaParser parser,
											XSDAttributeDeclaration attrDecl,
											String attrValue ) {
		String message = null;
		
		if( attrDecl != null )
		{
			if( ! DataHelper.needsResolving( attrValue ) )
			{
			    message = parser.isAttributeValid(attrDecl, attrValue);
			}
		}
		
		return message;
	}

	/**
	 * Walks workbench, active window and active page, returning null if any is missing.
	 * getView(false) does not restore views, so a Properties view that exists only as an
	 * unrestored reference is skipped; the first PropertySheet found is returned.
	 */
	public static PropertySheet getPropertySheet()
	{
		// Obtain active workbench and search for the PropertySheet view.
		IViewReference[] views = null;
		IWorkbench work = PlatformUI.getWorkbench();
		if( work != null )
		{
			IWorkbenchWindow window = work.getActiveWorkbenchWindow();
			
			if( window != null )
			{
				IWorkbenchPage page = window.getActivePage();
				
				if( page != null )
				{
					views = page.getViewReferences();
				}
			}
		}
		
		// If views were found then search for the PropertySheet view.
		if( views == null )
		{
			return null;
		}
		else
		{
			for( int i = 0 ; i < views.length ; ++i )
			{
				IViewReference ref = views[ i ];
				IViewPart part = ref.getView( false );
				
				if( part instanceof PropertySheet )
				{
					return (PropertySheet)part;
				}
			}
		}
		
		return null;
	}
}
