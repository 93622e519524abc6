package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.XmlParser;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * First page of the SQL and web service request wizards: the request either defines a new
 * service (the wizard's next pages) or uses one already defined in the service configuration
 * file, by an element of one of the given tags; then the wizard goes on with the request's
 * attributes.
 */
public class SelectExistingServicePage extends WizardPage {

	public static final String PAGE_NAME = "SelectExistingServicePage"; //$NON-NLS-1$

	private IFile serviceFile;
	private String[] tagNames;
	private ServiceRequestModel requestModel;
	private Button newButton;
	private List serviceList;

	public SelectExistingServicePage(IFile serviceFile, String[] tagNames, ServiceRequestModel requestModel) {
		super(PAGE_NAME);
		this.serviceFile = serviceFile;
		this.tagNames = tagNames;
		this.requestModel = requestModel;
		setTitle("Service Definition");
		setDescription("Define a new service or use an existing one.");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		Label label = new Label(container, SWT.NONE);
		label.setText("Select where the service of the request comes from");
		SWTUtil.setBold(label);
		newButton = new Button(container, SWT.RADIO);
		newButton.setText("Define a new service");
		newButton.setSelection(true);
		Button existingButton = new Button(container, SWT.RADIO);
		existingButton.setText("Use an existing service");
		serviceList = new List(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		serviceList.setLayoutData(new GridData(GridData.FILL_BOTH));
		serviceList.setItems(getExistingServiceIDs());
		serviceList.setEnabled(false);
		existingButton.setEnabled(serviceList.getItemCount() > 0);
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		};
		newButton.addSelectionListener(listener);
		existingButton.addSelectionListener(listener);
		serviceList.addSelectionListener(listener);
		setControl(container);
		update();
	}

	private void update() {
		boolean isNew = newButton.getSelection();
		serviceList.setEnabled(!isNew);
		if (!isNew && serviceList.getSelectionIndex() < 0 && serviceList.getItemCount() > 0)
			serviceList.select(0);
		requestModel.setCreateInCurrentDesigner(isNew);
		requestModel.setExistingServiceId(isNew ? null : serviceList.getItem(serviceList.getSelectionIndex()));
		setPageComplete(true);
	}

	/**
	 * The ids of the elements of the given tags in the service file, in file order.
	 */
	private String[] getExistingServiceIDs() {
		java.util.List<String> ids = new ArrayList<String>();
		try {
			if (serviceFile != null && serviceFile.exists()) {
				Document document = XmlParser.read(serviceFile.getContents());
				for (String tagName : tagNames) {
					NodeList nodes = document == null ? null : document.getElementsByTagName(tagName);
					for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
						String id = ((Element) nodes.item(i)).getAttribute("id"); //$NON-NLS-1$
						if (id.trim().length() > 0)
							ids.add(id.trim());
					}
				}
			}
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * An existing service needs no new definition: the wizard goes on with the request's
	 * attributes.
	 */
	public IWizardPage getNextPage() {
		IWizardPage attributesPage = getWizard().getPage(AttributesWizardPage.PAGE_NAME);
		if (!requestModel.isCreateInCurrentDesigner() && attributesPage != null)
			return attributesPage;
		return super.getNextPage();
	}
}
