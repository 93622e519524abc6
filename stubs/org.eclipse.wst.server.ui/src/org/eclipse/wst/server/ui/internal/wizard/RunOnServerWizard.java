// Stand-in for org.eclipse.wst.server.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the served wst.server.core.
package org.eclipse.wst.server.ui.internal.wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.internal.Messages;

/**
 * Picks the server to run a module on: an existing server that supports the module, or a new
 * server of a type that supports it (with a matching runtime where the type needs one).
 * Finishing adds the module to the server and saves it. The task model holds the server working
 * copy (TASK_SERVER), the module paths to run (TASK_MODULES) and the launch mode.
 */
public class RunOnServerWizard extends Wizard {

	private final IModule module;
	private final TaskModel taskModel = new TaskModel();
	private IServer server;
	private boolean preferred;
	private final List<Object> choices = new ArrayList<Object>();
	private org.eclipse.swt.widgets.List choiceList;
	private Button preferredButton;

	/** moduleArtifact, the launchable artifact of the module, may be null. */
	public RunOnServerWizard(IModule module, String launchMode, Object moduleArtifact) {
		this.module = module;
		setWindowTitle(Messages.wizRunOnServerTitle);
		setNeedsProgressMonitor(true);
		List<IModule[]> modules = new ArrayList<IModule[]>();
		modules.add(new IModule[] { module });
		taskModel.putObject(TaskModel.TASK_MODULES, modules);
		taskModel.putObject(TaskModel.TASK_LAUNCH_MODE, launchMode);
		for (IServer s : ServerCore.getServers()) {
			if (s.getServerType() != null && s.getServerType().getRuntimeType() != null && ServerUtil.isSupportedModule(
					s.getServerType().getRuntimeType().getModuleTypes(), module.getModuleType()))
				choices.add(s);
		}
		for (IServerType type : ServerCore.getServerTypes()) {
			// A type that needs a runtime is offered only when one already exists; the real wizard
			// can also define a new runtime.
			if (type.getRuntimeType() != null && ServerUtil.isSupportedModule(type.getRuntimeType().getModuleTypes(), module.getModuleType())
					&& (!type.hasRuntime() || findRuntime(type) != null))
				choices.add(type);
		}
	}

	private static IRuntime findRuntime(IServerType type) {
		for (IRuntime runtime : ServerCore.getRuntimes()) {
			if (runtime.getRuntimeType() != null && runtime.getRuntimeType().equals(type.getRuntimeType()))
				return runtime;
		}
		return null;
	}

	/**
	 * One list page only here; the real wizard also adds the chosen server type's own pages and a
	 * module page.
	 */
	public void addPages() {
		addPage(new WizardPage("runOnServer") { //$NON-NLS-1$
			{
				setTitle(Messages.wizRunOnServerTitle);
				setDescription(Messages.wizRunOnServerDescription);
				setPageComplete(false);
			}

			public void createControl(Composite parent) {
				Composite container = new Composite(parent, SWT.NONE);
				container.setLayout(new GridLayout());
				choiceList = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
				choiceList.setLayoutData(new GridData(GridData.FILL_BOTH));
				for (Object choice : choices)
					choiceList.add(choice instanceof IServer ? ((IServer) choice).getName()
							: "New " + ((IServerType) choice).getName()); //$NON-NLS-1$
				choiceList.addListener(SWT.Selection, e -> {
					select(choiceList.getSelectionIndex());
					setPageComplete(taskModel.getObject(TaskModel.TASK_SERVER) != null);
				});
				preferredButton = new Button(container, SWT.CHECK);
				preferredButton.setText(Messages.wizRunOnServerPreferred);
				setControl(container);
			}
		});
	}

	/** Puts the working copy of the chosen (or a new) server into the task model. */
	void select(int index) {
		IServerWorkingCopy wc = null;
		if (index >= 0 && index < choices.size()) {
			Object choice = choices.get(index);
			try {
				if (choice instanceof IServer) {
					wc = ((IServer) choice).createWorkingCopy();
				} else {
					IServerType type = (IServerType) choice;
					wc = type.createServer(null, null, findRuntime(type), new NullProgressMonitor());
					ServerUtil.setServerDefaultName(wc);
				}
			} catch (CoreException e) {
				ErrorDialog.openError(getShell(), Messages.errorDialogTitle, e.getMessage(), e.getStatus());
			}
		}
		taskModel.putObject(TaskModel.TASK_SERVER, wc);
	}

	public TaskModel getTaskModel() {
		return taskModel;
	}

	/** Adds the module to the chosen server, unless it is there already, and saves the server. */
	public boolean performFinish() {
		IServerWorkingCopy wc = (IServerWorkingCopy) taskModel.getObject(TaskModel.TASK_SERVER);
		if (wc == null)
			return false;
		try {
			if (!Arrays.asList(wc.getModules()).contains(module))
				wc.modifyModules(new IModule[] { module }, null, new NullProgressMonitor());
			server = wc.save(false, new NullProgressMonitor());
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), Messages.errorDialogTitle, e.getMessage(), e.getStatus());
			return false;
		}
		preferred = preferredButton != null && !preferredButton.isDisposed() && preferredButton.getSelection();
		return true;
	}

	/** The server chosen or made, after finishing; otherwise null. */
	public IServer getServer() {
		return server;
	}

	/** Whether the user asked to make the server the module's default. */
	public boolean isPreferredServer() {
		return preferred;
	}
}
