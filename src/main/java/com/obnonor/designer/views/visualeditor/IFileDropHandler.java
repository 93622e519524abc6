/*
 * Contract for handlers of a workspace file dropped on a visual editor element; the constants give
 * an extension id and "class".
 */
package com.obnonor.designer.views.visualeditor;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IFile;

public interface IFileDropHandler {
	
	String EXTENSION_ID = "com.obnonor.designer.VisualEditorFileDrop";
	
	String CLASS_ATTRIBUTE = "class";
	
	void drop(ElementModel rowElement,IFile file);
}
