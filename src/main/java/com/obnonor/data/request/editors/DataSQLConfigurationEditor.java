/*
 * Configures the tree-based form editor for SQL service configuration: it supplies the namespace
 * and root element tag the base editor asks for, and builds a DataSQLFormPage.
 */
package com.obnonor.data.request.editors;

import com.obnonor.editors.core.TreeSelectionFormEditor;
import com.obnonor.editors.core.TreeSelectionFormPage;

public class DataSQLConfigurationEditor extends TreeSelectionFormEditor {

	public String getNamespace() {
		return "http://obnonor.com/service/data/sql";
	}
	
	public String getRootElementTag() {
		return "sqlServiceConfiguration";
	}	
	
	protected TreeSelectionFormPage createTreeSelectionFormPage() {
		return new DataSQLFormPage(this, "DataSQLForm", "com.obnonor.data.request.DataSQLFormPage");
	}
}
