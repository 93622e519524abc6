package com.obnonor.data.request.outline;

import com.obnonor.data.request.dnd.DataRequestVisualEditorDropHandler;
import com.obnonor.designer.draganddrop.IDragAndDropContributor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TransferData;

public class DataDragAndDropContributor implements IDragAndDropContributor {

    private Designer _designer;

    public DataDragAndDropContributor() {
        super();
    }

    /**
     * Dragging from this contributor is not supported.
     *
     * @param event the drag source event
     * @return always null
     */
    public Vector dragStart( DragSourceEvent event)
    {
        return null;
    }

    /**
     * @return a reference to the designer window
     */
    public Designer getDesigner() {
        return _designer;
    }

    public boolean isJavaElementDropHandler() {
        return false;
    }

    /**
     * @param data the dropped selection
     * @param operation the data transfer operation
     * @param location the drop location
     * @param target the target object
     */
    public boolean performDrop(Object data, int operation, int location, Object target)
    {
        // Any other kind of dropped data is ignored, yet true is still returned.
        if( data instanceof StructuredSelection )
        {
            StructuredSelection selection = (StructuredSelection)data;
            // The target is assumed to be a ContentOutlineObject; any other target type throws
            // ClassCastException.
            ElementModel model = ((ContentOutlineObject)target)._element;
            try
            {
                // Undo trap and frozen UI are switched on before the drop so the whole drop is
                // grouped; the finally block releases both in reverse order even if the drop
                // throws.
                getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
                getDesigner().freezeUiUpdates( true );
                new DataRequestVisualEditorDropHandler().drop(model, selection);
            }
            finally
            {
                getDesigner().freezeUiUpdates( false );
                getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(false);
            }
        }

        return true;
    }

    public void setDesigner(Designer designer) {
        _designer = designer;
    }

    /**
     * @param source the source type, see ContentOutlineObject
     * @param operation the operation performed
     * @param data the data to be passed to the target
     * @param x the x location of the mouse
     * @param y the y location of the mouse
     * @param target the target type, see ContentOutlineObject
     */
    public boolean validateDrop(Object source, int operation, TransferData data, int x, int y, Object target)
    {
        boolean valid = false;
    	
        // Only local selection transfers can be valid; every other transfer type is rejected.
        if (LocalSelectionTransfer.getTransfer().isSupportedType(data))
        {	                
        	Object draggedObject = LocalSelectionTransfer.getTransfer().getSelection();
	
        	// The cached selection may be empty during validation, so the native transfer data is
        	// converted as a fallback.
        	if(draggedObject == null) {
        		draggedObject = LocalSelectionTransfer.getTransfer().nativeToJava(data);
        	}

            // Assumes the dragged object is a StructuredSelection; other selection types throw
            // ClassCastException.
            StructuredSelection draggedStructured = (StructuredSelection)draggedObject;
            // Only the first element is checked, so a mixed selection counts as valid when its
            // first item is a SQLObject.
            if(draggedStructured.getFirstElement() instanceof SQLObject) {
            	valid = true;
            }
        }
        return valid;        
    }

}
