/*
 * Shows a two-column table of a service request's schema attributes and writes edits into the
 * shared ServiceRequestModel. On first display, and again whenever the request's embedded flag has
 * changed, iniAttributes reads the attribute list for serviceRequest or embeddedServiceRequest
 * from the schema. It seeds a generated id and blank values and pushes them into the model. Each
 * cell edit is trimmed, stored in its row and copied to the model by update; for id, validatePage
 * then sets the error message and page completion. Selecting a row shows a description from the
 * preference store below the table.
 */
package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.request.utils.PreferenceStore;
import com.obnonor.data.wizards.datasource.EventWizardDialogCellEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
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
 * Wizard page for editing the attributes of a service request.
 */
public class AttributesWizardPage extends WizardPage {

	/**
	 * Inner data model
	 */
	private class AttributeWrapper {
		/**
		 * Attribute name from the schema; it decides the cell editor, the description text and
		 * which model setter receives the value.
		 */
		private String name;

		/**
		 * Current text of the value column; it starts as the generated ID for id and empty for the
		 * others.
		 */
		private String value;

		public AttributeWrapper(String name, String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * @return Returns the name.
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param pName The name to set.
		 */
		public void setName(String pName) {
			name = pName;
		}

		/**
		 * @return Returns the value.
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @param pValue The value to set.
		 */
		public void setValue(String pValue) {
			value = pValue;
		}
	}

	private class AttributeLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the name and column 1 the value; any other index throws, since the table
		 * has just these two columns.
		 */
		public String getColumnText(Object element, int columnIndex) {

			AttributeWrapper wrapper = (AttributeWrapper) element;
			switch (columnIndex) {
			case 0:
				return wrapper.getName();
			case 1:
				return wrapper.getValue();
			default:
				throw new IllegalArgumentException(columnIndex + ": "
						+ element);
			}
		}

	}

	/**
	 * Used as the column header and also as the column property key that canModify tests against.
	 */
	private static final String PROPERTY = "Property"; //$NON-NLS-1$

	private static final String VALUE = "Value"; //$NON-NLS-1$

	public static final String PAGE_NAME = "Attribute";

	/**
	 * Reassigned from the project's schema repository on each iniAttributes run.
	 */
	private SchemaParser schemaParser;

	private Designer designer;

	/**
	 * Element models are created lazily, one for the plain request and one for the embedded one,
	 * and reused on later rebuilds so the event editor keeps the same source.
	 */
	private ElementModel requestElement;

	private ElementModel embeddedElement;

	private TableViewer attributeTableViewer;

	private Text descriptionText;

	/**
	 * Dialog editor used for every value except id, which uses the plain text editor.
	 */
	private EventWizardDialogCellEditor eventEditor;

	private TextCellEditor textEditor;

	/**
	 * Lets setVisible build the rows on the first showing; later showings rebuild only when the
	 * mode has changed.
	 */
	private boolean isFirstVisible = true;

	/**
	 * false refers to not embedded, true refers to embedded
	 */
	private boolean currentType;

	/**
	 * Shared with the wizard's other pages; this page writes id, onSuccess and onFailure into it.
	 */
	private ServiceRequestModel requestModel;

	public AttributesWizardPage(Designer designer, ServiceRequestModel requestModel) {

		super(PAGE_NAME);
		setTitle("Service Request Attributes");
		setDescription("Configure Service Request attributes");
		this.requestModel = requestModel;
		this.designer = designer;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The table is built before the description field, so no description update may run until
		// createDescription has created descriptionText.
		createAttributes(container);

		createDescription(container);

		setControl(container);

	}

