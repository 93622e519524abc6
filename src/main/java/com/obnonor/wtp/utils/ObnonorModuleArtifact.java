package com.obnonor.wtp.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;

/**
 * a bean for the launchable Obnonor module
 * 
 */
public class ObnonorModuleArtifact implements IModuleArtifact {

	private IModule fModule;
	/**
	 * Null when the artifact was resolved from a project instead of a specific file.
	 */
	private IFile initFile;
	
	public ObnonorModuleArtifact(IModule module, IFile initFile) {
		this.fModule = module;
		this.initFile = initFile;
	}

	/**
	 * Returns this module artifact's module.
	 * 
	 * @return IModule
	 */
	public IModule getModule() { 
		return fModule; 
	}

	/**
	 * @return the fModule.
	 */
	public IModule getFModule() {
		return fModule;
	}

	/**
	 * @return the initFile.
	 */
	public IFile getInitFile() {
		return initFile;
	}
}
