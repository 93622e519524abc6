package com.obnonor.common.wizards;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider for a Tree or Table that shows workspace resources.
 * 
 * @see ResourceLabelProvider
 */
public class ResourceContentProvider implements ITreeContentProvider {
	private String[] _filterArray = null;
	private boolean _bFileOnly = false;

	/**
	 * Sets the filters that should be tested for on file extensions.
	 * 
	 * @param filters
	 *          A list of file extensions that should be used to filter out files,
	 *          e.g., xml. This should be null if no filters should be added.
	 */
	public void setFilters(String[] filters) {
		_filterArray = filters;
	}

	/**
	 * Sets whether only files should be loaded from this content provider.
	 * 
	 * @param filesOnly
	 *          Whether to only load files from this content provider.
	 */
	public void setFilesOnly(boolean filesOnly) {
		_bFileOnly = filesOnly;
	}

	/**
	 * Returns if only files should be loaded from this content provider.
	 * 
	 * @return True if only files should be loaded, otherwise false.
	 */
	public boolean isFilesOnly() {
		return _bFileOnly;
	}

	/**
	 * Clean up resources
	 */
	public void dispose() {
	}

	/**
	 * Return objects for tree model
	 * 
	 * @param element
	 *          IContainer or IProject whose members are returned
	 * @return Object [] array of IResources or empty
	 */
	public Object[] getChildren(Object element) {
		// Returns an empty array, never null, both for other element types and when listing
		// members fails.
		if (element instanceof IContainer) {
			IContainer container = (IContainer) element;
			try {
				return getFilteredMembers(container.members());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		} else if (element instanceof IProject) {
			IProject p = (IProject) element;
			try {
				return getFilteredMembers(p.members());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return new Object[0];
	}

	/**
	 * Obtain the filtered resources for this content provider.
	 * 
	 * @param resourceArray
	 *          The array of resources to filter.
	 * @return The filtered resources.
	 */
	private IResource[] getFilteredMembers(IResource[] resourceArray) {
		Vector vFiltered = new Vector();
		for (int i = 0; i < resourceArray.length; i++) {
			IResource resource = resourceArray[i];

			// Do not filter folders, files only
			if (resource instanceof IFolder || _filterArray == null) {
				vFiltered.add(resourceArray[i]);
			} else if (resource instanceof IFile) {
				String sExtension = ((IFile) resource).getFileExtension();
				boolean bMatches = false;
				// Files with no extension never match. Matching ignores case, so the filter "xml"
				// also matches "XML".
				for (int j = 0; sExtension != null && j < _filterArray.length; j++) {
					// Is this one of the extensions matching ours?
					if (_filterArray[j].toLowerCase().equals(sExtension.toLowerCase())) {
						// Yes, file match
						bMatches = true;
						break;
					}
				}
				if (bMatches) {
					vFiltered.add(resource);
				}
			}
		}

		IResource[] filtered = new IResource[vFiltered.size()];

		vFiltered.toArray(filtered);

		return filtered;
	}

	/**
	 * Return objects for table model
	 * 
	 * @param element
	 *          Table element
	 * @return Object [] array of IResources or empty
	 */
	public Object[] getElements(Object element) {
		// The viewer input is treated as the root container.
		return getChildren(element);
	}

	/**
	 * Obtain the parent resource of the specified element. Only IResources will
	 * have parents.
	 * 
	 * @param element
	 *          Element to find container of.
	 * @return Null if not a resource, otherwise the parent resource.
	 */
	public Object getParent(Object element) {
		if (element instanceof IResource) {
			return ((IResource) element).getParent();
		}
		return null;
	}

	/**
	 * Determines whether the element has children.
	 * 
	 * @param element
	 *          Table/Tree element
	 * @return True if it has children, otherwise false.
	 */
	public boolean hasChildren(Object element) {
		// Lists and filters the members just to answer, so each call costs as much as getChildren.
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Do nothing
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
