package com.obnonor.studio.application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class StudioApplication implements IApplication {
	public StudioApplication() {
	}

	public void stop() {
	}

	/**
	 * Returning null ends the application at once, since no workbench is created here.
	 */
	public Object start(IApplicationContext context) throws Exception {
		return null;
	}
}
