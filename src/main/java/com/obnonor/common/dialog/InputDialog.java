package com.obnonor.common.dialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Shell;

/**
 * The one-line input dialog of the Studio: the JFace input dialog with the validator checking
 * each keystroke.
 */
public class InputDialog extends org.eclipse.jface.dialogs.InputDialog
{
	public InputDialog(Shell parentShell, String title, String message, String initialValue,
			IInputValidator validator)
	{
		// Each argument goes unchanged to the JFace dialog; a null validator accepts any input.
		super(parentShell, title, message, initialValue, validator);
	}
}
