// Stand-in for the client runtime's tag bridges (com.obnonor.client.tags, not served by any
//  registry): the plain Swing renderer of the visual editor, only the members this project calls.
package com.obnonor.client.tags;

import java.awt.Color;

/**
 * Reads attribute values.
 */
public class AttributeConverter
{
	/** "50%" or "50" gives 50; anything else throws NumberFormatException. */
	public static float toPercentage(String value)
	{
		String v = value.trim();
		return Float.parseFloat(v.endsWith("%") ? v.substring(0, v.length() - 1) : v);
	}

	/** A length in pixels ("120" or "120px"); -1 when absent or not in pixels. */
	public static int toPixels(String value)
	{
		if (value == null)
			return -1;
		String v = value.trim();
		if (v.endsWith("px"))
			v = v.substring(0, v.length() - 2);
		try
		{
			return (int) Float.parseFloat(v);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** "#rrggbb" or a colour name such as "white"; null when absent or unknown. */
	public static Color toColor(String value)
	{
		if (value == null || value.trim().length() == 0)
			return null;
		String v = value.trim();
		try
		{
			if (v.startsWith("#"))
				return new Color(Integer.parseInt(v.substring(1), 16));
			try
			{
				return (Color) Color.class.getField(v).get(null);
			}
			catch (NoSuchFieldException e)
			{
				return (Color) Color.class.getField(v.toLowerCase()).get(null);
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
