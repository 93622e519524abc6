/*
 * Holds a server module together with the file to open first, which may be null, so launch code
 * gets both from one object.
 */
package com.obnonor.wtp.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.server.core.IModule;

/**
 * A Obnonor-specific object representing a launchable convertable to URL.
 *
 */
public class ObnonorLaunchable {
	
	private IFile initFile;
	private IModule module;
	
	public ObnonorLaunchable(IModule module, IFile initFile) {
		this.initFile = initFile;
		this.module = module;
	}
	
	public IModule getModule(){
		return module;
	}
	
	public String toString() {
		return module.toString();
	}
	
	public IFile getInitFile() {
		return this.initFile;
	}
}
