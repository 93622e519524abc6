/*
 * Data source node whose backing object is read lazily from the element's object data source
 * properties and turned into a single child tree. An IType becomes a Java element tree rooted at
 * that type, and a JSONItem becomes a JSON tree. The object is cached until setConnected(false)
 * clears it, after which the next child request loads and checks the source again.
 */
package com.obnonor.data.views;

import com.obnonor.data.utils.DataSourceHelper;
import com.obnonor.designer.json.JSONItem;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;

public class ObjectDataSourceDataViewOutlineObject extends DataSourceDataViewOutlineObject
{
	/**
	 * Cached loaded object, either an IType or a JSONItem; null means not yet loaded or
	 * disconnected.
	 */
	private Object object;
	
	public ObjectDataSourceDataViewOutlineObject(
			DataViewContributor tvContributor, 
			String labelText,
			AbstractNxTreeViewObject parentObject, 
			ElementModel elementModel, 
			Designer designer,
			String imageKey,
			String objImagePath)
	{
		this(tvContributor, labelText, parentObject, elementModel, designer, imageKey, objImagePath, false);
	}
	
	public ObjectDataSourceDataViewOutlineObject(
			DataViewContributor tvContributor, 
			String labelText,
			AbstractNxTreeViewObject parentObject, 
			ElementModel elementModel, 
			Designer designer,
			String imageKey,
			String objImagePath,
			boolean allowPropertyEdit)
	{
		super(tvContributor, labelText, parentObject, elementModel, designer, imageKey, objImagePath, allowPropertyEdit);
	}
	
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#getChildDataViewOutlineObject()
	 */
	@Override
	public AbstractNxTreeViewObject getChildDataViewOutlineObject()
	{	
		Properties props;
		
		if (object == null)
		{
			// The source is read only when nothing is cached, so the status is set and errors are
			// logged once per load.
			props = DataSourceHelper.getObjectDataSourceProperties(_element);
			object = props.get("OBJECT");

			// COMPLETED equal to true gives status 1; any other value gives status 2 and logs the
			// MESSAGE property.
			if (props.getProperty("COMPLETED").equals("true"))
			{
				setConnectedStatus((short) 1);
			}
			else
			{
				setConnectedStatus((short) 2);

				log.error(props.getProperty("MESSAGE"), true);
			}
		}
		
		if (object != null)
		{
			if (object instanceof IType)
			{								
				IType type = (IType)object;
			
				this.childDataViewOutlineObject = new JavaElementDataViewOutlineObject(treeViewContributor, _labelText, 
						this, this._element, this._designer, type, null);
			}
			else if (object instanceof JSONItem)
			{
				JSONItem job = (JSONItem)object;
				// The JSON root is labelled JSONObject and has no file name or path.
				this.childDataViewOutlineObject = new JSONDataViewOutlineObject(treeViewContributor, "JSONObject" ,
						this, this._element, this._designer, null, null, job);
			}
		}
		else
		{
			// A source that no longer loads has no child, not the one built from the object read before.
			this.childDataViewOutlineObject = null;
		}

		return this.childDataViewOutlineObject;
	}
	
	public String getObjectFilePath()
	{
		// Reads the properties afresh on each call instead of using the cached object.
		Properties props = DataSourceHelper.getObjectDataSourceProperties(_element);
		return props.getProperty("FILEPATH");
	}
	
	public Object getObject()
	{
		return this.object;
	}
	
	@Override
	public boolean testAttribute(Object receiver, String property, String expectedValue)
	{
		if (property.equals("projectNature"))
		{
			// A blank nature falls through to the superclass; a project that cannot be queried
			// counts as lacking the nature.
			if (expectedValue != null && expectedValue.trim().length() > 0)
			{
				try 
				{
					return getDesigner().getProject().hasNature(expectedValue);
				} 
				catch (CoreException e) 
				{
					e.printStackTrace();
				}
				
				return false;
			}
		}
		return super.testAttribute(receiver, property, expectedValue);
	}

	@Override
	public void setConnected(boolean connected)
	{
		if (!connected)
		{
			// Dropping the object makes the next child request reload the source.
			object = null;
		}
		super.setConnected(connected);
	}
}
