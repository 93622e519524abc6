package com.obnonor.tests.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.LogPlugin;
import com.obnonor.studio.log.console.LogConsole;
import com.obnonor.studio.log.console.LogConsoleFactory;
import com.obnonor.tests.UI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class LogConsoleTest {

	@Test
	public void logEventReachesTheLogConsole() {
		// Console view > Open Console > Obnonor log
		new LogConsoleFactory().openConsole();
		LogConsole console = LogPlugin.getDefault().getConsole();
		// Waits up to 5000 ms for the console to be added to the console manager.
		assertTrue(UI.waitFor(() -> Arrays.asList(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.contains(console), 5000));
		UI.drain(5000); // the console makes its streams on the UI thread
		// nanoTime makes the text unique, so output from an earlier test cannot satisfy the check.
		String text = "log event " + System.nanoTime();
		LogFactory.getLog("tests").info(text);
		assertTrue(UI.waitFor(() -> console.getDocument().get().contains(text), 10000));
	}

	/** The first event of a session shows the log console with the event in it (the event that shows it is not lost). */
	@Test
	public void firstLogEventIsInTheConsoleItShows() throws Exception {
		// a log console not shown yet, as at start
		LogConsoleFactory.closeConsole();
		// The plugin's private console is swapped by reflection for a new one that has not been
		// shown, as at start.
		Field field = LogPlugin.class.getDeclaredField("console");
		field.setAccessible(true);
		// Kept so the finally block can put it back for the tests that follow.
		LogConsole started = (LogConsole) field.get(LogPlugin.getDefault());
		LogConsole console = new LogConsole();
		field.set(LogPlugin.getDefault(), console);
		try {
			String text = "first event " + System.nanoTime();
			LogFactory.getLog("tests").info(text);
			assertTrue(UI.waitFor(() -> console.getDocument().get().contains(text), 10000));
		} finally {
			LogConsoleFactory.closeConsole();
			field.set(LogPlugin.getDefault(), started);
		}
	}

	/** Window > Preferences > Obnonor > Log shows each consumer's registered level and applies it. */
	@Test
	public void logPreferencePageOpensAndApplies() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(UI.window().getShell(), "com.obnonor.studio.log.preferences.LogPreferencePage", null, null);
		// Opening without blocking lets the test read and press controls in the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<String> levels = new ArrayList<String>();
		for (Combo combo : UI.find(dialog.getShell(), Combo.class)) {
			levels.add(combo.getText());
		}
		// the console from info on, the error log and the dialog from error on, as registered
		Collections.sort(levels);
		assertEquals("[Error, Error, Info]", levels.toString());
		for (Button button : UI.find(dialog.getShell(), Button.class)) {
			if ("Apply and Close".equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		// Apply and Close closes the dialog, after which getShell returns null.
		assertTrue(dialog.getShell() == null);
	}
}
