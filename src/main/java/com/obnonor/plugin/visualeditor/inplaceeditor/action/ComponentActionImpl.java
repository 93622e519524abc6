/*
 * Supplies the in-place editing steps shared by the component kinds and leaves only getText to
 * subclasses. backUp copies the stored component's text and bounds into the replacement text
 * component and puts that component in the panel. It then adds the panel to the component's parent
 * through addInplaceEditor and hides the original. restore shows the original again and removes
 * the panel from its parent. The getters and backUp read the shared component field, while restore
 * works only from its arguments.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * 
 * RichLabel,ToolsBar(继承RichLabel),ScrollPane,Combo<br>
 * 这四种是具体怎么做的都有所不同 
 * 
 * @see ComponentAction
 */
public abstract class ComponentActionImpl implements ComponentAction {
	/**
	 * 存放当前component
	 */
	public Component component = null;
	/**
	 * component的名字
	 */
	private String name = "";
	
	/**
	 * The name is what getName returns; the manager stores each action under a key equal to this
	 * name.
	 */
	ComponentActionImpl(String name) {
		this.name = name;
	}
	
	public void setComponent(Component component) {
		this.component = component;
	}
	
    /* (non-Javadoc) 组件内的文本
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#getText()
	 */
	public abstract String getText();
	
	/*
	 * (non-Javadoc) 组件的父组件
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#getComponentFather()
	 */
	public Container getComponentFather() {
		// AWT returns null for a component that has not been added to a container, so
		// addInplaceEditor then has no parent to add to.
		return component.getParent();
	}
	
    /* (non-Javadoc) 存放组件的bounds -> size
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		// Returns the current size, not the component's preferred size, so the editor panel is
		// given the room the component takes now.
		return component.getSize();
	}
	
	/*
	 * (non-Javadoc) 组件的大小
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#getRectangle()
	 */
	public Rectangle getRectangle() {
		// AWT's getBounds returns a new Rectangle in parent coordinates, so the copy can be
		// changed without moving the component.
		Rectangle position = component.getBounds();
		return position;
	}
	/*
	 * (non-Javadoc) 组件的setStyle属性
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#getModifyAttribute()
	 */
	public String getModifyAttribute() {
		// This is the style attribute the edited text is written to; EScrollPane returns a
		// different one.
		return "text";
	}
	/*
	 * (non-Javadoc) 加入新加的InplaceEditor组件的过程，有的需要多加一条语句 这个好多加 
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#addInplaceEditor(java.awt.Component)
	 */
	public void addInplaceEditor(Component component) {
		// Appends the panel at the end of the parent's children; EToolsBar overrides this to keep
		// the original's index.
		getComponentFather().add(component);
	}
	
	/*
	 * (non-Javadoc) 恢复过程 有的需要些不一样的恢复操作 这个好多弄 
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#restore(java.awt.Component, javax.swing.JPanel, javax.swing.text.JTextComponent)
	 */
	public void restore(Component oldComponent, JPanel panel,
			JTextComponent replaceComponent) {
		//显示原先的组件
		oldComponent.setVisible(true);
		//隐藏文本域
		replaceComponent.setVisible(false);
		panel.setVisible(false);
		panel.remove(replaceComponent);
		// The original is not re-added here because the default backUp leaves it in its parent,
		// only hidden.
		panel.getParent().remove(panel);
	}
	/*
	 * (non-Javadoc) 组件的备份操作，将已经存在的组件隐藏，在其位置新建一个inplaceEditor组件 
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#backUp(java.awt.Component, javax.swing.JPanel, javax.swing.text.JTextComponent)
	 */
	public void backUp(Component oldComponent, JPanel panel,
			JTextComponent replaceComponent) {
		// The component must already be set, because getText and getRectangle both read it.
		replaceComponent.setText(getText());
		replaceComponent.setBounds(getRectangle());
		panel.setBounds(getRectangle());
		//Text在原先position的位置开辟一个大小为preferredSize的空间放InplaceEditor控件
		//panel在原先panel的位置，InplaceEditor组件的大小变为原先preferredSize
		panel.add(replaceComponent);
		// Giving the panel the current size as its preferred size lets layouts that use preferred
		// sizes give it the original's room.
		panel.setPreferredSize(getPreferredSize());
		replaceComponent.setVisible(true);
		panel.setVisible(true);
		// Routed through addInplaceEditor so a subclass can choose where in the parent the panel
		// goes.
		addInplaceEditor(panel);
		// The original is hidden only after the panel is in place, and it stays a child so restore
		// can show it again.
		oldComponent.setVisible(false);
	}
	
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction#getName()
	 */
	public String getName() {
		return name;
	}

}
