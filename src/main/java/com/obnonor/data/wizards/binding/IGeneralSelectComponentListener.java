/*
 * Callback receiving each component chosen on the selection page.
 */
package com.obnonor.data.wizards.binding;

import com.obnonor.visualeditor.element.ElementModel;

public interface IGeneralSelectComponentListener {
	public void selectChanged(ElementModel selected);
}
