/*
 * Hosts one validator tree page per workbench part. When the page book asks for a page, the part
 * is adapted to ValidatorViewPage, and that page is initialised. Its control is then built inside
 * the page book, and the page is linked back to this view before it is recorded.
 */
package com.obnonor.validator.views;

import com.obnonor.designer.editors.ObnonorXmlEditorView;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.PageBookView;

public class ValidatorPageBookView extends ObnonorXmlEditorView {

	protected String defaultText = "A Validators View is not available";
	public static String ID_VALIDATOR_VIEW = "com.obnonor.validator.views.ValidatorView";

	protected String getDefautText() {		
		return defaultText;
	}

	protected PageBookView.PageRec doCreatePage(IWorkbenchPart part){
		// Try to get a validator view page.
		Object page = part.getAdapter(ValidatorViewPage.class);
		if (page instanceof ValidatorViewPage) {
			if (page instanceof IPageBookViewPage)
				initPage((IPageBookViewPage)page);
			((ValidatorViewPage) page).createControl(getPageBook());
			((ValidatorViewPage) page).setPageBookView(this);
			
		    return new PageBookView.PageRec(part, (ValidatorViewPage) page);
		}
		// A part that does not adapt to a validator page gets no page record.
		return null;
	}
}
