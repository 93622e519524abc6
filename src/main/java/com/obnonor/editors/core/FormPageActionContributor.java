/*
 * Editor action-bar contributor whose methods are all empty, so it adds no actions or menus and
 * ignores which editor is active.
 */
package com.obnonor.editors.core;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

public class FormPageActionContributor implements IEditorActionBarContributor {

	public FormPageActionContributor() {
		super();
	}

	public void init(IActionBars bars, IWorkbenchPage page) {

	}

	public void dispose() {

	}

	public void setActiveEditor(IEditorPart targetEditor) {

	}

}
