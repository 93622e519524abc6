/*
 * Switches the window to the Data Services perspective and checks that the new page has that
 * perspective, shows the Data view and has the service request action set among its action sets.
 * The finally block puts back the perspective that was active before, so later tests keep their
 * layout.
 */
package com.obnonor.tests.datarequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.views.DataPageBookView;
import com.obnonor.tests.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.junit.Test;

/** Window > Open Perspective > Data Services. */
public class DataServicesPerspectiveTest {

	private static final String ID = "com.obnonor.data.request.perspective.DataServicesPerspective"; //$NON-NLS-1$

	/** The perspective lays out the Data view and shows the action set of Create Service Request. */
	@Test
	public void perspectiveShowsTheDataViewAndTheServiceRequestAction() throws Exception {
		// Kept so the finally block can restore it.
		IPerspectiveDescriptor before = UI.window().getActivePage().getPerspective();
		IWorkbenchPage page = UI.window().getWorkbench().showPerspective(ID, UI.window());
		try {
			assertEquals(ID, page.getPerspective().getId());
			assertNotNull(page.findView(DataPageBookView.ID_DATA_VIEW));
			List<String> actionSets = new ArrayList<String>();
			// The cast to the internal WorkbenchPage is needed to reach the page's active action
			// sets.
			for (IActionSetDescriptor actionSet : ((WorkbenchPage) page).getActionSets())
				actionSets.add(actionSet.getId());
			// The list of ids is the failure message, so a failure shows which sets were active.
			assertTrue(actionSets.toString(), actionSets.contains("com.obnonor.data.request.actions")); //$NON-NLS-1$
		} finally {
			page.setPerspective(before);
		}
	}
}
