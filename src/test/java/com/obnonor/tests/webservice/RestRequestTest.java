package com.obnonor.tests.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.data.uri.RemoteURIEditDialog;
import com.obnonor.tests.UI;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/** A REST request, the Web Service type of the service request wizard, embedded in a UI file. */
public class RestRequestTest {

	@After
	public void close() {
		UI.window().getActivePage().closeAllEditors(false);
	}

	@Test
	public void restRequestWithItsUrlAndParametersIsEmbeddedInTheUiFile() throws Exception {
		String text = embed("wsRestRequest", "http://localhost/orders?state=open", false);
		assertTrue(text, text.matches("(?s).*<embeddedServiceRequest target=\"dataSource://orders\"[^>]*>\\s*<restRequest [^>]*method=\"GET\".*")
				&& text.contains("<url>http://localhost/orders</url>")
				&& text.matches("(?s).*<urlParameters>\\s*<urlParameter name=\"state\">open</urlParameter>\\s*</urlParameters>.*"));
	}

	/** Going back from the URI page to the page of the url keeps the url's parameters. */
	@Test
	public void goingBackToTheUrlPageKeepsItsParameters() throws Exception {
		String text = embed("wsRestRequestBack", "http://localhost/orders?state=open", true);
		assertTrue(text, text.matches("(?s).*<urlParameters>\\s*<urlParameter name=\"state\">open</urlParameter>\\s*</urlParameters>.*"));
	}

	/** A quoted "&" or "=" in a value of the url's query stays in that value, also on the way back to the url's page. */
	@Test
	public void aQuotedAmpersandOrEqualsSignStaysInItsUrlParameter() throws Exception {
		String text = embed("wsRestRequestQuoted", "http://localhost/orders?q=a%26b&r=c%3Dd", true);
		assertTrue(text, text.matches("(?s).*<urlParameters>\\s*<urlParameter name=\"q\">a&amp;b</urlParameter>"
				+ "\\s*<urlParameter name=\"r\">c=d</urlParameter>\\s*</urlParameters>.*"));
	}

	/**
	 * Makes an embedded REST request of the url by Create Service Request on the UI file's root in
	 * the outline, the wizard walked to Finish (back once from the URI page if asked), and gives
	 * the UI file as saved.
	 */
	private static String embed(String project, String urlText, boolean back) throws Exception {
		IFile xal = WebServiceTests.uiFile(project);
		IDE.openEditor(UI.window().getActivePage(), xal, true);
		UI.waitForJobs(10000);

		IObjectActionDelegate action = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.data.request.popup.CreateServiceRequestAction");
		action.selectionChanged(null, new StructuredSelection(DesignerIDEHelper.getActiveDesigner().getRootElement()));
		UI.runWizard(() -> action.run(null), shell -> {
			Tree types = UI.find(shell, Tree.class).get(0);
			TreeItem rest = WebServiceTests.item(types.getItems(), "REST Request");
			UI.select(types, rest);
			WebServiceTests.next(shell, "Next >"); // an embedded REST request
			Text url = UI.find(((WizardDialog) shell.getData()).getCurrentPage().getControl(), Text.class).get(1);
			url.setText(urlText);
			WebServiceTests.next(shell, "Next >"); // id, method, url
			if (back) {
				WebServiceTests.next(shell, "< Back"); // from the URI to browse
				WebServiceTests.next(shell, "Next >");
			}
			// the URI to browse, the attributes and parameters of the request, its target
			for (int i = 0; i < 4 && !finish(shell).isEnabled(); i++)
				WebServiceTests.next(shell, "Next >");
			WebServiceTests.next(shell, "Finish");
		});
		return WebServiceTests.saved(xal);
	}

	/** The URI dialog of the "..." button beside the URL keeps a quoted "&" inside its parameter's value. */
	@Test
	public void uriDialogKeepsAQuotedAmpersandInAParameterValue() throws Exception {
		RemoteURIEditDialog dialog = new RemoteURIEditDialog(UI.window().getShell(), new URI("http://localhost/orders?q=a%26b&r=1"));
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			UI.find(dialog.getShell(), Text.class).get(3).setText("top"); // the anchor
			assertEquals("http://localhost/orders?q=a%26b&r=1#top", dialog.getFullURI().toString());
		} finally {
			dialog.close();
		}
	}

	private static Button finish(Shell shell) {
		for (Button button : UI.find(shell, Button.class)) {
			if (button.getText().replace("&", "").equals("Finish"))
				return button;
		}
		throw new AssertionError("no button Finish");
	}
}
