package com.obnonor.tests.validator;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UiFileFixture;
import com.obnonor.tests.Workspace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * The project the validator tests work in: an Obnonor application with validation support, the
 * platform's validator plugin in its plugin folder (as the Validator facet puts it there), and the
 * UI file order.nxml, with one validator, opened in the UI editor.
 */
final class ValidatorFixture extends UiFileFixture {

	static final String VALIDATOR_NS = "http://obnonor.com/validator";

	private ValidatorFixture(IFile uiFile) throws Exception {
		super(uiFile);
	}

	static ValidatorFixture open(String projectName) throws Exception {
		IProject project = Workspace.application(projectName);
		ObnonorProjectSettings.getInstance(project).addValidationSupport(true);
		Workspace.pluginJar(project, "obnonor-validator.jar");
		IFile uiFile = project.getFile("src/order.nxml");
		Workspace.write(uiFile, Workspace.resource("/validator/order.nxml"));
		return new ValidatorFixture(uiFile);
	}
}
