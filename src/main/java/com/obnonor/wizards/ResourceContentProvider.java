/*
 * Supplies the contents of workspace folders and projects to a tree viewer and filters files by
 * extension. getElements and getChildren both list a container's members, so the input itself
 * never appears as a node. hasChildren lists the members again to decide whether a node can
 * expand.
 */
package com.obnonor.wizards;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ResourceContentProvider implements ITreeContentProvider {

	private String[] _filterArray = null;
	
	public void setFilters( String filter_[] )
  {
    _filterArray = filter_;
  }

	public void dispose() 
	{
	}

	/**
	 * Only folders and projects have children; a file, or a container whose members cannot be
	 * read, gives an empty array after the exception is printed.
	 */
	public Object[] getChildren(Object arg0) 
	{
		if (arg0 instanceof IFolder) 
		{
			IFolder folder = (IFolder) arg0;
			try {
				return getFilteredMembers(folder.members());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		} 
		else if (arg0 instanceof IProject) 
		{
			IProject project = (IProject) arg0;
			try {
				return getFilteredMembers(project.members());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return new Object[0];
	}

	/**
	 * Folders always pass; a file passes only when its extension equals a filter entry exactly,
	 * and with no filters every member passes. Example: filters {"html","js"} keep "a.js" and
	 * folder "img" but drop "readme" and "B.JS".
	 */
	private IResource[] getFilteredMembers(IResource members[])
	{
	  Vector<IResource> resources = new Vector<IResource>();
	  for( int i = 0; i < members.length; i++ )
	  {
	    // With filters set, members that are neither folder nor file are dropped.
	    if( !(members[i] instanceof IFolder) && _filterArray != null )
	    {
	      if( members[i] instanceof IFile )
	      {
	        IFile file = (IFile)members[i];  
	        String ext = file.getFileExtension();
	        for( int j = 0; j < _filterArray.length; j++ )
	        {
	          if( _filterArray[j].equals(ext) )
	          {
	            resources.add(members[i]);
	            break;
	          }
	        }
	      }
	    }
	    else
	    {
	      resources.add(members[i]);
	    }
	  }

	  IResource returnObj[] = new IResource[resources.size()];
	  resources.toArray(returnObj);
	  return returnObj;
	}
	
	public Object[] getElements(Object arg0) {
		return getChildren(arg0);
	}

	public Object getParent(Object arg0) {
		if (arg0 instanceof IResource)
			return ((IResource) arg0).getParent();
		else
			return null;
	}

	public boolean hasChildren(Object arg0) 
	{
		// A folder whose files are all filtered out shows no expand marker.
		if (getChildren(arg0).length > 0)
			return true;
		else
			return false;
	}

	public void inputChanged(Viewer arg0, Object arg1, Object arg2) 
	{
	}
}
