/*
 * An action-bar contributor for the multi-page editor; setActivePage is empty, so switching pages
 * contributes nothing.
 */
package com.obnonor.editors.ref;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class RefEditorContributor
	extends MultiPageEditorActionBarContributor
{
	public RefEditorContributor() {
		super();
	}
	
	public void setActivePage(IEditorPart part){
	
	}
}
