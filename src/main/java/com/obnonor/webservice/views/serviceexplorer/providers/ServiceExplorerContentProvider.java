/*
 * Supplies the tree structure of the services explorer to a JFace viewer. Model objects answer for
 * themselves: children, parent, the child test, top-level elements and input changes are forwarded
 * to the ServiceExplorerObject, while a ServicesExplorer input is answered from the explorer given
 * at construction.
 */
package com.obnonor.webservice.views.serviceexplorer.providers;

import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ServiceExplorerContentProvider implements ITreeContentProvider {
	private ServicesExplorer _servicesExplorer = null;
	
	public ServiceExplorerContentProvider(ServicesExplorer explorer){
		this._servicesExplorer = explorer;
	}

	public void dispose() { }

	public Object[] getChildren(Object element) {
		if( element != null && element instanceof ServiceExplorerObject ){
			return ((ServiceExplorerObject)element).getChildren();
		}
		else if( element instanceof ServicesExplorer ){
			// Any ServicesExplorer element is answered from the stored explorer, not from the
			// element passed in; other unknown elements get null.
			return this._servicesExplorer.getChildren();
		}
		return null;
	}

	public Object getParent(Object element) {
		if( element != null && element instanceof ServiceExplorerObject ){
			return ((ServiceExplorerObject)element).getParent();
		}
		// Elements outside the model, including the root explorer, report no parent.
		return null;
	}

	public boolean hasChildren(Object element) {
		if( element != null && element instanceof ServiceExplorerObject ){
			return ((ServiceExplorerObject)element).hasChildren();
		}
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Both the old and the new input are told about the change, each receiving the same three
		// arguments.
		if( oldInput != null && oldInput instanceof ServiceExplorerObject ){
			((ServiceExplorerObject)oldInput).inputChanged(viewer, oldInput, newInput);
		}
		if( newInput != null && newInput instanceof ServiceExplorerObject ){
			((ServiceExplorerObject)newInput).inputChanged(viewer, oldInput, newInput);
		}
	}

	public Object[] getElements(Object element) {
		if( element != null && element instanceof ServiceExplorerObject ){
			return ((ServiceExplorerObject)element).getElements();
		}
		else if( element instanceof ServicesExplorer ){
			return this._servicesExplorer.getChildren();
		}
		return null;
	}
}
