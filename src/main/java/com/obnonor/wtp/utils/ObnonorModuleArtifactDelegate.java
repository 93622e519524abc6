/*
 * Turns selected workbench objects (projects, Java projects, files and J2EE applications) into an
 * ObnonorModuleArtifact, but only for Obnonor Java platform or Java toolkit projects. A selected
 * file is kept as the init file; every other kind of selection gets no init file. The module is
 * found by scanning the registered jst.web modules for one whose project equals the selected
 * project.
 */
package com.obnonor.wtp.utils;

import com.obnonor.common.natures.ObnonorProject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jem.util.emf.workbench.ProjectUtilities;
import org.eclipse.jst.j2ee.application.Application;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.model.ModuleArtifactAdapterDelegate;

/** 
 * A delegate that returns module artifacts for Obnonor components.
 */
public class ObnonorModuleArtifactDelegate extends ModuleArtifactAdapterDelegate{

	/**
	 * Any other object type yields null, so other adapters can handle it.
	 */
	public IModuleArtifact getModuleArtifact(Object obj) {
		if (obj instanceof IProject) {
			return getObnonorModuleAritifact((IProject) obj, null);
		} else if (obj instanceof IJavaProject) {
			return getObnonorModuleAritifact(((IJavaProject) obj).getProject(), null);
		} else if (obj instanceof IFile) {
			return getObnonorModuleAritifact(((IFile) obj).getProject(), ((IFile) obj));
		} else if (obj instanceof Application) {
			return getObnonorModuleAritifact(ProjectUtilities.getProject((Application) obj), null);
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Return the Obnonor module artifact for a given project
	 */
	private IModuleArtifact getObnonorModuleAritifact(IProject project, IFile initFile) {
		// Projects that are neither Java platform nor Java toolkit Obnonor projects get no
		// artifact.
		if(!ObnonorProject.isJavaPlatformProject(project) && !ObnonorProject.isJavaToolkitProject(project))
			return null;

		// Can be null when no jst.web module belongs to the project; the artifact is still created
		// with that null module.
		IModule module = getModule(project);
		return new ObnonorModuleArtifact(module, initFile);
	}

	protected static IModule getModule(IProject project) {
		IModule foundModule = null;
		// Only modules of type jst.web are searched, so a project that is not a web module never
		// matches.
		IModule[] modules = ServerUtil.getModules("jst.web");
		List<IModule> moduleList = Arrays.asList(modules);
		Iterator<IModule> iter = moduleList.iterator();
		while (iter.hasNext()) {
			IModule module = iter.next();
			// The first matching module in registry order is used.
			if (module.getProject().equals(project)) {
				foundModule = module;
				break;
			}
		}
		return foundModule;
	}
}
