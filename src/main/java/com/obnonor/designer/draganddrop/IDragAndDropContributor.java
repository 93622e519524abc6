package com.obnonor.designer.draganddrop;

import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TransferData;

/*
 * Allows other Obnonor features to contribute drag and drop functionality.
 * This interface is optional.
 * 
 * The contributor uses to extend the outline dnd functionality to other
 * items in the outline tree that are not normally handled.
 */
public interface IDragAndDropContributor {

	/**
	 * Returns the items this contributor can drag; an empty vector means none, and null is not
	 * handled by the caller.
	 */
	public Vector dragStart(DragSourceEvent event);
	
	public boolean performDrop(Object data, int x, int y, Object target);
	
	/**
	 * The designer is passed as a plain Object so callers need not depend on its type.
	 */
	public boolean validateDrop(Object target, int operation, TransferData data, int x, int y, Object designer);
    
    public boolean isJavaElementDropHandler();
    
    public Designer getDesigner();
    
    public void setDesigner(Designer designer);
}
