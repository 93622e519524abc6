package com.obnonor.data.wizards.iterator;

import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.visualeditor.element.ElementModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Component Helper, provides some useful methods for components.
 */
public class ComponentHelper
{
	/** drawer name.*/
	public static final String Components = "Components"; //$NON-NLS-1$
	
	private static final int LABEL_LENGTH = 20;
	/**
	 * The loaded palette document.
	 */
	private Document paletteDocument = null;

	/**
	 * The palette document file name.
	 */
	private String paletteDocFileName;
	/**
	 * Constructor.
	 * @param fileType ui syntax type.
	 */
	public ComponentHelper(UISyntaxType fileType)
	{
		// On an unknown type or a read failure the document stays null, and getUIComponentsTagName
		// then returns an empty array.
		openPaletteDocument( fileType );
	}

	/**
	 * Get all tag names for UI components.
	 * @return tag names for UI components.
	 */
	public String[] getUIComponentsTagName()
	{
		// Only the first drawer named "Components" is read; with none, an empty array is returned.
		String[] tagNames = new String[]{};
		if (paletteDocument == null)
			return tagNames;
		NodeList drawers = paletteDocument.getElementsByTagName("drawer"); //$NON-NLS-1$
		for (int i=0;i<drawers.getLength();i++)
		{
			Element drawer = (Element)drawers.item(i);
			if (Components.equals(drawer.getAttribute("name"))) //$NON-NLS-1$
			{
				NodeList comps = drawer.getElementsByTagName("component"); //$NON-NLS-1$
				tagNames = new String[comps.getLength()];
				for (int j=0;j<comps.getLength();j++)
				{
					Element comp = (Element) comps.item(j);
					tagNames[j] = comp.getAttribute("name"); //$NON-NLS-1$
				}
				break;
			}
		}
		return tagNames;
	}

	/**
	 * Open the specified palette document.
	 */
	private void openPaletteDocument(UISyntaxType fileType)
	{
		try
		{
			paletteDocFileName = null;
			switch ( fileType )
			{
				case NXML:
					paletteDocFileName = PluginPreferenceStore.getNxmlPaletteFile();
					break;
				case XAL_JAVA:
					paletteDocFileName = PluginPreferenceStore.getXalJavaPaletteFile();
					break;
				case XAL_HTML:
					paletteDocFileName = PluginPreferenceStore.getXalHtmlPaletteFile();
					break;
				default:
			}
			if (paletteDocFileName != null)
				paletteDocument = XmlParser.read(paletteDocFileName);
		} 
		catch (Exception e)
		{
		    e.printStackTrace();
		}
	}

	/**
	 * Get the label for a component.
	 * @param component component
	 * @return label
	 */
	public static String getComponentLabel(ComponentNode component)
	{
		String tagName = component.getTagName();
		String label = "<" + tagName + ">"; //$NON-NLS-1$ //$NON-NLS-2$
		
		String id = null;
	
		id = getProperAttribute(component, "id"); //$NON-NLS-1$
		
		//if id is nx namespace, ignore it.
		if (id != null && id.startsWith("nx:")) //$NON-NLS-1$
			id = null;
	
		if (id != null && id.length() != 0)
		{
			label += getEllipticLabel("id", id); //$NON-NLS-1$
		}
		else
		{
			// get the name attribute
			String name = getProperAttribute(component, "name"); //$NON-NLS-1$
								
			if (name != null && name.trim().length() > 0)
			{
				label += getEllipticLabel("name", name); //$NON-NLS-1$
			}
			else
			{
				String text = null;
			
				if (component.getComponentModel() != null)
				{
					// get the first text child value.
					text = NodeUtil.getFirstTextChild(component.getComponentModel().getFileElement());
				}

				// This branch is reached only when name was already blank, so the macro label
				// shows the empty or null name; null gives no suffix.
				if (tagName.startsWith("macro"))
				{
					name = getProperAttribute(component, "name"); //$NON-NLS-1$
					label += getEllipticLabel("name", name); //$NON-NLS-1$
				}
				else if (tagName.equals("window") ||  //$NON-NLS-1$
						 tagName.equals("dialog") || //$NON-NLS-1$
						 tagName.equals("messageDialog") )//$NON-NLS-1$
				{
					String title = getProperAttribute(component, "title"); //$NON-NLS-1$
					// The empty prefix yields ": title"; a null title adds nothing.
					label += getEllipticLabel("", title); //$NON-NLS-1$
				}
				else if ( tagName.endsWith("formatterReference") ) //$NON-NLS-1$
				{
					String formatter = getProperAttribute(component, "formatter"); //$NON-NLS-1$
					label += getEllipticLabel("formatter", formatter); //$NON-NLS-1$
				}
				else if ( tagName.endsWith("iterator") ) //$NON-NLS-1$
				{
					// Get the name attribute from the component element
					String iteratorName = getProperAttribute(component, "name"); //$NON-NLS-1$
					label += getEllipticLabel("name", iteratorName); //$NON-NLS-1$
				}
				else
				{
					String caption = getProperAttribute(component, "text"); //$NON-NLS-1$
					label += getEllipticLabel("text", caption); //$NON-NLS-1$
				}
			}
		}

		return label;
	}

