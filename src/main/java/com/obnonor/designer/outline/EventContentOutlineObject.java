package com.obnonor.designer.outline;

import com.obnonor.designer.actions.ObnonorContentOutlineActions;
import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Outline node listing the event attributes ("on...") of an element.
 * Its context menu only offers the properties action.
 */
public class EventContentOutlineObject extends ContentOutlineObject
{

	/**
	 * Sets the fields directly instead of calling the two-argument constructor; the effect is the
	 * same.
	 */
	public EventContentOutlineObject(ContentOutlineObject parent, ElementModel element)
	{
		this._parent = parent;
		this._element = element;
	}

	/**
	 * Get the children of this object.
	 * @return the children of this object.
	 */
	public Object[] getChildren(Hashtable hashtable)
	{
		if (this._element != null)
		{
			boolean found = false;

			// Returns null, not an empty array, when there are no "on" attributes; callers must
			// handle null.
			if(getChildrenCount()==0)
			{
				return null;
			}

			ContentOutlineObject[] cc = new ContentOutlineObject[getChildrenCount()];

			int index = 0;

			// The attribute names are fetched again for every test, so the array size matches
			// getChildrenCount only while the attributes stay unchanged in between.
			for(int i=0; i<_element.getAttributeNames().length; i++)
			{
				if((_element.getAttributeNames()[i]).startsWith("on"))
				{
					String name = _element.getAttributeNames()[i];
					String function = _element.getAttribute(name);

					found = true;

					// Each child is labelled "name: value", for example "onCommand: doSave()".
					ExpandedComponentOutlineObject obj = new ExpandedComponentOutlineObject(
							this, name + ": " + function,
							ExpandedComponentOutlineObjectType.EVENT);
					obj.setParentElement(this._element);
					obj.setEventName(name);
					cc[index++] = obj;
				}
			}

			if(found)
			{
				return cc;
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasChildren()
	{
		boolean result = false;
		if (this._element != null)
		{
			for(int i=0; i<_element.getAttributeNames().length; i++)
			{
				// Any attribute whose name starts with "on" counts as an event, including names
				// such as "one".
				if((_element.getAttributeNames()[i]).startsWith("on"))
				{
					result = true;
					break;
				}
			}
		}

		return(result);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getChildrenCount()
	{
		int result = 0;
		if (this._element != null)
		{
			for(int i=0; i<_element.getAttributeNames().length; i++)
			{
				if((_element.getAttributeNames()[i]).startsWith("on"))
				{
					result++;
				}
			}
		}

		return(result);
	}

	/**
	 * @see ContentOutlineObject#getElementLabel()
	 */
	public String getElementLabel()
	{
		String result = "";
		if (this._element == null)
		{
			result = "";
		}
		else
		{
			result = super.getElementLabel();
		}

		return(result);
	}

	/**
	 * Returns a list of menus items to be displayed in a right click popup menu
	 * @param isRootInd whether this is the root element
	 * @return a list of menus items to be displayed in a right click popup menu
	 */
	public Vector getContextMenu(boolean isRootInd, Point point)
	{
		// Replaces the inherited menu completely; the click point and the root flag are ignored.
		Vector result = new Vector();
		//add properties action
		result.add(ObnonorContentOutlineActions._propertiesAction);
		return(result);
	}
}
