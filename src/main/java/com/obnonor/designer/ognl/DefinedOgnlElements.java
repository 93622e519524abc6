/*
 * Lazily creates one shared instance on first request and hands out its list itself, so callers
 * read and add elements directly.
 */
package com.obnonor.designer.ognl;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding a list of cached OGNL elements.
 */
public class DefinedOgnlElements {

	private static DefinedOgnlElements fInstance;
	private List fCachedElements;

	private DefinedOgnlElements() {
		fCachedElements = new ArrayList();
	}


	public static DefinedOgnlElements getInstance() {
		if(fInstance == null) {
			fInstance = new DefinedOgnlElements();
		}
		return fInstance;
	}

	public List getCachedElements() {
		return fCachedElements;
	}

}
