// Stand-in for org.eclipse.jst.servlet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real WTP data models.
package org.eclipse.jst.servlet.ui.internal.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

/**
 * Deployment descriptor page of the servlet wizard: display name, description and URL mappings.
 */
public class AddServletWizardPage extends DataModelWizardPage {

	private org.eclipse.swt.widgets.List mappingList;

	public AddServletWizardPage(IDataModel model, String pageName) {
		super(model, pageName);
		setDescription(IWebWizardConstants.ADD_SERVLET_WIZARD_PAGE_DESC);
		setTitle(IWebWizardConstants.ADD_SERVLET_WIZARD_PAGE_TITLE);
	}

	protected String[] getValidationPropertyNames() {
		return new String[] { NewServletClassDataModelProvider.DISPLAY_NAME, NewServletClassDataModelProvider.URL_MAPPINGS };
	}

	/**
	 * This stub builds only the name, description and URL mapping controls, with Add and Remove
	 * buttons; the real page also has a table of initialization parameters, and its tables have an
	 * Edit button.
	 */
	protected Composite createTopLevelComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(composite, SWT.NONE).setText("Name:"); //$NON-NLS-1$
		Text name = new Text(composite, SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		synchHelper.synchText(name, NewServletClassDataModelProvider.DISPLAY_NAME, null);
		new Label(composite, SWT.NONE).setText("Description:"); //$NON-NLS-1$
		Text description = new Text(composite, SWT.BORDER);
		description.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		synchHelper.synchText(description, NewServletClassDataModelProvider.DESCRIPTION, null);
		new Label(composite, SWT.NONE).setText("URL mappings:"); //$NON-NLS-1$
		mappingList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		mappingList.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout());
		Button add = new Button(buttons, SWT.PUSH);
		add.setText("Add..."); //$NON-NLS-1$
		add.addListener(SWT.Selection, e -> {
			InputDialog dialog = new InputDialog(getShell(), "URL Mapping", "Pattern:", "/", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (dialog.open() == Window.OK && dialog.getValue().trim().length() > 0) {
				List<String[]> mappings = getMappings();
				mappings.add(new String[] { dialog.getValue().trim() });
				model.setProperty(NewServletClassDataModelProvider.URL_MAPPINGS, mappings);
			}
		});
		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText("Remove"); //$NON-NLS-1$
		remove.addListener(SWT.Selection, e -> {
			int index = mappingList.getSelectionIndex();
			if (index >= 0) {
				List<String[]> mappings = getMappings();
				mappings.remove(index);
				model.setProperty(NewServletClassDataModelProvider.URL_MAPPINGS, mappings);
			}
		});
		return composite;
	}

	private List<String[]> getMappings() {
		List<String[]> mappings = new ArrayList<String[]>();
		Object value = model.getProperty(NewServletClassDataModelProvider.URL_MAPPINGS);
		if (value instanceof List) {
			for (Object mapping : (List<?>) value)
				mappings.add((String[]) mapping);
		}
		return mappings;
	}

	/** Shows the mappings each time the page is entered. */
	protected void enter() {
		super.enter();
		mappingList.removeAll();
		for (String[] mapping : getMappings())
			mappingList.add(mapping[0]);
	}

	public void propertyChanged(org.eclipse.wst.common.frameworks.datamodel.DataModelEvent event) {
		super.propertyChanged(event);
		if (NewServletClassDataModelProvider.URL_MAPPINGS.equals(event.getPropertyName()) && mappingList != null && !mappingList.isDisposed()) {
			mappingList.removeAll();
			for (String[] mapping : getMappings())
				mappingList.add(mapping[0]);
		}
	}
}
