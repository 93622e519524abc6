/*
 * Provides one shared action filter whose attribute test returns false for every target, name and
 * value, so no test through it succeeds.
 */
package com.obnonor.designer.actions;

import org.eclipse.ui.IActionFilter;

public class ObnonorActionFilter implements IActionFilter {

	public static final String NAME = "name";

	private static ObnonorActionFilter singleton;

	public static ObnonorActionFilter getSingleton() {
		if (singleton == null) {
			singleton = new ObnonorActionFilter();
		}
		return singleton;
	}

	public boolean testAttribute(Object target, String name, String value) {
		name.equals(NAME);
		return false;
	}
}
