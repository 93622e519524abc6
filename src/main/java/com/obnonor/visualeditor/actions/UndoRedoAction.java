package com.obnonor.visualeditor.actions;

import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.UndoRedoObject;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Listens to model changes and records each one as an UndoRedoObject on an undo stack, with a
 * matching redo stack; the last element of each Vector is the top.
 */
public class UndoRedoAction implements ModelListener
{
	// List of undo and redo actions.
	public Vector _objectUndoRepository = new Vector();
	/**
	 * Each entry of either stack is a single UndoRedoObject or a Vector of them recorded as one
	 * group while the multiple trap was on.
	 */
	public Vector _objectRedoRepository = new Vector();
	
	/**
	 * Nesting counter, not a flag: any nonzero value means changes come from undo or redo itself
	 * and must not be recorded again.
	 */
	private int _bUndoRedoTrap = 0;
	private boolean _bMultipleUndoRedoTrap = false;
	private boolean _bUndoWhenFinished = false;
	
	/**
	 * Upper bound on undo entries; a group counts as one entry no matter how many items it holds.
	 */
	private int _maxUndoCount = 20;
	private Logger log = LogFactory.getLog(UndoRedoAction.class.getName());
	
	private Designer _designer = null; 
	
	public UndoRedoAction(Designer designer)
	{
		_designer = designer;
	}

			
	// When the user performs undo, the last item on the list is retrieved
	// and the corresponding action that has recorded this item undos it.
	public String undoAction()
	{
		if (_objectUndoRepository == null)
			return null;
		if (_objectRedoRepository == null)
			return null;

		int size = _objectUndoRepository.size();

		// No actions are registered, simply return.
		if (size == 0)
			return null;
			
		// The entry is popped before it is run, so an exception during undo still moves it to the
		// redo stack.
		Object object = _objectUndoRepository.elementAt(size-1);
		_objectUndoRepository.removeElementAt(size-1);
		
		try
		{
			_designer.freezeUiUpdates(true);
			// Raising the trap keeps the model events fired by undo from being recorded as new
			// undo entries, which would also clear the redo stack.
			incrementTrap();
			
			// If the item to undo is a single item, simply call the undo action specific to 
			// that item to execute in the designer.
			if (!(object instanceof UndoRedoObject))
			{
				// If its a list of items, iterate through each item and execute undo in reverese order.
				Vector list = (Vector) object;	
				// A group is undone last item first so that later changes are reverted before the
				// earlier ones they depend on.
				for (int i = list.size(); i > 0; i--)
				{
					((UndoRedoObject)list.elementAt(i-1)).undo(_designer);
				}
			}
			else
			{
				((UndoRedoObject)object).undo(_designer);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();		
		}
		finally
		{
			// The trap is lowered in finally so a failed undo does not leave recording switched
			// off for good.
			decrementTrap();
			_designer.freezeUiUpdates(false);
		}
		
		_objectRedoRepository.addElement(object);
		
		return null;
	}

	// Similar to undo action this method performs a redo of an action. The item to redo is
	// retrieved from the list (which is available only if there is an undo action performed before).
	// Redo pops the item out from the list and executes the redo method specific to that object 
	// and push it back on to the undo list.
	public String redoAction()
	{
		if (_objectUndoRepository == null)
			return null;
		if (_objectRedoRepository == null)
			return null;

		int size = _objectRedoRepository.size();
		if (size == 0)
			return null;

		Object object = _objectRedoRepository.elementAt(size-1);
		_objectRedoRepository.removeElementAt(size-1);
		
		try
		{
			incrementTrap();
			_designer.freezeUiUpdates(true);
			
			if (!(object instanceof UndoRedoObject))
			{
				Vector list = (Vector) object;
				
				// Redo replays a group in the order it was recorded, the reverse of undo.
				for (int i = 0; i < list.size(); i++)
				{
					((UndoRedoObject)list.elementAt(i)).redo(_designer);
				}
			}
			else
			{
				((UndoRedoObject)object).redo(_designer);
			}
		}
		catch(Exception e)
		{
			log.error("redo Error",e);
		}
		finally
		{
			decrementTrap();
			_designer.freezeUiUpdates(false);
		}
		
		_objectUndoRepository.addElement(object);
		
		return null;
	}
	
	// Undo operation will take place when multiple trap is set false.
	public void undoWhenFinished()
	{
		// Takes effect when the multiple trap is next set to false; the group just closed is then
		// undone.
		_bUndoWhenFinished = true;
	}

	public void propertyRemoved(ElementModel element,String propertyName,String oldValue)
	{
		//ignore if undo/redo trapped
		if (isUndoRedoTrapped())
		{
			return;
		}
			
		if (oldValue == null)
		{
			return;
		}
			
		UndoRedoObject undoObj = new UndoRedoObject(element,propertyName,oldValue);
		undoObj.setDesigner(_designer);
		
		addUndoElement(undoObj);
	}
	
	//return true if there is an item to undo
	public boolean canUndo()
	{
		return _objectUndoRepository.size() == 0 ? false : true;
	}
	
	//return true if there is an item to redo
	public boolean canRedo()
	{
		return _objectRedoRepository.size() == 0 ? false : true;
	}
	
	// Whenever an undo operation is recorded, it needs to be stored in this undo list.
	public void addUndoElement(UndoRedoObject object)
	{
		// While grouping, items go into the open Vector at the top of the stack; with an empty
		// stack the item is dropped.
		if (!_bMultipleUndoRedoTrap)
		{
			_objectUndoRepository.addElement(object);	
		}
		else
		{	
			if (_objectUndoRepository.size() > 0)
			{
				Vector list = (Vector)_objectUndoRepository.lastElement();
				list.addElement(object);
			}
		}
		
		// At most one entry is added here, so removing only the oldest keeps the size within
		// _maxUndoCount.
		if (_objectUndoRepository.size() > _maxUndoCount)
		{
			_objectUndoRepository.removeElementAt(0);
		}
		
		// When a new undo action is recorded, the redo list is fresh again. 
		_objectRedoRepository.removeAllElements();
	}
	
	public void replaceElementText(ElementModel element,String replaceOldString,String replaceNewString)
	{
		if (isUndoRedoTrapped())
		{
			return;
		}
			
		if (replaceNewString == null)
		{
			return;
		}
			
        // The unnamed numeric argument here and in other constructor calls selects the
        // UndoRedoObject variant.
        UndoRedoObject undoObj = new UndoRedoObject(element,replaceOldString,replaceNewString,UndoRedoObject.UNDO_REDO_REPLACE_TEXT_ELEMENT);
        undoObj.setDesigner(_designer);
        
        addUndoElement(undoObj);
	}
	
	public void componentReordered(ElementModel parent,ElementModel child,int oldLocation,int newLocation)
	{
		if (isUndoRedoTrapped())
		{
			return;
		}
			
		UndoRedoObject undoObj = new UndoRedoObject(parent,child,oldLocation,newLocation);
        undoObj.setDesigner(_designer);
        
        addUndoElement(undoObj);
	}
	
	/**
	 * Unlike the ElementModel overloads, the Node overloads record even while undo or redo is
	 * running.
	 */
	public void componentAdded(Node newNode,ElementModel parent)
	{
	    UndoRedoObject undoObj = new UndoRedoObject(newNode,parent);
        undoObj.setDesigner(_designer);
        
        addUndoElement(undoObj);
	}

	public void componentRemoved(Node oldNode,ElementModel parent)
	{
	    UndoRedoObject undoObj = new UndoRedoObject(oldNode, parent, UndoRedoObject.UNDO_REDO_NODE_DELETED);
		undoObj.setDesigner(_designer);
		
		addUndoElement(undoObj);
	}

	public void componentAdded(ElementModel child,ElementModel parent)
	{
		if (isUndoRedoTrapped())
		{
			return;
		}
			
		UndoRedoObject undoObj = new UndoRedoObject(child,parent);
        undoObj.setDesigner(_designer);
        
        addUndoElement(undoObj);
	}
	
	public void componentRemoved(ElementModel child,ElementModel parent)
	{
		if (isUndoRedoTrapped())
		{
			return;
		}
		// Uses the parent last passed to layoutRefactored; it is never reset, so a stale value may
		// be used.
		UndoRedoObject undoObj = new UndoRedoObject(child,parent,3,oldRefactoredElementModel);
		undoObj.setDesigner(_designer);
			
		addUndoElement(undoObj);	
	}
	public void componentsRemoved(Vector<ElementModel> children, ElementModel parent)
	{
		if (children == null)
			return;
		if(children.size()>0)
		{
			// The current grouping state is saved and restored so that a call made inside an open
			// group does not close it.
			boolean multiTrap = _designer.getUndoRedoAction().isMultipleUndoRedoTrap();
			setMultipleUndoRedoTrap(true);
			//loop through elements
			ElementModel child = null;
			for (int i=0;i < children.size(); i++)
			{
				child = children.get(i);
				// A null parent is filled from the first child and then reused for every later
				// child.
				if (parent == null)
				{
					parent = child.getParentElement();
				}
				componentRemoved(child,parent);
			}
			setMultipleUndoRedoTrap(multiTrap);
		}
	}

	public void componentMovedUp(ElementModel element)
	{
		componentMoved(element,4);
	}

	public void componentMovedDown(ElementModel element)
	{
		componentMoved(element,5);		
	}
	
	public void componentMoved(ElementModel element,int moveDirection)
	{
		if (isUndoRedoTrapped())
		{
			return;
		}
			
		UndoRedoObject undoObj = new UndoRedoObject(element,moveDirection);
		undoObj.setDesigner(_designer);
			
		addUndoElement(undoObj);	
	}
	
	public void componentAttributeChanged(ElementModel element,String name,String oldValue, String newValue)	
	{
		if (isUndoRedoTrapped())
		{
			return;
		}
			
		// Unchanged values and null-to-null changes are not recorded.
		if (oldValue != null && oldValue.equals(newValue))
		{
			return;
		}
			
		if (oldValue == null && newValue == null)
		{
			return;
		}
		UndoRedoObject undoObj = new UndoRedoObject(element,name,oldValue,newValue);
		undoObj.setDesigner(_designer);
			
		addUndoElement(undoObj);	
	}
	
	public void refreshComponent(ElementModel element)
	{
	}
	
	public void selectionChanged(Vector<ElementModel> elementList)
	{
	}

	private ElementModel oldRefactoredElementModel = null;
	public void layoutRefactored(ElementModel parent)
	{
		oldRefactoredElementModel = parent;
	}


	public boolean isMultipleUndoRedoTrap()
	{
		return _bMultipleUndoRedoTrap;
	}
	
	public void setMultipleUndoRedoTrap(boolean bMultipleUndoRedoTrap)
	{
		// Grouping cannot start or end during undo or redo, which would otherwise add or close
		// groups in the middle of replay.
		if (isUndoRedoTrapped())
		{
			return;
		}
			
		// If already set to true and the new value is true, simply return.
		if (_bMultipleUndoRedoTrap == true && bMultipleUndoRedoTrap == true)
			return;

		// When the multiple trap starts, add an empty list as a place holder for the grouped actions.
		if (bMultipleUndoRedoTrap)
		{
			// The empty Vector is the group that addUndoElement fills; a group left empty stays on
			// the stack as an entry that does nothing.
			Vector list = new Vector();
			_objectUndoRepository.addElement(list);
			
			if (_objectUndoRepository.size() > _maxUndoCount)
			{
				_objectUndoRepository.removeElementAt(0);
			}
		}
		else
		{
			if (_bUndoWhenFinished == true)
			{
				// Runs while the multiple flag is still true, so it undoes the group that is being
				// closed.
				undoAction();
				_bUndoWhenFinished = false;
			}
		}
		
		_bMultipleUndoRedoTrap = bMultipleUndoRedoTrap;
	}
	
	public int getMaxUndoCount()
	{
		return _maxUndoCount;
	}
	
	public void setMaxUndoCount(int maxUndoCount)
	{
		// Not checked; a smaller value trims only one entry per later addition.
		_maxUndoCount = maxUndoCount;
	}
	
	public void incrementTrap()
	{
		_bUndoRedoTrap++;
	}
	
	public void decrementTrap()
	{
		_bUndoRedoTrap--;
	}
	
	public boolean isUndoRedoTrapped()
	{
		if (_bUndoRedoTrap != 0)
		{
			return true;
		}
		
		return false;
	}
	
	public void clearUndoHistory()
	{
		_objectUndoRepository.removeAllElements();
		_objectRedoRepository.removeAllElements();
	}
	
	/**
	 * Points uroObj at the child of newParent with the same index the element had under oldParent;
	 * it is unchanged if the element is not a child there.
	 */
	private void swapChildElement(ElementModel oldParent,ElementModel newParent,UndoRedoObject uroObj)
	{
		ElementModel element = uroObj.getElement();
		int indexOfChild = -1;
		
		Vector children = oldParent.getChildren();
		for (int j=0; j < children.size(); j++)
		{
			// Compares by identity; if the element occurs more than once, the last index wins.
			if (element == children.get(j))
			{
				indexOfChild = j;
			}
		}
		
		if (indexOfChild != -1)
		{
			uroObj.setElement(newParent.getChildAt(indexOfChild));
		}
		
	}
	
	/**
	 * Rewrites references held by recorded undo entries when oldParent is replaced by newParent;
	 * the redo stack is left as it is.
	 */
	public void swapParentElements(ElementModel oldParent,ElementModel newParent,boolean swapChildren)
	{
		for (int i = 0; i < _objectUndoRepository.size(); i++)
		{
			Object object = _objectUndoRepository.elementAt(i);
			
			if (!(object instanceof UndoRedoObject))
			{
				// If its a list of items, update each item in it.
				Vector list = (Vector) object;	
				for (int j = 0; j < list.size(); j++)
				{
					UndoRedoObject uroObj = (UndoRedoObject)list.elementAt(j);
					if (uroObj.getParent() == oldParent)
					{
						uroObj.setParent(newParent);
						
						if (swapChildren)
						{
							swapChildElement(oldParent,newParent,uroObj);
						}
					}
					
					if (uroObj.getElement() == oldParent)
					{
						uroObj.setElement(newParent);
					}
				}
			}
			else
			{
				UndoRedoObject uroObj = ((UndoRedoObject)object);
				if (uroObj.getParent() == oldParent)
				{
					uroObj.setParent(newParent);
					if (swapChildren)
					{
						swapChildElement(oldParent,newParent,uroObj);
					}
				}
				
				if (uroObj.getElement() == oldParent)
				{
					uroObj.setElement(newParent);
				}
			}
		}
	}
	
}
