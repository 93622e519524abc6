// Stand-in for org.eclipse.jst.servlet.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.jst.servlet.ui.internal.wizard;

/**
 * Strings of the web wizards.
 */
public interface IWebWizardConstants {

	String ADD_SERVLET_WIZARD_WINDOW_TITLE = "Create Servlet"; //$NON-NLS-1$

	String ADD_SERVLET_WIZARD_PAGE_TITLE = "Create Servlet"; //$NON-NLS-1$

	String NEW_JAVA_CLASS_DESTINATION_WIZARD_PAGE_DESC = "Specify class file destination."; //$NON-NLS-1$

	String NEW_JAVA_CLASS_OPTIONS_WIZARD_PAGE_DESC = "Specify modifiers, interfaces to implement, and method stubs to generate."; //$NON-NLS-1$

	String ADD_SERVLET_WIZARD_PAGE_DESC = "Enter servlet deployment descriptor specific information."; //$NON-NLS-1$
}
