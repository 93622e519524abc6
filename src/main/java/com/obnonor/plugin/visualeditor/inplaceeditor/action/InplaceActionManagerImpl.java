/*
 * Maps each editable component kind to one shared action object, chosen by the simple class names
 * of the component and its parent. init must run first, because the map stays null until it does.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor.action;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class InplaceActionManagerImpl implements InplaceActionManager {
	//四个特殊的动作 来实现文本替换操作
	private Map actions=null;
	/**
	 * 根据不同的component返回不用的component操作
	 * null表示不能替换
	 */
	public ComponentAction getComponentAction(Component component) {
		//component对应的类型
		String componentName=component.getClass().getName();
		//component的父亲
		Component father=component.getParent();
		//父亲对应的类型
		String[] names=componentName.split("\\.");
		// Keeps the text after the last dot, so the package is ignored; for example,
		// a.b.NRichLabel gives NRichLabel.
		String name=names[names.length-1];
		names=father.getClass().getName().split("\\.");
		String fatherName=names[names.length-1];
		
		if(name.equals("NButton")||name.equals("NRichLabel")||name.equals("NTextField")||name.equals("NToggleButton")){
			// Buttons, labels and text fields inside an NToolbar get the toolbar action, which
			// keeps child order; elsewhere they share the rich-label action.
			if(fatherName.equals("NToolbar")){
				return (ComponentAction)actions.get("ToolBar");
			}
			else{
			return (ComponentAction)actions.get("RichLabel");
			}
			
		}
		else if(name.equals("NScrollPane")){
			return (ComponentAction)actions.get("ScrollPane");
		}
		else if(name.equals("NCombobox")){
			return (ComponentAction)actions.get("Combobox");
		}
		// Any other class gets null, which means it cannot be edited in place.
		return null;
	}
	public void init() {
		actions=new HashMap(10);
		actions.put("RichLabel", new ERichLabel("RichLabel"));
		actions.put("ScrollPane", new EScrollPane("ScrollPane"));
		actions.put("Combobox", new ECombobox("Combobox"));
		// The keys equal each action's name, so passing getName() to getComponentAction(String)
		// returns the same action.
		actions.put("ToolBar", new EToolsBar("ToolBar"));
	}
	public ComponentAction getComponentAction(String action) {
		return (ComponentAction)actions.get(action);
	}

}
