/*
 * Declares the change notifications for the element model. UndoRedoAction implements it and turns
 * each call into an undo entry.
 */
package com.obnonor.visualeditor.adapters;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.w3c.dom.Node;

public interface ModelListener
{
	/**
	 * These overloads pass a DOM Node, and the ones below pass an ElementModel.
	 */
	public void componentAdded(Node newNode,ElementModel parent);
	public void componentRemoved(Node oldNode,ElementModel parent);
	
	public void componentAdded(ElementModel child,ElementModel parent);
	/**
	 * UndoRedoAction groups the whole batch into one undo step, and a null parent makes it use
	 * each child's own parent.
	 */
	public void componentsRemoved(Vector<ElementModel> children, ElementModel parent);
	public void componentRemoved(ElementModel child,ElementModel parent);
	public void componentMovedUp(ElementModel element);
	public void componentMovedDown(ElementModel object);
	public void refreshComponent(ElementModel element);
	public void selectionChanged(Vector<ElementModel> elementList);
	public void componentAttributeChanged(ElementModel element,String name,String oldValue, String newValue);
}
