package com.obnonor.desktop.xml;

/**
 * Contants for the XML Dtd definintion
 */
public class Constants {
	
	//constants
	public static final String DEPLOYMENT_TAG = "desktop-deployment";  //$NON-NLS-1$
	
	//resource tag
	public static final String RESORUCES_TAG = "resources";  //$NON-NLS-1$
	/**
	 * The misspelled constant names are kept as they are; the tag strings they hold are what the
	 * XML uses.
	 */
	public static final String RESORUCE_TAG = "resource";  //$NON-NLS-1$
	public static final String DIRECTORY_TAG = "directory";  //$NON-NLS-1$
	/**
	 * Read back with new Boolean, so any value other than a case-insensitive "true", including a
	 * missing attribute, means not recursive.
	 */
	public static final String RECUSIVE_ATTRIBUTE = "recursive";  //$NON-NLS-1$
		
	//exclude tag
	public static final String EXCLUDES_TAG = "excludes-by-extension";  //$NON-NLS-1$
	public static final String EXCLUDE_TAG = "extension";  //$NON-NLS-1$
	/**
	 * Likewise any value other than a case-insensitive "true" reads as case-insensitive.
	 */
	public static final String CASES_SENSITIVE_ATTRIBUGTE = "caseSensitive";  //$NON-NLS-1$
	
}
