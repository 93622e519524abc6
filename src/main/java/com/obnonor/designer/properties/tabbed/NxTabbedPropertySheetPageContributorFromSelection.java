package com.obnonor.designer.properties.tabbed;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/**
 * The contributor named by a contributor id that the selection gives, rather than by the part.
 */
public class NxTabbedPropertySheetPageContributorFromSelection implements ITabbedPropertySheetPageContributor {

	/**
	 * Kept as given, null included. It names the contributor whose tabs and sections apply.
	 */
	private String contributorId;

	public NxTabbedPropertySheetPageContributorFromSelection(String contributorId) {
		this.contributorId = contributorId;
	}

	public String getContributorId() {
		return contributorId;
	}
}
