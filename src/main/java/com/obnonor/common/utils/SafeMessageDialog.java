package com.obnonor.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialogs that may be opened from any thread: off the UI thread the dialog is opened on
 * it, synchronously for the methods that return an answer and asynchronously for the async ones.
 */
public class SafeMessageDialog
{
	private static Display getDisplay()
	{
		Display display = Display.getCurrent();
		// getCurrent is non-null only on a UI thread; other threads fall back to the default
		// display.
		return display != null ? display : Display.getDefault();
	}

	private static Shell getShell()
	{
		Shell shell = getDisplay().getActiveShell();
		// With no active shell, for example while another application has focus, the first visible
		// shell is used. The result may still be null, and the dialog then has no parent.
		if (shell == null)
		{
			Shell[] shells = getDisplay().getShells();
			for (int i = 0; i < shells.length && shell == null; i++)
			{
				if (shells[i].isVisible())
					shell = shells[i];
			}
		}
		return shell;
	}

	private static void syncRun(Runnable runnable)
	{
		// On the UI thread the runnable runs directly. On other threads the caller blocks until
		// the dialog has closed.
		if (Display.getCurrent() != null)
			runnable.run();
		else
			getDisplay().syncExec(runnable);
	}

	public static void errorMessage(final String title, final String message)
	{
		syncRun(new Runnable()
		{
			public void run()
			{
				MessageDialog.openError(getShell(), title, message);
			}
		});
	}

	/**
	 * Shows the message followed by the exception's stack trace.
	 */
	public static void errorMessage(String title, String message, Throwable exception)
	{
		String text = message;
		// A null exception shows the message alone.
		if (exception != null)
		{
			StringWriter trace = new StringWriter();
			exception.printStackTrace(new PrintWriter(trace));
			text = message + "\n\n" + trace.toString(); //$NON-NLS-1$
		}
		errorMessage(title, text);
	}

	public static void asyncErrorMessage(final String title, final String message)
	{
		// The caller never waits, even on the UI thread; the dialog opens later from the event
		// loop.
		getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				MessageDialog.openError(getShell(), title, message);
			}
		});
	}

	public static void informationMessage(final String title, final String message)
	{
		syncRun(new Runnable()
		{
			public void run()
			{
				MessageDialog.openInformation(getShell(), title, message);
			}
		});
	}

	public static void asyncInformationMessage(final String title, final String message)
	{
		getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				MessageDialog.openInformation(getShell(), title, message);
			}
		});
	}

	/**
	 * A Yes/No question; true for Yes.
	 */
	public static boolean questionMessage(final String title, final String message)
	{
		// A one-element array carries the answer out of the runnable, which can only capture final
		// locals.
		final boolean[] result = new boolean[1];
		syncRun(new Runnable()
		{
			public void run()
			{
				result[0] = MessageDialog.openQuestion(getShell(), title, message);
			}
		});
		return result[0];
	}

	/**
	 * A question with one button per option; returns the index of the button pressed, or -1 when
	 * the dialog is closed without one.
	 */
	public static int questionMessage(final String title, final String message, final String[] options,
			final int defaultIndex)
	{
		// Stays -1 unless open() returns, so a dialog that was never shown reads as closed without
		// a choice.
		final int[] result = new int[] { -1 };
		syncRun(new Runnable()
		{
			public void run()
			{
				MessageDialog dialog = new MessageDialog(getShell(), title, null, message, MessageDialog.QUESTION,
						options, defaultIndex);
				result[0] = dialog.open();
			}
		});
		return result[0];
	}

	/**
	 * Asks where to place a component; the option whose button was pressed, or null.
	 */
	public static String borderPlacement(String message, String title, String[] options)
	{
		int index = questionMessage(title, message, options, 0);
		// The bounds check also turns the -1 of a closed dialog into null.
		return (index >= 0 && index < options.length) ? options[index] : null;
	}

	/**
	 * A Yes/No question with a "Remember my decision" toggle whose answer is stored in the
	 * preference store under the key. Returns IDialogConstants.YES_ID or NO_ID.
	 */
	public static int questionMessageWithToggle(final String title, final String message,
			final IPreferenceStore store, final String key)
	{
		final int[] result = new int[] { IDialogConstants.NO_ID };
		syncRun(new Runnable()
		{
			public void run()
			{
				MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(getShell(), title, message,
						"Remember my decision", false, store, key); //$NON-NLS-1$
				result[0] = dialog.getReturnCode();
			}
		});
		return result[0];
	}

	/**
	 * Asks for a line of text; null when cancelled.
	 */
	public static String inputMessage(final String title, final String message, final String initialValue)
	{
		final String[] result = new String[1];
		syncRun(new Runnable()
		{
			public void run()
			{
				InputDialog dialog = new InputDialog(getShell(), title, message, initialValue, null);
				// Cancel leaves the result null, so callers can tell a cancel from an empty
				// answer.
				if (dialog.open() == Window.OK)
					result[0] = dialog.getValue();
			}
		});
		return result[0];
	}
}
