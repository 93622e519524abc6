/*
 * Table section titled "Web Service Requests" whose root tag is "webServiceRequests".
 */
package com.obnonor.webservice.editors;

import com.obnonor.editors.core.NxTableSection;
import com.obnonor.editors.core.TableSelectionFormPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WSRequestsSection extends NxTableSection {
	public WSRequestsSection(TableSelectionFormPage page, Composite parent,FormToolkit toolkit) {
		super(page, parent, toolkit);
		getSection().setText("Web Service Requests");
	}

	/**
	 * Called by the base table section to learn which root tag this table works with.
	 */
	protected String getSectionRootTag() {
		return "webServiceRequests";
	}
}
