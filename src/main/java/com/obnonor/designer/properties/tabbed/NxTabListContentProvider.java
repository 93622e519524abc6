package com.obnonor.designer.properties.tabbed;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class provides the information to display in the list of tab buttons
 * located in the view.
 */
public class NxTabListContentProvider implements IStructuredContentProvider {

	/**
	 * The current workbench part associated with the current selection.
	 */
	private IWorkbenchPart currentPart;

	/**
	 * The property sheet page creating the provider.
	 */
	private NxBaseTabbedPropertySheetPage tabbedPropertySheetPage;

	/**
	 * @param tabbedPropertySheetPage
	 *            The TabbedPropertySheetPage.
	 */
	public NxTabListContentProvider(NxBaseTabbedPropertySheetPage tabbedPropertySheetPage) {
		this.tabbedPropertySheetPage = tabbedPropertySheetPage;
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// nothing to dispose
	}

	/**
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Input that is not an ISelection, including null, fails the assertion and throws.
		Assert.isTrue(inputElement instanceof ISelection);

		// currentPart is the part stored by the last inputChanged call, and it stays null until
		// that first call.
		return tabbedPropertySheetPage.getValidNxTabDescriptors(currentPart, (ISelection) inputElement);
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// get the current workbench part and save it to use later
		currentPart = ((NxTabbedPropertyViewer)viewer).getWorkbenchPart();
	}
}
