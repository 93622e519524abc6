/*
 * Parses a stream into an org.json JSONObject, mirrors it as a tree of JSONItem nodes, and
 * converts between nodes and dotted path expressions such as "this.a.b[1]". buildFullScaleJSONItem
 * and createChildrenJSONItem build the tree that the other methods walk through getParent and
 * getChildren. The build methods climb from a node to the top, prepending one segment per level,
 * while evaluate descends from the root by key or index. addArrayItemSegment maps a child's list
 * position back to its JSONArray index.
 */
package com.obnonor.designer.json;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper
{
	
	public static JSONObject getJSONObject(InputStream in)
	{
		// Returns null for a null stream or when reading or parsing fails; the failure is printed,
		// not thrown, and the stream is not closed here.
		JSONObject json= null;
		if (in != null)
		{
			try
			{
				String content= readInputSteam(in);
				json= new JSONObject(content);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return json;
	}
	
	/**
	 * Reads to end of stream, doubling the buffer each time it fills (512, 1024, ...). The bytes
	 * are decoded as UTF-8.
	 */
	private static String readInputSteam(InputStream ins) throws IOException
	{
		byte[] buffer= new byte[512];
		int offset= 0;
		while (true)
		{
			int count= ins.read(buffer, offset, buffer.length - offset);
			if (count < 0)
			{
				return new String(buffer, 0, offset, "UTF-8");
			}
			offset+= count;
			// Growing as soon as the buffer fills means the next read is never asked for zero
			// bytes, which would return 0 and loop forever.
			if (offset == buffer.length)
			{
				byte[] newBuf= new byte[buffer.length * 2];
				System.arraycopy(buffer, 0, newBuf, 0, offset);
				buffer= newBuf;
			}
		}
	}
	
	/**
	 * Extract the item names.
	 */
	public static String[] getCheckedItemNames(Map<JSONItem, Object> checkedElements)
	{
		// Array elements and other items with null or blank names are skipped; kept names are
		// trimmed and follow the map's key order.
		List<String> names= new ArrayList<String>();
		for (JSONItem item: checkedElements.keySet())
		{
			String name= item.getName();
			if (name != null && name.trim().length() > 0)
			{
				names.add(name.trim());
			}
		}
		
		return names.toArray(new String[names.size()]);
	}
	
	/**
	 * Get the check element expressions.
	 */
	public static List<String> buildJSONExpressions(Map<JSONItem, Object> checkedElements)
	{
		List<String> exprs= new ArrayList<String>();
		// One builder is reused and emptied for each item; items that produce an empty path are
		// left out.
		StringBuilder builder= new StringBuilder();
		for (JSONItem item: checkedElements.keySet())
		{
			builder.delete(0, builder.length());
			buildJSONExpression(builder, item);
			String expr= builder.toString();
			if (expr != null && expr.length() > 0)
			{
				exprs.add(expr);
			}
		}
		return exprs;
	}
	
	/**
	 * Get check elements relative expressions to the specified.
	 */
	public static List<String> buildRelativeJSONExpressions(Map<JSONItem, Object> checkedElements, JSONItem root)
	{
		List<String> exprs= new ArrayList<String>();
		StringBuilder builder= new StringBuilder();
		for (JSONItem item: checkedElements.keySet())
		{
			builder.delete(0, builder.length());
			if (item != null && item == root && item.getValue() instanceof JSONArray)
			{
				// 'root' is an iterable, use 'this' to point to it.
				builder.insert(0, "this");
			}
			else
			{
				// Climbs from the item to just below root, giving ".a.b" for b inside a inside
				// root, which becomes "this.a.b".
				buildRelativeJSONExpression(builder, item, root);
				/*
				 * Add 'this' properly.
				 */
				builder.insert(0, "this");
			}
			if (builder.charAt(0) == '.')
			{
				builder.deleteCharAt(0);
			}
			String expr= builder.toString();
			if (expr != null && expr.length() > 0)
			{
				exprs.add(expr);
			}
		}
		return exprs;
	}
	
	/**
	 * Build the expression relative to the specified 'root'.
	 */
	private static void buildRelativeJSONExpression(StringBuilder builder, JSONItem item, JSONItem root)
	{
		// Stops at root or at the top of the tree, so for an item outside root's subtree the path
		// runs to the top.
		if (item == null || item == root)
		{
			return;
		}
		addItemSegment(builder, item);
		buildRelativeJSONExpression(builder, item.getParent(), root);
	}
	
	public static void buildJSONExpression(StringBuilder builder, JSONItem item)
	{
		// Prepends segments from the item up to the top. With the root named "this" by
		// buildFullScaleJSONItem, element 2 of key "a" traces as "[2]", then ".a[2]", then
		// "this.a[2]".
		if (item == null)
		{
			return;
		}
		addItemSegment(builder, item);
		buildJSONExpression(builder, item.getParent());
	}
	
	/**
	 * An element of an array gets its index; an object, array or value anywhere else its key.
	 */
	private static void addItemSegment(StringBuilder builder, JSONItem item)
	{
		JSONItem parent= item.getParent();
		if (parent != null && parent.getValue() instanceof JSONArray)
		{
			addArrayItemSegment(builder, item);
		}
		else
		{
			addOneJSONSegment(builder, item);
		}
	}
	
	/**
	 * Prepends "[i]" for the array index of the given element item, found from its position among
	 * the items of its parent array.
	 */
	private static void addArrayItemSegment(StringBuilder builder, JSONItem item)
	{
		JSONArray array= (JSONArray)item.getParent().getValue();
		List<JSONItem> siblings= item.getParent().getChildren();
		int pos= 0;
		// Finds the item's position among its siblings by identity.
		while (siblings != null && pos < siblings.size() && siblings.get(pos) != item)
		{
			++pos;
		}
		// If the item is not among its siblings, its value is looked up in the array by identity
		// instead.
		if (siblings == null || pos == siblings.size())
		{
			addArrayJSONSegment(builder, array, item.getValue());
			return;
		}
		// The pos-th array slot whose opt value is non-null gives the index; pos 1 picks the
		// second such slot.
		for (int i = 0; i < array.length(); ++i)
		{
			if (array.opt(i) != null && pos-- == 0)
			{
				builder.insert(0, "[" + i + "]");
				return;
			}
		}
	}
	
	/**
	 * Compares by identity, so an equal but distinct value does not match. The first identical
	 * slot's index is prepended as "[i]", and nothing is added if none matches.
	 */
	private static void addArrayJSONSegment(StringBuilder builder, JSONArray array, Object value)
	{
		for (int i = 0; i < array.length(); ++i)
		{
			try
			{
				if (array.get(i) == value)
				{
					builder.insert(0, ']');
					builder.insert(0, i);
					builder.insert(0, '[');
					break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static void addOneJSONSegment(StringBuilder builder, JSONItem item)
	{
		// Unnamed items add nothing. The dot goes in only when the item has a parent, so the
		// topmost name starts the path without one.
		String name= item.getName();
		if (name != null && name.length() > 0)
		{
			builder.insert(0, name);
			if (item.hasParent())
			{
				builder.insert(0, '.');
			}
		}
	}
	
	/**
	 * Segment 0 stands for root itself ("this"), with an index when root is an array. "this.a.b[1]" goes to a,
	 * then element 1 of b. Returns null if any step fails.
	 */
	public static JSONItem evaluate(String expr, JSONItem root)
	{
		String[] exprs= expr.trim().split("\\.");
		JSONItem item= root;
		// Only segment 0's index is read here, so "this[2]" selects root's element 2. The index
		// needs at least one character before "[" and a digit string inside, or Integer.valueOf
		// throws NumberFormatException.
		int opening= exprs[0].indexOf('[');
		int closing= exprs[0].indexOf(']');
		if (opening > 0 && closing > opening + 1)
		{
			item= findArrayElement(root, Integer.valueOf(exprs[0].substring(opening + 1, closing)));
		}
		for (int i = 1; item != null && i < exprs.length; ++i)
		{
			item= getChildJSONItem(item, exprs[i]);
			if (item == null)
			{
				break;
			}
		}
		return item;
	}
	
	private static JSONItem getChildJSONItem(JSONItem parent, String expr)
	{
		JSONItem ret= null;
		Object value= parent.getValue();
		
		String name= expr;
		int index= -1;
		
		// "b[1]" splits into key b and index 1. Empty brackets as in "b[]" leave the whole segment
		// as the key, which then matches no child.
		int opening= expr.indexOf('[');
		int closing= expr.indexOf(']');
		if (opening > 0 && closing > 0 && closing > opening + 1)
		{
			name= expr.substring(0, opening);
			index= Integer.valueOf(expr.substring(opening + 1, closing));
		}
		
		// Only object parents are searched, by key, so a segment below an array element's array
		// without a bracketed index returns null.
		if (value instanceof JSONObject)
		{
			List<JSONItem> children= parent.getChildren();
			if (children != null)
			{
				for (JSONItem child: children)
				{
					if (child.getName().equals(name))
					{
						if (index >= 0)
						{
							ret= findArrayElement(child, index);
						}
						else
						{
							ret= child;
						}
						break;
					}
				}
			}
		}
		return ret;
	}
	
	private static JSONItem findArrayElement(JSONItem array, int index)
	{
		JSONItem ret= null;
		// The index counts positions in the child list, not slots of the JSONArray; a non-array
		// item or an index past the list end gives null.
		if (array.getValue() instanceof JSONArray)
		{
			List<JSONItem> children= array.getChildren();
			if (children != null && children.size() > index)
			{
				ret= children.get(index);
			}
		}
		return ret;
	}
	
	public static JSONItem buildFullScaleJSONItem(String name, JSONObject json)
	{
		JSONItem root= null;
		if (json != null)
		{
			// The root is always named "this" with no parent, which is what the built expressions
			// start with; a null object gives a null root.
			root= new JSONItem("this", json, null);
			createChildrenJSONItem(root);
		}
		return root;
	}
	
	public static void createChildrenJSONItem(JSONItem item)
	{
		if (item == null)
		{
			return;
		}
		Object value= item.getValue();
		if (value == null)
		{
			return;
		}
		// Object children are named by key and array children are unnamed; each child is expanded
		// depth-first before the next. A plain value ends with an empty child list, and a null
		// value returns before any list is set.
		List<JSONItem> children= new ArrayList<JSONItem>();
		try
		{
			JSONItem nitem;
			if (value instanceof JSONObject)
			{
				JSONObject json= (JSONObject)value;
				// names() is null for an object without keys
				JSONArray names= json.names();
				for (int i = 0; names != null && i < names.length(); ++i)
				{
					String name= names.getString(i);
					nitem= new JSONItem(name, json.get(name), item);
					children.add(nitem);
					createChildrenJSONItem(nitem);
				}
			}
			else if (value instanceof JSONArray)
			{
				JSONArray array= (JSONArray)value;
				for (int i = 0; i < array.length(); ++i)
				{
					Object oarray= array.get(i);
					if (oarray != null)
					{
						nitem= new JSONItem(null, oarray, item);
						children.add(nitem);
						createChildrenJSONItem(nitem);
					}
				}
			}
		}
		catch (JSONException e)
		{
			// A JSONException ends the whole loop, but the children gathered so far are still
			// attached.
			e.printStackTrace();
		}
		
		item.setChildren(children);
	}

}
