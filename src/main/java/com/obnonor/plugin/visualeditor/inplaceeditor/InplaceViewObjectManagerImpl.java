/*
 * Maps a component to one of two shared editors by its simple class name: NScrollPane gets the
 * text area, and every other class gets the centered text field.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class InplaceViewObjectManagerImpl implements InplaceViewObjectManager
{
    private Map editorsByType = new HashMap(3);

    public JTextComponent getInplaceObject(Component component)
    {
        // For a class named a.b.NScrollPane the split leaves NScrollPane and selects areatext;
        // before init the map is empty, so null is returned.
        String componentName = component.getClass().getName();
        String[] names = componentName.split("\\.");
        String name = names[names.length - 1];
        String objectType = InPlaceEditorManager.TYPE_FIELD_TEXT;
        if (name.equals("NScrollPane"))
        	objectType = InPlaceEditorManager.TYPE_FIELD_AREA;
       return (JTextComponent) editorsByType.get(objectType);
    }

    public void init()
    {
         JTextField textField = new JTextField();
         textField.setHorizontalAlignment(JTextField.CENTER);
         editorsByType.put(InPlaceEditorManager.TYPE_FIELD_TEXT, textField);
         editorsByType.put(InPlaceEditorManager.TYPE_FIELD_AREA, new JTextArea());
    }
    
}
