/*
 * Supplies the data view's pages. Each workbench part that adapts to DataViewPage gets that page
 * initialised, given a control inside the page book and linked back to this view.
 */
package com.obnonor.data.views;

import com.obnonor.designer.editors.ObnonorXmlEditorView;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.PageBookView;

public class DataPageBookView extends ObnonorXmlEditorView {

	protected String defaultText = "A Data View is not available";

	protected String getDefautText() {
		return defaultText;
	}

	public DataPageBookView() {

	}

	public static final String XML_EDITOR_ID = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";

	public static String ID_DATA_VIEW = "com.obnonor.data.views.DataView";

	/**
	 * Returning null gives the part no page of its own, so PageBookView shows its default page
	 * instead.
	 */
	protected PageBookView.PageRec doCreatePage(IWorkbenchPart part) {
		// Try to get a data view page.
		Object obj = part.getAdapter(DataViewPage.class);
		if (obj instanceof DataViewPage) {
			DataViewPage page = (DataViewPage) obj;
			// initPage gives the page its site before createControl builds its widgets in the page
			// book.
			if (page instanceof IPageBookViewPage) {
				initPage(((IPageBookViewPage) page));
			}
			
			page.createControl(getPageBook());
			page.setPageBookView(this);

			return new PageBookView.PageRec(part, page);

		}
		return null;
	}

}
