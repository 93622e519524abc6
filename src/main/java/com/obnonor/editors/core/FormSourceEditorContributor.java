package com.obnonor.editors.core;

/**
 * Manages the installation/deinstallation of global actions for multi-page editors.
 * Responsible for the redirection of global actions to the active editor.
 * Multi-page contributor replaces the contributors for the individual editors in the multi-page editor.
 *
 */
public class FormSourceEditorContributor extends org.eclipse.ui.part.MultiPageEditorActionBarContributor
{

	/**
	 * The page contributors are created once and receive every page activation and the dispose
	 * call.
	 */
	protected org.eclipse.ui.IEditorActionBarContributor formPageActionContributor = null;
	protected org.eclipse.ui.IEditorActionBarContributor sourcePageActionContributor = null;
	protected FormSourceEditor formSourceEditor = null;
	private org.eclipse.ui.IEditorPart currentPage = null;
	
	/**
	 * Creates a multi-page contributor.
	 */
	public FormSourceEditorContributor()
	{
		super();
		formPageActionContributor = new FormPageActionContributor();
		sourcePageActionContributor = new SourcePageActionContributor();
	}


	/**
	 * Initializes this contributor and the nested page contributors.
	 */
	public void init(org.eclipse.ui.IActionBars bars, org.eclipse.ui.IWorkbenchPage page) {
		super.init(bars, page);
		// super.init still runs with null arguments. Only the nested contributors are skipped.
		if (bars == null || page == null) {
			return;
		}
		
		if (this.sourcePageActionContributor != null) {
			this.sourcePageActionContributor.init(bars, page);
		}
		if (this.formPageActionContributor != null) {
			this.formPageActionContributor.init(bars, page);
		}		
	}

	public void setActiveEditor(org.eclipse.ui.IEditorPart part) {
		// Remembers the last FormSourceEditor seen. Other editors leave it unchanged.
		if (part instanceof FormSourceEditor) {
			formSourceEditor = (FormSourceEditor)part;
		}

		super.setActiveEditor(part);
	}
	/**
	 * Sets the active editor for the contributor.
	 *
	 * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#setActivePage(IEditorPart)
	 */
	public void setActivePage(org.eclipse.ui.IEditorPart currentPage)
	{
		// Nested contributors are updated only after a FormSourceEditor was seen, and only when
		// the page actually changes.
		if (formSourceEditor != null
			&& (this.currentPage == null || this.currentPage != currentPage))
		{
			this.currentPage = currentPage;
			
			if (formPageActionContributor != null) {
				formPageActionContributor.setActiveEditor(currentPage);
			}
			if (sourcePageActionContributor != null) {
				sourcePageActionContributor.setActiveEditor(currentPage);
			}
		}

      //
      // Update the global action bars.
      //
      org.eclipse.ui.IActionBars bars = getActionBars();
      // The action bars are refreshed on every call, even when the page did not change.
      if (bars != null) {
         bars.updateActionBars();
      }
	}
	public void dispose() {
		// The superclass is disposed first, then both nested contributors.
		super.dispose();

		if (formPageActionContributor != null) {
			formPageActionContributor.dispose();
		}
		if (sourcePageActionContributor != null) {
			sourcePageActionContributor.dispose();
		}		
	}
}
