// Stand-in for org.eclipse.jst.servlet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real WTP data models.
package org.eclipse.jst.servlet.ui.internal.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

/**
 * Options page of the servlet wizard: which request methods to generate.
 */
public class NewServletClassOptionsWizardPage extends DataModelWizardPage {

	public NewServletClassOptionsWizardPage(IDataModel model, String pageName, String pageDesc, String pageTitle) {
		super(model, pageName);
		setDescription(pageDesc);
		setTitle(pageTitle);
	}

	protected String[] getValidationPropertyNames() {
		return new String[0];
	}

	protected Composite createTopLevelComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Only doGet and doPost are offered here; the WTP page also offers modifiers, interfaces
		// and the other servlet method stubs.
		Button doGet = new Button(composite, SWT.CHECK);
		doGet.setText("doGet"); //$NON-NLS-1$
		synchHelper.synchCheckbox(doGet, NewServletClassDataModelProvider.DO_GET, null);
		Button doPost = new Button(composite, SWT.CHECK);
		doPost.setText("doPost"); //$NON-NLS-1$
		synchHelper.synchCheckbox(doPost, NewServletClassDataModelProvider.DO_POST, null);
		return composite;
	}
}
