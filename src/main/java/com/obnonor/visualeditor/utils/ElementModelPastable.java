package com.obnonor.visualeditor.utils;

import com.obnonor.visualeditor.element.ElementModel;

/**
 * One clipboard entry pairing a clone used for pasting with the element it was copied from.
 */
public class ElementModelPastable {
	private ElementModel pastable;// the cloned element that is used for pasting
	private ElementModel original;// the original element copied into the
									// pastable clipboard
	private ElementModel parent;

	/**
	 * The cloned element that is used for pasting.
	 * 
	 * @return
	 */
	public ElementModel getPastable() {
		return pastable;
	}

	/**
	 * The original element copied into the pastable clipboard.
	 * 
	 * @return
	 */
	public ElementModel getOriginal() {
		return original;
	}

	/**
	 * The parent element of the pastable.
	 * 
	 * @return
	 */
	public ElementModel getParent() {
		return parent;
	}

	/**
	 * Creates a pastable element from the given original element. After
	 * creating this instance, the getParent() method will return the original's
	 * parent.
	 * 
	 * @param pastable
	 * @param original
	 */
	public ElementModelPastable(ElementModel pastable, ElementModel original) {
		// A null original gives a null parent instead of throwing.
		this(pastable, original, (original != null) ? original
				.getParentElement() : null);
	}

	/**
	 * Creates a pastable element with an explicit parent, and with a reference
	 * to the original element from which the pastable was created.
	 * 
	 * @param pastable
	 * @param original
	 * @param parent
	 */
	public ElementModelPastable(ElementModel pastable, ElementModel original,
			ElementModel parent) {
		super();
		this.pastable = pastable;
		this.original = original;
		this.parent = parent;
	}

}
