package com.obnonor.data.wizards.datasource;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.wizards.data.ITemplateFile;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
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
	private Table attributeTable;
	private TableEditor editor;
	private Text descriptionText;
	private SchemaParser schemaParser;
	private String templateFilePath;

	public DataSourceAttributesWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		setTitle("Data Source Attributes");
		setDescription("Set the attributes of the data source.");
		this.eventModel = eventModel;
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

		attributeTable = new Table(container, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		attributeTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		attributeTable.setHeaderVisible(true);
		attributeTable.setLinesVisible(true);
		TableColumn column = new TableColumn(attributeTable, SWT.NONE);
		column.setText("Property"); //$NON-NLS-1$
		column.setWidth(150);
		column = new TableColumn(attributeTable, SWT.NONE);
		column.setText("Value"); //$NON-NLS-1$
		column.setWidth(300);
		editor = new TableEditor(attributeTable);
		editor.grabHorizontal = true;
		attributeTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editValue((TableItem) e.item);
			}
		});

		descriptionText = new Text(container, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 60;
		descriptionText.setLayoutData(data);
		SWTUtil.autoHideVerticalScrollBar(descriptionText);
		setControl(container);
	}

	private void editValue(final TableItem item) {
		if (editor.getEditor() != null) {
			editor.getEditor().dispose();
		}
		if (item == null) {
			return;
		}
		String description = schemaParser != null ? schemaParser.getDataAttributeDescription(item.getText(0)) : null;
		descriptionText.setText(description != null ? description : ""); //$NON-NLS-1$
		final Text text = new Text(attributeTable, SWT.NONE);
		text.setText(item.getText(1));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				item.setText(1, text.getText());
				setAttribute(item.getText(0), text.getText().trim());
			}
		});
		editor.setEditor(text, item, 1);
		text.setFocus();
	}

	private void setAttribute(String name, String value) {
		ElementModel dataSource = eventModel.getDataSourceModel();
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
			if (previous != null && previous.getWizard() != getWizard()) {
				String source = eventModel.getHandlerText();
				if (source != null && source.length() > 0) {
					eventModel.getDataSourceModel().setAttribute("source", source); //$NON-NLS-1$
				}
				templateFilePath = previous.getWizard() instanceof ITemplateFile
						? ((ITemplateFile) previous.getWizard()).getTemplateFilePath() : null;
			}
			else if (previous instanceof DataSourceSourceSelectionWizardPage) {
				templateFilePath = null;
			}
			fillTable();
		}
		super.setVisible(visible);
	}

	/**
	 * One row for each attribute of the tag in the schema, or for the attributes the data source
	 * has (the source at least) without a schema.
	 */
	private void fillTable() {
		if (editor.getEditor() != null) {
			editor.getEditor().dispose();
		}
		attributeTable.removeAll();
		ElementModel dataSource = eventModel.getDataSourceModel();
		List<String> names = new ArrayList<String>();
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
			if (name.equals("id") || name.equals("xmlns") || name.startsWith("xmlns:") || findItem(name) != null) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				continue;
			}
			String value = dataSource.getAttribute(name);
			new TableItem(attributeTable, SWT.NONE).setText(new String[] { name, value != null ? value : "" }); //$NON-NLS-1$
		}
	}

	private TableItem findItem(String name) {
		for (TableItem item : attributeTable.getItems()) {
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
