package com.obnonor.designer.wizards.ajax.mco;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * The page of NewJSWizard that names a new JavaScript file and its folder. The file it created is
 * kept until clearCachedFile, so a wizard that loops back creates the next file anew.
 */
public class NewJSFileWizardPage extends WizardNewFileCreationPage {
	/**
	 * Set only after a successful create; while set, createNewFile returns it without looking at
	 * the page's current fields.
	 */
	private IFile createdFile;
	private boolean nested = false;

	public NewJSFileWizardPage(IStructuredSelection selection) {
		super("NewJSFileWizardPage", selection); //$NON-NLS-1$
		setFileExtension("js"); //$NON-NLS-1$
	}

	/**
	 * Creates the folders and the empty file if they are missing; null if that fails.
	 */
	public IFile createNewFile() {
		// A failed attempt leaves the cache empty, so the next Finish tries again.
		if (createdFile == null) {
			IPath containerPath = getContainerFullPath();
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(containerPath.append(getFileName()));
			try {
				// Creates every missing folder of the path before the file, since IFile.create
				// needs an existing parent.
				new ContainerGenerator(containerPath).generateContainer(new NullProgressMonitor());
				// An existing file is kept as it is and still returned as the result.
				if (!file.exists()) {
					file.create(getInitialContents(), true, new NullProgressMonitor());
				}
			} catch (CoreException e) {
				ErrorDialog.openError(getShell(), getTitle(), null, e.getStatus());
				return null;
			}
			createdFile = file;
		}
		return createdFile;
	}

	protected java.io.InputStream getInitialContents() {
		return new java.io.ByteArrayInputStream(new byte[0]);
	}

	public void clearCachedFile() {
		createdFile = null;
	}

	public boolean isNested() {
		return nested;
	}

	public void setNested(boolean nested) {
		this.nested = nested;
	}
}
