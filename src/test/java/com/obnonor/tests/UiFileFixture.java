package com.obnonor.tests;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.ide.IDE;

/** A UI file of an application (Workspace.application) open in the UI editor, which the data and validator tests work on. */
public class UiFileFixture {

	public final IProject project;
	public final IFile uiFile;
	public final ObnonorXmlEditor editor;

	/** Opens the UI file in the UI editor on the editor page, not asking to switch perspective. */
	protected UiFileFixture(IFile uiFile) throws Exception {
		this.project = uiFile.getProject();
		this.uiFile = uiFile;
		// NEVER keeps the perspective switch prompt from opening and blocking the test.
		ObnonorPreferences.getPreferenceStore().setValue("switch_perspective_on_ui_file_open", MessageDialogWithToggle.NEVER);
		editor = (ObnonorXmlEditor) IDE.openEditor(UI.editorPage(), uiFile, true);
		// Waits up to 10 seconds for the jobs the editor starts on open.
		UI.waitForJobs(10000);
	}

	public void close() throws Exception {
		// Closes without saving, then deletes the project with its files on disk, even if out of
		// sync.
		editor.getSite().getPage().closeEditor(editor, false);
		project.delete(true, true, null);
	}

	public Designer designer() {
		return editor.getObnonorVisualEditor().getDesigner();
	}

	/** The element model of the component with the id. */
	public ElementModel component(String id) {
		return designer().getElementModelByFileElement(designer().getElementsByID(id));
	}

	public String saved() throws Exception {
		// Saves first, so the text is what the editor wrote, read back as UTF-8.
		editor.doSave(new NullProgressMonitor());
		try (InputStream in = uiFile.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Presses the button of the dialog, as the user does. */
	public static void press(WizardDialog dialog, String label) {
		for (Button button : UI.find(dialog.getShell(), Button.class)) {
			// Mnemonic marks are stripped, so "&Next >" matches "Next >".
			if (button.getText().replace("&", "").equals(label)) {
				// A disabled button fails with the page name and error message instead of pressing
				// nothing.
				if (!button.isEnabled()) {
					throw new AssertionError(label + " is not enabled on " + dialog.getCurrentPage().getName()
							+ ": " + dialog.getCurrentPage().getErrorMessage());
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
