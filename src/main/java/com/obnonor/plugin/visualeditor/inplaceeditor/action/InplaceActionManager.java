/*
 * Looks up the in-place editing action for a component, or by name, once init has built the
 * actions.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor.action;

import java.awt.Component;

public interface InplaceActionManager {
	/**
	 * 初始化 操作
	 */
	public void init();
	/**
	 * 返回指定 Componet的操作  
	 */
	public ComponentAction getComponentAction(Component component);
	/**
	 * 返回指定操作
	 */
	public ComponentAction getComponentAction(String action);
}
