/*
 * Wraps one workbench TabContents and passes every call straight to it, so the tab's sections
 * share one life cycle: they are set, have their controls built under a parent for the given page,
 * receive the part and selection, are shown, refreshed and hidden, and are finally disposed.
 */
package com.obnonor.designer.properties.tabbed;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabContents;

/**
 * One tab of the designer's tabbed property page: its sections, created, fed and refreshed
 * together; hands on to the workbench's tab contents.
 */
public class NxTab {

	/**
	 * Created with the tab and never replaced; every method here reads or drives this same
	 * instance.
	 */
	private final TabContents contents = new TabContents();

	public ISection[] getSections() {
		return contents.getSections();
	}

	public void setSections(ISection[] sections) {
		contents.setSections(sections);
	}

	public void createControls(Composite parent, NxBaseTabbedPropertySheetPage page) {
		contents.createControls(parent, page);
	}

	public boolean controlsHaveBeenCreated() {
		return contents.controlsHaveBeenCreated();
	}

	public void setInput(IWorkbenchPart part, ISelection selection) {
		contents.setInput(part, selection);
	}

	public void aboutToBeShown() {
		contents.aboutToBeShown();
	}

	public void aboutToBeHidden() {
		contents.aboutToBeHidden();
	}

	public void refresh() {
		contents.refresh();
	}

	public void dispose() {
		contents.dispose();
	}
}
