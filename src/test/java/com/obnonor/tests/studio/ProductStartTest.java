package com.obnonor.tests.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.licensing.Messages;
import com.obnonor.tests.LicenceDialogWatcher;
import com.obnonor.tests.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ProductStartTest {

	@Test
	public void productOpensItsWindowOnTheWelcomePerspectivePastTheLicenceDialog() {
		// no licence is installed: the check at start showed its dialog, and Cancel went on
		assertEquals(1, LicenceDialogWatcher.SEEN.size());
		assertTrue(LicenceDialogWatcher.SEEN.get(0).contains(Messages.getLocalString("licenseInvalidError")));
		assertEquals("com.obnonor.studio.product", Platform.getProduct().getId());
		IWorkbenchWindow window = UI.window();
		assertTrue(window.getShell().isVisible());
		assertEquals("com.obnonor.studio.perspective.WelcomePerspective",
				window.getActivePage().getPerspective().getId());
	}

	@Test
	public void everyBundleOfTheHostResolves() {
		List<String> unresolved = new ArrayList<String>();
		for (Bundle bundle : FrameworkUtil.getBundle(ProductStartTest.class).getBundleContext().getBundles()) {
			if (bundle.getState() == Bundle.INSTALLED) {
				unresolved.add(bundle.getSymbolicName());
			}
		}
		assertEquals("[]", unresolved.toString());
	}
}
