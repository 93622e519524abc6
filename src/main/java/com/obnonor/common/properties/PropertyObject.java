/*
 * Base for one editable property. Subclasses store its value as a string through
 * getPropertyStringValue and setPropertyStringValue. This class converts the objects a property
 * sheet passes in and also acts as label provider and cell validator. RGB values become "#RRGGBB"
 * text on the way in, and convertToRGB parses hex, AWT colour names or "r,g,b" text back into an
 * RGB.
 */
package com.obnonor.common.properties;

import java.awt.Color;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.xsd.XSDAttributeDeclaration;

public abstract class PropertyObject implements ILabelProvider, ICellEditorValidator{

	public PropertyDescriptor _propertyDescriptor = null;
	
	public XSDAttributeDeclaration _xsdAttributeDeclaration = null;

	public String _name = "";

	public String _type = "";

	public String _displayName = "";

	public String _category = "";

	public String _description = "";

	public String _extensions = "";

	public String _basic = "";

	public String[] _values;
	
	
	public abstract String getPropertyStringValue();
	public abstract void setPropertyStringValue(String val);
	
	 public String getText() {
		 return "";
	 }

	/**
	 * Converts the value to text before the subclass sees it: an RGB of (255, 128, 0) arrives as
	 * "#FF8000", and any other value arrives as its text.
	 */
	public void setPropertyValue(Object value) {
		String val = "";
		if(value instanceof RGB)
			val = rgbToHex((RGB)value);
		else if(value instanceof String)
			val = (String)value;
		else
			val = value.toString();
		setPropertyStringValue(val);
	}
	
	public void setPropertyStringValue(IPropertySource source, String val) {
	}
	
	
	public void setPropertyValue(IPropertySource source, Object value) {
		String val = "";
		if(value instanceof RGB)
			val = rgbToHex((RGB)value);
		else if(value instanceof String)
			val = (String)value;
		else
			val = value.toString();
		setPropertyStringValue(source, val);
	}

	/**
	 * Never returns null: a null string from the subclass is reported as the empty string.
	 */
	public Object getPropertyValue() {

		String val = null;
		Object value = getPropertyStringValue();

		if (value != null) {
			val = value.toString();
		} else {
			val = "";
		}
		
		return val;
	}

	public static RGB convertToRGB(String hex) {
		RGB color = new RGB(0, 0, 0);
		if (hex == null || hex.length() == 0)
			return color;
		// Hex form reads two digits per channel, so "#FF80" gives (255, 128, 0) with blue left at
		// 0. A channel parsed before a bad digit keeps its value, so "#FFZZ00" gives red 255 and
		// the rest 0.
		if (hex.startsWith("#")) {
			String rStr = "0";
			String gStr = "0";
			String bStr = "0";
			if (hex.length() >= 3) {
				rStr = hex.substring(1, 3);
				if (hex.length() >= 5) {
					gStr = hex.substring(3, 5);
					if (hex.length() >= 7) {
						bStr = hex.substring(5, 7);
					}
				}
			}
			try {
				color.red = Integer.parseInt(rStr, 16);
				color.green = Integer.parseInt(gStr, 16);
				color.blue = Integer.parseInt(bStr, 16);
			} catch (NumberFormatException e) {
			}
		}else {
			// Otherwise the text is tried as a public static field name of java.awt.Color, such as
			// "red" or "BLUE". Any failure of that lookup falls through to the comma form.
			try {
					Class c = Class.forName("java.awt.Color");
					java.lang.reflect.Field f = c.getField(hex);
					Color val = (Color)f.get(null);
					color.red = val.getRed();
					color.blue = val.getBlue();
					color.green = val.getGreen();
					return color;
			} catch (Exception e) {
			}

			// Decimal form takes up to three comma-separated parts, so "255,128,0" gives (255,
			// 128, 0), and missing trailing parts stay 0.
			StringTokenizer st = new StringTokenizer(hex,",");
			String r = "0";
			String g = "0";
			String b = "0";
			if (st.hasMoreElements() )
			{
				r = (String)st.nextElement();
				if (st.hasMoreElements() )
				{
					g = (String)st.nextElement();
					if (st.hasMoreElements() )
					{
						b = (String)st.nextElement();
					}
				}
			}
			try
			{
				color.red = Integer.parseInt(r);
				color.green = Integer.parseInt(g);
				color.blue = Integer.parseInt(b);
			} 
			catch (NumberFormatException e) 
			{
			}	
		}
		return color;
	}

	public Image getImage(Object element) {
		return null;
	}

	/**
	 * An Integer element indexes _values, with negative indexes shown as "". An RGB is shown as
	 * hex plus decimals, e.g. "#FF8000 (255, 128, 0)".
	 */
	public String getText(Object element) {
	    if (element instanceof Integer){
		    int e = ((Integer)element).intValue();
	        if(e >= 0){
	            return _values[e];
	        } else {
	            return "";
	        }
	    }

		if (element instanceof RGB) {
			RGB color = (RGB)element;
			return rgbToHex(color) + " (" + color.red + ", " + color.green + ", " + color.blue + ")";
		} else if (element instanceof String) {
			return (String)element;
		} else {
			return "";
		}
	}

	public static String rgbToHex(RGB rgb) {
		return "#" + toHex(rgb.red) + toHex(rgb.green) + toHex(rgb.blue);
	}

	/**
	 * Pads to at least two digits and uppercases, so 10 becomes "0A" and 255 becomes "FF".
	 */
	public static String toHex(int val) {
		String hexVal = Integer.toHexString(val);
		if (val < 16)
			hexVal = "0" + hexVal;
		return hexVal.toUpperCase();
	}


	/**
	 * The listener is only written to standard output and is not kept.
	 */
	public void addListener(ILabelProviderListener listener) {
		System.out.println("addListener(element = " + listener );
	}


	public void dispose() {
		System.out.println("dispose()");
	}

	/**
	 * Returning false tells a viewer that no property change on the element requires this label to
	 * be refreshed.
	 */
	public boolean isLabelProperty(Object element, String property) {
		System.out.println("isLabelProperty(element = " + element + ", property = " + property);
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		System.out.println("removeListener(element = " + listener );
	}

}
