package com.obnonor.editors.ref.section.page;

import org.w3c.dom.Node;

/**
 * Notified when a page's name is edited through the form.
 */
public interface IPageInfoChangedListener {
	/**
	 * page 的 name 被修改的时候通知监听者
	 * @param changedPage
	 */
	public void pageInfoChanged(Node changedPage);
}