	private void createAttributes(Composite container) {

		Label label = new Label(container, SWT.LEFT);
		label.setText("Request Attributes");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		SWTUtil.setBold(label);

		attributeTableViewer = new TableViewer(container, SWT.SINGLE
				| SWT.FULL_SELECTION | SWT.BORDER);

		Table table = attributeTableViewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		final TableLayout layout = new TableLayout();
		table.setLayout(layout);

		TableColumn tc0 = new TableColumn(table, SWT.NONE, 0);
		tc0.setResizable(true);
		tc0.setText(PROPERTY);
		layout.addColumnData(new ColumnWeightData(40));

		TableColumn tc1 = new TableColumn(table, SWT.NONE, 1);
		tc1.setResizable(true);
		tc1.setText(VALUE);
		layout.addColumnData(new ColumnWeightData(60));

		attributeTableViewer.setColumnProperties(new String[] { PROPERTY,
				VALUE });

		// Slot 0 stays null, so the property column cannot be edited; slot 1 is swapped row by row
		// in canModify.
		CellEditor cellEditors[] = new CellEditor[2];
		eventEditor = new EventWizardDialogCellEditor(attributeTableViewer,
				1, "...");
		textEditor = new TextCellEditor(attributeTableViewer.getTable());

		cellEditors[1] = textEditor;
		attributeTableViewer.setCellEditors(cellEditors);

		attributeTableViewer.setContentProvider(new ArrayContentProvider());
		attributeTableViewer.setLabelProvider(new AttributeLabelProvider());
		attributeTableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				// Only the value column is editable. The id row gets the plain text editor; any
				// other row gets the dialog editor, which is told which attribute it edits.
				if (VALUE.equals(property)) {
					CellEditor[] cellEditors = attributeTableViewer
							.getCellEditors();
					AttributeWrapper wrapper = (AttributeWrapper) element;
					if (wrapper.name.equals("id")) {
						cellEditors[1] = textEditor;
					} else {
						cellEditors[1] = eventEditor;
						eventEditor.setEvent(wrapper.getName());
					}
					return true;
				}
				return false;
			}

			public Object getValue(Object element, String property) {
				Object result = null;
				if (element instanceof AttributeWrapper) {
					result = ((AttributeWrapper) element).getValue();
				}
				return result;
			}

