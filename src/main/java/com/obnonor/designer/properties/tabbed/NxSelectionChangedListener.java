package com.obnonor.designer.properties.tabbed;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * This class controls the hiding and showing of the property tabs. When a tab
 * is selected its composite is created on first use, cached, and shown; the
 * previously shown tab is hidden.
 */
public class NxSelectionChangedListener implements ISelectionChangedListener {

	/**
	 * the parent property sheet page.
	 */
	private NxBaseTabbedPropertySheetPage nxBaseTabbedPropertySheetPage = null;

	/**
	 * Selection listener to update the tabs based on the selection.
	 * 
	 * @param nxBaseTabbedPropertySheetPage
	 *            -the parent {@link NxBaseTabbedPropertySheetPage}
	 */
	public NxSelectionChangedListener(NxBaseTabbedPropertySheetPage nxBaseTabbedPropertySheetPage) {
		this.nxBaseTabbedPropertySheetPage = nxBaseTabbedPropertySheetPage;

	}

	/**
	 * selectionChanged
	 * <p>
	 * 
	 * @param event
	 *            to cause the selection to change
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers
	 *      .SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The tab list is expected to deliver a structured selection; any other kind throws
		// ClassCastException here.
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();

		NxTab currentTab = null;

		NxTabDescriptor descriptor = (NxTabDescriptor) selection.getFirstElement();
		// An empty selection hides the shown tab and leaves currentTab null, which clears the
		// page's current tab below.
		if (descriptor == null) {
			hideTab(nxBaseTabbedPropertySheetPage.getCurrentNxTab());
		} else {
			currentTab = nxBaseTabbedPropertySheetPage.getDescriptorToTab().get(descriptor);
			// The old tab is hidden first so that only one tab composite is visible. Re-selecting
			// the same tab leaves it shown.
			if (currentTab != nxBaseTabbedPropertySheetPage.getCurrentNxTab()) {
				hideTab(nxBaseTabbedPropertySheetPage.getCurrentNxTab());
			}

			Composite tabComposite = nxBaseTabbedPropertySheetPage.getTabToComposite().get(currentTab);
			// A tab's composite and controls are created only on its first selection and then
			// cached in tabToComposite.
			if (tabComposite == null) {
				tabComposite = nxBaseTabbedPropertySheetPage.createTabComposite();
				currentTab.createControls(tabComposite, nxBaseTabbedPropertySheetPage);
				nxBaseTabbedPropertySheetPage.getTabToComposite().put(currentTab, tabComposite);
			}
			// The input is pushed again on every selection, even when the tab did not change.
			currentTab.setInput(nxBaseTabbedPropertySheetPage.getTabbedPropertyViewer().getWorkbenchPart(),
					(ISelection) nxBaseTabbedPropertySheetPage.getTabbedPropertyViewer().getInput());
			nxBaseTabbedPropertySheetPage.storeCurrentTabSelection(descriptor.getLabel());
			if (currentTab != nxBaseTabbedPropertySheetPage.getCurrentNxTab()) {
				showTab(currentTab);
			}
		}

		nxBaseTabbedPropertySheetPage.getTabbedPropertyComposite().getTabComposite().layout(true);
		// This must run after the show and hide comparisons, which compare against the previously
		// current tab.
		nxBaseTabbedPropertySheetPage.setCurrentNxTab(currentTab);

		if (descriptor != null) {
			nxBaseTabbedPropertySheetPage.handleTabSelection(descriptor);
		}
	}

	/**
	 * Brings the tab's cached composite to the front and shows it.
	 */
	private void showTab(NxTab tab) {
		if (tab != null) {
			Composite tabComposite = nxBaseTabbedPropertySheetPage.getTabToComposite().get(tab);
			if (tabComposite != null) {
				// moveAbove(null) raises the composite above all its siblings.
				tabComposite.moveAbove(null);
				// The tab is notified before it becomes visible; hideTab notifies before hiding.
				tab.aboutToBeShown();
				tabComposite.setVisible(true);
			}
		}
	}

	/**
	 * Hides the current tab if there was one there.
	 */
	private void hideTab(NxTab currentTab) {
		if (currentTab != null) {
			Composite tabComposite = nxBaseTabbedPropertySheetPage.getTabToComposite().get(currentTab);
			if (tabComposite != null) {
				currentTab.aboutToBeHidden();
				tabComposite.setVisible(false);
			}
		}
	}

}
