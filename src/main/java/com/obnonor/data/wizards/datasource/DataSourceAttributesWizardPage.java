package com.obnonor.data.wizards.datasource;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.wizards.DataAttributeTable;
import com.obnonor.designer.wizards.data.ITemplateFile;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.xsd.XSDAttributeUse;

/**
 * Wizard page for the attributes of the data source (its id aside): those its tag has in the data
 * schema, the source first. Coming from the wizard of a source creator, the source it made is
 * taken from the event model, and the template of the new file is kept, so the binding and
 * iterator wizards can read the data of a data source that is not saved yet.
 */
public class DataSourceAttributesWizardPage extends WizardPage {
	private static final String PAGE_NAME = "DataSourceAttributesWizardPage"; //$NON-NLS-1$

	private EventModel eventModel;
	private DataAttributeTable attributeTable;
	private SchemaParser schemaParser;
	private String templateFilePath;

	public DataSourceAttributesWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		setTitle("Data Source Attributes");
		setDescription("Set the attributes of the data source.");
		this.eventModel = eventModel;
		// Looked up once, for the data namespace of the component. Null means no schema: the table
		// then lists only the attributes the data source already has.
		schemaParser = SchemaManager.getSchemaRepository(eventModel.getProject())
				.getSchemaParser(DataUtil.getDataNamespace(eventModel.getElementModel()));
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(container, SWT.LEFT);
		label.setText("Data Source Attributes");
		SWTUtil.setBold(label);

		attributeTable = new DataAttributeTable(container, 1, SWT.DEFAULT, schemaParser) {
			protected void valueChanged(TableItem item) {
				// Values are trimmed, so a value of spaces only counts as empty.
				setAttribute(item.getText(0), item.getText(1).trim());
			}
		};
		setControl(container);
	}

	private void setAttribute(String name, String value) {
		ElementModel dataSource = eventModel.getDataSourceModel();
		// An empty value removes the attribute rather than writing an empty one.
		if (value.length() > 0) {
			dataSource.setAttribute(name, value);
		} else {
			dataSource.removeAttribute(name);
		}
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// the wizard of a source creator comes before this page
			IWizardPage previous = getPreviousPage();
			// A previous page of another wizard is a source creator's wizard. Its new source is in
			// the event model's handler text and is written only when non-empty.
			if (previous != null && previous.getWizard() != getWizard()) {
				String source = eventModel.getHandlerText();
				if (source != null && source.length() > 0) {
					eventModel.getDataSourceModel().setAttribute("source", source); //$NON-NLS-1$
				}
				// The template is kept only when the creator's wizard can report it.
				templateFilePath = previous.getWizard() instanceof ITemplateFile
						? ((ITemplateFile) previous.getWizard()).getTemplateFilePath() : null;
			}
			else if (previous instanceof DataSourceSourceSelectionWizardPage) {
				// An existing source was chosen, so there is no new file and no template. Coming
				// back from any other page of this wizard keeps the path as it was.
				templateFilePath = null;
			}
			// Refilled each time the page is shown, so values set on earlier pages appear.
			fillTable();
		}
		super.setVisible(visible);
	}

	/**
	 * One row for each attribute of the tag in the schema, or for the attributes the data source
	 * has (the source at least) without a schema.
	 */
	private void fillTable() {
		attributeTable.clear();
		ElementModel dataSource = eventModel.getDataSourceModel();
		List<String> names = new ArrayList<String>();
		// "source" is listed first so it is the top row even when the schema or the data source
		// lists it.
		names.add("source"); //$NON-NLS-1$
		List<XSDAttributeUse> uses = schemaParser != null ? schemaParser.getProperties(dataSource.getLocalName()) : null;
		if (uses != null) {
			for (XSDAttributeUse use : uses) {
				names.add(use.getAttributeDeclaration().getName());
			}
		}
		for (String name : dataSource.getAttributeNames()) {
			names.add(name);
		}
		for (String name : names) {
			// The id is set elsewhere and namespace declarations are not attributes to edit.
			// findItem drops a name already added, since the schema and the data source can both
			// list it.
			if (name.equals("id") || name.equals("xmlns") || name.startsWith("xmlns:") || findItem(name) != null) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				continue;
			}
			String value = dataSource.getAttribute(name);
			// An attribute the data source doesn't have shows an empty value.
			new TableItem(attributeTable.getTable(), SWT.NONE).setText(new String[] { name, value != null ? value : "" }); //$NON-NLS-1$
		}
	}

	private TableItem findItem(String name) {
		for (TableItem item : attributeTable.getTable().getItems()) {
			if (item.getText(0).equals(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The template the new file of the data source was made from, when a source creator's wizard
	 * made it; null otherwise.
	 */
	public String getTemplateFilePath() {
		return templateFilePath;
	}
}
