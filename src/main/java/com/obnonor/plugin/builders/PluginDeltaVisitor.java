package com.obnonor.plugin.builders;

import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.plugin.wizards.project.NewPluginProjectWizard;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;

/**
 * Instances of this class respond to project changes when inside the plugin project.
 */
public class PluginDeltaVisitor implements IResourceDeltaVisitor
{
	/**
	 * Visits the given resource delta.
	 */
	public boolean visit (IResourceDelta delta) throws CoreException
	{
		// Files are handled by delta kind and other resources by flags. Both branches return true,
		// so the whole delta tree is visited.
		if (delta.getResource() instanceof IFile)
		{
			IFile file = (IFile) delta.getResource();
			if (delta.getKind() == IResourceDelta.REMOVED)
				fileRemoved(file);
			else if (delta.getKind() == IResourceDelta.ADDED)
				fileAdded(file);
			else if (delta.getKind() == IResourceDelta.CHANGED) 
			{
                // Content changes are ignored while the new-project wizard is still creating a
                // project.
                if (!NewPluginProjectWizard._bCreatingProject)
					fileChanged(file);
			}
			else if(delta.getKind()==IResourceDelta.OPEN)
			{
				// An OPEN delta on a file counts as added when accessible and as removed
				// otherwise.
				if(delta.getResource().isAccessible())
					fileAdded(file);
				else 
					fileRemoved(file);					
			}
			return true;
		}
		else
		{
			int deltaFlag = delta.getFlags();
			if ((deltaFlag & IResourceDelta.ADDED) != 0)
				somethingAdded(delta);
            else if((deltaFlag & IResourceDelta.OPEN)!=0)
            {
            	if(!delta.getResource().isAccessible())
            		somethingRemoved(delta);
    			else
    				somethingAdded(delta);
            }
			else if ((deltaFlag & IResourceDelta.REMOVED) != 0)
				somethingRemoved(delta);
			else
			{
				// When no flag matches, accessibility decides whether the resource counts as added
				// or removed.
				if(!delta.getResource().isAccessible())
					somethingRemoved(delta);
				else
					somethingAdded(delta);
			}
			
			//return true to continue visiting children.
			return true;
		}
	}
	
	/**
	 * File is added.
	 * @param	file	File in the workspace.
	 */
	private void fileAdded (IFile file)
	{
		// The redistributable jar is checked first. A file that is both that jar and plugin.xml
		// would only be published.
		if (isValidDistroFile(file))
			publishChanges(file);
		else if (file.equals(PluginProjectSettings.getPluginXmlFile(file.getProject())))
		{
			// The project is registered before its manifest is reloaded and compared.
			PluginInfoManager.getInstance().projectAdded(file.getProject());
			pluginXmlFileChanged(file);
		}
	}
	
	/**
	 * File is changed.
	 * @param	file	File in the workspace.
	 */
	private void fileChanged (IFile file)
	{
		// The order matches fileAdded. A schema edit only regenerates the schema when the project
		// is a plugin project.
		if (isValidDistroFile(file))
			publishChanges(file);
		else if (file.equals(PluginProjectSettings.getPluginXmlFile(file.getProject())))
			pluginXmlFileChanged(file);
		else if (PluginProject.isPluginProject(file.getProject()) &&
				file.equals(PluginProject.getInstance(file.getProject()).getSchemaFile()))
		{
			try
			{
				PluginProject.getInstance(file.getProject()).updateSchema();
			} catch(IOException exio)
			{
				exio.printStackTrace();
			} catch (CoreException exCR)
			{
				exCR.printStackTrace();
			}
		}
	}	
	
	/**
	 * Job class for publishing changes of the plugin distrib jar.
	 */
	private class PublishPluginJob extends Job
	{
		/**
		 * This must be set before schedule, because run dereferences it.
		 */
		public IFile pluginFile = null;
		
		public PublishPluginJob (String name)
		{
			super(name);
		}
		
		protected IStatus run (IProgressMonitor monitor)
		{
			PluginInfoManager.getInstance().publishPluginChanges(pluginFile.getProject());
			done(Status.OK_STATUS);
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Publish plugin changes.
	 * @param	pluginFile		File to be published.
	 */
	private void publishChanges (IFile pluginFile)
	{
		PluginProjectSettings projectSettings = PluginProjectSettings.getInstance(pluginFile.getProject());
		if (projectSettings.getAutoDeploy())
		{		
			// Publishing only happens with auto-deploy on. It runs as a job, so the change
			// notification does not wait for it.
			PublishPluginJob publishJob = new PublishPluginJob("Publish plugin changes for the project \"" + pluginFile.getProject().getName() + "\".");			
			publishJob.pluginFile = pluginFile;	
			publishJob.setPriority(Job.SHORT);
			publishJob.schedule();
		}		
	}
	
	/**
	 * Returns whether the file is valid redistributable plugin file of a Obnonor Plugin.
	 * @param	file	File to be checked.
	 * @return	Returns whether the file is valid redistributable plugin file of a Obnonor Plugin.
	 */
	private boolean isValidDistroFile (IFile file)
	{
		IProject project = file.getProject(); 
		if (PluginProject.isPluginProject(project))
		{
			PluginProjectSettings projectSettings = PluginProjectSettings.getInstance(project);
			// A non-plugin project never has a redistributable file.
			return (file.equals(projectSettings.getRedistributablePluginFile()));
		}
		
		return false;
	}
	
	/**
	 * File is deleted.
	 * @param	file	File in the workspace.
	 */
	private void fileRemoved (IFile file)
	{
		// Deleting plugin.xml unregisters the project, even though the project itself remains.
		if (file.equals(PluginProjectSettings.getPluginXmlFile(file.getProject())))
            PluginInfoManager.getInstance().projectRemoved(file.getProject());
	}
	
	/**
	 * Something is added in the workspace.
	 * @param 	delta	Modification in the workspace.
	 */
	private boolean somethingAdded(IResourceDelta delta)
	{
		IResource resource = delta.getResource();
		if(resource instanceof IProject)
		{
			IProject project = (IProject) resource;
			if (project != null)
			{
				// Closed projects are not registered.
				if(!project.isAccessible()) 
					return true;
                PluginInfoManager.getInstance().projectAdded(project);
			}
		}
		
		//return true to continue visiting children.
		return true;
	}
	
	/**
	 * Something is removed in the workspace.
	 * @param 	delta	Modification in the workspace.
	 */
	private boolean somethingRemoved(IResourceDelta delta)
	{
		IResource resource = delta.getResource();
		if(resource instanceof IProject)
		{
			IProject project = (IProject) resource;
			if (project != null)
                PluginInfoManager.getInstance().projectRemoved(project);
		}
		
		//return true to continue visiting children.
		return true;
	}
	
	/**
	 * Plugin manifest file is changed.
	 * @param	file	Manifest file in the workspace.
	 */
	private void pluginXmlFileChanged (IFile file)
	{
		PluginProject pplugin = PluginProject.getInstance(file.getProject());
		// The old document is read before the reload so the manager gets both versions.
		// manifestChanged is still called when the reload throws.
		Document oldDoc = pplugin.getPluginXmlDocument();
		try
		{
			pplugin.updatePluginXml();
		} catch(CoreException ecr) { ecr.printStackTrace(); }
		catch (IOException exio) { exio.printStackTrace(); }
		Document newDoc = pplugin.getPluginXmlDocument();
		PluginInfoManager.getInstance().manifestChanged(pplugin.getProject(), oldDoc, newDoc);
	}
}
