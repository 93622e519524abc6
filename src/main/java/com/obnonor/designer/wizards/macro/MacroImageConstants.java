/*
 * Plugin-relative icon paths for the macro wizard; MacroPageLabelProvider turns the four etool16
 * paths into images for macro and XModify entries.
 */
package com.obnonor.designer.wizards.macro;

public interface MacroImageConstants {
	public static final String IMG_CONFIG_MACRO = "icons/designer/etool16/configJavaMacro.gif";
	public static final String IMG_CONFIG_XMODIFY = "icons/designer/etool16/configXModify.gif";
	public static final String ING_CREATE_MACRO = "icons/designer/etool16/createJavaMacro.gif";
	public static final String IMG_CREATE_XMODIFY = "icons/designer/etool16/createXModify.gif";
	public static final String IMG_DESCRIPTION = "icons/macro_description.gif";
}
