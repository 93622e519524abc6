/*
 * Equinox application entry point that creates the SWT display and runs the workbench with
 * StudioWorkbenchAdvisor until it closes.
 */
package com.obnonor.studio.application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class StudioApplication implements IApplication {
	public StudioApplication() {
	}

	public void stop() {
	}

	/**
	 * Runs the workbench until it is closed.
	 */
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new StudioWorkbenchAdvisor());
			// A workbench restart maps to EXIT_RESTART so the platform relaunches, and any other
			// return code becomes EXIT_OK.
			return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}
}
