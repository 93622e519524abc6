// Stand-in for the client runtime's log API (com.obnonor.util, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One log event. The type is the level: 1 debug, 2 info, 3 exception, 4 error.
 */
public class LogEvent
{
	private static final String[] LEVEL_NAMES = { "DEBUG", "INFO", "EXCEPTION", "ERROR" };

	private final String _logName;
	private final short _type;
	private final String _message;
	private final Throwable _throwable;
	private final Object _attachedObject;
	private final long _time = System.currentTimeMillis();

	public LogEvent(String logName, short type, String message, Throwable throwable, Object attachedObject)
	{
		_logName = logName;
		_type = type;
		_message = message;
		_throwable = throwable;
		_attachedObject = attachedObject;
	}

	public short getType()
	{
		return _type;
	}

	public String getMessage()
	{
		return _message;
	}

	public Throwable getThrowable()
	{
		return _throwable;
	}

	public Object getAttachedObject()
	{
		return _attachedObject;
	}

	/**
	 * The line a console shows: time, level, log name and message, then the stack trace of the
	 * throwable if there is one.
	 */
	public String getLogString()
	{
		String level = (_type >= 1 && _type <= LEVEL_NAMES.length) ? LEVEL_NAMES[_type - 1] : String.valueOf(_type);
		StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(_time)));
		sb.append(' ').append(level).append(" [").append(_logName).append("] ").append(_message);
		if (_throwable != null)
		{
			StringWriter sw = new StringWriter();
			_throwable.printStackTrace(new PrintWriter(sw));
			sb.append(System.lineSeparator()).append(sw.toString().trim());
		}
		return sb.toString();
	}
}
