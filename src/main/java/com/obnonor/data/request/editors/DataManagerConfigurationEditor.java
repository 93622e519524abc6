/*
 * Configures the tree-based form editor for data service manager documents: it supplies the
 * namespace and root element tag the base editor asks for, and builds a DataManagerFormPage.
 */
package com.obnonor.data.request.editors;

import com.obnonor.editors.core.TreeSelectionFormEditor;
import com.obnonor.editors.core.TreeSelectionFormPage;

public class DataManagerConfigurationEditor extends TreeSelectionFormEditor { 

	public String getNamespace() {
		return "http://obnonor.com/service/data/manager";
	}	
	
	public String getRootElementTag() {
		return "dataServiceConfiguration";
	}	
	
	protected TreeSelectionFormPage createTreeSelectionFormPage() {
		return new DataManagerFormPage(this, "DataManagerForm", "com.obnonor.data.request.DataManagerFormPage");
	}	
}
