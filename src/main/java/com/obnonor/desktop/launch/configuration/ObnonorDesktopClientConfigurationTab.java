/*
 * Builds a launch-configuration tab with a workspace-location text field, a Browse button and two
 * check boxes, and stores their values under three string keys that the launch delegate reads
 * back. createControl has to run before initializeFrom, performApply or validate, because those
 * methods use the widgets it creates. Every edit and every click calls validate, which sets or
 * clears the tab's error message and then asks the dialog to refresh. The confirmation check box
 * is enabled or disabled to match the clear-workspace check box.
 */
package com.obnonor.desktop.launch.configuration;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ObnonorDesktopClientConfigurationTab extends AbstractLaunchConfigurationTab
{
	/**
	 * These keys are shared with the launch delegate, which reads each one with the same defaults
	 * used here: an empty location and true for both flags.
	 */
	public static final String WORKSPACE_LOCATION = "workspace_location";
	
	public static final String CLEAR_WORSPACE = "clear_workspace";

	public static final String ASK_BEFORE_CLEARING = "ask_before_clearing";

	private Button _clearWorkspace = null;

	private Button _askBeforeClearingWorkspace = null;

	private Text _workspaceLocation = null;

	/**
	 * The group uses three columns so the text field and the Browse button share a row; each check
	 * box spans all three columns so it sits on a row of its own.
	 */
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		Group workspaceGroup = new Group(container, SWT.NONE);
		workspaceGroup.setText("Desktop client workspace");

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		workspaceGroup.setLayout(layout);
		workspaceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		_workspaceLocation = new Text(workspaceGroup, SWT.BORDER);
		// Validating on every keystroke means a path that does not exist shows an error at once
		// rather than only when the tab is applied.
		_workspaceLocation.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validate();
			}
		});
		_workspaceLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button browse = new Button(workspaceGroup, SWT.NONE);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DirectoryDialog findDialog = new DirectoryDialog(Display
						.getCurrent().getActiveShell());
				// The dialog returns null on cancel, which leaves the current text as it is;
				// validate still runs in that case.
				String location = findDialog.open();

				if (location != null)
				{
					_workspaceLocation.setText(location);
				}

				validate();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		_clearWorkspace = new Button(workspaceGroup, SWT.CHECK);
		_clearWorkspace.setText("Clear workspace data before launching");

		GridData data = new GridData();
		data.horizontalSpan = 3;

		_clearWorkspace.setLayoutData(data);
		// Both boxes start checked, which matches setDefaults, so a new configuration clears the
		// workspace after asking for confirmation.
		_clearWorkspace.setSelection(true);

		_clearWorkspace.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				validate();
				// The confirmation option only matters when clearing is on, so its enabled state
				// follows the clear check box.
				_askBeforeClearingWorkspace.setEnabled(_clearWorkspace.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});
		
		_askBeforeClearingWorkspace = new Button(workspaceGroup, SWT.CHECK);
		_askBeforeClearingWorkspace.setText("Ask for comfirmation before clearing");

		data = new GridData();
		data.horizontalSpan = 3;

		_askBeforeClearingWorkspace.setLayoutData(data);
		_askBeforeClearingWorkspace.setSelection(true);

		_askBeforeClearingWorkspace.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				validate();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		setControl(container);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config)
	{
		config.setAttribute(WORKSPACE_LOCATION, "");
		config.setAttribute(CLEAR_WORSPACE, true);
		config.setAttribute(ASK_BEFORE_CLEARING, true);
	}

	/**
	 * Missing attributes fall back to the same defaults as setDefaults; a CoreException is printed
	 * and leaves the widgets partly filled.
	 */
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		try
		{
			_workspaceLocation.setText(configuration.getAttribute(
					WORKSPACE_LOCATION, ""));

			_clearWorkspace.setSelection(configuration.getAttribute(
					CLEAR_WORSPACE, true));
			_askBeforeClearingWorkspace.setSelection(configuration.getAttribute(
					ASK_BEFORE_CLEARING, true));
			// This repeats the listener's enabling rule, because setSelection does not fire the
			// selection listener when a configuration is loaded.
			_askBeforeClearingWorkspace.setEnabled(_clearWorkspace.getSelection());
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the widget values back under the same keys that initializeFrom reads, so a save
	 * followed by a reload gives the same state.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		config.setAttribute(WORKSPACE_LOCATION, _workspaceLocation.getText());

		config.setAttribute(CLEAR_WORSPACE, _clearWorkspace.getSelection());
		config.setAttribute(ASK_BEFORE_CLEARING, _askBeforeClearingWorkspace.getSelection());
	}

	public String getName()
	{
		return "Workspace";
	}

	/**
	 * An empty location passes this check, since the launcher accepts empty as "use the project
	 * folder".
	 */
	public void validate()
	{
		String workspaceLocation = _workspaceLocation.getText();

		// Only a non-empty path that does not exist is rejected: "" passes, "/tmp/ws" passes only
		// if that path exists, and an existing file (not a directory) also passes.
		if ((workspaceLocation == null)|| ((workspaceLocation.length() > 0) && !(new File(workspaceLocation).exists())))
		{
			setErrorMessage("Please enter a valid workspace location.");
		}
		else
		{
			setErrorMessage(null);
		}

		// Refreshing the dialog makes it pick up the new error state, for example by enabling or
		// disabling its Apply and Run buttons.
		updateLaunchConfigurationDialog();
	}
}
