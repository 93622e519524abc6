/*
 * Defines the operations for editing one kind of component in place. backUp swaps the component
 * for an editor panel that holds a text component, and restore swaps it back. The implementations
 * here read the component passed to setComponent, so that call comes first.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public interface ComponentAction {
	/**
	 * 得到组件名
	 */
	public String getName();
	
	/**
	 * The component is kept until the next call, so each call replaces the one the other methods
	 * act on.
	 */
	public void setComponent(Component component);
	
	/**
	 * 得到组件内的文本
	 */
	public String getText();
	/**
	 * 得到组件的bounds
	 */
	public Rectangle getRectangle() ;
	/**
	 * 得到组件的preferredSize
	 */
	public Dimension getPreferredSize();
	
	/**
	 * 得到组件的父组件
	 */
	public Container getComponentFather() ;
	/**
	 * 得到setStyle里面的属性
	 */
	public String getModifyAttribute();
	/**
	 * 加入新加的InplaceEditor组件的过程，有的需要多加一条语句  这个好多加
	 */
	public void addInplaceEditor(Component component);
	/**
	 * 恢复过程 有的需要些不一样的恢复操作 这个好多弄
	 */
	public void restore(Component oldComponent, JPanel panel,
			JTextComponent replaceComponent ) ;
	/*
	 * 备份
	 */
	public void backUp(Component oldComponent, JPanel panel,
			JTextComponent replaceComponent );
}
