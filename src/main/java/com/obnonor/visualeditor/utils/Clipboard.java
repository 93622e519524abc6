package com.obnonor.visualeditor.utils;

import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The contents are static, so every Clipboard instance shares one set of copied elements.
 */
public class Clipboard {

	protected static Vector<ElementModelPastable> _contents = new Vector<ElementModelPastable>();

	public Vector<ElementModelPastable> getContents() {
		return _contents;
	}

	public void clearContent() {
		_contents.removeAllElements();
	}

	/**
	 * 
	 * @return true if getContents() contents are available
	 */
	public boolean hasContent() {
		if (_contents.size() != 0) {
			return true;
		} else
			return false;
	}

	/**
	 * Replaces the clipboard contents with clones of the given elements.
	 * Cloning at copy time keeps the clipboard unaffected by later changes
	 * to the copied elements, e.g. a resize.
	 */
	public void createPastableCopy(Designer designer,
			Vector<ElementModel> pasteableElements) {
		// A copy replaces the previous clipboard contents rather than adding to them.
		clearContent();
		ElementModelPastable copy = null;
		for (int i = 0; i < pasteableElements.size(); i++) {
			ElementModel cpElementModel = pasteableElements.get(i);
			// Passing null as the parent leaves the clone without a top parent;
			// ElementModelPastable still records the original's parent.
			ElementModel cpElementPastable = createPastableCopy(designer, cpElementModel,
					null);

			copy = new ElementModelPastable(cpElementPastable, cpElementModel);
			_contents.addElement(copy);
		}
	}

	/**
	 * 
	 * @param designer
	 * @param cpModelCopied
	 *            the element to clone
	 * @param pastableItemsTopParent
	 *            is the parent element that will contain this pastable, may be
	 *            null
	 * @return the clone, or null if there is nothing to clone
	 */
	public static ElementModel createPastableCopy(Designer designer,
			ElementModel cpModelCopied, ElementModel pastableItemsTopParent) {
		if (cpModelCopied == null) {
			return null;
		}
		if (cpModelCopied.getFileElement() == null)
			return null;
		ElementModel copiedClone = designer.createElementModel((Element) cpModelCopied.getFileElement().cloneNode(true), pastableItemsTopParent);
		// Carries over the deletion index, visual-root flag and root flag so that a restore can
		// put the clone back where the original was.
		copiedClone.setElementIndexBeforeDeletion(cpModelCopied.getElementIndexBeforeDeletion());
		copiedClone.setVisualRootOrParent(cpModelCopied.getVisualRootOrParent());
		copiedClone.setIsRootElement(cpModelCopied.isRootElement());
		

		return copiedClone;
	}

}
