/*
 * Contract for handlers of an outline selection dropped onto a visual editor element. The
 * constants give an extension id and the attribute name "class".
 */
package com.obnonor.designer.views.visualeditor;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.viewers.ISelection;

public interface ISelectionDropHandler {
	
	String EXTENSION_ID = "com.obnonor.designer.VisualEditorSelectionDrop";
	
	String CLASS_ATTRIBUTE = "class";
	
	void drop(ElementModel rowElement,ISelection contentOutlineSelection);
}
