/*
 * Records one editor change as an entry whose kind is kept in _undoRedoState, and each constructor
 * fills only the fields that kind needs. undo and redo dispatch on that state and apply opposite
 * operations: setting or removing an attribute, inserting or removing an ElementModel under
 * _elementParent, moveUp or moveDown, replacing text, reordering between two indices, or inserting
 * or removing a raw DOM node. Most branches use _designer, which only setDesigner assigns, so it
 * must be set before undo or redo. The designer argument is used only when undoing a deleted
 * element. Added and deleted elements mirror each other: one direction calls delete() and the
 * other reinserts the element at its index from before deletion.
 */
package com.obnonor.visualeditor.utils;

import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Undo/redo history entry.
 * 
 * Stores a single change: a property change or removal, an element added,
 * deleted, moved or reordered, a replaced element text, or a node added or
 * deleted.
 */
public class UndoRedoObject {
	/**
	 * State codes run from 0 to 9; any other value matches no branch, so undo and redo do nothing.
	 */
	public static final int UNDO_REDO_PROPERTY_CHANGED = 0;

	public static final int UNDO_REDO_PROPERTY_REMOVED = 1;

	public static final int UNDO_REDO_ELEMENT_ADDED = 2;

	public static final int UNDO_REDO_ELEMENT_DELETED = 3;

	public static final int UNDO_REDO_MOVE_ELEMENT_UP = 4;

	public static final int UNDO_REDO_MOVE_ELEMENT_DOWN = 5;

	public static final int UNDO_REDO_REPLACE_TEXT_ELEMENT = 6;

	public static final int UNDO_REDO_ELEMENT_REORDERED = 7;
	
	public static final int UNDO_REDO_NODE_ADDED = 8;
	
	public static final int UNDO_REDO_NODE_DELETED = 9;

	ElementModel _element = null;

	/**
	 * Set only by the four-argument deletion constructor; undo uses it to swap references and to
	 * recover the element's id.
	 */
	ElementModel _originalElement = null;// used in the UNDO_REDO_ELEMENT_DELETED

	/**
	 * fNode is the node of a node-added or node-deleted entry, and fRefNode is its next sibling at
	 * construction, used to put the node back in the same place.
	 */
	Node fNode = null;
	Node fRefNode = null;

	/**
	 * Constructors that don't set these strings leave them empty, and the log lines then print
	 * them empty.
	 */
	String _propertyName = "";

	String _newPropertyValue = "";

	String _oldPropertyValue = "";

	/**
	 * Holds one of the codes above and picks the branch that undo and redo take.
	 */
	int _undoRedoState = UNDO_REDO_PROPERTY_CHANGED;

	ElementModel _elementParent = null; // used for deleted, added element

	Designer _designer = null;

	/**
	 * Used only by reordered entries: undo reinserts at _indexBefore and redo at _indexAfter.
	 */
	int _indexBefore = 0; // used for reordering of the element, can
									// contain: 0,...,n

	int _indexAfter = 0; // used for reordering of the element,can
									// contain: 0,...,n

	private boolean isLayoutRefactored = false;

	private Logger log = LogFactory.getLog(UndoRedoObject.class.getName());

	/**
	 * Swapping the undo redo of elements. The UI elements and the dom elements
	 * need to change their references after the undo, therefore we pass also
	 * the _originalElement as reference and store a copy of it.
	 */
	public UndoRedoObject(ElementModel originalElement,
			ElementModel parent, int undoRedoState, ElementModel layoutRefactoredHandler) {
		// _element becomes a deep clone of the original's file element, made while the original
		// still exists. If the original has no file element, Clipboard returns null and _element
		// stays null.
		this._undoRedoState = undoRedoState;
		this._elementParent = parent;
		this._originalElement = originalElement; // used for swapping the
												// elements
		this._element = Clipboard.createPastableCopy(originalElement
				.getDesigner(), originalElement, null);
		// The test is by identity: the flag is true only when the handler is the very object being
		// stored, and undo passes it to swapParentElements.
		if (layoutRefactoredHandler == originalElement) {
			isLayoutRefactored = true;
		}
	}

