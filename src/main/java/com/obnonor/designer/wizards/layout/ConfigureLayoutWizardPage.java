package com.obnonor.designer.wizards.layout;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page that shows the properties of the selected layout.
 */
public class ConfigureLayoutWizardPage extends WizardPage {

	/**
	 * hold current layoutProperty page.
	 */
	private LayoutProperty layoutProperty = null;

	/**
	 * Constructor.
	 * @param pageName The name of the Page 
	 * @param layoutProperty The layout property shown on this page
	 */
	public ConfigureLayoutWizardPage(String pageName, LayoutProperty layoutProperty) {
		super(pageName);
		setTitle(LayoutWizardMessages.configure_layout_wizard_page_title);
		setDescription(LayoutWizardMessages.configure_layout_wizard_page_desc);
		this.layoutProperty = layoutProperty;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		// set composite
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create layoutProperty panel
		layoutProperty.createLayoutProperties(composite);

		// set the schema parser
		layoutProperty.setSchemaParser(layoutProperty.getSchemaParser());
		// set wizard control
		setControl(composite);
	}

	/**
	 * This method is used to set the page status.
	 * 
	 * @param status
	 *            True means the ConfigureLayoutWizardPage is completed false
	 *            otherwise
	 * @param message
	 *            The message to be displayed on the wizard page
	 */
	public void updatePageComplete(boolean status, String message) {
		// An empty or null message restores the page description and clears any error.
		if (message == null || message.equals("")) {
			setErrorMessage(null);
			setMessage(this.getDescription());
		} else {
			// Any other message is shown as an error, unless it equals the description. The
			// current message is cleared first so that only the error is visible.
			if (!message.equals(this.getDescription())) {
				setMessage(null);
				setErrorMessage(message);
			}
		}
		if (status) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
	}

	/*
	 * @see WizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// The layout is refreshed before the page is shown, so the content reflects the latest
		// selection made on earlier pages.
		if (visible) {
			layoutProperty.layoutChanged();
		}
		super.setVisible(visible);
	}
}
