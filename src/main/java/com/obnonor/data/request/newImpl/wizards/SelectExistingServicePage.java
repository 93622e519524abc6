package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.common.xml.XmlParser;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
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
	private ExistingOrNewChoice choice;

	public SelectExistingServicePage(IFile serviceFile, String[] tagNames, ServiceRequestModel requestModel) {
		super(PAGE_NAME);
		this.serviceFile = serviceFile;
		this.tagNames = tagNames;
		this.requestModel = requestModel;
		setTitle("Service Definition");
		setDescription("Define a new service or use an existing one.");
	}

	public void createControl(Composite parent) {
		// The new choice is listed first and starts chosen.
		choice = new ExistingOrNewChoice(parent, "Select where the service of the request comes from", "Use an existing service",
				"Define a new service", getExistingServiceIDs(), true, false, this::update);
		setControl(choice.container);
		update();
	}

	private void update() {
		// Null when new is chosen, which getNextPage reads to pick the following page.
		requestModel.setExistingServiceId(choice.getChosenItem());
		// Always complete, because either choice is valid.
		setPageComplete(true);
	}

	/**
	 * The ids of the elements of the given tags in the service file, in file order.
	 */
	private String[] getExistingServiceIDs() {
		java.util.List<String> ids = new ArrayList<String>();
		try {
			// A missing file leaves the list empty, so only the new choice can be taken.
			if (serviceFile != null && serviceFile.exists()) {
				Document document = XmlParser.read(serviceFile.getContents());
				for (String tagName : tagNames) {
					// Ids are collected tag by tag in the given order, in file order within each
					// tag, with duplicates kept. For example, tags {"a", "b"} give every a id
					// first, then every b id.
					NodeList nodes = document == null ? null : document.getElementsByTagName(tagName);
					for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
						String id = ((Element) nodes.item(i)).getAttribute("id"); //$NON-NLS-1$
						// Ids are trimmed, and blank ones are skipped.
						if (id.trim().length() > 0)
							ids.add(id.trim());
					}
				}
			}
		} catch (CoreException e) {
			// A read failure shows as the page's error message, and the list stays empty.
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
		// With an existing service the definition pages are skipped. If the wizard has no
		// attributes page, the usual next page follows.
		if (requestModel.getExistingServiceId() != null && attributesPage != null)
			return attributesPage;
		return super.getNextPage();
	}
}
