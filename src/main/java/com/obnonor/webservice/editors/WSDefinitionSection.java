/*
 * Table section titled "Web Service Definitions" whose root tag is "webServiceDefinitions".
 */
package com.obnonor.webservice.editors;

import com.obnonor.editors.core.NxTableSection;
import com.obnonor.editors.core.TableSelectionFormPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WSDefinitionSection extends NxTableSection {
	public WSDefinitionSection(TableSelectionFormPage page, Composite parent,FormToolkit toolkit) {
		super(page, parent, toolkit);
		getSection().setText("Web Service Definitions");
	}

	/**
	 * Called by the base table section to learn which root tag this table works with.
	 */
	protected String getSectionRootTag() {
		return "webServiceDefinitions";
	}
}
