/*
 * Perspective factory that hides the editor area and listens for perspective events on the active
 * window. Activating the Welcome perspective reopens the intro, and hiding a view in it closes the
 * perspective.
 */
package com.obnonor.studio.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class WelcomePerspective implements IPerspectiveFactory, IPerspectiveListener {
	
	private static final String ID = "com.obnonor.studio.perspective.WelcomePerspective";

	public WelcomePerspective() {
		super();
	}

	public void createInitialLayout(IPageLayout layout) {
		
		layout.setEditorAreaVisible(false);
		// The listener is added each time a layout is built, so a workbench window must be active
		// when the factory runs.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(this);
		
	}

	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor) {
		
		if(perspectiveDescriptor.getId() != null && perspectiveDescriptor.getId().equals(ID)){
			// Passing false asks for the full intro rather than standby mode.
			PlatformUI.getWorkbench().getIntroManager().showIntro(null, false);
		}
		
	}

	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor, String changeId) {

		// Hiding a view in the welcome perspective closes the perspective
		if(perspectiveDescriptor != null && perspectiveDescriptor.getId().equals(ID)){
			if(changeId != null && changeId.equals("viewHide")){
				
				if(page != null){
					// Editors are not saved, and the page is closed if this was its last
					// perspective.
					page.closePerspective(perspectiveDescriptor, false, true);
				}
			}
		}

	}
}
