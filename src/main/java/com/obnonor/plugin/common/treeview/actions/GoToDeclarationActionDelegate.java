package com.obnonor.plugin.common.treeview.actions;

import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class GoToDeclarationActionDelegate extends NxTreeViewBaseActionDelegate 
{
	/**
	 * Open the file declaring the current tree view object in an editor.
	 * 
	 * @param selectedNxTreeViewObject
	 */
	protected void execute(AbstractNxTreeViewObject selectedNxTreeViewObject)
	{
		String filePath = selectedNxTreeViewObject.getFilePath();

		IProject project = selectedNxTreeViewObject.getDesigner().getProject();
		String relativeFileName = filePath;
		String projectDir = project.getFullPath().toString();
		filePath = relativeFileName;
		// strip the leading /project and separator of the workspace path to get a project-relative path
		if (filePath.startsWith(projectDir))
			filePath = filePath.substring(projectDir.length() + 1);

		IFile file = project.getFile(new Path(filePath));
		
		try
		{
			// Any failure to open the editor or switch its page is swallowed, so the action
			// silently does nothing.
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
			// Moves the freshly opened editor one page forward from its current active page.
			DesignerIDEHelper.getActiveObnonorXmlEditor2().setActivePage(DesignerIDEHelper.getActiveObnonorXmlEditor2()._activePage + 1);
		}
		catch (Exception e)
		{
		}
	}
}
