/*
 * Extends the run-on-server wizard so that, when it finishes, it records whether more modules were
 * chosen than the selected server currently holds; callers read that flag afterwards.
 */
package com.obnonor.arex.launch.configuration;

import java.util.List;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.internal.wizard.RunOnServerWizard;

public class ModuleAwareRunOnServerWizard extends RunOnServerWizard {

	private boolean isModuleAdded = false;

	public ModuleAwareRunOnServerWizard(IModule module, String launchMode) {
		super(module, launchMode, null);
	}

	public boolean performFinish() {
		
		// Measured before super.performFinish runs; for example, a server holding 1 module with 2
		// modules in the task gives true.
		isModuleAdded = ((IServerWorkingCopy)getTaskModel().getObject(TaskModel.TASK_SERVER)).getModules().length < ((List<IModule>)getTaskModel().getObject(TaskModel.TASK_MODULES)).size();
		
		return super.performFinish();
	}
	
	public boolean isModuleAdded() {
		return isModuleAdded;
	}
}
