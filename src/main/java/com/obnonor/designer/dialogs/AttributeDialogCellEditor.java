/*
 * Table cell editor whose button opens the attribute chooser and turns the user's pick into the
 * new cell value. The tag, element model and attribute name set through the setters are copied
 * into a new Properties object for each opening; after OK the chooser has written the chosen name
 * into that same object, which becomes the result, while cancel returns the current value as text.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Control;

public class AttributeDialogCellEditor extends DialogCellEditor
{
   private String tagName;
   private String attributeName;
   private ElementModel elementModel;
   
   public AttributeDialogCellEditor(TableViewer viewer, int style)
   {
	   super(viewer.getTable());	
   }
   
   protected Object openDialogBox(Control cellEditorWindow)
   {
	   Object value = doGetValue();
	   // The cell must already hold a value, since it is turned into text before the dialog opens
	   // and returned unchanged on cancel.
	   String elementValue = value.toString();
	   
	   Properties config = new Properties();
	   
	   if (tagName != null) 
	   {
		   config.put(AttributeChooserDialog.TAG_KEY, tagName);
	   }
	   
	   if (elementModel != null)
	   {
		   config.put(AttributeChooserDialog.MODEL_KEY, elementModel);
	   }
	   
	   if (attributeName != null)
	   {
		   config.put(AttributeChooserDialog.NAME_KEY, attributeName);
	   }
	   	  
	   AttributeChooserDialog dialog = new AttributeChooserDialog(cellEditorWindow.getShell(), config);
	   if(dialog.open() == IDialogConstants.OK_ID)
	   {
			// Reads back the name that the dialog's selection wrote into config; the shared object
			// is the only way the result gets out.
			elementValue = config.getProperty(AttributeChooserDialog.NAME_KEY);
	   }

	   return elementValue;
   }

/**
 * @return the tagName
 */
public String getTagName()
{
	return tagName;
}

/**
 * @param tagName the tagName to set
 */
public void setTagName(String tagName)
{
	this.tagName = tagName;
}

/**
 * @return the elementModel
 */
public ElementModel getElementModel()
{
	return elementModel;
}

/**
 * @param elementModel the elementModel to set
 */
public void setElementModel(ElementModel elementModel)
{
	this.elementModel = elementModel;
}

public String getAttributeName() {
	return attributeName;
}

public void setAttributeName(String attributeName) {
	this.attributeName = attributeName;
}	
}
