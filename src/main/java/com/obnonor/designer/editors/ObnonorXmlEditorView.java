package com.obnonor.designer.editors;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * Base of the page book views that show, for the active Obnonor XML editor, the page that editor
 * supplies (data view, validator view). Subclasses create the page in doCreatePage and give the
 * text shown when no editor supplies one.
 */
public abstract class ObnonorXmlEditorView extends PageBookView {

	/**
	 * Text of the default page, shown while no Obnonor XML editor is active.
	 */
	protected abstract String getDefautText();

	/**
	 * The page gets this view's site through initPage before its control is made, and the text is
	 * set once the control exists.
	 */
	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		initPage(page);
		page.createControl(book);
		page.setMessage(getDefautText());
		return page;
	}

	/**
	 * The page is disposed before the record, while the record still refers to it.
	 */
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		pageRecord.page.dispose();
		pageRecord.dispose();
	}

	/**
	 * When the view opens, it starts from the active editor only if that is an Obnonor XML editor.
	 * A null result, including a null workbench page, leaves the default page showing.
	 */
	protected IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			IEditorPart editor = page.getActiveEditor();
			if (isImportant(editor)) {
				return editor;
			}
		}
		return null;
	}

	/**
	 * Only Obnonor XML editors have pages in this view.
	 */
	protected boolean isImportant(IWorkbenchPart part) {
		return part instanceof ObnonorXmlEditor;
	}
}
