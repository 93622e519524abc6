/*
 * Fills a balloon popup with a Browser that renders the description and a hint label at the
 * bottom, and ties its closing to focus. Activating the shell clears the hint and arms
 * shouldClosed. The next deactivation then closes the window, while a deactivation without a prior
 * activation only restores the hint. Closing an armed window disposes it and rebuilds it through
 * initBalloonWindow and createCustomBalloonWindow, so the same object can be shown again.
 */
package com.obnonor.designer.properties;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * @introduction ObnonorBalloonWindow, subclass BalloonWindow, use another
 *               Composite in its <code>getContents()<code>
 * 
 */

public class ObnonorBalloonWindow extends BalloonWindow {
	private Browser description;
	/**
	 * This is armed on activation and reset after every deactivation, so only a window the user
	 * has focused closes itself when focus leaves.
	 */
	private boolean shouldClosed = false;
	private Shell parent;

	public ObnonorBalloonWindow(Shell parent, int style) {
		super(parent, style);
		createCustomBalloonWindow(parent, style);
	}

	private void createCustomBalloonWindow(Shell parent, int style) {
		this.parent = parent;
		setContentSize(new Point(300, 120));
		final Composite contents = getContents();
		contents.setLayout(new GridLayout(2, false));
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));

		description = new Browser(contents, SWT.NONE);
		description.setBackground(contents.getBackground());
		description.setForeground(contents.getForeground());
		// Spans both grid columns and takes spare space in both directions, so the description
		// gets whatever the 300x120 content size leaves above the hint row.
		GridData gd_description = new GridData(GridData.FILL,
				GridData.FILL, true, true, 2, 1);
		description.setLayoutData(gd_description);
		addSelectionControl(description);

		final Composite composite = new Composite(contents, SWT.NONE);
		composite.setBackground(contents.getBackground());
		composite.setForeground(contents.getForeground());
		composite.setLayout(new GridLayout(2, false));
		GridData gd_composite = new GridData(GridData.FILL, GridData.FILL,
				true, false, 2, 1);
		// The hint row is fixed at 20 pixels tall and aligned right, below the description.
		gd_composite.heightHint = 20;
		gd_composite.horizontalAlignment = SWT.RIGHT;
		composite.setLayoutData(gd_composite);
		addSelectionControl(composite);
		final Label focusTip = new Label(composite, SWT.LEFT);
		focusTip.setBackground(contents.getBackground());
		focusTip.setForeground(contents.getDisplay().getSystemColor(
				SWT.COLOR_DARK_GRAY));
		focusTip.setText(PropertiesMessages.balloonWindow_bottom_message);
		GridData gd_focusTip = new GridData(GridData.FILL,
				GridData.FILL, true, true, 2, 1);

		addSelectionControl(focusTip);

		getShell().addShellListener(new ShellListener() {

			@Override
			public void shellActivated(ShellEvent e) {
				focusTip.setText("");
				shouldClosed = true;
			}

			@Override
			public void shellClosed(ShellEvent e) {
				if (shouldClosed) {
					// The rebuild uses the saved parent and style fields, because this shell is
					// disposed first.
					dispose();
					// Rebuild the window so it can be shown again
					initBalloonWindow(null,
							ObnonorBalloonWindow.this.parent,
							ObnonorBalloonWindow.this.style);
					createCustomBalloonWindow(
							ObnonorBalloonWindow.this.parent,
							ObnonorBalloonWindow.this.style);
				}
			}

			@Override
			public void shellDeactivated(ShellEvent e) {
				if (shouldClosed) {
					close(); // Close only if the window was activated before.
				} else {
					focusTip
							.setText(PropertiesMessages.balloonWindow_bottom_message);
				}
				shouldClosed = false;
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
				// Do nothing
			}

			@Override
			public void shellIconified(ShellEvent e) {
				// Do nothing

			}

		});

	}

	public void setTitle(String title) {
		setText(title);
	}

	public void setContent(String content) {
		if (content == null) {
			// Null becomes an empty string, so the formatting pattern still renders with an empty
			// argument.
			content = "";
		}
		// The text goes in as a MessageFormat argument, so braces or quotes inside it are not read
		// as pattern syntax.
		content = MessageFormat.format(PropertiesMessages.balloonWondow_content_formatter, content);
		description.setText(content);
	}

}
