/*
 * Gives labels and icons for the services explorer tree, mostly by asking each model object for
 * its own text and image.
 */
package com.obnonor.webservice.views.serviceexplorer.providers;

import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;
import com.obnonor.webservice.views.serviceexplorer.datamodel.WsdlService;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ServiceExplorerLabelProvider extends LabelProvider{
	protected WorkbenchLabelProvider _workbenchLabelProvider = new WorkbenchLabelProvider();
	
	public Image getImage(Object element) {
		// WsdlService is tested before the general model case, so its icon is the one the
		// workbench provider gives its file.
		if( element != null && element instanceof WsdlService ){
			return _workbenchLabelProvider.getImage(((WsdlService)element).getFile());
		}
		else if( element != null && element instanceof ServiceExplorerObject ){
			return ((ServiceExplorerObject)element).getImage();
		}
		return null;
	}

	public String getText(Object element) {
		if( element != null && element instanceof ServiceExplorerObject ){
			return ((ServiceExplorerObject)element).getText();
		}
		// Anything outside the model gets an empty label rather than null.
		return "";
	}
}
