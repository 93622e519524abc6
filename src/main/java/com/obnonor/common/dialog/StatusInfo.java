/*
 * A mutable IStatus that pages change in place through setError, setInfo and setOK; each of these
 * replaces the message and the severity together. It never has children or an exception.
 */
package com.obnonor.common.dialog;

import com.obnonor.common.ObnonorCommonPlugin;

import org.eclipse.core.runtime.IStatus;

/**
 * A changeable status for wizard pages: OK until an error or info message is set.
 */
public class StatusInfo implements IStatus
{
	private String _message;
	private int _severity;

	public StatusInfo()
	{
		this(OK, null);
	}

	public StatusInfo(int severity, String message)
	{
		_severity = severity;
		_message = message;
	}

	public boolean isOK()
	{
		return _severity == OK;
	}

	public String getMessage()
	{
		return _message;
	}

	public void setError(String message)
	{
		_message = message;
		_severity = ERROR;
	}

	public void setInfo(String message)
	{
		_message = message;
		_severity = INFO;
	}

	public void setOK()
	{
		_message = null;
		_severity = OK;
	}

	public boolean matches(int severityMask)
	{
		// The severity is used as a bit mask, so an OK status, whose severity is 0, matches no
		// mask.
		return (_severity & severityMask) != 0;
	}

	public boolean isMultiStatus()
	{
		return false;
	}

	public int getSeverity()
	{
		return _severity;
	}

	public String getPlugin()
	{
		return ObnonorCommonPlugin.PLUGIN_ID;
	}

	public Throwable getException()
	{
		return null;
	}

	public int getCode()
	{
		// The code is the severity itself, for example ERROR gives IStatus.ERROR.
		return _severity;
	}

	public IStatus[] getChildren()
	{
		return new IStatus[0];
	}
}
