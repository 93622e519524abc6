/*
 * Base for filters that decide, per project, whether a handler configuration element is shown.
 * Subclasses implement shouldShow and can list natures through getNatures. shouldShowNature passes
 * when no natures are listed or the project has any one of them.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.designer.editors.ObnonorXmlEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;

/**
 * This is the base class of configuration element filters
 */

public abstract class NxConfigElementFilter
{

	public NxConfigElementFilter()
	{
		super();
	}

	public String[] getNatures()
	{
		return new String[]
		{};
	}

	public boolean shouldShowNature( IProject project )
	{
		// A null or empty nature list means no restriction, so every project passes.
		if ( getNatures() == null || getNatures().length == 0 )
		{
			return true;
		}
		for ( String nature : getNatures() )
		{
			try
			{
				if ( project.hasNature( nature ) )
				{
					return true;
				}
			}
			catch ( CoreException e )
			{
				// A CoreException on one nature is printed and the loop moves to the next, so that
				// nature counts as not present.
				e.printStackTrace();
			}
		}
		return false;
	}

	public abstract boolean shouldShow( IProject project );

	/**
	 * @return whether the active editor is a Obnonor XML editor
	 */
	protected boolean isObnonorVisualEditorOpened()
	{
		IEditorPart activeEditor = IDEHelper.getActiveEditor();
		// True only when an editor is active and it is an instance of the imported XML editor
		// type.
		if ( activeEditor != null && activeEditor instanceof ObnonorXmlEditor )
		{
			return true;
		}
		return false;
	}
}
