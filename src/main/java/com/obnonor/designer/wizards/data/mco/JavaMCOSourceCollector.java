package com.obnonor.designer.wizards.data.mco;

import com.obnonor.designer.wizards.data.BasicSourceCollector;

/**
 *
 * This collector looks for any mco:mco element in the designer
 *
 */
public class JavaMCOSourceCollector extends BasicSourceCollector {

	/**
	 * Gets the tags to be collected in the designer dom.
	 */
	protected String[] getCollectTags() {
		// Only the local name is listed; the accepted namespaces come from getNamespacesForTag.
		String[] tags = new String[] {
				"mco", //$NON-NLS-1$
				};

		return (tags);
	}

	/**
	 * Gets the valid namespaces for the specified tag name.
	 */
	protected String[] getNamespacesForTag(String tag) {
		// Both namespaces are accepted for the same tag, while ConfigJavaMCOWizardPage writes only
		// the openxal one.
		String[] namespaces = new String[] {
				"http://obnonor.com/mco", //$NON-NLS-1$
				"http://openxal.org/core/mco", //$NON-NLS-1$
				};

		return (namespaces);
	}
}
