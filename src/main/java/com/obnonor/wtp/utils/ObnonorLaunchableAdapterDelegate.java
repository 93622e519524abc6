package com.obnonor.wtp.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.LaunchableAdapterDelegate;

/**
 * Build publish launchables for various module artifacts.
 * 
 * 
 */
public class ObnonorLaunchableAdapterDelegate extends
		LaunchableAdapterDelegate {
	
	/**
	 * 
	 * 
	 * @see LaunchableAdapterDelegate#getLaunchable(IServer, IModuleArtifact)
	 */
	public Object getLaunchable(IServer server, IModuleArtifact moduleArtifact) throws CoreException{

		// Only Obnonor artifacts are launchable here; any other artifact type yields null so other
		// adapters can handle it.
		if (moduleArtifact instanceof ObnonorModuleArtifact) {
			// Carries over both the module and the selected init file, which may be null.
			return new ObnonorLaunchable(moduleArtifact.getModule(), ((ObnonorModuleArtifact)moduleArtifact).getInitFile());
		}

		return null;
	}
}
