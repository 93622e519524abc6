/*
 * Shows the Obnonor design perspective in the workbench window and checks that its page has the
 * Project Explorer, palette, outline and property sheet views.
 */
package com.obnonor.tests.designer;

import static org.junit.Assert.assertNotNull;

import com.obnonor.tests.UI;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The design perspective. */
public class DesignPerspectiveTest {

	@Test
	public void designPerspectiveShowsThePaletteOutlineAndProperties() throws Exception {
		// the perspective as it is laid out, not as an earlier test left it
		String id = "com.obnonor.designer.perspectives.ObnonorPerspective";
		// The two false arguments keep editors unsaved and the page open, so only the perspective
		// is dropped.
		UI.window().getActivePage().closePerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(id), false, false);
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(id, UI.window());
		// findViewReference returns null for a view the page does not hold.
		assertNotNull(page.findViewReference("org.eclipse.ui.navigator.ProjectExplorer"));
		assertNotNull(page.findViewReference("org.eclipse.gef.ui.palette_view"));
		assertNotNull(page.findViewReference("org.eclipse.ui.views.ContentOutline"));
		assertNotNull(page.findViewReference("org.eclipse.ui.views.PropertySheet"));
	}
}
