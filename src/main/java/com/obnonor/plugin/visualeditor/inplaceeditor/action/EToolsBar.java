/*
 * Toolbar action that puts the editor panel at the edited component's index in the toolbar instead
 * of appending it. backUp replaces the original with the panel at that index, and restore does the
 * reverse.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor.action;

import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NRichLabel;
import com.obnonor.client.component.NToolbar;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class EToolsBar extends ComponentActionImpl {
	EToolsBar(String name) {
		super(name);
	}

	public String getText() {
		return ((NRichLabel)component).getText();
	}
	public void addInplaceEditor(Component component) {
		//把他插入到原先position所在，而不是最后一个
		//先在最后加入新组件
		getComponentFather().add(component);
		//将最后的component 添加到 position的位置， remove 
		NToolbar father=(NToolbar)getComponentFather();
		// The index is read while the original is still a child; the panel appended just above is
		// then re-added at that index in the original's place.
		int index=((NPanel)father).getChildIndex(this.component);
		((Container)father).remove(this.component);
		((Container)father).add(component, index);
	}
	public void restore(Component oldComponent, JPanel panel,
			JTextComponent replaceComponent) {
		//显示原先的组件
		oldComponent.setVisible(true);
		//隐藏文本域
		replaceComponent.setVisible(false);
		panel.setVisible(false);
		panel.remove(replaceComponent);
		NToolbar father=(NToolbar)panel.getParent();
		// backUp removed the original from the toolbar, so it is added back at the panel's index
		// rather than only made visible.
		int index=((NPanel)father).getChildIndex(panel);
		((Container)father).remove(panel);
		((Container)father).add(oldComponent, index);
	}
	public void backUp(Component oldComponent, JPanel panel,
			JTextComponent replaceComponent) {
		replaceComponent.setText(getText());
		replaceComponent.setBounds(getRectangle());
		panel.setBounds(getRectangle());
		
		panel.add(replaceComponent);
		panel.setPreferredSize(getPreferredSize());
		replaceComponent.setVisible(true);
		panel.setVisible(true);
		addInplaceEditor(panel);
		// The original is already out of the toolbar here, so it shows again only when restore
		// re-adds it and sets it visible.
		oldComponent.setVisible(false);
	}
}
