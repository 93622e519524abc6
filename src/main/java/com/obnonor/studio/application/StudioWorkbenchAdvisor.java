package com.obnonor.studio.application;

import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;

/**
 * The workbench advisor of the product: the IDE workbench, opened on the welcome perspective.
 */
public class StudioWorkbenchAdvisor extends IDEWorkbenchAdvisor {

	/**
	 * Must match the id of a declared perspective, or the window cannot open on it.
	 */
	private static final String WELCOME_PERSPECTIVE_ID = "com.obnonor.studio.perspective.WelcomePerspective";

	public String getInitialWindowPerspectiveId() {
		return WELCOME_PERSPECTIVE_ID;
	}
}