	/**
	 * Move element, up down
	 */
	public UndoRedoObject(ElementModel element, int undoRedoPropertyType) {
		// The parent is recorded, but undo and redo of a move only call moveUp or moveDown on the
		// element itself.
		this._undoRedoState = undoRedoPropertyType;
		this._element = element;
		// Note: we only do this to move up or down and therefore do not care about the index!
		this._elementParent = element.getParentElement();
	}

	/**
	 * UNDO_REDO_ELEMENT_REORDERED
	 */
	public UndoRedoObject(ElementModel element, ElementModel parent,
			int indexBefore, int indexAfter) {
		// Example: an element moved from index 0 to 2 is restored at 0 on undo and put back at 2
		// on redo.
		this._undoRedoState = UNDO_REDO_ELEMENT_REORDERED;
		this._element = element;
		this._elementParent = parent;
		this._indexBefore = indexBefore;
		this._indexAfter = indexAfter;
	}

	/**
	 * UNDO_REDO_ELEMENT_ADDED
	 */
	public UndoRedoObject(ElementModel element, ElementModel parent) {
		// The element must already carry its index from before deletion, since redo reinserts it
		// there.
		this._undoRedoState = UNDO_REDO_ELEMENT_ADDED;
		this._element = element;
		this._elementParent = parent;
	}

	/**
	 * Property changed; also saves the old value.
	 */
	public UndoRedoObject(ElementModel element, String propertyName,
			String valueNew, String valueOld) {
		// The parent is read at construction, so the element must already have its parent then.
		this._undoRedoState = UNDO_REDO_PROPERTY_CHANGED;
		this._propertyName = propertyName;
		this._newPropertyValue = valueNew;
		this._oldPropertyValue = valueOld;
		this._element = element;
		this._elementParent = element.getParentElement();
	}

	/**
	 * PropertyRemoved
	 */
	public UndoRedoObject(ElementModel element, String propertyName,
			String oldPropertyValue) {
		// _newPropertyValue stays empty; redo removes the attribute whatever was stored.
		this._undoRedoState = UNDO_REDO_PROPERTY_REMOVED;
		this._propertyName = propertyName;
		this._oldPropertyValue = oldPropertyValue;
		this._element = element;
		this._elementParent = element.getParentElement();
	}

	/**
	 * Replace text element
	 */
	public UndoRedoObject(ElementModel element, String valueNew,
			String valueOld, int undoRedoPropertyType) {
		// The state comes from the caller; _propertyName stays empty, so the log lines show no
		// property name.
		this._undoRedoState = undoRedoPropertyType;
		this._newPropertyValue = valueNew;
		this._oldPropertyValue = valueOld;
		this._element = element;
		this._elementParent = element.getParentElement();
	}

	/**
	 * NODE ADDED
	 */
	public UndoRedoObject(Node node, ElementModel parent) {
		// The node is expected to be in place already, so its next sibling is the anchor for a
		// later reinsert.
		this(node, parent, UNDO_REDO_NODE_ADDED);
		fRefNode = node.getNextSibling();
	}

	
	/**
	 * NODE ADDED or NODE DELETED
	 */
	public UndoRedoObject(Node node, ElementModel parent, int undoRedoPropertyType) {
		// For a deletion this must run before the node is removed, because a detached DOM node has
		// no next sibling.
		this._undoRedoState = undoRedoPropertyType;
		this.fNode = node;
		this._elementParent = parent;
		this.fRefNode = node.getNextSibling();
	}

	public ElementModel getParent() {
		return _elementParent;
	}

	/**
	 * setParent and setElement let callers repoint the entry; undo and redo act on whatever the
	 * fields hold at that time.
	 */
	public void setParent(ElementModel currentParent) {
		_elementParent = currentParent;
	}

