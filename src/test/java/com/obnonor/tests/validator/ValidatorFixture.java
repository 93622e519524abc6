package com.obnonor.tests.validator;

import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;
import com.obnonor.tests.UiFileFixture;
import com.obnonor.tests.Workspace;
import com.obnonor.validator.views.ValidatorPageBookView;
import com.obnonor.validator.views.ValidatorViewPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * The project the validator tests work in: an Obnonor application with validation support, the
 * platform's validator plugin in its plugin folder (as the Validator facet puts it there), and the
 * UI file order.nxml, with one validator, opened in the UI editor.
 */
final class ValidatorFixture extends UiFileFixture {

	/**
	 * The namespace of the validator elements in the UI file's document.
	 */
	static final String VALIDATOR_NS = "http://obnonor.com/validator";

	private ValidatorFixture(IFile uiFile) throws Exception {
		super(uiFile);
	}

	/** Window > Show View > Validators on the UI file, its tree expanded. */
	TreeViewer validatorTree() throws Exception {
		// Showing the view makes it active. Handing focus back to the editor lets the page book
		// switch to the page for this UI file, and the test waits up to 10 s for that.
		ValidatorPageBookView view = (ValidatorPageBookView) UI.window().getActivePage().showView(ValidatorPageBookView.ID_VALIDATOR_VIEW);
		editor.setFocus();
		assertTrue(UI.waitFor(() -> view.getCurrentPage() instanceof ValidatorViewPage, 10000));
		TreeViewer viewer = ((ValidatorViewPage) view.getCurrentPage()).getTreeViewer();
		// JFace creates child items only on expansion, so the tree is expanded for callers to walk
		// its items.
		viewer.expandAll();
		return viewer;
	}

	static ValidatorFixture open(String projectName) throws Exception {
		IProject project = Workspace.application(projectName);
		// Validation support is switched on and the validator jar added before the UI file is
		// written.
		ObnonorProjectSettings.getInstance(project).addValidationSupport(true);
		Workspace.pluginJar(project, "obnonor-validator.jar");
		IFile uiFile = project.getFile("src/order.nxml");
		Workspace.write(uiFile, Workspace.resource("/validator/order.nxml"));
		return new ValidatorFixture(uiFile);
	}
}
