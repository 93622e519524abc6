/*
 * Turns a tree selection of plugin objects into drag data. dragStart gathers the data of the
 * selected tree items and stores it in the shared selection provider. It then copies that
 * selection into the workbench LocalSelectionTransfer, and dragSetData later hands the same
 * selection to SWT as the drag data.
 */
package com.obnonor.plugin.draganddrop;

import com.obnonor.plugin.projectexplorer.IContentObject;
import com.obnonor.plugin.projectexplorer.PluginContentObject;

import java.util.Vector;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * PluginExplorerDragAdapter
 */
public class PluginExplorerDragAdapter implements DragSourceListener {

    protected PluginExplorerSelectionProvider _selectionProvider;
    
    public PluginExplorerDragAdapter(PluginExplorerSelectionProvider provider) {
        _selectionProvider = provider;
    }
    
    public void dragStart(DragSourceEvent event) {
        Vector contentObjects = new Vector();

        // The event source is cast to a DragSource on a Tree. With an empty selection nothing
        // below runs, so the transfer keeps whatever it held before.
        TreeItem[] items = ((Tree) ((DragSource) event.getSource()).getControl()).getSelection();

        if (items.length > 0) {            
            for (int i = 0; i < items.length; i++) {
                IContentObject obj = (IContentObject) items[i].getData();
                
                if (obj instanceof PluginContentObject) {
                    contentObjects.addElement(obj);
                } else {
                    // One non-plugin item cancels the whole drag, yet the plugins gathered before
                    // it are still published below.
                    event.doit = false;
                    break;
                }
            }

            _selectionProvider.setSelection(contentObjects);

            LocalSelectionTransfer.getTransfer().setSelection(_selectionProvider.getSelection());
            // The mask widens the signed int event time to an unsigned long, so a time of -1
            // becomes 4294967295 instead of a negative number.
            LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFFFFFFL);
        }
    }

    public void dragSetData(DragSourceEvent event) {
        event.data = LocalSelectionTransfer.getTransfer().getSelection();
    }
    
    public void dragFinished(DragSourceEvent event) {}
    
    public PluginExplorerSelectionProvider
        getPluginExplorerSelectionProvider() {
        return _selectionProvider;        
    }
}