	/**
	 * Required before undo or redo, since most branches dereference _designer.
	 */
	public void setDesigner(Designer designer) {
		this._designer = designer;
	}

	/**
	 * Reverts the stored change.
	 */
	public void undo(Designer designer) {

		// ---------------------------------------------------------------------------------
		if (_undoRedoState == UNDO_REDO_PROPERTY_CHANGED) {
			log.debug("----------UNDO_REDO_PROPERTY_CHANGED---------");
			log.debug("property name = " + _propertyName
					+ ", property value = " + _newPropertyValue
					+ ", old value = " + _oldPropertyValue);
			// An old value that is null, empty or only whitespace counts as absent, so the
			// attribute is removed instead of set blank. Example: old "" and new "red" means undo
			// removes the attribute.
			if (_oldPropertyValue != null && _oldPropertyValue.trim().length() > 0)
				_element.setAttributeFire(_propertyName, _oldPropertyValue);
			else
				_element.removeAttributeFire(_propertyName);
			// Refreshing the selection makes the visual editor show the restored value.
			_designer.getClientSession()
					.getDisplayService().getVisualEditor().refreshSelection();

		} else if (_undoRedoState == UNDO_REDO_PROPERTY_REMOVED) {
			log.debug("----------UNDO_REDO_PROPERTY_REMOVED---------");
			log.debug("property name = " + _propertyName
					+ ", property value = " + _newPropertyValue
					+ ", old value = " + _oldPropertyValue);
			if (_oldPropertyValue != null && _oldPropertyValue.trim().length() > 0)
				_element.setAttributeFire(_propertyName, _oldPropertyValue);
			else
				_element.removeAttributeFire(_propertyName);
			_designer.getClientSession()
					.getDisplayService().getVisualEditor().refreshSelection();

		} else if (_undoRedoState == UNDO_REDO_ELEMENT_ADDED) {
			// Undoing an addition removes the element through delete().
			delete();
		} else if (_undoRedoState == UNDO_REDO_ELEMENT_DELETED) {
			log.debug("----------UNDO_REDO_ELEMENT_DELETED---------");

			// swap element references to handle the changed redo elements!
			designer.getUndoRedoAction().swapParentElements(
					_originalElement, _element, isLayoutRefactored);

			// Get the cached id and set it in the new restored element!
			String id = _originalElement
					.getAttribute("id");
			// The cached id is copied onto the restored clone only when it is non-blank.
			if (id != null && id.trim().length() > 0)
				_element.setAttribute("id", id);

			// Also add the deleted element to the uiTree and get the ui
			// updated!
			if (_element.getVisualRootOrParent())
			{
				// Structural changes, recalculate the visual root
				if (_designer.getRootElement() == null)
					_designer.setRootElement(_element);
				// Add to the parent
				if (_elementParent != null) {
					// The element is reinserted at the index it had before deletion.
					_elementParent.insertChildAt(_element,
							_element.getElementIndexBeforeDeletion(), true);
				}
				// revalidate
				SchemaParser schemaParser = _designer.getUiSchemaParser();
				// After a structural insert the visual root is recomputed from the designer's
				// root, and the UI root changes only when the result is non-null.
				ElementModel newRoot = _designer.calculateVisualRoot(_designer
						.getRootElement(), schemaParser);
				if (newRoot != null) {
					_designer.setUiRoot(newRoot);
				}
				// Refresh everything
				_designer.fireElementAdded(_element, _elementParent);
			} else {
				// Without a parent the element is neither reinserted nor announced as added.
				if (_elementParent != null) {
					_elementParent.insertChildAt(_element,
							_element.getElementIndexBeforeDeletion(), true);
					_designer.fireElementAdded(_element, _elementParent);
				}
			}

			// Screen elements are not redisplayed
			if (!ScreenDuplicator.isScreenElement(_element.getDesigner().getProject(),
					_element.getFileElement()))
				_element.getDesigner().display(_elementParent, false);
		} else if (_undoRedoState == UNDO_REDO_MOVE_ELEMENT_UP) {
			log.debug("----------UNDO_REDO_MOVE_ELEMENT_UP---------");
			// Undoing a move up is a move down, and undoing a move down is a move up.
			_element.moveDown();
		} else if (_undoRedoState == UNDO_REDO_MOVE_ELEMENT_DOWN) {
			log.debug("----------UNDO_REDO_MOVE_ELEMENT_DOWN---------");
			_element.moveUp();
		} else if (_undoRedoState == UNDO_REDO_REPLACE_TEXT_ELEMENT) {
			log.debug("----------UNDO_REDO_REPLACE_TEXT_ELEMENT---------");
			log.debug("property name = " + _propertyName
					+ ", property value = " + _newPropertyValue
					+ ", old value = " + _oldPropertyValue);
			// Restores the previous text; redo writes _newPropertyValue back.
			_element.setElementText(_oldPropertyValue, true);
		} else if (_undoRedoState == UNDO_REDO_ELEMENT_REORDERED) {
			log.debug("----------UNDO_REDO_ELEMENT_REORDERED---------");
			// The element is removed first, so _indexBefore counts siblings without it. Example:
			// among B, C, A with A moved from 0 to 2, removing A and inserting at 0 gives A, B, C.
			if (_elementParent != null) {
				_elementParent.removeChild(_element);
				_elementParent.insertChildAt(_element, _indexBefore, true);
				// Redraws the parent so the new child order shows.
				_designer.fireRefreshComponent(_elementParent);
			}
		} else if (_undoRedoState == UNDO_REDO_NODE_ADDED) {
			// Undoing a node addition detaches the node; redo reinserts it.
			deleteNode();
		} else if (_undoRedoState == UNDO_REDO_NODE_DELETED) {
			insertNode();
		}
	}

