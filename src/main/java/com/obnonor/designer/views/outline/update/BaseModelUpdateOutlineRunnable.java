package com.obnonor.designer.views.outline.update;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

/**
 * Packs one outline change for a model element (add, remove, bulk remove, selection or rename)
 * into a Runnable. On run it calls the matching abstract handler with the fields that event uses.
 * Each constructor sets only the fields for its own event and leaves the rest at their defaults,
 * so the state decides which fields are meaningful.
 */
public abstract class BaseModelUpdateOutlineRunnable implements Runnable {
    
    protected ElementModel          _element = null;
    protected Vector<ElementModel>  _selectedElements = null;
    /**
     * Stored by the rename constructor but not passed to componentRenamedInner; subclasses can
     * read it directly because it is protected.
     */
    protected String                _name = "";
    protected ElementModel          _parentElement = null;

    protected ModelUpdateOutlineRunnableType _state = null;

    /** Creates a new instance. */
    public BaseModelUpdateOutlineRunnable(ElementModel elem, ElementModel parentElement, ModelUpdateOutlineRunnableType state) {
        _element = elem;
        _parentElement = parentElement;
        _state = state;
    }
    
    /** Creates a new instance. */
    public BaseModelUpdateOutlineRunnable(Vector<ElementModel> selectedElems) {
        _selectedElements = selectedElems;
        _state = ModelUpdateOutlineRunnableType.ELEMENT_SELECTED;
    }
    
    /** Creates a new instance. */
    public BaseModelUpdateOutlineRunnable(ElementModel elem, String name) {
        _element = elem;
        _name = name;

        _state = ModelUpdateOutlineRunnableType.ELEMENT_RENAMED;
    }
    
    /** Dispatches to the update matching the state. */
    public void run() {
        if (_state == ModelUpdateOutlineRunnableType.ELEMENT_ADDED) {
            componentAddedInner(_element, _parentElement);
        } else if (_state == ModelUpdateOutlineRunnableType.ELEMENT_REMOVED) {
            componentRemovedInner(_element, _parentElement);
        } else if (_state == ModelUpdateOutlineRunnableType.ELEMENT_SELECTED) {
            componentSelectedInner(_selectedElements);
        } else if (_state == ModelUpdateOutlineRunnableType.ELEMENT_RENAMED) {
            componentRenamedInner(_element);
        } else if (_state == ModelUpdateOutlineRunnableType.ELEMENTS_REMOVED) {
            // Reads _selectedElements, which stays null unless the selection constructor or a
            // subclass sets it; when it is null, nothing is removed.
            componentsRemovedInner(_selectedElements, _parentElement);
        }
    }
    
    /**
     * Applies componentRemovedInner to each element in list order, all with the same parent; a
     * null list does nothing and an empty list removes nothing.
     */
    public void componentsRemovedInner(Vector<ElementModel> elems, ElementModel parentElement) {
        if (elems == null) return;
        
        for (int i = 0; i < elems.size(); i++) {
            ElementModel el = elems.get(i);
            componentRemovedInner(el, parentElement);
        }
    }
    
    public abstract void componentAddedInner(ElementModel elem, ElementModel parentElement);
    public abstract void componentRemovedInner(ElementModel elem, ElementModel parentElement);
    public abstract void componentSelectedInner(Vector<ElementModel> selectedElems);
    public abstract void componentRenamedInner(ElementModel elem);
}
