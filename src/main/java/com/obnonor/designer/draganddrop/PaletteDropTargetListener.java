/*
 * Drop adapter for a viewer that keeps a designer and an outline; it reports every drop as valid
 * and returns false from performDrop.
 */
package com.obnonor.designer.draganddrop;

import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class PaletteDropTargetListener extends ViewerDropAdapter {

	protected Designer _designer;
	
	protected ObnonorContentOutline _outline;
	
	public PaletteDropTargetListener(Viewer viewer, Designer designer, ObnonorContentOutline outline) {
		super(viewer);
		
		_designer = designer;
		_outline = outline;
	}
	
	/**
	 * No creation factory is returned for any input, string or otherwise.
	 */
	protected CreationFactory getFactory(Object arg0) {
		
		if (arg0 instanceof String) {
			return null;
		}
		
		//unknown object during DND operation 
		return null;
	}

	public boolean performDrop(Object arg0) {
		return false;
	}

	/**
	 * Returning true for every target and transfer type lets drag feedback show the drop as
	 * allowed.
	 */
	public boolean validateDrop(Object arg0, int arg1, TransferData arg2) {
		return true;
	}	
}
