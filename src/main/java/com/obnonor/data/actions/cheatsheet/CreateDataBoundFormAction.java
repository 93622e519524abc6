/*
 * Cheat sheet step that starts the object-bound form generation wizard for the Java file open in
 * the active editor. After checking for data binding support, it turns the editor's file into a
 * Java element and wraps it in a selection. The wizard opens only when that element is a
 * compilation unit with a primary type, or a DOM element. Every other case ends in the "open a
 * Java file" error, and cancelling the wizard also reports a failed result.
 */
package com.obnonor.data.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.wizards.GenerateObjectBoundDataForm;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

public class CreateDataBoundFormAction extends Action {
	public void run() {
		boolean correctState = false;

		IEditorPart activeEditor = IDEHelper.getActiveEditor();
		if (activeEditor != null) {
			if (!ObnonorProjectSettings.getInstance(IDEHelper.getActiveProject()).hasDataBindingSupport()) {
				SafeMessageDialog.asyncErrorMessage("Please add data support to the project first", "Use the Add data support action above.");
				this.notifyResult(false);
				return;
			}

			// Editors whose input is not a workspace file skip to the error below.
			if (activeEditor.getEditorInput() instanceof IFileEditorInput) {
				IFile activeJavaFile = ((IFileEditorInput) activeEditor
						.getEditorInput()).getFile();

				if (activeJavaFile != null) {
					IJavaElement iJavaElement = JavaCore
					.create(activeJavaFile);

					if (iJavaElement != null) {
						StructuredSelection selection = new StructuredSelection(
								iJavaElement);
						ICompilationUnit selectedCompilationUnit = getCompilationUnitFromSelection(selection);
						Object firstElement = selection.getFirstElement();

						// findPrimaryType returns the type named after the file, so Foo.java
						// qualifies only if it declares a type Foo.
						if ((selectedCompilationUnit != null && selectedCompilationUnit
								.findPrimaryType() != null)
								|| firstElement instanceof Element) {
							GenerateObjectBoundDataForm w = new GenerateObjectBoundDataForm();

							w.init(PlatformUI.getWorkbench(), selection);
							WizardDialog wd = new WizardDialog(Display
									.getCurrent().getActiveShell(), w);

							if (wd.open() == WizardDialog.CANCEL)
								this.notifyResult(false);
							
							correctState = true;
						}
					}
				}
			}
		}

		if (!correctState) {
			SafeMessageDialog.asyncErrorMessage("Please open a Java file first",
					"Open a Java file and click the \"perform\" (or \"redo\") button.");
			this.notifyResult(false);
		}
	}

	
	/**
	 * Resolves a selection's first element to a compilation unit. It returns the element directly
	 * when it already is one, or goes through JavaCore when it is a file that maps to a
	 * compilation unit. Anything else, including an empty selection, gives null.
	 */
	public static ICompilationUnit getCompilationUnitFromSelection(
			IStructuredSelection selection) {
		ICompilationUnit icuSelection = null;
		Object element = selection.getFirstElement();

		if (element instanceof ICompilationUnit) {
			icuSelection = (ICompilationUnit) element;
		}
		else if (element instanceof IFile) {
			IJavaElement iJavaElement = JavaCore.create((IFile) element);

			if (iJavaElement.getElementType() == IJavaElement.COMPILATION_UNIT) {
				icuSelection = (ICompilationUnit) iJavaElement;
			}
		}

		return icuSelection;
	}
}
