package com.obnonor.designer.actions;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.wizards.Xul2JavaWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;

/**
 * Opens the Xul2Java wizard, seeded with any selected text (Edit > Convert to Java... of the UI
 * editors; on their visual page, with the component selected there).
 */
public class Xul2JavaAction implements IEditorActionDelegate {
	private IViewPart _viewPart = null;
	private IEditorPart _editorAction = null;
	private ISelection _selection = null;
	private IFileEditorInput _fileEditorInput = null;
	
	public Xul2JavaAction() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@SuppressWarnings("restriction")
	public void run(IAction action) {
		Shell shell = null;
		String xmlContent = null;
		String textBefore = "";
		// On the visual page of a UI editor, the component selected there is converted.
		if (_editorAction instanceof ObnonorXmlEditor && ((ObnonorXmlEditor) _editorAction).getActivePage() == 0) {
			((ObnonorXmlEditor) _editorAction).getObnonorVisualEditor().refactorToJava();
			return;
		}
		if (_selection instanceof ITextSelection) {
			xmlContent = ((ITextSelection)_selection).getText();
			// The page's text before the selection declares the namespaces the selected elements are in.
			if (_editorAction instanceof ObnonorXmlEditor) {
				IDocument page = ((ObnonorXmlEditor) _editorAction).getDocumentProvider().getDocument(_editorAction.getEditorInput());
				textBefore = page.get().substring(0, ((ITextSelection) _selection).getOffset());
			}
		} else {
			// Without a text selection the wizard starts with empty code.
			xmlContent = "";
		}
		// As on the visual page, a selection of more than one element is not converted.
		if (Xul2JavaWizard.elementCount(xmlContent) > 1) {
			ObnonorVisualEditor.refuseToJava();
			return;
		}
			
		Xul2JavaWizard wiz = new Xul2JavaWizard();
		if (_viewPart != null) {
			shell = _viewPart.getSite().getShell();
		} else {
			// With no view part the active editor supplies the shell; if neither was set this
			// throws.
			shell = _editorAction.getSite().getShell();
		}
		
		if (_viewPart != null) {
			wiz.init(_viewPart.getSite().getWorkbenchWindow().getWorkbench(), _selection);
		} else {

			// From an editor the wizard is only initialized for a structured selection, so a text
			// selection leaves it uninitialized.
			if (_selection instanceof IStructuredSelection) {
				wiz.init(_editorAction.getSite().getWorkbenchWindow()
						                                  .getWorkbench(),
						_selection);
			}
		}
		WizardDialog dialog = new WizardDialog(shell, wiz);
		wiz.setXulCode(xmlContent, textBefore);
		dialog.open();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		_selection = selection;
	}

	public void dispose() {
	}

	public void init(IViewPart view) {
		_viewPart = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		_editorAction = targetEditor;
		
		// A null editor leaves the last file input in place.
		if (_editorAction == null) return;
		
		IEditorInput editorInput = _editorAction.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			_fileEditorInput = (IFileEditorInput)editorInput;
		}
	}
	
	/**
	 * Returns null unless the active editor was opened on a file.
	 */
	public IFile getEditorFile() {
		IFile file = null;
		if (_fileEditorInput != null) {
			file = _fileEditorInput.getFile();
		}
		
		return file;
	}
}
