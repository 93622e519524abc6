package com.obnonor.properties;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.properties.ColorAttributePropertyDescriptor;
import com.obnonor.designer.properties.EditableComboBoxPropertyDescriptor;
import com.obnonor.designer.properties.TextAttributePropertyDescriptor;
import com.obnonor.designer.properties.fourdialogs.FourPropertyDescriptor;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Builds and caches the property descriptors for stylesheet attributes.
 */

public class StylesheetPropertyManager {

	//Private properties.
	private static StylesheetPropertyManager _propertyManager = null;
	private SchemaParser _schemaParser = null;
	private HashMap<String, PropertyDescriptor> _propertyObjectHashMap = new HashMap<String, PropertyDescriptor>();
	
	/**
	 * Constructor
	 */
	private StylesheetPropertyManager(  ) {
	}
	
	/**
	 * Returns the instance of the Properties Manager class based on the SchemaParser
	 * 
	 * @return StylesheetPropertyManager instance of the Class
	 */
	public static StylesheetPropertyManager getInstance( SchemaParser schemaParser ){
		// Lazy singleton: the schema parser passed on the first call is kept, and parsers passed
		// on later calls are ignored.
		if( _propertyManager == null ){
			_propertyManager = new StylesheetPropertyManager();
			_propertyManager._schemaParser = schemaParser;
		}
		return _propertyManager;
	}
		