	/**
	 * Reapplies the stored change.
	 */
	public void redo(Designer designer) {
		if (_undoRedoState == UNDO_REDO_PROPERTY_CHANGED) {
			log.debug("----------UNDO_REDO_PROPERTY_CHANGED---------");
			log.debug("property name = " + _propertyName
					+ ", property value = " + _newPropertyValue
					+ ", old value = " + _oldPropertyValue);
			// Mirrors undo: a new value that is null or blank removes the attribute.
			if (_newPropertyValue != null && _newPropertyValue.trim().length() > 0)
				_element.setAttributeFire(_propertyName, _newPropertyValue);
			else
				_element.removeAttributeFire(_propertyName);
			_designer.getClientSession()
					.getDisplayService().getVisualEditor().refreshSelection();

		} else if (_undoRedoState == UNDO_REDO_PROPERTY_REMOVED) {
			log.debug("----------UNDO_REDO_PROPERTY_REMOVED---------");
			log.debug("property name = " + _propertyName
					+ ", property value = " + _newPropertyValue
					+ ", old value = " + _oldPropertyValue);
			_element.removeAttributeFire(_propertyName);
			_designer.getClientSession()
					.getDisplayService().getVisualEditor().refreshSelection();

		} else if (_undoRedoState == UNDO_REDO_ELEMENT_ADDED) {
			log.debug("----------UNDO_REDO_ELEMENT_ADDED---------");
			// Redo reinserts at the element's index from before deletion; with no parent, nothing
			// happens.
			if (_elementParent != null) {
				_elementParent.insertChildAt(_element, _element
						.getElementIndexBeforeDeletion(), true);
				_designer.fireElementAdded(_element, _elementParent);
				if (!ScreenDuplicator.isScreenElement(_element.getDesigner().getProject(),
						_element.getFileElement()))
					_element.getDesigner().display(_elementParent, false);
			}
		} else if (_undoRedoState == UNDO_REDO_ELEMENT_DELETED) {
			// Redoing a deletion removes the restored element again.
			delete();

		} else if (_undoRedoState == UNDO_REDO_MOVE_ELEMENT_UP) {
			log.debug("----------UNDO_REDO_MOVE_ELEMENT_UP---------");
			_element.moveUp();
		} else if (_undoRedoState == UNDO_REDO_MOVE_ELEMENT_DOWN) {
			log.debug("----------UNDO_REDO_MOVE_ELEMENT_DOWN---------");
			_element.moveDown();
		} else if (_undoRedoState == UNDO_REDO_REPLACE_TEXT_ELEMENT) {
			log.debug("----------UNDO_REDO_REPLACE_TEXT_ELEMENT---------");
			log.debug("property name = " + _propertyName
					+ ", property value = " + _newPropertyValue
					+ ", old value = " + _oldPropertyValue);
			_element.setElementText(_newPropertyValue, true);
		} else if (_undoRedoState == UNDO_REDO_ELEMENT_REORDERED) {
			log.debug("----------UNDO_REDO_ELEMENT_REORDERED---------");
			// Same remove-then-insert order as undo, using _indexAfter.
			if (_elementParent != null) {
				_elementParent.removeChild(_element);
				_elementParent.insertChildAt(_element, _indexAfter, true);
				_designer.fireRefreshComponent(_elementParent);
			}
		} else if (_undoRedoState == UNDO_REDO_NODE_ADDED) {
			insertNode();
		} else if (_undoRedoState == UNDO_REDO_NODE_DELETED) {
			deleteNode();
		}

	}

