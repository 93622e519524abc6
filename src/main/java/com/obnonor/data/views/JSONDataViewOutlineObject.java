/*
 * Presents one JSON value as a node in the data view tree and builds its children on demand from
 * the JSON content. A JSONObject yields one child per property name and a JSONArray one child per
 * non-null element. Each child is a new instance of this class wrapping a JSONItem made from the
 * property name (no name for array elements), the value and the current item. Counts, labels and
 * icons are worked out again from the wrapped value's type on every call, and nothing is cached
 * between calls. The binding text for a node comes from JSONHelper applied to its item.
 */
package com.obnonor.data.views;

import com.obnonor.designer.json.JSONHelper;
import com.obnonor.designer.json.JSONItem;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.xpath.XPathExpression;

import org.eclipse.swt.graphics.Image;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataViewOutlineObject extends NxElementTreeViewObject
{
	public static final String JSON_OBJECT_LABEL = "JSONObject";
	public static final String JSON_ARRAY_LABEL = "JSONArray";
	public static final String JSON_DELIMITER = " : ";
	
	/**
	 * The wrapped name and value that every method reads; it is set once in the constructor.
	 */
	private JSONItem jsonItem = null;

	public JSONDataViewOutlineObject(
			NxTreeViewContributor tvContributor,
			String labelText,
			AbstractNxTreeViewObject parentObject,
			ElementModel elementModel,
			Designer designer,
			String fileName,
			String filePath,
			JSONItem jsonItem)
	{
		super(tvContributor, labelText, parentObject, elementModel, designer, fileName, filePath);
		this.jsonItem = jsonItem;
		
		// Nodes built from JSON content cannot be removed, refreshed or used to go to a
		// declaration.
		this.isRemovable = false;
		this.isRefreshable = false;
		this.canGotoDeclaration = false;
	}
	
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#getChildren(java.util.Hashtable)
	 */
	public Object[] getChildren(Hashtable table) 
	{
		JSONItem item = this.jsonItem;
		
		Object obj = item.getValue();
		List list = new ArrayList();
		String prop = null;
		try
		{
			if (obj instanceof JSONObject)
			{
				JSONObject jsonObject = (JSONObject)obj;
				
				// names() is null for an empty object
				JSONArray jsonArray = jsonObject.names();
				for (int i=0,n=(jsonArray != null ? jsonArray.length() : 0); i<n; i++)
				{
					prop = jsonArray.getString(i);
					// Each property becomes a named child item, so its label later reads as name :
					// value or name : JSONObject.
					JSONItem jobj = new JSONItem(prop, jsonObject.get(prop), item);
					list.add(getNewObject(jobj));
				}
			}
			
			else if (obj instanceof JSONArray)
			{
				JSONArray jsonArray = (JSONArray)obj;
				
				for (int i=0,n=jsonArray.length(); i<n; i++)
				{
					Object object = jsonArray.get(i);
					if (object != null)
					{
						// Array elements carry no name, so a scalar element is labelled by its
						// value alone.
						JSONItem jobj = new JSONItem(null, object, item);
						list.add(getNewObject(jobj));
					}
				}
			}
		}
		catch (JSONException e)
		{
			// A failing lookup ends the loop but keeps the children already added, so a partial
			// list is returned rather than none.
			e.printStackTrace();
		}
		
		// Always returns an array, which is empty for scalar values and empty containers and is
		// never null.
		return list.toArray();
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#hasChildren()
	 */
	public boolean hasChildren() 
	{
		// Recounts from the JSON value on every call, so the answer follows the current content of
		// the wrapped object.
		if(this.getChildrenCount()>0)
		{
			return true;
		}
		else
		{	
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#getChildrenCount()
	 */
	public int getChildrenCount() 
	{
		// Counts properties for objects and elements for arrays; any other value, including null,
		// counts as zero.
		int cnt = 0;
		Object obj = this.jsonItem.getValue();
		
		if (obj instanceof JSONObject)
		{
			JSONObject jsonObject = (JSONObject)obj;
			JSONArray names = jsonObject.names();
			cnt = names != null ? names.length() : 0;
		}
		else if (obj instanceof JSONArray)
		{
			JSONArray jsonArray = (JSONArray)obj;
			cnt=jsonArray.length();
		}
			
		return cnt;
	}
	
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#getImage(java.lang.String)
	 */
	@Override
	public Image getImage(String key) 
	{
		String label = null;
		Image img = null;
		Object obj = this.jsonItem.getValue();

		// Objects get the class icon, arrays the enum icon, and every other value, including null,
		// the field icon.
		if (obj instanceof JSONObject)
		{
			img = DesignerPluginImages.getImage("com.obnonor.designer.java_object_class.gif");
		}
		else if (obj instanceof JSONArray)
		{
			img = DesignerPluginImages.getImage("com.obnonor.designer.java_enum_object.gif");
		}
		else {
			img = DesignerPluginImages.getImage("com.obnonor.designer.java_public_field.gif");
		}
		return img;
	}


	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewObject#getElementLabel()
	 */
	@Override
	public String getElementLabel() 
	{
		String ret = null;
		JSONItem jsonItem = this.jsonItem;
		Object obj = jsonItem.getValue();
		
		if (obj instanceof JSONObject)
		{
			String prop = jsonItem.getName();
			if (prop != null && prop.length() > 0)
			{
				// Example: property address holding an object gives address : JSONObject; the
				// unnamed root or an unnamed array element gives just JSONObject.
				ret = prop +  JSON_DELIMITER + JSON_OBJECT_LABEL;
			}
			else {
				ret =  JSON_OBJECT_LABEL;
			}
		}
		else if (obj instanceof JSONArray)
		{
			ret = jsonItem.getName() +  JSON_DELIMITER + JSON_ARRAY_LABEL;
		}
		else {
			String prop = jsonItem.getName();
			if (prop != null && prop.length() > 0)
			{
				// Example: property age with value 30 gives age : 30.
				ret = jsonItem.getName() + JSON_DELIMITER + jsonItem.getValue();
			}
			else
			{
				// String.valueOf lets an unnamed null value show as the text null instead of
				// failing.
				ret = String.valueOf(jsonItem.getValue());
			}
		}
		return ret;
	}
	

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewObject#getXPathForElement()
	 */
	@Override
	public XPathExpression getXPathForElement() 
	{
		// JSON nodes have no XML location, so no XPath is offered.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewObject#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean testAttribute(Object receiver, String property,
			String expectedValue) 
	{
		return super.testAttribute(receiver, property, expectedValue);
	}
	
	/**
	 * get new object from JSONItem
	 * @param jobj
	 * @return JSONDataViewOutlineObject
	 */
	private JSONDataViewOutlineObject getNewObject(JSONItem jobj)
	{
		// Children start with an empty label and no file name or path; the text they show comes
		// from getElementLabel.
		return new JSONDataViewOutlineObject(this.treeViewContributor, "" ,
				this, this._element, this._designer, null, null, jobj);
	}
	
	/**
	 * Get Binding Text by build JSONExpression and return it
	 * @see JSONHelper
	 * @return binding text
	 */
	public String getBindingText()
	{
		StringBuilder sb = new StringBuilder();
		// JSONHelper appends the expression for this node's item into the builder.
		JSONHelper.buildJSONExpression(sb, jsonItem);
		
		return sb.toString();
	}
	
}
