/*
 * Intro action that switches the active workbench window to the perspective given by the
 * "perspective" parameter, then closes the Welcome page.
 */
package com.obnonor.studio.actions;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class ShowPerspective implements IIntroAction {

	public ShowPerspective() {
		super();
	}

	public void run(IIntroSite introSite, Properties params) {

		// There is no default, so a missing parameter passes null to showPerspective.
		String perspectiveId = params.getProperty("perspective");
		try {
			PlatformUI.getWorkbench().showPerspective(perspectiveId,
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			// the Welcome page gives the window to the perspective
			IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
			intro.closeIntro(intro.getIntro());

		} catch (WorkbenchException e) {
			// When switching fails, the close step is skipped and the intro stays open.
			e.printStackTrace();
		}

	}

}
