/*
 * Holds one current selection for the drag-and-drop code and tells registered listeners when it
 * changes. The drag adapter writes it through setSelection(Vector) and reads it back through
 * getSelection to fill the transfer.
 */
package com.obnonor.plugin.draganddrop;

import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * PluginExplorerSelectionProvider
 */
public class PluginExplorerSelectionProvider implements ISelectionProvider {
    
    /**
     * Starts as an empty StructuredSelection, so getSelection returns a usable selection even
     * before the first set.
     */
    private ISelection _selection = new StructuredSelection();
    protected Vector<ISelectionChangedListener> _listeners = new Vector<ISelectionChangedListener>();
 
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
 
    public void setSelection(ISelection selection) {
        _selection = selection;

        // Each listener gets its own SelectionChangedEvent, in registration order; a listener
        // added twice is notified twice.
        for (int i = 0; i < _listeners.size(); ++i) {
            _listeners.elementAt(i).selectionChanged(new SelectionChangedEvent(this, _selection));
        }
    }
    
    public void setSelection(Vector data) {    
        // A null vector is ignored, which keeps the previous selection and sends no events.
        if (data != null) {
            setSelection(new StructuredSelection(data));
        }
    }
}
