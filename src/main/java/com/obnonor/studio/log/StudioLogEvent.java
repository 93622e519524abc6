package com.obnonor.studio.log;

import com.obnonor.util.LogEvent;

import org.eclipse.core.resources.IResource;

/**
 * The class represents a log event for Studio.
 * Adds a field alwayShow to mark events that should always be shown.
 * 
 */
public class StudioLogEvent extends LogEvent
{
	/**
	 * Set from the constructor; consumers may use it to show an event whatever its level.
	 */
	private boolean alwayShow = false;
	/**
	 * The constructor creates a log event
	 * 
	 * @param logName
	 * @param level
	 * @param message
	 * @param throwable
	 * @param attachedObject
	 * @param alwayShow
	 */
	public StudioLogEvent(String logName, short level, String message,
			Throwable throwable, Object attachedObject, boolean alwayShow)
	{
		super(logName, level, message, throwable, attachedObject);
		this.alwayShow = alwayShow;
	}
	
	public boolean isAlwayShow()
	{
		return alwayShow;
	}

	public void setAlwayShow(boolean alwayShow)
	{
		this.alwayShow = alwayShow;
	}

	public IResource getResource()
	{
		// Only an IResource attachment is returned; any other attached object, or null, gives
		// null.
		if(getAttachedObject() instanceof IResource)
			return (IResource)getAttachedObject();
		return null;
	}
}
