/*
 * Checks what the product reaches at start-up: one licence dialog seen, the product id and a
 * visible window on the Welcome perspective. It also checks that the Welcome link moves the window
 * to the design perspective and that every installed bundle resolves. Name order runs productOpens
 * before welcome, which closes the intro and changes the perspective that productOpens expects.
 */
package com.obnonor.tests.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.licensing.Messages;
import com.obnonor.studio.actions.ShowPerspective;
import com.obnonor.tests.LicenceDialogWatcher;
import com.obnonor.tests.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the Welcome page goes last
public class ProductStartTest {

	@Test
	public void productOpensItsWindowOnTheWelcomePerspectivePastTheLicenceDialog() {
		// no licence is installed: the check at start showed its dialog, and Cancel went on
		assertEquals(1, LicenceDialogWatcher.SEEN.size());
		// SEEN holds the texts of the licence dialogs seen at start, and the one dialog must show
		// the localized licenseInvalidError message.
		assertTrue(LicenceDialogWatcher.SEEN.get(0).contains(Messages.getLocalString("licenseInvalidError")));
		assertEquals("com.obnonor.studio.product", Platform.getProduct().getId());
		IWorkbenchWindow window = UI.window();
		assertTrue(window.getShell().isVisible());
		assertEquals("com.obnonor.studio.perspective.WelcomePerspective",
				window.getActivePage().getPerspective().getId());
	}

	/** The Welcome page's link "Design an application" opens the design perspective and gives it the window. */
	@Test
	public void welcomeDesignAnApplicationGivesTheWindowToTheDesignPerspective() {
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		// false asks for the full Welcome page, not its standby form.
		IIntroPart welcome = intro.showIntro(UI.window(), false);
		Properties link = new Properties();
		link.setProperty("perspective", "com.obnonor.designer.perspectives.ObnonorPerspective");
		new ShowPerspective().run(welcome.getIntroSite(), link);
		// A null intro means the link's action closed the Welcome page.
		assertNull(intro.getIntro());
		assertEquals("com.obnonor.designer.perspectives.ObnonorPerspective", UI.window().getActivePage().getPerspective().getId());
	}

	@Test
	public void everyBundleOfTheHostResolves() {
		List<String> unresolved = new ArrayList<String>();
		for (Bundle bundle : FrameworkUtil.getBundle(ProductStartTest.class).getBundleContext().getBundles()) {
			// A bundle still in INSTALLED state is one the framework could not resolve; resolved,
			// starting and active bundles are not listed.
			if (bundle.getState() == Bundle.INSTALLED) {
				unresolved.add(bundle.getSymbolicName());
			}
		}
		// Comparing the list's text with "[]" makes a failure print the names of the unresolved
		// bundles.
		assertEquals("[]", unresolved.toString());
	}
}
