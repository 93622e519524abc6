/*
 * Callback that receives the top-level view-table node after the split-view selection changes.
 */
package com.obnonor.editors.ref.section.split;

import org.w3c.dom.Node;

/**
 * <pre>
 * 	ISplitViewChangedListener:分屏模式
 * 	此接口事件处理面板
 * </pre>
 *
 */
public interface ISplitViewChangedListener {

	public abstract void selectedChanged(Node node);
}
