package com.obnonor.designer.draganddrop;

import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The drop adapter requires the 'currently selected elements' in the
 * obnonor outline tree and a way of getting those obnonor components.
 * 
 * As a generic drag and drop framework, The ObnonorOutlineSelectionProvider
 * is used by the ObnonorOutlineDragAdapter to support obnonor drag and drop opreations.
 */
public class ObnonorOutlineSelectionProvider implements ISelectionProvider {

	/**
	 * Selection provider backing the outline drag; it holds the last selection and notifies every
	 * listener whenever it is set.
	 */
	protected Vector<ISelectionChangedListener> _listeners = new Vector<ISelectionChangedListener>();

	/**
	 * Starts as an empty selection, so getSelection never returns null before the first set.
	 */
	private ISelection _selection = new StructuredSelection();

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		_listeners.addElement(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		return _selection;
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		//store so we can retrieve it later
		_selection = selection;
		
		// Each listener receives its own event carrying the stored selection.
		for (int i=0; i<_listeners.size(); i++) {
			_listeners.elementAt(i).selectionChanged(new SelectionChangedEvent(this, _selection));
		}
	}
	
	/** Specialized selection setting for outline and dnd operations */
	public void setSelection(Vector items) {
		//store so we can retrieve it later
		_selection = new StructuredSelection(items);
		
		// Wraps the raw items in a structured selection before notifying listeners.
		for (int i=0; i<_listeners.size(); i++) {
			_listeners.elementAt(i).selectionChanged(new SelectionChangedEvent(this, _selection));
		}
	}
}
