package com.obnonor.tests.log;

import static org.junit.Assert.assertTrue;

import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.LogPlugin;
import com.obnonor.studio.log.console.LogConsole;
import com.obnonor.studio.log.console.LogConsoleFactory;
import com.obnonor.tests.UI;

import java.util.Arrays;

import org.eclipse.ui.console.ConsolePlugin;
import org.junit.Test;

public class LogConsoleTest {

	@Test
	public void logEventReachesTheLogConsole() {
		// Console view > Open Console > Obnonor log
		new LogConsoleFactory().openConsole();
		LogConsole console = LogPlugin.getDefault().getConsole();
		assertTrue(UI.waitFor(() -> Arrays.asList(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.contains(console), 5000));
		UI.waitFor(() -> false, 500);
		String text = "log event " + System.nanoTime();
		LogFactory.getLog("tests").info(text);
		assertTrue(UI.waitFor(() -> console.getDocument().get().contains(text), 10000));
	}
}
