/*
 * Holds a group of ElementModels; getElements returns the live Vector, so callers add to or remove
 * from the group through it.
 */
package com.obnonor.visualeditor.utils;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

/**
 * Can hold ElementModels.
 */
public class Group {

	private Vector<ElementModel> _elements = new Vector<ElementModel>();

	public Vector<ElementModel> getElements() {
		return _elements;
	}

}
