/*
 * Serves JSONItem trees to JFace viewers as both content provider and label provider. It supports
 * a plain tree through getText and getImage, and a two-column tree through getColumnText and
 * getColumnImage. Elements must be JSONItem. A JSONItem[] input lists its entries as the top
 * nodes, and any other input lists its children. Labels and icons depend on whether an item's
 * value is a JSONObject, a JSONArray or a plain value.
 */
package com.obnonor.designer.json;

import com.obnonor.designer.ui.DesignerPluginImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONObjectViewProvider extends LabelProvider implements ITableLabelProvider, ITreeContentProvider
{
	public static final String JSON_OBJECT_LABEL= "JSONObject";
	public static final String JSON_ARRAY_LABEL= "JSONArray";
	public static final String JSON_DELIMITER= " : ";
	
	public JSONObjectViewProvider()
	{
	}
	
	public Object[] getChildren(Object element)
	{
		// Null, not an empty array, when the item has no child list.
		return ((JSONItem)element).getChildren() == null? null : ((JSONItem)element).getChildren().toArray();
	}

	public Object getParent(Object element)
	{
		return ((JSONItem)element).getParent();
	}

	public boolean hasChildren(Object element)
	{
		return ((JSONItem)element).hasChildren();
	}

	public Object[] getElements(Object inputElement)
	{
		Object[] elms= null;
		// The dialog passes a one-element array, so the root itself is shown rather than only its
		// children.
		if (inputElement instanceof JSONItem[])
		{
			elms= (JSONItem[])inputElement;
		}
		else
		{
			elms= getChildren(inputElement);
		}
		return elms;
	}

	@Override
	public void dispose()
	{
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		
	}

	@Override
	public Image getImage(Object element)
	{
		Image image= null;
		JSONItem item= (JSONItem)element;
		Object value= item.getValue();
		if (value instanceof JSONObject)
		{
			image= DesignerPluginImages.getImage("com.obnonor.designer.java_object_class.gif");
		}
		else if (value instanceof JSONArray)
		{
			image= DesignerPluginImages.getImage("com.obnonor.designer.java_enum_object.gif");
		}
		else
		{
			image= DesignerPluginImages.getImage("com.obnonor.designer.java_public_field.gif");
		}
		return image;
	}

	@Override
	public String getText(Object element)
	{
		String text= null;
		JSONItem item= (JSONItem)element;
		Object value= item.getValue();
		// Key "a" holding an object reads "a : JSONObject", a named plain value reads "n : 5", and
		// an unnamed array element reads as just its value, such as "5".
		if (value instanceof JSONObject)
		{
			String name= item.getName();
			if (name != null && name.length() > 0)
			{
				text= name + JSON_DELIMITER + JSON_OBJECT_LABEL;
			}
			else
			{
				text= JSON_OBJECT_LABEL;
			}
		}
		else if (value instanceof JSONArray)
		{
			text= item.getName() + JSON_DELIMITER + JSON_ARRAY_LABEL;
		}
		else
		{
			String name= item.getName();
			if (name != null && name.length() > 0)
			{
				text= item.getName() + JSON_DELIMITER + item.getValue();
			}
			else
			{
				// An unnamed item with a null value gets no text.
				text= item.getValue() == null? null : item.getValue().toString();
			}
		}
		return text;
	}
	
	public Image getColumnImage(Object element, int columnIndex)
	{
		Image ret= null;
		// Only the first column shows an icon.
		if (columnIndex == 0)
		{
			ret= getImage(element);
		}
		return ret;
	}

	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		String ret= null;
		// Column 0 shows the key, column 1 the value text or type label; any null result and any
		// other column become "".
		if (columnIndex == 0)
		{
			ret= getId(element);
			
		}
		else if (columnIndex == 1)
		{
			ret= getValue(element);
		}
		return ret == null? "" : ret;
	}

	private String getId(Object element)
	{
		String id= null;
		JSONItem item= (JSONItem)element;
		Object value= item.getValue();
		// Unnamed objects and unnamed plain values get no id, which the column shows as "".
		if (value instanceof JSONObject)
		{
			String name= item.getName();
			if (name != null && name.length() > 0)
			{
				id= name;
			}
		}
		else if (value instanceof JSONArray)
		{
			id= item.getName();
		}
		else
		{
			String name= item.getName();
			if (name != null && name.length() > 0)
			{
				id= item.getName();
			}
		}
		return id;
	}
	
	private String getValue(Object element)
	{
		String valueText= null;
		JSONItem item= (JSONItem)element;
		Object value= item.getValue();
		if (value instanceof JSONObject)
		{
			valueText= JSON_OBJECT_LABEL;
		}
		else if (value instanceof JSONArray)
		{
			valueText= JSON_ARRAY_LABEL;
		}
		else
		{
			// Plain values are shown through their toString.
			valueText= item.getValue().toString();
		}
		return valueText;
	}

}
