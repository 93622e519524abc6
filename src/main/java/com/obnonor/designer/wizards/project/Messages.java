/*
 * Binds each public static String field to the entry of the same name in the Messages resource
 * bundle, which NLS loads once in the static initializer when the class is first used.
 */
package com.obnonor.designer.wizards.project;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.obnonor.designer.wizards.project.Messages"; //$NON-NLS-1$
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
    public static String NewXuFileWizard_dialogDescription;
    public static String NewXuFileWizard_dialogTitle;
    public static String NewXuFileWizard_imageResource;  

    public static String NewXuFileWizard_xupdate_templates;
    public static String NewXuFileWizard_ajax_xupdate_file_name_suffix;
    public static String NewXuFileWizard_file_settings_title;
    public static String NewXuFileWizard_file_name;
    
    public static String NewXuFileWizard_new_xu_page_title;
    
	
	/**
	 * Private, because the class only holds static fields.
	 */
	private Messages() {
		// do not instantiate
	}
	
	
	

}
