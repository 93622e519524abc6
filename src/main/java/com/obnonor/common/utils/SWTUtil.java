package com.obnonor.common.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Layout and font helpers for the wizard pages and dialogs.
 */
public class SWTUtil
{
	/**
	 * An empty label spanning the given number of grid columns.
	 */
	public static void addSpacer(Composite parent, int columns)
	{
		Label spacer = new Label(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = columns;
		// A fixed height of 5 pixels, whatever the font.
		data.heightHint = 5;
		spacer.setLayoutData(data);
	}

	/**
	 * The bold variant of the dialog font.
	 */
	public static Font getBoldFont()
	{
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
	}

	public static void setBold(Control control)
	{
		control.setFont(getBoldFont());
	}

	/**
	 * Shows the vertical scroll bar of a Text or StyledText only while its lines do not fit.
	 */
	public static void autoHideVerticalScrollBar(final Scrollable scrollable)
	{
		final ScrollBar bar = scrollable.getVerticalBar();
		if (bar == null)
			return;
		Listener listener = new Listener()
		{
			public void handleEvent(Event event)
			{
				if (scrollable.isDisposed())
					return;
				int lines;
				int lineHeight;
				if (scrollable instanceof StyledText)
				{
					lines = ((StyledText) scrollable).getLineCount();
					lineHeight = ((StyledText) scrollable).getLineHeight();
				}
				else if (scrollable instanceof Text)
				{
					lines = ((Text) scrollable).getLineCount();
					lineHeight = ((Text) scrollable).getLineHeight();
				}
				else
				{
					// Other Scrollable kinds have no line count, so their bar is left as it is.
					return;
				}
				Rectangle area = scrollable.getClientArea();
				// Example: 12 lines of 15 pixels need 180 pixels, so in a 160-pixel client area
				// the bar is shown.
				bar.setVisible(lines * lineHeight > area.height);
			}
		};
		scrollable.addListener(SWT.Resize, listener);
		scrollable.addListener(SWT.Modify, listener);
		// A direct call sets the initial visibility before any event arrives. The listener never
		// reads its event, so null is accepted.
		listener.handleEvent(null);
	}

	/**
	 * Moves the shell to the middle of its parent shell, or of the screen when it has none.
	 */
	public static void centerShell(Shell shell)
	{
		Rectangle bounds = (shell.getParent() != null) ? shell.getParent().getBounds()
				: shell.getDisplay().getPrimaryMonitor().getBounds();
		Point size = shell.getSize();
		// Example: a 400-wide shell on a 1000-wide parent at x=100 goes to x = 100 + (1000 - 400)
		// / 2 = 400. A shell wider than the bounds gets a negative offset.
		shell.setLocation(bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 2);
	}

	/**
	 * The height a table needs to show the given number of rows with its header.
	 */
	public static int getTableHeightHint(Table table, int rows)
	{
		// This changes the table's font. It runs first because the item and header heights depend
		// on the font.
		if (table.getFont().equals(JFaceResources.getDefaultFont()))
			table.setFont(JFaceResources.getDialogFont());
		int result = table.getItemHeight() * rows + table.getHeaderHeight();
		if (table.getLinesVisible())
			result += table.getGridLineWidth() * (rows - 1);
		return result;
	}

	/**
	 * Makes the button at least as wide as a standard dialog button.
	 */
	public static void setButtonDimensionHint(Button button)
	{
		Object data = button.getLayoutData();
		// An existing GridData is reused so that its other settings, such as spans, survive.
		GridData gridData = (data instanceof GridData) ? (GridData) data : new GridData();
		GC gc = new GC(button);
		gc.setFont(button.getFont());
		FontMetrics metrics = gc.getFontMetrics();
		gc.dispose();
		// BUTTON_WIDTH is in dialog units of a quarter average character width. For example, 60
		// units at 7 pixels per character give round(60 * 7 / 4) = 105 pixels.
		int widthHint = (int) Math.round(IDialogConstants.BUTTON_WIDTH * metrics.getAverageCharacterWidth() / 4);
		// A label wider than the standard width keeps its own width.
		gridData.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		gridData.horizontalAlignment = GridData.FILL;
		button.setLayoutData(gridData);
	}
}
