package com.obnonor.tests;

import com.obnonor.licensing.Messages;
import com.obnonor.licensing.dialogs.EnterLicenseDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the licence dialog of the start the way a user without a licence does: it presses
 * Cancel, and keeps the texts the dialog showed.
 */
public final class LicenceDialogWatcher {

	/** The texts of each licence dialog that opened, in order. */
	public static final List<String> SEEN = new CopyOnWriteArrayList<String>();

	private LicenceDialogWatcher() {
	}

	static void start(final Thread uiThread) {
		Thread watcher = new Thread(() -> {
			Display display = null;
			// Polls until the UI thread has made its display; findDisplay gives null before that.
			while (display == null) {
				pause();
				display = Display.findDisplay(uiThread);
			}
			while (!display.isDisposed()) {
				try {
					// syncExec runs the check on the UI thread, the only thread allowed to touch
					// widgets.
					display.syncExec(LicenceDialogWatcher::cancelOpenDialogs);
				} catch (SWTException e) {
					// The display was disposed after the loop check, so the watcher ends.
					return;
				} catch (RuntimeException e) {
					// the display is still being made
				}
				pause();
			}
		}, "licence dialog watcher");
		// A daemon thread, so the watcher never keeps the JVM alive after the application returns.
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Waits, at most the given time, until a licence dialog has been answered. */
	static void awaitDialog(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Returns at once if a dialog was already seen, or with none when time runs out; 30000 ms
		// is about 150 pauses.
		while (SEEN.isEmpty() && System.currentTimeMillis() < end) {
			pause();
		}
	}

	private static void cancelOpenDialogs() {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (!shell.isDisposed() && shell.getData() instanceof EnterLicenseDialog && shell.isVisible()) {
				StringBuilder texts = new StringBuilder(shell.getText());
				Button cancel = null;
				for (Control control : UI.find(shell, Control.class)) {
					if (control instanceof Label) {
						texts.append('\n').append(((Label) control).getText());
					} else if (control instanceof Button
							&& Messages.getLocalString("cancelButton").equals(((Button) control).getText())) {
						cancel = (Button) control;
					}
				}
				SEEN.add(texts.toString());
				cancel.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	private static void pause() {
		try {
			// The poll interval of both the watcher and awaitDialog.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
