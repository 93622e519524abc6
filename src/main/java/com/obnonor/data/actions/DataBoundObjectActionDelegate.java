/*
 * Opens the object-bound form generation wizard from a context-menu action on a Java file,
 * compilation unit, type, method or DOM element. The workbench reports each selection through
 * selectionChanged, which keeps the latest structured one. run then reads its first element,
 * narrows a type or method to its enclosing compilation unit, and hands the resulting selection to
 * the wizard. selectionChanged must be called before run, since run reads the stored selection
 * directly.
 */
package com.obnonor.data.actions;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.wizards.GenerateObjectBoundDataForm;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

/**
 * Action delegate to handle the execution of actions for generating data bound
 * forms from the selected Java file, type, method or element.
 */
public class DataBoundObjectActionDelegate implements IObjectActionDelegate
{
	@SuppressWarnings("unused")
	private IWorkbenchPart targetPart;
	/**
	 * Latest structured selection from the workbench; run may replace it with the enclosing
	 * compilation unit, and that replacement stays until the next selectionChanged call.
	 */
	private IStructuredSelection structuredSelection;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		this.targetPart = targetPart;
	} //setActivePart()

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		Object first = structuredSelection.getFirstElement();
		IType iType = null;
		IMethod iMethod = null;

		// An empty selection has no first element, so nothing opens and no message is shown.
		if (first != null)
		{
			if (first instanceof IFile)
			{
				IJavaElement iJavaElement = JavaCore.create((IFile) first);
				// A file whose Java element is of another kind falls through without opening
				// anything or showing a message.
				if (iJavaElement.getElementType() == IJavaElement.COMPILATION_UNIT)
				{
					openDataBoundFormWizard();
				}
			} else if (first instanceof ICompilationUnit)
			{
				// open wizard for form generation
				openDataBoundFormWizard();
			} else if (first instanceof IType)
			{
				iType = (IType) first;
				IJavaElement compilationUnit = iType.getParent();
				structuredSelection = (IStructuredSelection) new StructuredSelection(
						compilationUnit);
				openDataBoundFormWizard();
			} else if (first instanceof IMethod)
			{
				iMethod = (IMethod) first;
				// A method's parent is its declaring type, and that type's parent is its
				// compilation unit; for a method in top-level class Foo, this yields the unit
				// Foo.java.
				IJavaElement compilationUnit = iMethod.getParent().getParent();
				structuredSelection = (IStructuredSelection) new StructuredSelection(
						compilationUnit);
				openDataBoundFormWizard();
			} else if (first instanceof Element)
			{
				openDataBoundFormWizard();
			} else
			{
				SafeMessageDialog.errorMessage("Obnonor Studio", "The selected object is not a valid Element!");
			}
		}
	}

	private void openDataBoundFormWizard()
	{
		GenerateObjectBoundDataForm w = new GenerateObjectBoundDataForm();
		// The wizard is initialised with the stored selection before the dialog is built, so it
		// sees the selection as run left it.
		w.init(PlatformUI.getWorkbench(), structuredSelection);
		WizardDialog wd = new WizardDialog(Display.getCurrent().getActiveShell(), w);
		wd.setHelpAvailable(false);
		wd.open();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		if (selection instanceof IStructuredSelection)
		{
			this.structuredSelection = (IStructuredSelection) selection;
		}
	} //selectionChanged()
}
