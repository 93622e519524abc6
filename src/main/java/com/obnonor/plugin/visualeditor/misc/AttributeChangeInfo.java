package com.obnonor.plugin.visualeditor.misc;

/**
 * Attribute flags are single bits, so several can be combined with OR into one int.
 */
public class AttributeChangeInfo {

	/** The x-coordinate attribute change. */
	public static final int ATTRIBUTE_X = 1;

	/** The y-coordinate attribute change. */
	public static final int ATTRIBUTE_Y = 2;

	/** The height attribute change. */
	public static final int ATTRIBUTE_HEIGHT = 4;

	/** The width attribute change. */
	public static final int ATTRIBUTE_WIDTH = 8;

	/**
	 * Generic method to test for an attribute change.
	 */
	public static boolean attributeChanged(int attributeSet, int attributeBit) {
		// True if any bit of attributeBit is set; for example, 5 (X|HEIGHT) with ATTRIBUTE_HEIGHT
		// gives 4, so true.
		return (attributeSet & attributeBit) != 0;
	}
}