	/**
	 * Removes the element from its parent and clears the selection if it was
	 * selected.
	 */
	private void delete() {

		log.debug("----------UNDO_REDO_ELEMENT_DELETED---------");
		if (_elementParent != null) {
			boolean deleteElementWasSelected = false;
			// The selection is fetched before removal, and membership is tested by identity, not
			// equals.
			Vector selectedObject = _designer.getSelectedElement();
			_elementParent.removeChild(_element);
			_designer.fireElementRemoved(_element, _elementParent);
			// Is the element still selected?
			for (int i = 0; i < selectedObject.size(); i++) {
				if (selectedObject.get(i) == _element) {
					deleteElementWasSelected = true;
					break;
				}
			}
			// If selected clear the selection.
			if (deleteElementWasSelected) {
				// Both the visual editor's selection and the designer's selection are cleared, so
				// neither keeps the removed element.
				_designer.getClientSession()
						.getDisplayService().getVisualEditor().clearSelection();
				_designer.clearSelection();
			}
		}
	}

	/**
	 * Removes the node from the parent's file element.
	 */
	private void deleteNode() {

		log.debug("----------UNDO_REDO_NODE_DELETED---------");
		if (_elementParent != null) {
			Element parent = _elementParent.getFileElement();
			// Removal happens only when the node and the parent share the same Document object.
			// DOM removeChild throws if fNode is not currently a child of parent.
			if (fNode != null && parent != null
					&& parent.getOwnerDocument() == fNode.getOwnerDocument()) {
				parent.removeChild(fNode);
			}
		}
	}

	/**
	 * Inserts the node into the parent's file element, before the reference
	 * node if it is still there.
	 */
	private void insertNode() {

		log.debug("----------UNDO_REDO_NODE_ADDED---------");
		if (_elementParent != null) {
			Element parent = _elementParent.getFileElement();
			if (fNode != null && parent != null) {
				// A node from another document is deep-imported and fNode is replaced by the copy,
				// so a later deleteNode passes its same-document check.
				if (parent.getOwnerDocument() != fNode.getOwnerDocument())
					fNode = parent.getOwnerDocument().importNode(fNode, true);

				// If fRefNode is reported inside parent, the node goes back before it; otherwise
				// it is appended. A null reference appends either way, since insertBefore with
				// null appends.
				if (NodeUtil.contains(parent, fRefNode)) {
					parent.insertBefore(fNode, fRefNode);
				} else {
					parent.appendChild(fNode);
				}
			}
		}
	}

	public ElementModel getElement() {
		return _element;
	}

	public void setElement(ElementModel currentElement) {
		_element = currentElement;
	}

}
