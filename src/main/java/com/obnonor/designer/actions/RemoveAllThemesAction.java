/*
 * Removes every stylesheet entry from a project's client XML and unloads the matching stylesheet
 * files from that project's open visual editors. selectionChanged picks the project of the first
 * resource or Java project in the selection. run needs an accessible project with a non-empty,
 * accessible web application folder. It then empties the stylesheets element, saves the client DOM
 * and passes the stylesheet files that exist to refreshVisualEditors.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * RemoveAllThemesAction will remove all themes from a given <code>IProject</code>
 * 
 */
public class RemoveAllThemesAction implements IObjectActionDelegate 
{
	/**
	 * Reset on every selection change, so run does nothing unless the latest selection contained a
	 * resource or a Java project.
	 */
	protected IProject activeProject = null;
	
	
	public RemoveAllThemesAction()
	{
		super();		
	}

	public void run(IAction action) 
	{
		if (activeProject != null && activeProject.isAccessible())
		{
			ObnonorProject project = ObnonorProject.create(activeProject);
			ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(activeProject);
			String webAppFolderPath = settings.getWebApplicationFolder();
			
			// A null or empty web application folder setting ends run without touching the XML.
			if (webAppFolderPath != null && webAppFolderPath.length() > 0)
			{
				IFolder webAppFolder = activeProject.getFolder(webAppFolderPath);
				if (webAppFolder.isAccessible())
				{
					Element stylesheets = ClientConfigurationParser.getOrCreateStylesheets(project.getClientXmlDocument());					
					// An element with no children ends run here, so neither the save nor the
					// editor refresh takes place.
					if (stylesheets.getChildNodes().getLength() > 0)
					{					
						// Collects only stylesheet files that exist under the web application
						// folder.
						List stylesheetToRemove = new ArrayList();
						while (stylesheets.hasChildNodes())
						{
							// Always takes the first child, and the loop ends once the element is
							// empty; text and comment children are removed without being
							// collected.
							Node themeNode = stylesheets.getFirstChild();
							if (themeNode.getNodeType() == Node.ELEMENT_NODE)
							{
								// The element's text is a path relative to the web application
								// folder; for example, the text themes/blue.css resolves to that
								// folder's themes/blue.css.
								String nodeValue = XmlParser.getTextNodeValue(themeNode);
								if (nodeValue != null && nodeValue.length() > 0)
								{
									IFile stylesheetFile = webAppFolder.getFile(nodeValue);
									if (stylesheetFile != null && stylesheetFile.exists())
									{
										stylesheetToRemove.add(stylesheetFile);
									}									
								}
							}
							
							// The child is removed whether or not a file was found, so every entry
							// goes, including those pointing at missing files.
							stylesheets.removeChild(themeNode);						
						}					
						
						// Save the client.xml
						project.saveClientDOM();
						
						// Update any open visual editors										
						refreshVisualEditors(activeProject, stylesheetToRemove);							
					}
				}
			}			
		}
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{
		activeProject = null;
						
		if (!selection.isEmpty() && selection instanceof IStructuredSelection)		
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;			
			// The first element that is a resource or a Java project decides the project, and the
			// rest of the selection is skipped.
			Iterator iterator = structuredSelection.iterator();
			while (iterator.hasNext())
			{
				Object obj = iterator.next();
				if (obj instanceof IResource)
				{
					IResource resource = (IResource)obj;
					activeProject = resource.getProject();
					break;
				}
				else if (obj instanceof IJavaProject)
				{
					activeProject = ((IJavaProject)obj).getProject();
					break;
				}													
			}
		}							
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) 
	{
	}

	
	/**
	 * Unloads each of the given stylesheets from the open visual editors of the project.
	 * 
	 * @param project		<code>IProject</code> which defines the context of the open editors
	 * @param themes		List of stylesheet files to unload
	 */
	@SuppressWarnings("unchecked")
	private void refreshVisualEditors(IProject project, List themes)
	{
		// Only Obnonor XML editors open on this project are updated; other editors are skipped.
		Vector editors = IDEHelper.getAllOpenEditors(project);
		int    size    = editors.size();
				
		for (int i = 0; i < size; i ++)
		{
			IEditorPart		editor      = (IEditorPart)editors.elementAt(i);
			
			if (editor instanceof ObnonorXmlEditor)
			{
				ObnonorXmlEditor xmlEditor   = (ObnonorXmlEditor)editor;
				
				for (Iterator iter = themes.iterator(); iter.hasNext();)
				{
					IFile theme = (IFile)iter.next();
					// The editor is given the project-relative path, for example
					// web/themes/blue.css, not the path relative to the web application folder.
					String path = theme.getProjectRelativePath().toString();
					xmlEditor.getObnonorVisualEditor().getObnonorClientComposite().unloadStyleSheet(project, path); 
				}
			}
		}						
	}
}
