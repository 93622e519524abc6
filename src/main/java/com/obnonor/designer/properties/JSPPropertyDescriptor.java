/*
 * Edits a JSP scriptlet value in a JavaSourceEditorDialog, stripping and then restoring the
 * surrounding <% and %> markers.
 */
package com.obnonor.designer.properties;

import com.obnonor.designer.dialogs.JavaSourceEditorDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JSPPropertyDescriptor extends ButtonPropertyDescriptor {
	public JSPPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}
	protected Object openDialogBox(String value) {
		Shell shell = new Shell(Display.getCurrent().getActiveShell());
		// Drops the first two and last two characters, so value needs at least four, e.g. <%x=1;%>
		// gives x=1;.
		String initialText = value.substring(2, value.length() - 2);
		JavaSourceEditorDialog dialog = new JavaSourceEditorDialog(shell, initialText);
		int retcode = dialog.open();
		if (retcode == Window.OK) {
			initialText = dialog.getSourceText();
			value = "<%" + initialText + "%>";
		}
		// On cancel, value is returned unchanged.
		return value;
	}
}
