/*
 * Wizard that creates a Java class through the NewClientObjectWizardPage held in _classWizard and
 * then opens the new file in an editor. init works out the active project from the selection.
 * performFinish runs doFinish in the container with a progress monitor. getClassFile rebuilds the
 * workspace file from the page's source folder, package and type name. _classWizard must be
 * assigned before finishing, since addPages here only creates the dialog settings.
 */
package com.obnonor.common.wizards;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPluginResources;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class NewClassWizard extends Wizard implements INewWizard,
		ObnonorPluginResources {

	protected ISelection _selection;

	protected DialogSettings _dialogSettings = null;

	protected IProject _activeProject = null;

	protected NewClientObjectWizardPage _classWizard = null;

	protected boolean _openFileInEditor = true;

	public NewClassWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		// getDialogSettings returns null until this runs.
		_dialogSettings = new DialogSettings("classwizard");
	}

	public boolean performFinish() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				try {
					doFinish(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Runs forked and not cancelable. A CoreException arrives wrapped, so its message can
			// be shown and the wizard kept open by returning false.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException
					.getMessage());
			return false;
		}

		// Open the new class asynchronously on the UI thread
		if (_openFileInEditor) {
			
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					openFileInEditor();
				}
			});
		}
		
		return true;
	}

	public void openFileInEditor() {

		try {
			IFile classFile = getClassFile();
			IDE.openEditor(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage(), classFile,
					true);
		} catch (PartInitException e) {

		}
	}

	public IFile getClassFile() {
		String srcPath = _classWizard.getPackageFragmentRootText();
		String pkgPath = getFullClassName().replace('.', File.separatorChar);

		// For example, source folder "MyProj/src", package "com.x" and type "Foo" give
		// "MyProj/src/com/x/Foo.java", which becomes "src/com/x/Foo.java" in the page's project.
		String filePath = srcPath + File.separatorChar + pkgPath + ".java";
		Path absolutePath = new Path(filePath);
		// Drop the project segment to get a project-relative path
		String relativePath = absolutePath.removeFirstSegments(1).toString();
		Path iPath = new Path(relativePath);
		return _classWizard.getPackageFragment().getJavaProject().getProject()
				.getFile(iPath);
	}

	public String getFullClassName() {
		String packageText = _classWizard.getPackageText();
		// The dot is added only for a non-empty package, so the default package yields just "Foo".
		if (packageText.length() != 0) {
			packageText += ".";
		}
		return packageText + _classWizard.getTypeName();
	}

	protected void doFinish(IProgressMonitor monitor) throws CoreException {

		// An interrupted creation is printed and swallowed, so the finish still counts as
		// successful.
		try {
			_classWizard.createType(monitor);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		monitor.worked(1);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this._selection = selection;
		// The project comes from a selected resource, else from a Java element's project, else
		// from the IDE's active project; a null selection also falls back to the active project.
		if (_selection instanceof IStructuredSelection) {
			Object firstSelection = ((IStructuredSelection) _selection)
					.getFirstElement();
			if (firstSelection instanceof IResource) {
				IResource resource = (IResource) firstSelection;
				_activeProject = resource.getProject();
			} else if (firstSelection instanceof IJavaElement) {
				IJavaElement javaElement = (IJavaElement) firstSelection;
				_activeProject = javaElement.getJavaProject().getProject();
			} else {
				_activeProject = IDEHelper.getActiveProject();
			}

		} else if (_selection == null) {
			_activeProject = IDEHelper.getActiveProject();
		}

	}

	public IDialogSettings getDialogSettings() {
		return _dialogSettings;
	}

	public boolean isopenFileInEditor() {
		return _openFileInEditor;
	}

	public void setOpenFileInEditor(boolean openFileInEditor) {
		_openFileInEditor = openFileInEditor;
	}

}
