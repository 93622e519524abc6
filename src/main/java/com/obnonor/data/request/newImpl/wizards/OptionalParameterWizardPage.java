/*
 * Collects optional name/value parameters for a service request in a properties table and hands
 * them to the shared ServiceRequestModel whenever the page is hidden. Each save rebuilds the whole
 * parameter element from the current table rows, so earlier saves are replaced rather than merged.
 */
package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.plugin.common.wizards.PropertiesTable;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OptionalParameterWizardPage extends WizardPage {
	public static String PAGE_NAME = "OptionalParameterWizardPage";
	private ServiceRequestModel requestModel;
	private PropertiesTable parameterTable;

	public OptionalParameterWizardPage(ServiceRequestModel requestModel) {
		super(PAGE_NAME);
		setTitle("Service Request Parameters");
		setDescription("Configure Service Request Optional Parameters");
		this.requestModel = requestModel;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		Group container = new Group(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		gridData.horizontalSpan = 3;
		container.setLayoutData(gridData);
		container.setText("Optional Arguments");
		container.setLayout(new GridLayout());

		parameterTable = new PropertiesTable(container, SWT.NONE);
		parameterTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 3, 1));
		setControl(composite);
	}

	/**
	 * Saving runs before the page is hidden, so the model holds the latest rows whichever page is
	 * shown next.
	 */
	public void setVisible(boolean visible) {
		if (!visible) {
			handleChildrenControl();
		}
		super.setVisible(visible);
	}

	/**
	 * Save the parameters in requestModel.
	 */
	protected void handleChildrenControl() {
		// Each row becomes a parameter element, with column 0 as its name attribute and column 1
		// as its text; a row ("timeout", "30") yields parameter name="timeout" with text 30. An
		// empty table sets the model's parameters to null instead of storing an empty element.
		TableItem[] items = parameterTable.getTable().getItems();
		if (items.length > 0) {
			Document document = XmlParser.createEmptyDocument();
			Element parameters = document.createElementNS(
					"http://obnonor.com/service/data",
					"parameters");
			for (TableItem item : items) {
				Element parameter = document.createElementNS(
						"http://obnonor.com/service/data",
						"parameter");
				parameter.setAttribute("name", item.getText());
				parameter.setTextContent(item.getText(1));
				parameters.appendChild(parameter);
			}
			requestModel.setParameters(parameters);
		} else {
			requestModel.setParameters(null);
		}
	}
}
