/*
 * Supplies empty defaults for the Eclipse action-filter, adapter and property-source calls, so a
 * subclass overrides only what it needs. Every attribute test fails, and every lookup gives null
 * or false.
 */
package com.obnonor.plugin.projectexplorer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class ContentObject implements IActionFilter, IAdaptable, IPropertySource
{
	public boolean 		testAttribute(Object target, String name, String value)	{ return (false); }
	public Object 		getAdapter(Class arg) 									{ return (null); }
	public Object 		getEditableValue()										{ return (null); }
	public IPropertyDescriptor[] getPropertyDescriptors()						{ return (null); }
	public Object 		getPropertyValue(Object id)								{ return (null); }
	public boolean 		isPropertySet(Object id)								{ return (false); }
	/**
	 * Reset and set do nothing, so property edits are dropped unless a subclass overrides them.
	 */
	public void 		resetPropertyValue(Object id)							{ }
	public void  		setPropertyValue(Object id, Object value)				{ }

}
