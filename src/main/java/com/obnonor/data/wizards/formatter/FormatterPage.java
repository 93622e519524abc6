/*
 * Builds the page where a formatter's id and schema attributes are entered, and keeps the model's
 * formatter element in step with them. createControl makes an id field and an attribute table, and
 * edits in either one call validatePage. setVisible refills the table when the model's type
 * differs from the type last shown. validatePage checks the id only for a new formatter; when no
 * error remains it calls updatePage, which writes the id and values into the element held by the
 * model. The element is therefore rewritten on every accepted edit.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.wizards.DataAttributeTable;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wizard page of a decimal, currency, date or message formatter: its id and the attributes its
 * type has in the data schema (a pattern, a locale...), whose descriptions are shown as a row is
 * selected.
 */
public class FormatterPage extends WizardPage {
	private static final String PAGE_TITLE = FormatterWizardBundle.getString("FormatterPage.title"); //$NON-NLS-1$
	private static final String PAGE_DESC = FormatterWizardBundle.getString("FormatterPage.desc"); //$NON-NLS-1$
	private static final String ERROR_ID_EMPTY = FormatterWizardBundle.getString("FormatterPage.ERROR_ID_EMPTY"); //$NON-NLS-1$
	private static final String ERROR_ID_DEFINED = FormatterWizardBundle.getString("FormatterPage.ERROR_ID_DEFINED"); //$NON-NLS-1$

	private FormatterWizardModel formatterWizardModel;
	private SchemaParser schemaParser;

	private Text formatterIDText;
	private DataAttributeTable attributeTable;
	/**
	 * Type whose attributes the table last showed. It is null until the first showing, so the
	 * first setVisible(true) always fills the table.
	 */
	private String shownType;

	public FormatterPage(String pageName, FormatterWizardModel formatterWizardModel, SchemaParser schemaParser) {
		super(pageName);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		this.formatterWizardModel = formatterWizardModel;
		this.schemaParser = schemaParser;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label idLabel = new Label(container, SWT.NONE);
		idLabel.setText("ID:"); //$NON-NLS-1$
		idLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		formatterIDText = new Text(container, SWT.BORDER);
		formatterIDText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		formatterIDText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

		// An edited attribute value revalidates the page, and a valid page writes the values into
		// the element.
		attributeTable = new DataAttributeTable(container, 2, 120, schemaParser) {
			protected void valueChanged(TableItem item) {
				validatePage();
			}
		};

		setControl(container);
	}

	/**
	 * The rows follow the type chosen on the type page; when editing, the id and values come from
	 * the formatter element.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			String type = formatterWizardModel.getType();
			// The table is refilled only when the type changes, so going back and forth between
			// pages keeps the values typed in the table; a new type clears them.
			if (!type.equals(shownType)) {
				shownType = type;
				attributeTable.clear();
				// When editing, row values are read from the existing element; otherwise every row
				// starts empty.
				Element element = formatterWizardModel.isEditFormatter() ? formatterWizardModel.getElement() : null;
				List<XSDAttributeUse> uses = schemaParser != null ? schemaParser.getProperties(type) : null;
				if (uses != null) {
					for (XSDAttributeUse use : uses) {
						String name = use.getAttributeDeclaration().getName();
						// The id is edited in the text field, so it gets no row; updatePage writes
						// it separately.
						if (!name.equals("id")) { //$NON-NLS-1$
							TableItem item = new TableItem(attributeTable.getTable(), SWT.NONE);
							// A DOM getAttribute returns an empty string for an absent attribute,
							// so a missing value shows as an empty cell.
							item.setText(new String[] { name, element != null ? element.getAttribute(name) : "" }); //$NON-NLS-1$
						}
					}
				}
				if (element != null) {
					formatterIDText.setText(element.getAttribute("id")); //$NON-NLS-1$
					// An edited formatter keeps its id: the field is disabled, and validatePage
					// skips the id checks in edit mode.
					formatterIDText.setEnabled(false);
				} else if (formatterIDText.getText().length() == 0) {
					formatterIDText.setText(formatterWizardModel.getDefaultFormatterID(type));
				}
			}
			// Validation runs on each showing even when the type is unchanged, so the element is
			// written again for the current type.
			validatePage();
		}
	}

	private void validatePage() {
		String id = formatterIDText.getText();
		String message = null;
		// The checks run in order, and the first one that fails sets the message: blank after
		// trimming, rejected by IDGenerator, then rejected by the model. In edit mode none runs,
		// so the page is always complete.
		if (!formatterWizardModel.isEditFormatter()) {
			if (id.trim().length() == 0) {
				message = ERROR_ID_EMPTY;
			} else if (!IDGenerator.isValidStringValue(id)) {
				message = FormatterWizardBundle.getString("FormatterPage.ERROR_INVALID_STRING", new Object[] { id }); //$NON-NLS-1$
			} else if (!formatterWizardModel.isValidDataFormatterId(id)) {
				message = ERROR_ID_DEFINED;
			}
		}
		setErrorMessage(message);
		setPageComplete(message == null);
		// The element is written only from a valid state.
		if (message == null) {
			updatePage();
		}
	}

	/**
	 * Writes the id and the filled in values into the formatter element of the model; an element
	 * of another type is replaced by a new one.
	 */
	private void updatePage() {
		Element formatterElement = formatterWizardModel.getElement();
		String type = formatterWizardModel.getType();
		// A new element replaces a missing one or one whose local name differs from the chosen
		// type. It is created in the designer document's data namespace with the prefix "data" and
		// is not inserted into the document here.
		if (formatterElement == null || !formatterElement.getLocalName().equals(type)) {
			Document doc = formatterWizardModel.getElementModel().getDesigner().getFileDocument();
			formatterElement = doc.createElementNS(DataUtil.getDataNamespace(formatterWizardModel.getElementModel()), type);
			formatterElement.setPrefix("data"); //$NON-NLS-1$
			formatterWizardModel.setElement(formatterElement);
		}
		formatterElement.setAttribute("id", formatterIDText.getText().trim()); //$NON-NLS-1$
		for (TableItem item : attributeTable.getTable().getItems()) {
			// A blank value removes its attribute, so a value cleared in an edited formatter drops
			// that attribute from the element.
			if (item.getText(1).trim().length() > 0) {
				formatterElement.setAttribute(item.getText(0), item.getText(1).trim());
			} else {
				formatterElement.removeAttribute(item.getText(0));
			}
		}
	}
}
