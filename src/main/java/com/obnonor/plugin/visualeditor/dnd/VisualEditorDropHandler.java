package com.obnonor.plugin.visualeditor.dnd;

import com.obnonor.xml.Element;

import java.awt.Dimension;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

/**
 *  Interface
 */
public interface VisualEditorDropHandler
{
	/**
	 * Drag drop types returned by getDragDropType.
	 */
	public static final int DRAG_DROP_TYPE_PALETTE = 1;
	public static final int DRAG_DROP_TYPE_OBJECT = 2;
	
	// Drag object type
	public static final int DROP_OBJECT_TYPE_UNKNOWN   = -1;
	/**
	 * Drop object types returned by getDropObjectType; -1 means unknown.
	 */
	public static final int DROP_OBJECT_TYPE_COMPONENT = 1;
	public static final int DROP_OBJECT_TYPE_WINDOW    = 2;
	public static final int DROP_OBJECT_TYPE_NXML_LAYOUT = 3;
	
	/**
	 * Get the size of the current dragged object
	 * returns
	 * 			Dimension
	 */
	public Dimension getDragSize();
	
	/**
	 * Drag drop type 
	 * @param dtde
	 * returns
	 *			int type
	 */	
	public int getDragDropType(DropTargetDragEvent dtde);

	/**
	 * Drop Object type 
	 * @param dtde
	 * returns
	 *			int type
	 */	
	public int getDropObjectType(DropTargetDragEvent dtde);
	
	/**
	 * Validate the drag enter
	 * overide if you want to change the default validation
	 * 
	 * @param dtde
	 * @param dropContainer  the drop container
	 * @return Boolean value, true is a valid drop, false is not.
	 */
	public boolean validateDragEnter(DropTargetDragEvent dtde, Element dropContainer);
		
	/**
	 * Override this method if you want to change the default validation
	 * 
	 * @param  dtde
	 * @param  dropContainer
 	 * @return Boolean value, true is a valid drop, false is not.
	 */
	public boolean validateDragOver(DropTargetDragEvent dtde, Element dropContainer);
	
	/**
	 * Override this method if you want to add additional drop validation
	 * 
	 * @param  dtde
	 * @param  dropContainer
 	 * @return Boolean value, true is a valid drop, false is not.
	 */
	public boolean validateDrop(DropTargetDropEvent dtde, Element dropContainer);
	
	/**
	 * Override this method and process the drop event
	 * 
	 * @param  dtde
	 * @param  dropContainer
	 * @param  dropIndex
	 * @param  constraint
	 * @param  constraintValue
	 * @return the processed flag
	 */
	public boolean processDrop(DropTargetDropEvent dtde, Element dropContainer, int dropIndex, String constraint, String constraintValue);
}