	/**
	 * Returns an array of IPropertyDescriptors that are used 
	 * for the properties view.
	 * @return IPropertyDescriptor[]
	 */
	public IPropertyDescriptor[] getPropertyDescriptors( Element element ){
		
		//Fill descriptor array.
		Vector descriptors = new Vector();
		NamedNodeMap nodeMap = element.getAttributes();
		for( int i = 0; i < nodeMap.getLength(); i++ ){
			
			Attr attr = (Attr)nodeMap.item(i);
			
			if( attr == null )
				continue;
				
			String attributeName = attr.getName();
			
			//Make sure the attribute is not null and that it is not the applyTo attribute.
			if( attributeName == null || attributeName.equals( "applyTo" ) )
				continue;
			
			//Get attribute from the Schema Parser.  Unknown attributes are skipped.
			XSDAttributeDeclaration schemaAttribute = _schemaParser.getAttribute( attributeName );
			// Attributes unknown to the schema get no descriptor and so are hidden from the
			// property view.
			if( schemaAttribute != null ){
				PropertyDescriptor propertyDescriptor = this.getPropertyObject(schemaAttribute, element );
				if( propertyDescriptor != null )
					descriptors.add( propertyDescriptor );
			}			
		}
		
		//Create new IPropertyDescriptor array from vector.
		IPropertyDescriptor[] propertyDescriptorArray = new IPropertyDescriptor[descriptors.size()];
		descriptors.toArray( propertyDescriptorArray );
		
		return propertyDescriptorArray;
	}
		
	
	/**
	 * Returns the PropertyDescriptor for an attribute declaration, creating and caching it if needed.
	 * 
	 * @param XSDAttributeDeclaration schemaAttributeDeclaration to be converted to Property Descriptor
	 * @return PropertyDescriptor
	 */
	public PropertyDescriptor getPropertyObject( XSDAttributeDeclaration schemaAttributeDeclaration , Element element ) {
		PropertyDescriptor returnPropertyObject = null;
		
		String attributeDeclarationName = schemaAttributeDeclaration.getName();
		
		//Check to see if property object already exists.  If so then return it.
		if( (returnPropertyObject = _propertyObjectHashMap.get( attributeDeclarationName )) != null ){
			
			//Update the DOM element in the property object.
			((StylesheetPropertyObject)returnPropertyObject.getId())._element = element;
			
			return returnPropertyObject;
		}
			
		//Create property object instance to be populated with info.
		StylesheetPropertyObject propertyObject = new StylesheetPropertyObject( this._schemaParser );
		
		//Set element
		propertyObject._element = element;
		
		//Populate property descriptor information from the XSDAttributeDeclaration.
		_schemaParser.populatePropertyObject( schemaAttributeDeclaration , propertyObject );
		
		//Choose the descriptor kind by the type of attribute.
		if( propertyObject._type == null || propertyObject._type.length() == 0 ){
			returnPropertyObject = new TextPropertyDescriptor( propertyObject , propertyObject._name );
		}
		else if( propertyObject._type.equals( "choice" ) ){
			EditableComboBoxPropertyDescriptor choiceTypePropertyDescriptor = new EditableComboBoxPropertyDescriptor( propertyObject , propertyObject._name, propertyObject._values );
			choiceTypePropertyDescriptor.setLabelProvider( propertyObject );
			returnPropertyObject = choiceTypePropertyDescriptor;
		}
		else if( propertyObject._type.equals( "color" ) ){
			
			ColorAttributePropertyDescriptor colorTypePropertyDescriptor = new ColorAttributePropertyDescriptor( propertyObject , propertyObject._name );
			colorTypePropertyDescriptor.setLabelProvider( propertyObject );
			returnPropertyObject = colorTypePropertyDescriptor;
		}
		else if( propertyObject._type.equals( "text" ) ){
			TextAttributePropertyDescriptor textTypePropertyDescriptor = new TextAttributePropertyDescriptor( propertyObject , propertyObject._name );
			textTypePropertyDescriptor.setLabelProvider( propertyObject );
			returnPropertyObject = textTypePropertyDescriptor;
		}
		else if( propertyObject._type.equals( "four-color-attribute-type" ) ||
				 propertyObject._type.equals( "four-borderStyle-attribute-type" ) ||
				 propertyObject._type.equals( "four-measure-attribute-type" ) ||
				 propertyObject._type.equals( "integer4-attribute-type" )){
			
			FourPropertyDescriptor fourTypePropertyDescriptor = new FourPropertyDescriptor(_schemaParser, propertyObject , propertyObject._name );
			fourTypePropertyDescriptor.setLabelProvider( propertyObject );
			returnPropertyObject = fourTypePropertyDescriptor;
		}
		else{
			//General Text Property Descriptor.
			returnPropertyObject = new TextPropertyDescriptor( propertyObject , propertyObject._name );
		}
		
		// The property object validates and labels its own descriptor, so the link is set both
		// ways before caching.
		propertyObject._propertyDescriptor = returnPropertyObject;
		returnPropertyObject.setDescription( propertyObject._description );
		returnPropertyObject.setValidator( propertyObject );
		this._propertyObjectHashMap.put( attributeDeclarationName , returnPropertyObject );
		
		return returnPropertyObject;
	}
	
	/**
	 * Returns the value of the object that wraps the attribute.
	 * 
	 * @param Object propertyObject wrapper object.
	 * @return Object representing the value of the wrapped object.
	 */
	public Object getPropertyValue( Object propertyObject ) {
		return ((StylesheetPropertyObject)propertyObject).getPropertyValue();
	}

	/**
	 * Sets the value of the object that wraps the attribute.
	 * 
	 * @param Object value used to set the attribute.
	 */
	public void setPropertyValue( Object propertyObject , Object value ) {
		((StylesheetPropertyObject)propertyObject).setPropertyValue( value );
	}
	
	/**
	 * Verifies that an attribute is valid or not.
	 * @param XSDAttributeDeclaration xsdAttributeDeclaration needed to do the check vs.
	 * @param String value to be checked against the XSDAttributeDelegation.
	 * @return String null if the attribute is valid, otherwise an error string.
	 */
	public String isAttributeValid(XSDAttributeDeclaration xsdAttributeDeclaration,String value) {
		// Whatever the schema parser returns is passed through; by the contract above null means
		// the value is valid.
		String retValue = "";
		retValue = this._schemaParser.isAttributeValid(xsdAttributeDeclaration, value);
		return retValue;
	}
}
