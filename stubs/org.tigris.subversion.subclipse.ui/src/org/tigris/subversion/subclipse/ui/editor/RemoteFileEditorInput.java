// Stand-in for org.tigris.subversion.subclipse.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.tigris.subversion.subclipse.ui.editor;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input of a file read from a Subversion repository.
 */
public class RemoteFileEditorInput extends PlatformObject implements IStorageEditorInput {

	private final IStorage storage;

	public RemoteFileEditorInput(IStorage storage) {
		this.storage = storage;
	}

	public IStorage getStorage() throws CoreException {
		return storage;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return storage.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return storage.getFullPath() != null ? storage.getFullPath().toString() : getName();
	}
}