	/**
	 * Get the proper attribute value. Try to get the attribute value in the following order:
	 * <p>1. component attribute table</p>
	 * <p>2. component model attribute table</p>
	 * @param component component model
	 * @param attrName attribute name
	 * @return attribute value
	 */
	private static String getProperAttribute(ComponentNode component, String attrName)
	{
		String attributeValue = null;
		
		if (component != null)
		{
			// Get the attribute value from the component attribute table
			attributeValue = component.getAttributeValue(attrName);

			if ( attributeValue == null || attributeValue.length() == 0)
			{
				// Get the attribute value from the component model attribute table
				if ( component.getComponentModel() != null )
				{
					attributeValue = component.getComponentModel().getAttribute(attrName);
				}
			}
		}
		return attributeValue;
	}
	/**
	 * Get the elliptic label from an attribute
	 * @param name attribute name
	 * @param value attribute value
	 * @return label string
	 */
	private static String getEllipticLabel(String name, String value)
	{
		String label = ""; //$NON-NLS-1$
		
		if (name != null && value != null)
		{
			label = name + ": "; //$NON-NLS-1$
			// Values longer than 20 characters are cut, e.g. a 25-character id shows its first 20
			// followed by "...".
			if (value.length() > LABEL_LENGTH)
			{
				label += value.substring(0, LABEL_LENGTH) + "..."; //$NON-NLS-1$
			}
			else
				label += value;
		}
		return label;
	}

	/**
	 * Get a proper default column label based on the tag name.
	 * @param tagName the tag name. 
	 * @return the default column label of a tag.
	 */
	public static String getColumnLabel(String tagName)
	{
		String defaultColumnLabel = null; 
		if (tagName != null && tagName.length() > 0)
		{
			// Underscores and case changes become spaces, then each word is capitalised, e.g.
			// "first_name" or "firstName" giving "First Name".
			defaultColumnLabel = StringUtil.capitalizeAllFirstChar(
						StringUtil.spaceWordsByUpperCase(
							StringUtil.spaceWordsByUnderline(tagName.trim())));
		}
		
		return defaultColumnLabel;
	}
	
	/**
	 * Get ui model by component node
	 * @param component component node
	 * @return ui model
	 */
	public static ElementModel getUIElement(ComponentNode component)
	{
		ElementModel uiModel = null;
		
		// Climbs to the nearest ancestor node that has a model; returns null if none does.
		while (component != null && component.getComponentModel() == null)
			component = component.getParent();
		
		if (component != null)
			uiModel = getUIElement(component.getComponentModel());
			
		return uiModel;
	}
	
	/**
	 * Get ui model by component model
	 * @param component component model
	 * @return ui model
	 */
	public static ElementModel getUIElement(ElementModel component)
	{
		ElementModel uiModel = component;
		
		//stop when the component is null or is not ui
		while (uiModel != null && uiModel.getScreenElement() == null)
		{
			//for document root.
			if (uiModel == (uiModel.getDesigner().getRootElement()))
				break;
			uiModel = uiModel.getParentElement();
		}
			
		return uiModel;
	}
}
