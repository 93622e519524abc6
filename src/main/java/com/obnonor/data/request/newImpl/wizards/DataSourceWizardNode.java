/*
 * Lazily creates, on the first getWizard call, a data source wizard for the element selected in
 * the active designer, or for its root when nothing is selected. It passes on the request model
 * whose target that wizard sets. isContentCreated reports true and dispose acts only once that
 * wizard exists.
 */
package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

public class DataSourceWizardNode implements IWizardNode {

	private IWizard wizard;

	private ServiceRequestModel requestModel;

	/**
	 * @param requestModel the request whose target is set by the created
	 *            data source
	 */
	public DataSourceWizardNode(ServiceRequestModel requestModel) {
		this.requestModel = requestModel;
	}

	public void dispose() {
		if (wizard != null) {
			wizard.dispose();
		}
	}

	public Point getExtent() {
		return null;
	}

	public IWizard getWizard() {
		if (wizard == null) {
			ElementModel element = DesignerIDEHelper.getActiveDesigner()
					.getFirstSelectedElement();
			if (element == null) {
				element = DesignerIDEHelper.getActiveDesigner().getRootElement();
			}
			wizard = new RequestDataSourceWizard(element, requestModel);
		}
		return wizard;
	}

	public boolean isContentCreated() {
		if (wizard != null) {
			return true;
		}
		return false;
	}

}
