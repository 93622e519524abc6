/*
 * Reads length values from element attributes, splits them into a number and a unit suffix such as
 * px, em or %, and converts a ten-pixel step into a fixed unit using the screen resolution. The
 * element-based methods fetch the attribute first and return null when the element, the name or
 * the value is missing, while the String overloads work on a value directly.
 */
package com.obnonor.designer.utils;

import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Toolkit;

public class MeasureTypeUtils
{	
	public static final String PX = "px";
	public static final String PT = "pt";
	public static final String PC = "pc";
	public static final String MM = "mm";
	public static final String IN = "in";
	public static final String EX = "ex";
	public static final String EM = "em";
	public static final String CM = "cm";
	public static final String PER = "%";
	
	/**
	 * Suffixes are matched with endsWith in this order and the first hit wins; no entry ends with
	 * another entry, so the order does not change the result.
	 */
	public static final String[] MEASURE_TYPE_SUFFIXES = 
	{
		PER,
		CM,
		EM,
		EX,
		IN,
		MM,
		PC,
		PT,
		PX
	};
	
	public static String getMeasureSuffix(ElementModel element, String attrName)
	{
		if (element == null || attrName == null)
		{
			return null;
		}
		String attrValue = element.getAttribute(attrName);
		if (attrValue == null)
		{
			return null;
		}
		for (int i = 0; i < MEASURE_TYPE_SUFFIXES.length; i++)
		{
			if (attrValue.endsWith(MEASURE_TYPE_SUFFIXES[i]))
			{
				return MEASURE_TYPE_SUFFIXES[i];
			}
		}
		return null;
	}
	
	public static boolean containsMeasureSuffix(ElementModel element, String attrName)
	{
		if (element == null || attrName == null)
		{
			return false;
		}
		String attrValue = element.getAttribute(attrName);
		if (attrValue == null)
		{
			return false;
		}
		for (int i = 0; i < MEASURE_TYPE_SUFFIXES.length; i++)
		{
			if (attrValue.endsWith(MEASURE_TYPE_SUFFIXES[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	public static String getValueWithoutSuffix(ElementModel element, String attrName)
	{
		if (element == null || attrName == null)
		{
			return null;
		}
		String value = element.getAttribute(attrName);
		String suffix = getMeasureSuffix(element, attrName);
		if (suffix != null)
		{
			// Cuts at the first occurrence of the suffix, so "12px" gives "12".
			return value.substring(0, value.indexOf(suffix));
		}
		return value;
	}
	
	public static String getMeasureSuffix(String value)
	{
		if (value != null)
		{
			for (int i = 0; i < MEASURE_TYPE_SUFFIXES.length; i++)
			{
				if (value.endsWith(MEASURE_TYPE_SUFFIXES[i]))
				{
					return MEASURE_TYPE_SUFFIXES[i];
				}
			}
			// A non-null value with no known unit yields an empty string rather than null, unlike
			// the element overload; stripOffSuffix treats both results as "no unit" and returns
			// the value unchanged.
			return "";
		}
		return null;
	}
	
	public static String stripOffSuffix(String value)
	{
		String suffix = getMeasureSuffix(value);
		if (value != null && suffix != null && suffix.length() > 0)
		{
			return value.substring(0, value.indexOf(suffix));
			
		}
		return value;
	}
	
	/*
	 * Returns a step of ten screen pixels expressed in the given unit,
	 * or 0 for units without a fixed size.
	 */
	public static float getDelta(String type)
	{
		float number = 10;
		if (PX.equals(type))
		{
			return number;
		}
		else if (PT.equals(type))
		{
			// At 96 dpi a 10 px step is 10 * 72 / 96 = 7.5 pt, and the pc branch below divides
			// that by 12 to give 0.625 pc.
			return number * 72 / Toolkit.getDefaultToolkit().getScreenResolution();
		}
		else if (PC.equals(type))
		{
			return number * 72 / Toolkit.getDefaultToolkit().getScreenResolution() / 12;
		}
		else if (MM.equals(type))
		{
			// At 96 dpi this gives 254 / 96 ≈ 2.65 mm, while the inch branch gives 10 / 96 ≈ 0.104
			// in and the cm branch gives 25.4 / 96 ≈ 0.265 cm.
			return number * (float)25.4 / Toolkit.getDefaultToolkit().getScreenResolution();
		}
		else if (IN.equals(type))
		{
			return number / Toolkit.getDefaultToolkit().getScreenResolution();
		}
		else if (CM.equals(type))
		{
			return number * 2.54f / Toolkit.getDefaultToolkit().getScreenResolution();
		}
		return 0;
	}
}
