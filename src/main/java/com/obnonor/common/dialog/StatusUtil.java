package com.obnonor.common.dialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * Shows statuses in the message line of dialog pages.
 */
public class StatusUtil
{
	/**
	 * The first status of the highest severity; an empty array gives an OK status.
	 */
	public static IStatus getMostSevere(IStatus[] status)
	{
		IStatus max = null;
		for (int i = 0; i < status.length; i++)
		{
			IStatus current = status[i];
			// The first error ends the scan; later statuses are not looked at.
			if (current.matches(IStatus.ERROR))
				return current;
			// Only a strictly greater severity replaces the current one, so of two warnings the
			// first wins.
			if (max == null || current.getSeverity() > max.getSeverity())
				max = current;
		}
		return (max != null) ? max : new StatusInfo();
	}

	/**
	 * An error goes to the error message; a warning or info to the message with its type; OK
	 * clears both.
	 */
	public static void applyToStatusLine(DialogPage page, IStatus status)
	{
		String message = status.getMessage();
		// An empty message is treated as none, so the page shows no blank line.
		if (message != null && message.length() == 0)
			message = null;
		switch (status.getSeverity())
		{
			case IStatus.OK:
				page.setMessage(message, IMessageProvider.NONE);
				page.setErrorMessage(null);
				break;
			case IStatus.WARNING:
				page.setMessage(message, IMessageProvider.WARNING);
				page.setErrorMessage(null);
				break;
			case IStatus.INFO:
				page.setMessage(message, IMessageProvider.INFORMATION);
				page.setErrorMessage(null);
				break;
			// Every other severity, such as ERROR or CANCEL, shows as the error message and clears
			// the plain message.
			default:
				page.setMessage(null);
				page.setErrorMessage(message);
				break;
		}
	}
}
