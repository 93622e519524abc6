package com.obnonor.common.xml;

/**
 * Callback to allow application-specific customizations for XML attribute
 * strings, expanding or reducing them before they are displayed or saved.
 */
public interface IXMLHandler {
    
    /**
     * Converts source file paths to other shorthand references.
     * 
     * @param text The raw text to be converted.
     * @return the converted path if any matches could be found, otherwise
     * just the original.
     */
    public String convertToXML(String text);
    
    /**
     * Converts a short-hand representation to its full path equivalent.
     * 
     * @param text The short-hand reference.
     * @return The full, expanded path.
     */
    public String convertToSource(String text);
     
}
