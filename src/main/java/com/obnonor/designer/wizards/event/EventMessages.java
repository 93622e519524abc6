/*
 * Localized strings for the event dialog and wizards. When the class first loads, NLS fills each
 * public static String field from the properties bundle named by BUNDLE_NAME, matching each key to
 * the field of the same name. The two format methods wrap MessageFormat for one argument or for
 * several.
 */
package com.obnonor.designer.wizards.event;

import java.text.MessageFormat;

import org.eclipse.osgi.util.NLS;

public class EventMessages extends NLS {
	/**
	 * Base name of the properties files; NLS looks up locale variants of this name before the
	 * default file.
	 */
	private static final String BUNDLE_NAME = "com.obnonor.designer.wizards.event.EventMessages";//$NON-NLS-1$

	/**
	 * Field names must match bundle keys exactly; renaming a field without renaming its key leaves
	 * NLS to log the key and fill in a missing-message text.
	 */
	public static String No_description;
	
	/**
	 * Keys for the manage-events dialog: its shell, title, column labels and the new, edit and
	 * remove actions.
	 */
	public static String ManageEventsDialog_icon;
	public static String ManageEventsDialog_shell;
	public static String ManageEventsDialog_title;
	public static String ManageEventsDialog_message;
	
	public static String ManageEventsDialog_description;
	public static String ManageEventsDialog_filename;
	public static String ManageEventsDialog_component;
	public static String ManageEventsDialog_configure;
	public static String ManageEventsDialog_event;
	public static String ManageEventsDialog_handler;

	public static String ManageEventsDialog_new;
	public static String ManageEventsDialog_edit;
	public static String ManageEventsDialog_remove;

	
	/**
	 * Keys for the create-event wizard and its initial page; the configGroup keys label the
	 * create-or-select choice and the file and handler fields on that page.
	 */
	public static String CreateEventWizard_title;
	public static String CreateEventWizard_icon;
	
	public static String EventWizardInitialPage_title;
	public static String EventWizardInitialPage_description;

	public static String EventWizardInitialPage_eventGroupTitle;
	public static String EventWizardInitialPage_eventGroupComponent;
	public static String EventWizardInitialPage_eventGroupEvent;

    public static String EventWizardInitialPage_configGroupTitle;
    public static String EventWizardInitialPage_configGroupCreateButton;
    public static String EventWizardInitialPage_configGroupCreateDescription;
    public static String EventWizardInitialPage_configGroupSelectButton;
    public static String EventWizardInitialPage_configGroupSelectDescription;
    public static String EventWizardInitialPage_configGroupSpecify;
    public static String EventWizardInitialPage_configGroupFile;
    public static String EventWizardInitialPage_configGroupHandler;
    public static String EventWizardInitialPage_configGroupFilename;
    public static String EventWizardInitialPage_configGroupBrowse;
    public static String EventWizardInitialPage_configGroupSpecify_nxml;

    /**
     * Titles and descriptions for the creator, selector and summary pages that follow the initial
     * page.
     */
    public static String CreateEventCreatorWizardPage_title;
    public static String CreateEventCreatorWizardPage_description;

    public static String CreateEventSelectorWizardPage_title;
    public static String CreateEventSelectorWizardPage_description;
    
	public static String CommonSummaryWizardPage_title;
	public static String CommonSummaryWizardPage_description;
	public static String CommonSummaryWizardPage_group;
	public static String CommonSummaryWizardPage_component;
	public static String CommonSummaryWizardPage_event;
	public static String CommonSummaryWizardPage_create;
    
	/**
	 * Title and icon key pairs, one for each handler wizard.
	 */
	public static String CreateJavaMCOWizard_title;
	public static String CreateJavaMCOWizard_icon;
    
	public static String ConfigJavaMCOWizard_title;
	public static String ConfigJavaMCOWizard_icon;
    
	public static String ConfigMacroWizard_title;
	public static String ConfigMacroWizard_icon;
	
	public static String ConfigXModifyWizard_title;
	public static String ConfigXModifyWizard_icon;
	
    public static String ConfigJavaMCOMethodWizardPage_title;
    
    public static String EventWizardMethodWizardPage_title;
    public static String EventWizardMethodWizardPage_description;

    public static String EventHandlerSelectionWizardPage_project;
    public static String EventHandlerSelectionWizardPage_currentFile;
    
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, EventMessages.class);
	}

	/**
	 * Only static access is intended; there are no instances.
	 */
	private EventMessages() {
	}
	
	
    /**
     * The single binding fills {0}, so format("Edit {0}", "onClick") gives "Edit onClick";
     * MessageFormat treats a single apostrophe as a quote, so literal apostrophes in messages must
     * be doubled.
     */
    public static String format(String message, Object binding) {
	    return MessageFormat.format(message, new Object[] { binding } );
	}


    public static String format(String message, Object[] binding) {
	    return MessageFormat.format(message, binding);
	}
}
