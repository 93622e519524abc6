/*
 * Contract for sections that reload their content when a page node is selected.
 */
package com.obnonor.editors.ref.section.page;

import org.w3c.dom.Node;

/**
 * 当Page被选择的时候，实现这个接口的section需要随之更新数据。
 */
public interface IPageSelectionChangedListener {
	public void pageSelectionChanged(Node selectedPageNode);
}
