/*
 * Wraps another selection provider. Reads ask the wrapped provider each time and narrow its
 * selection to the first item, while setSelection only updates the stored selection and notifies
 * this wrapper's own listeners, without changing the wrapped provider.
 */
package com.obnonor.data.views;

import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class DataViewSelectionProvider implements ISelectionProvider {
    /**
     * These listeners are notified only from setSelection, not when the wrapped provider's
     * selection changes.
     */
    protected Vector<ISelectionChangedListener> _listeners = new Vector<ISelectionChangedListener>();
	private ISelection _selection;
	private ISelectionProvider selectionProvider;

	public DataViewSelectionProvider(ISelectionProvider ip){
		// The stored selection starts as the wrapped provider's selection at construction time.
		this._selection = ip.getSelection();
		this.selectionProvider = ip;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
        this._listeners.addElement(listener);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		// A selection from the wrapped provider that is not structured is not stored; the last
		// stored selection is returned instead.
		ISelection selection = selectionProvider.getSelection();
		if(selection instanceof StructuredSelection){
			StructuredSelection selection1 = (StructuredSelection) selection;
			
			// Multi-selection is reduced to the first element; an empty selection gives an
			// empty selection.
			this._selection = selection1.isEmpty() ? StructuredSelection.EMPTY : new StructuredSelection(selection1.getFirstElement());
		}
		return _selection;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(
		ISelectionChangedListener listener) {
        this._listeners.remove(listener);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		// XML 객체는 loaded dom 의 element로 연결.
		if(selection instanceof StructuredSelection){
			// Only an XML outline object as the first element replaces the stored selection, and
			// it is replaced with that object's XML element. Any other selection leaves the stored
			// one unchanged, yet listeners are still notified with it.
			StructuredSelection ss = (StructuredSelection)selection;
			if(ss.getFirstElement() instanceof XMLDataViewOutlineObject){
				XMLDataViewOutlineObject xmlOutlineObj = (XMLDataViewOutlineObject)ss.getFirstElement();
				this._selection = new StructuredSelection(xmlOutlineObj.getXmlElement());
			}
		}
		// Each listener gets its own event carrying the stored selection.
		for (int i = 0; i < this._listeners.size(); i++) {
            ISelectionChangedListener listener = this._listeners.elementAt(i);
            SelectionChangedEvent changedEvent =
                new SelectionChangedEvent(this, this._selection);
            listener.selectionChanged(changedEvent);
        }
	}
}
