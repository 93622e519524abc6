/*
 * Builds the wizard page where the user picks a formatter type from a table and reads that type's
 * schema description in an embedded browser. The constructor reads the project's UI syntax type,
 * and getInput uses it to offer either three types for XAL_HTML or six for any other syntax. The
 * label provider maps each type string to its icon. Selecting a row looks up the type's XSD
 * description through the SchemaParser, runs it through DescriptionFormatter and shows the result
 * as HTML. setDefaultSelectionType must be called before createControl to preselect a row, and
 * getSelectedType reads the chosen type back from the table.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.CommonPluginImages;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.decorators.DescriptionFormatter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class FormatterTypeSelectionPage extends WizardPage {
	private static final String PAGE_TITLE = FormatterWizardBundle
			.getString("FormatterTypeSelectionPage.title");
	private static final String PAGE_DESC = FormatterWizardBundle
			.getString("FormatterTypeSelectionPage.desc");
	private static final String FORMATTER_TYPES_LABEL = FormatterWizardBundle
			.getString("FormatterTypeSelectionPage.FORMATTER_TYPES_LABEL");
	private static final String DESCRIPTION_LABEL = FormatterWizardBundle
			.getString("FormatterTypeSelectionPage.DESCRIPTION_LABEL");
	private static final String DESCRIPTION_DEFAULT = FormatterWizardBundle
			.getString("FormatterTypeSelectionPage.DESCRIPTION_DEFAULT");
	/**
	 * Each type name is also the table element, the row text, the key for its icon and the schema
	 * element name passed to SchemaParser.getXsdDescription.
	 */
	private static final String DECIMAL_FORMATTER = "decimalFormatter";
	private static final String CURRENCY_FORMATTER = "currencyFormatter";
	private static final String DATE_FORMATTER = "dateFormatter";
	private static final String MESSAGE_FORMATTER = "messageFormatter";
	private static final String FORMATTER = "formatter";
	private static final String FORMATTER_CHAIN = "formatterChain";

	private SchemaParser schemaParser;
	private TableViewer formatterTypeTableViewer;
	private Browser descriptionBrowser;
	/**
	 * Applied as the selection in createControl; the empty default matches no row, so nothing is
	 * preselected unless setDefaultSelectionType ran first.
	 */
	private String selectionType = "";

	// the obnonor project UI-Syntax type
	private UISyntaxType uiSyntaxType;

	public FormatterTypeSelectionPage(String pageTitle,
			FormatterWizardModel model, SchemaParser schemaParser) {
		super(pageTitle);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		// Read once here; getInput depends on it, so a later change to the project's syntax does
		// not change the list on a page that already exists.
		uiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(model.getElementModel().getDesigner().getProject());

		this.schemaParser = schemaParser;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label formatterTypeLabel = new Label(container, SWT.NONE);
		formatterTypeLabel.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		GridData gData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		formatterTypeLabel.setLayoutData(gData);
		formatterTypeLabel.setText(FORMATTER_TYPES_LABEL);

		formatterTypeTableViewer = new TableViewer(container, 2176);
		GridData tableGridData = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed height for a few rows; the description browser below takes the remaining vertical
		// space.
		tableGridData.heightHint = 70;
		formatterTypeTableViewer.getTable().setLayoutData(tableGridData);
		formatterTypeTableViewer
				.setContentProvider(new ArrayContentProvider());
		formatterTypeTableViewer
				.setLabelProvider(new FormatterTypeLabelProvider());
		formatterTypeTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// Reads the viewer's current selection rather than the event's; an empty
						// selection returns early and leaves the previous description showing.
						Object object = ((IStructuredSelection) formatterTypeTableViewer
								.getSelection()).getFirstElement();
						if (object == null) {
							return;
						}
						String type = (String) object;

						// Elements are the type strings from getInput, so the cast holds, and the
						// same string names the schema element to describe.
						String descText = schemaParser.getXsdDescription(type);
						descText = DescriptionFormatter.getInstance().format(
								descText);
						descriptionBrowser.setText(descText);
					}
				});
		formatterTypeTableViewer
				.addDoubleClickListener(new IDoubleClickListener() {
					public void doubleClick(DoubleClickEvent event) {
						// Moves to the following page as if Next had been pressed.
						getWizard().getContainer().showPage(getNextPage());
					}
				});

		Label spacer = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		gData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		spacer.setLayoutData(gData);

		Label descriptionLabel = new Label(container, SWT.NONE);
		descriptionLabel.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		gData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		descriptionLabel.setLayoutData(gData);
		descriptionLabel.setText(DESCRIPTION_LABEL);

		Composite browserContainer = new Composite(container, SWT.BORDER);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		browserContainer.setLayout(layout);
		gData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		browserContainer.setLayoutData(gData);

		// Text is set as HTML, so the formatted description renders with markup;
		// DESCRIPTION_DEFAULT shows until a type is selected.
		descriptionBrowser = new Browser(browserContainer, SWT.NONE);
		gData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gData.heightHint = 50;
		descriptionBrowser.setLayoutData(gData);
		descriptionBrowser.setFont(JFaceResources.getFontRegistry().get(
				JFaceResources.DEFAULT_FONT));
		descriptionBrowser.setText(DESCRIPTION_DEFAULT);

		// Input must be set before the selection, otherwise no row exists to match selectionType;
		// a matching selection fires the listener above, so the default type's description
		// replaces the placeholder text.
		formatterTypeTableViewer.setInput(getInput());
		formatterTypeTableViewer.setSelection(new StructuredSelection(
				selectionType));

		setControl(container);
	}

	/**
	 * Returns the text of the first selected row, which equals the type string because the label
	 * provider keeps LabelProvider's toString text; it returns null when no row is selected.
	 */
	public String getSelectedType() {
		String type = null;
		TableItem[] tableItems = formatterTypeTableViewer.getTable()
				.getSelection();
		if (tableItems != null && tableItems.length > 0) {
			type = formatterTypeTableViewer.getTable().getSelection()[0]
					.getText();
		}
		return type;
	}
	
	public void setDefaultSelectionType(String type){
		this.selectionType = type;
	}

	/**
	 * XAL_HTML projects get the decimal, message and chain formatters; every other syntax type,
	 * including a null one, gets all six in this fixed order.
	 */
	private List<String> getInput() {
		List<String> inputList = new ArrayList<String>();
		if(uiSyntaxType == UISyntaxType.XAL_HTML){
			//For XAL HTML projects
			inputList.add(DECIMAL_FORMATTER);
			inputList.add(MESSAGE_FORMATTER);
			inputList.add(FORMATTER_CHAIN);
		}else{
			//For all other project types
			inputList.add(DECIMAL_FORMATTER);
			inputList.add(CURRENCY_FORMATTER);
			inputList.add(DATE_FORMATTER);
			inputList.add(MESSAGE_FORMATTER);
			inputList.add(FORMATTER);
			inputList.add(FORMATTER_CHAIN);
		}
		return inputList;
	}

	/**
	 * Only the icon varies per type; the row text falls back to LabelProvider's toString of the
	 * string element.
	 */
	private class FormatterTypeLabelProvider extends LabelProvider {
		Image decimalFormatter = CommonPluginImages.get("com.obnonor.common.ui.decimalFormatter.gif");
		Image currencyFormatter = CommonPluginImages.get("com.obnonor.common.ui.currencyFormatter.gif");
		Image dateFormatter = CommonPluginImages.get("com.obnonor.common.ui.dateFormatter.gif");
		Image messageFormatter = CommonPluginImages.get("com.obnonor.common.ui.messageFormatter.gif");
		Image formatter = CommonPluginImages.get("com.obnonor.common.ui.formatter.gif");
		Image formatterChain = CommonPluginImages.get("com.obnonor.common.ui.formatterChain.gif");
		
		public Image getImage(Object element) {
			if (element.equals(DECIMAL_FORMATTER)) {
				return decimalFormatter;
			}
			else if(element.equals(CURRENCY_FORMATTER)){
				return currencyFormatter;
			}
			else if(element.equals(DATE_FORMATTER)){
				return dateFormatter;
			}
			else if(element.equals(MESSAGE_FORMATTER)){
				return messageFormatter;
			}
			else if(element.equals(FORMATTER)){
				return formatter;
			}
			else if(element.equals(FORMATTER_CHAIN)){
				return formatterChain;
			}
			else {
				// Any unrecognized element gets the workbench's generic element icon.
				return PlatformUI
						.getWorkbench()
						.getSharedImages()
						.getImage(
								org.eclipse.ui.ISharedImages.IMG_OBJ_ELEMENT);
			}
		}

		public void dispose() {
			super.dispose();
		}
	}
}
