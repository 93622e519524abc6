/*
 * Holds a selection index and a cursor rectangle that only the constructor sets; the rectangle is
 * kept and returned by reference.
 */
package com.obnonor.plugin.visualeditor.misc;

import java.awt.Rectangle;

public class IndexSelectionInfo {
	int _selectionIndex;
	Rectangle _cursorRect;

	public IndexSelectionInfo(int index, Rectangle rect) {
		_selectionIndex = index;
		_cursorRect = rect;
	}

	/**
	 * @return Returns the selectionIndex.
	 */
	public int getIndex() {
		return _selectionIndex;
	}

	public Rectangle getCursorRect() {
		return _cursorRect;
	}
}
