/*
 * Owns one NxPropertySheetViewer and the root NxPropertySheetEntry it shows. Until createControl
 * runs there is no viewer, and the methods that need one return or do nothing. A structured
 * workbench selection becomes the viewer's input as an array of the selected objects, while
 * refresh hands the viewer its current input again. A sorter given before the control exists is
 * kept and applied when the viewer is made.
 */
package com.obnonor.designer.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetSorter;

/**
 * The property table of one tab of the designer's tabbed property page: an NxPropertySheetViewer
 * over a root entry that holds the selected elements.
 */
public class NxPropertySheetPage extends Page implements IPropertySheetPage {

	private NxTabbedPropertySheetPage _tabbedPropertySheetPage;

	private NxPropertySheetViewer _viewer;

	private NxPropertySheetEntry _rootEntry;

	/**
	 * Kept so that a sorter set before createControl still reaches the viewer.
	 */
	private PropertySheetSorter _sorter;

	public NxPropertySheetPage(NxTabbedPropertySheetPage tabbedPropertySheetPage) {
		_tabbedPropertySheetPage = tabbedPropertySheetPage;
	}

	public void createControl(Composite parent) {
		_viewer = new NxPropertySheetViewer(parent, _tabbedPropertySheetPage);
		_viewer.setSorter(_sorter);
		_rootEntry = new NxPropertySheetEntry();
		_viewer.setRootEntry(_rootEntry);
	}

	public void dispose() {
		super.dispose();
		// Both fields are nulled after disposal, so later calls find no viewer and do nothing.
		if (_rootEntry != null) {
			_rootEntry.dispose();
			_rootEntry = null;
		}
		if (_viewer != null) {
			_viewer.dispose();
			_viewer = null;
		}
	}

	public Control getControl() {
		return _viewer == null ? null : _viewer.getControl();
	}

	public NxPropertySheetEntry getRootEntry() {
		return _rootEntry;
	}

	public NxPropertySheetViewer getViewer() {
		return _viewer;
	}

	/**
	 * Reads the property values of the selected elements again and updates the rows.
	 */
	public void refresh() {
		if (_viewer == null) {
			return;
		}
		_viewer.setInput(_viewer.getInput());
	}

	/**
	 * Shows the properties of the selected objects.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (_viewer == null) {
			return;
		}
		if (selection instanceof IStructuredSelection) {
			// A structured selection passes every selected element, which may be an empty array;
			// any other kind of selection clears the input with null.
			_viewer.setInput(((IStructuredSelection) selection).toArray());
		} else {
			_viewer.setInput(null);
		}
	}

	public void setFocus() {
		if (_viewer != null) {
			_viewer.getControl().setFocus();
		}
	}

	public void setSorter(PropertySheetSorter sorter) {
		_sorter = sorter;
		if (_viewer != null) {
			_viewer.setSorter(sorter);
		}
	}
}
