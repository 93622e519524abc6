package com.obnonor.designer.wizards.data;

/**
 * 
 * @classdesc This interface is for a wizard that provides a template file.
 *
 */
public interface ITemplateFile {
	/**
	 * 
	 * @return The template path
	 */
	public String getTemplateFilePath();
}
