package com.obnonor.data.wizards.iterator;

/**
 * An attribute of a component node bound to a field of the iterated data. The value is the field
 * (e.g. "name"); the wrap value is what the attribute is set to, by default the value wrapped as a
 * bind expression relative to the iterator, e.g. "{*('name')}".
 */
public class ComponentAttribute
{
	/** Read from an existing element. */
	public static final int STATUS_ORIGINAL = 0;
	/** Added in the wizard. */
	public static final int STATUS_NEW = 1;
	/** Read from an existing element and changed in the wizard. */
	public static final int STATUS_CHANGED = 2;

	private String name;
	private String value;
	private String wrapValue;
	private int status = STATUS_ORIGINAL;

	public ComponentAttribute()
	{
	}

	public ComponentAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
		this.status = STATUS_NEW;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * A new value also drops an explicit wrap value, so the attribute binds the new field.
	 */
	public void setValue(String value)
	{
		// Setting the first value, or the same value again, neither drops the wrap value nor
		// changes the status. A new attribute stays new.
		if (this.value != null && !this.value.equals(value))
		{
			wrapValue = null;
			if (status == STATUS_ORIGINAL)
				status = STATUS_CHANGED;
		}
		this.value = value;
	}

	public String getWrapValue()
	{
		// The default is built on each call, so it follows the current value. An explicit wrap
		// value wins, and with neither the result is null.
		if (wrapValue == null && value != null)
			return "{*('" + value + "')}"; //$NON-NLS-1$ //$NON-NLS-2$
		return wrapValue;
	}

	public void setWrapValue(String wrapValue)
	{
		this.wrapValue = wrapValue;
	}

	public int getStatus()
	{
		return status;
	}
}
