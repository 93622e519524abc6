package com.obnonor.common.xml;

//This is a list of known syntax types.
public enum UISyntaxType {
	/**
	 * Simple UI syntax.
	 */
	NXML, // Simple UI syntax.
	XAL, // Neutral UI syntax.
	XAL_JAVA, // Neutral UI syntax targeted at Java UI.
	XAL_HTML, // Neutral UI syntax targeted at DHTML UI.
	XAL_PLUGIN, // Neutral UI syntax for plugins.
	DOJOE,
	/**
	 * ERROR is a separate constant after UNKNOWN.
	 */
	UNKNOWN,// This type is for the syntax that is not defined yet.
	ERROR
}