			// The viewer may pass the row as its TableItem rather than the wrapper, so both forms
			// are unwrapped. Either way, the trimmed value is stored, the row redrawn, the model
			// updated and the page revalidated, so a value " req1 " is kept as "req1".
			public void modify(Object element, String property, Object value) {

				if (element instanceof AttributeWrapper) {
					AttributeWrapper wrapper = (AttributeWrapper) element;
					wrapper.setValue(value.toString().trim());
					attributeTableViewer.refresh(element);
					update(wrapper, requestModel);
					validatePage(wrapper.getName(), value.toString().trim());
				} else if (element instanceof TableItem) {
					TableItem item = (TableItem) element;
					AttributeWrapper wrapper = (AttributeWrapper) item
							.getData();
					wrapper.setValue(value.toString().trim());
					attributeTableViewer.refresh(wrapper);
					update(wrapper, requestModel);
					validatePage(wrapper.getName(), value.toString().trim());
				}
			}
		});

		attributeTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						updateDescription();
					}
				});
	}

	private void updateDescription() {
		IStructuredSelection selection = (IStructuredSelection) attributeTableViewer
				.getSelection();
		if (selection != null && selection.size() > 0) {
			AttributeWrapper wrapper = (AttributeWrapper) selection
					.getFirstElement();
			// Each known attribute name maps to a text held in the preference store; unknown names
			// show a fixed placeholder, and an empty selection clears the field.
			if ("dataRequestId".equals(wrapper.getName())) {
				descriptionText
						.setText(PreferenceStore
								.getServiceDescriptionForAttribute(ServiceRequestModel.AttributeType.DATA_REQUEST_ID_ATTR));
			} else if ("id".equals(wrapper.getName())) {
				descriptionText
						.setText(PreferenceStore
								.getServiceDescriptionForAttribute(ServiceRequestModel.AttributeType.ID_ATTR));
			} else if ("onFailure".equals(wrapper.getName())) {
				descriptionText
						.setText(PreferenceStore
								.getServiceDescriptionForAttribute(ServiceRequestModel.AttributeType.ON_FAILURE_ATTR));
			} else if ("onSuccess".equals(wrapper.getName())) {
				descriptionText
						.setText(PreferenceStore
								.getServiceDescriptionForAttribute(ServiceRequestModel.AttributeType.ON_SUCCESS_ATTR));
			} else if ("target".equals(wrapper.getName())) {
				descriptionText
						.setText(PreferenceStore
								.getServiceDescriptionForAttribute(ServiceRequestModel.AttributeType.TARGET_ATTR));
			} else {
				descriptionText.setText("No Description.");
			}
		} else {
			descriptionText.setText("");
		}
	}

	/**
	 * Copies the attribute value into the request model.
	 * 
	 * @param wrapper
	 * @param model
	 */
	private void update(AttributeWrapper wrapper, ServiceRequestModel model) {
		String value = wrapper.getValue();
		// Only onSuccess, onFailure and id reach the model; other attributes stay in the table
		// alone.
		if (wrapper.getName().equals("onSuccess")) {
			model.setOnSuccess(value.toString());
		} else if (wrapper.getName().equals("onFailure")) {
			model.setOnFailure(value.toString());
		} else if (wrapper.getName().equals("id")) {
			model.setId(value.toString());
		}

	}

	/**
	 * Validates the value of the id attribute.
	 * 
	 * @param name
	 * @param value
	 */
	private void validatePage(String name, String value) {
		// Only an edit of id changes the page state; edits of other attributes keep the current
		// error message and completion flag.
		if (name != null && name.trim().length() > 0 && name.equals("id")) {
			if (value != null && value.trim().length() > 0) {

				// Checks run in order: blank value, then invalid white space, then a clash with an
				// ID already in the designer's document. Only a value that passes all three clears
				// the error and completes the page.
				if (!IDGenerator.isValidStringValue(value)) {
					setErrorMessage("ID '" + value
							+ "'  is not a valid string, contains invalid white space.");
					setPageComplete(false);
				} else if (!IDGenerator.isValidID(value, designer
						.getFileDocument())) {
					setErrorMessage("ID '" + value
							+ "' is already defined, please specify different ID.");
					setPageComplete(false);
				} else {
					setErrorMessage(null);
					setPageComplete(true);
				}
			} else {
				setErrorMessage("Please specify a valid ID.");
				setPageComplete(false);
			}
		}
	}

	private void createDescription(Composite pContainer) {
		descriptionText = new Text(pContainer, SWT.READ_ONLY | SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(descriptionText);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 100;

		descriptionText.setLayoutData(data);

		// Runs once here so the field starts in the no-selection state, which leaves it empty.
		updateDescription();
	}

	public IWizardPage getNextPage() {
		// An embedded request goes straight to the page registered as SelectDataSourceWizardPage,
		// passing over the optional parameter page; otherwise the wizard's page order applies.
		if (requestModel.isEmbedded()) {
			return getWizard().getPage("SelectDataSourceWizardPage");
		} else {
			return super.getNextPage();
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Rows are rebuilt only on the first showing or after the embedded flag has changed
			// since the last build, so edits survive moving back and forth between pages;
			// currentType records the mode the rows were built for.
			if (isFirstVisible) {
				iniAttributes();
				isFirstVisible = false;
				currentType = requestModel.isEmbedded();
			} else {
				if (currentType != requestModel.isEmbedded()) {
					iniAttributes();
					currentType = requestModel.isEmbedded();
				}
			}
		}
	}

	private void iniAttributes() {
		List<AttributeWrapper> attributes = new ArrayList<AttributeWrapper>();
		String attrName = null;
		String attrID = null;
		ElementModel editSourceElement = null;
		// Both modes read the same schema namespace; they differ in the element type whose
		// attributes are listed and in the prefix passed to the ID generator.
		if (requestModel.isEmbedded()) {
			schemaParser = SchemaManager.getSchemaRepository(
					designer.getProject()).getSchemaParser(
					"http://obnonor.com/service/data");
			attrName = "embeddedServiceRequest";
			attrID = "embeddedRequestID";
			if (embeddedElement == null) {
				embeddedElement = new ElementModel(requestModel
						.getRequestElement(), null, designer);
			}
			editSourceElement = embeddedElement;
		} else {
			schemaParser = SchemaManager.getSchemaRepository(
					designer.getProject()).getSchemaParser(
					"http://obnonor.com/service/data");
			attrName = "serviceRequest";
			attrID = "requestID";
			if (requestElement == null) {
				requestElement = new ElementModel(requestModel
						.getRequestElement(), null, designer);
			}
			editSourceElement = requestElement;
		}

		// The dialog editor is pointed at the element being edited before any row can open it.
		eventEditor.setElementModel(editSourceElement);
		eventEditor.installSourceContentAssist();

		// A fresh ID for the prefix, checked against the designer's document, becomes the id row's
		// starting value.
		String id = IDGenerator.getID(attrID, designer.getFileDocument());

		EList attrs = schemaParser.getProperties(attrName);
		if (attrs != null) {
			for (int i = 0; i < attrs.size(); i++) {
				XSDAttributeUse use = (XSDAttributeUse) attrs.get(i);
				String name = use.getAttributeDeclaration().getName();
				// Rows follow the schema's order; target and dataRequestId are left out, and every
				// other attribute starts empty.
				if ("id".equals(name)) {
					attributes.add(new AttributeWrapper("id", id));
				} else if ("target".equals(name)
						|| "dataRequestId".equals(name)) {
					// target and dataRequestId are not edited on this page
				} else {
					attributes.add(new AttributeWrapper(name, ""));
				}
			}
		}

		// Pushes the starting values into the model at once, so the model holds the generated id
		// and empty handlers before the user edits anything.
		for (AttributeWrapper wrapper : attributes) {
			update(wrapper, requestModel);
		}

		attributeTableViewer.setInput(attributes);
	}

}
