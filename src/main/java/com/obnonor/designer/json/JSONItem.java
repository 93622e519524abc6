package com.obnonor.designer.json;

import java.util.List;

/**
 * A node of a JSON tree as the JSON builder shows it: the member name (null for an array
 * element), its value (JSONObject, JSONArray or a plain value), its parent and its children.
 */
public class JSONItem
{
	private String fName;
	private Object fValue;
	private JSONItem fParent;
	/**
	 * Null until setChildren is called; hasChildren treats null and an empty list alike.
	 */
	private List<JSONItem> fChildren;

	/**
	 * Children are not set here, and naming a parent does not add this item to that parent's
	 * children.
	 */
	public JSONItem(String name, Object value, JSONItem parent)
	{
		fName= name;
		fValue= value;
		fParent= parent;
	}

	public String getName()
	{
		return fName;
	}

	public Object getValue()
	{
		return fValue;
	}

	public JSONItem getParent()
	{
		return fParent;
	}

	public boolean hasParent()
	{
		return fParent != null;
	}

	public List<JSONItem> getChildren()
	{
		return fChildren;
	}

	public void setChildren(List<JSONItem> children)
	{
		fChildren= children;
	}

	public boolean hasChildren()
	{
		return fChildren != null && !fChildren.isEmpty();
	}
}
