/*
 * Holds the dialog's state: the JSONItem tree to pick from, the current expression and an error
 * message; a null expression passed to the constructor becomes "", while the setter stores any
 * value.
 */
package com.obnonor.designer.json;

public class JSONModel
{
	private String fExpression;
	private String fErrorMessage;
	private JSONItem fJSONItem;
	
	public JSONModel(JSONItem item, String expression)
	{
		fJSONItem= item;
		fExpression= (expression == null? "" : expression);
	}

	public String getErrorMessage()
	{
		return fErrorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		fErrorMessage= errorMessage;
	}

	public String getExpression()
	{
		return fExpression;
	}

	public void setExpression(String expression)
	{
		fExpression= expression;
	}

	public JSONItem getJSONItem()
	{
		return fJSONItem;
	}
	
	public void setJSONItem(JSONItem item)
	{
		fJSONItem= item;
	}

}
