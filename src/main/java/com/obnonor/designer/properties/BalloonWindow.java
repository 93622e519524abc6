package com.obnonor.designer.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small borderless window on top of its parent shell, in the tooltip colours, with a title line
 * (style SWT.TITLE) above a contents composite that subclasses fill. It is shown at the point given
 * to setLocation; a click on one of its selection controls activates it.
 */
public class BalloonWindow {

	/** The style the window was made with (SWT.TITLE, SWT.ON_TOP, SWT.NO_FOCUS ...) */
	protected int style;

	private Shell shell;

	private Label titleLabel;

	private Composite contents;

	private Point contentSize;

	private Point location;

	public BalloonWindow(Shell parent, int style) {
		initBalloonWindow(null, parent, style);
	}

	/**
	 * Builds the window's shell on the parent shell, or on the display when there is no parent.
	 */
	protected void initBalloonWindow(Display display, Shell parent, int style) {
		this.style = style;
		// The shell is always a trimless, on-top tool window. Of the caller's style only NO_FOCUS
		// reaches the shell; TITLE is read here, and style keeps the rest.
		int shellStyle = SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM | (style & SWT.NO_FOCUS);
		shell = parent != null ? new Shell(parent, shellStyle) : new Shell(display, shellStyle);
		Color background = shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		Color foreground = shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
		shell.setBackground(background);
		shell.setForeground(foreground);
		GridLayout layout = new GridLayout(1, false);
		shell.setLayout(layout);
		// Stays null without SWT.TITLE, which setText checks for.
		titleLabel = null;
		if ((style & SWT.TITLE) != 0) {
			titleLabel = new Label(shell, SWT.NONE);
			titleLabel.setBackground(background);
			titleLabel.setForeground(foreground);
			titleLabel.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());
			titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// A click on the title activates the window, just as a click on the shell itself does.
			addSelectionControl(titleLabel);
		}
		contents = new Composite(shell, SWT.NONE);
		contents.setBackground(background);
		contents.setForeground(foreground);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		addSelectionControl(shell);
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * The composite that holds the window's own controls.
	 */
	public Composite getContents() {
		return contents;
	}

	public void setText(String title) {
		if (titleLabel != null && !titleLabel.isDisposed()) {
			// A null title shows as empty text. Without a title line this does nothing.
			titleLabel.setText(title == null ? "" : title);
		}
	}

	/**
	 * Used as the size hints of the contents on the next setVisible(true); null keeps the size the
	 * layout computes.
	 */
	public void setContentSize(Point size) {
		contentSize = size;
	}

	public void setMargins(int margins) {
		// The shell's layout is always the GridLayout made in initBalloonWindow.
		GridLayout layout = (GridLayout) shell.getLayout();
		layout.marginWidth = margins;
		layout.marginHeight = margins;
	}

	/**
	 * The screen point of the window's top left corner.
	 */
	public void setLocation(Point location) {
		this.location = location;
	}

	/**
	 * A mouse click on the control activates the window, so the user can work in it.
	 */
	public void addSelectionControl(Control control) {
		control.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (shell != null && !shell.isDisposed()) {
					shell.forceActive();
				}
			}
		});
	}

	public void setVisible(boolean visible) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		if (visible) {
			// The hints go in before pack so that pack sizes the shell around them plus title and
			// margins. A null location leaves the shell where it is.
			if (contentSize != null) {
				GridData data = (GridData) contents.getLayoutData();
				data.widthHint = contentSize.x;
				data.heightHint = contentSize.y;
			}
			shell.pack();
			if (location != null) {
				shell.setLocation(location);
			}
		}
		shell.setVisible(visible);
	}

	/**
	 * close and dispose do nothing once the shell is disposed, so calling them again is harmless.
	 */
	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.close();
		}
	}

	public void dispose() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}
}
