package com.obnonor.common.wizards;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.EasyDialogs;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.VersionUtil;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Version;

/**
 * This wizard page is used to gather the JREX settings.
 */
public class PlatformSelectionPage extends WizardPage {
	public final static String ENTER_INVALID_DIRECTORY = CommonWizardBundle.psp_invalid_plat_dir;
	public final static String ENTER_INVALID_PLATFORM = CommonWizardBundle.psp_specify_plat_dir;

	public Text _platformDirectory = null;
	public Button _platformButton = null;
	public Text _outputDirectory = null;
	public Text _sourceDirectory = null;
	public Button _addClientSource = null;
	public boolean _jRexSupport = true;

	private Label nxmlSyntaxAreaSeparator;
	private Button nxmlFormatCheckbox;
	private boolean useNxmlSyntax = false;

	public Button _directoryBrowseButton = null;
	public Label _directoryLabel = null;
	private IProject _project = null;
	private String _currentVersion = "";//$NON-NLS-1$
	private String nxmlFormatCheckboxLabel = "This application uses legacy NXML syntax; This option will be configured for you if applicable.";//$NON-NLS-1$

	/**
	 * Creates a platform selection page for the specified project.
	 * 
	 * @param project
	 *          The project to create the page for.
	 * @param currentVersion
	 *          The platform version of the project.
	 */
	public PlatformSelectionPage(IProject project, String currentVersion) {
		// Delegates with JREX support off, so the output directory and client source areas are
		// never built and validation uses the platform install file.
		this(false, project, currentVersion);
	}

	/**
	 * Creates a platform selection page for the specified project, with the
	 * specified 'jrex' support retrieved from the associated wizard.
	 * 
	 * @param jRexSupport
	 *          Whether to hide or show jrex specific properties, i.e., Java Rex
	 *          client/server support project.
	 * @param project
	 *          The project to create the page for.
	 * @param currentVersion
	 *          The platform version of the project.
	 */
	public PlatformSelectionPage(boolean jRexSupport, IProject project, String currentVersion) {
		// The page name is fixed; only the visible title comes from the resource bundle.
		super("Upgrade Obnonor Support"); //$NON-NLS-1$
		setTitle(CommonWizardBundle.psp_title);
		_jRexSupport = jRexSupport;
		_project = project;
		_currentVersion = currentVersion;
	}

	/**
	 * Creates the JREX settings page for entering the settings associated with a
	 * platform/toolkit project.
	 * 
	 * @param parent
	 *          Parent composite control.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));

		// Creation order sets the grid order: platform row first, then the optional JREX rows,
		// then the NXML option last.
		createPlatformDirArea(container);
		createJrexSettingArea(container);
		createNxmlSyntaxArea(container);

		// Runs before the preference default is filled in, so the page starts with an error and
		// incomplete. Setting the text afterwards fires the modify listener, which validates again
		// and rebuilds the NXML area.
		validateForm();

		String defaultPlatformDir = ObnonorPreferences.getPlatformDirectory();
		// A value of one character or less is ignored, so a lone separator never becomes the
		// default.
		if (defaultPlatformDir != null && defaultPlatformDir.length() > 1) {
			_platformDirectory.setText(defaultPlatformDir);
		}

		setControl(container);
	}

	private void createJrexSettingArea(final Composite container) {
		// Leaves _outputDirectory, _sourceDirectory and _addClientSource null. The check and
		// getter methods treat null as a valid field with no value.
		if (!_jRexSupport)
			return;

		// java platform projects get no output settings area
		if (_project == null || ObnonorProject.isJavaPlatformProject(_project))
			return;

		final Label outLabel = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData gd1 = new GridData();
		gd1.horizontalSpan = 2;
		gd1.heightHint = 20;
		outLabel.setLayoutData(gd1);
		outLabel.setText(CommonWizardBundle.psp_output_dir);

		_outputDirectory = new Text(container, SWT.BORDER);
		GridData txtLocation = new GridData(GridData.FILL_HORIZONTAL);
		txtLocation.grabExcessHorizontalSpace = true;
		txtLocation.horizontalSpan = 2;
		_outputDirectory.setLayoutData(txtLocation);

		_outputDirectory.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyEvent) {
				validateForm();
			}
		});

		final Button outButton = new Button(container, SWT.NONE);
		outButton.setText(CommonWizardBundle.psp_choose);
		outButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent arg0) {
				// The same filter array is used by the source directory browse button below.
				String location = FileDialogWizard.chooseFile(new String[] { "bobiscool" }, _project);//$NON-NLS-1$
				if (location != null && !location.trim().equals("")) { //$NON-NLS-1$
					_outputDirectory.setText(location);
				}
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		boolean isJavaProject = false;
		IProject project = _project;
		IJavaProject jProject = JavaCore.create(project);
		// Only a project with a Java nature may add a client source folder; otherwise the checkbox
		// stays disabled and its label explains why.
		isJavaProject = jProject.exists();

		Group clientHandlerOptionGroup = new Group(container, SWT.NONE);
		GridData gd4 = new GridData(GridData.FILL_BOTH);
		gd4.horizontalSpan = 3;
		gd4.heightHint = 20;
		clientHandlerOptionGroup.setLayoutData(gd4);
		clientHandlerOptionGroup.setText(CommonWizardBundle.psp_client_handler);
		clientHandlerOptionGroup.setLayout(new GridLayout(3, false));

		_addClientSource = new Button(clientHandlerOptionGroup, SWT.CHECK);
		_addClientSource.setEnabled(isJavaProject);
		if (isJavaProject) {
			_addClientSource.setText(CommonWizardBundle.psp_enable);
		} else {
			_addClientSource.setText(CommonWizardBundle.psp_cannot_add_client_source);
		}
		GridData gd5 = new GridData();
		gd5.horizontalSpan = 3;
		gd5.heightHint = 20;
		_addClientSource.setLayoutData(gd5);
		_addClientSource.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent arg0) {
				// The label, text and browse button are enabled together with the checkbox.
				// checkSourceValid skips the source field while it is disabled.
				_sourceDirectory.setEnabled(((Button) arg0.getSource()).getSelection());
				_directoryLabel.setEnabled(((Button) arg0.getSource()).getSelection());
				_directoryBrowseButton.setEnabled(((Button) arg0.getSource()).getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		_directoryLabel = new Label(clientHandlerOptionGroup, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		_directoryLabel.setText(CommonWizardBundle.psp_dir);
		_directoryLabel.setEnabled(false);

		_sourceDirectory = new Text(clientHandlerOptionGroup, SWT.BORDER);
		GridData txtLocation1 = new GridData(GridData.FILL_HORIZONTAL);
		txtLocation1.grabExcessHorizontalSpace = true;
		_sourceDirectory.setLayoutData(txtLocation1);
		_sourceDirectory.setEnabled(false);
		// Default folder name; the field stays disabled until the checkbox is ticked.
		_sourceDirectory.setText("src-client");//$NON-NLS-1$

		_sourceDirectory.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyEvent) {
				validateForm();
			}
		});

		_directoryBrowseButton = new Button(clientHandlerOptionGroup, SWT.NONE);
		_directoryBrowseButton.setEnabled(false);
		_directoryBrowseButton.setText(CommonWizardBundle.psp_browse);
		_directoryBrowseButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent arg0) {
				String location = FileDialogWizard.chooseFile(new String[] { "bobiscool" }, _project);//$NON-NLS-1$
				if (location != null && !location.trim().equals("")) { //$NON-NLS-1$
					_sourceDirectory.setText(location);
				}
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
	}

	/**
	 * Creates the GUI area for the platform directory.
	 * 
	 * @param container
	 *          The Parent composite control.
	 */
	protected void createPlatformDirArea(final Composite container) {
		Label platformLabel = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData gd0 = new GridData();
		gd0.horizontalSpan = 2;
		gd0.heightHint = 20;
		platformLabel.setLayoutData(gd0);
		platformLabel.setText(CommonWizardBundle.psp_plat_dir);

		_platformDirectory = new Text(container, SWT.BORDER);

		GridData txtLocation = new GridData(GridData.FILL_HORIZONTAL);
		txtLocation.grabExcessHorizontalSpace = true;
		txtLocation.horizontalSpan = 2;
		_platformDirectory.setLayoutData(txtLocation);

		_platformDirectory.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyEvent) {
				validateForm();
				// Each edit rebuilds the NXML option, because whether it shows depends on the
				// version found in the typed directory.
				createNxmlSyntaxArea(container);
			}
		});

		_platformButton = new Button(container, SWT.NONE);
		_platformButton.setText(CommonWizardBundle.psp_choose);
		_platformButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// The current text is passed in, presumably as the dialog's starting location.
				String sDirectory = EasyDialogs.getObnonorDirectory(_platformDirectory.getText());
				if (sDirectory != null && !sDirectory.trim().equals("")) { //$NON-NLS-1$
					_platformDirectory.setText(sDirectory);
					// setText has already fired the modify listener, so this rebuilds the NXML
					// area a second time; disposing first keeps the widgets from being duplicated.
					createNxmlSyntaxArea(container);
				}
			}
		});
	}

	/**
	 * Creates the NXML format syntax area if applicable.
	 * 
	 * @param container
	 */
	private void createNxmlSyntaxArea(Composite container) {
		// Sets a fixed size before any rows may be added; the shell is laid out again once they
		// exist.
		container.setSize(700, 300);

		// adding nxml format option if applicable
		if (_project != null && _project.isAccessible() && !ObnonorProject.isNxmlProject(_project)
				&& (ObnonorProject.isJavaPlatformProject(_project) || ObnonorProject.isJavaToolkitProject(_project))) {
			// A project already on 4.3.0 or later never gets the option, and any existing widgets
			// stay as they are.
			if (_currentVersion != null) {
				Version ver = VersionUtil.getVersion(_currentVersion);
				if (ver != null && ver.compareTo(new Version(4, 3, 0)) >= 0)
					return;
			}

			// Old widgets are disposed before the version checks, so choosing a platform below
			// 4.3.0 removes the option entirely.
			if (nxmlSyntaxAreaSeparator != null && !nxmlSyntaxAreaSeparator.isDisposed())
				nxmlSyntaxAreaSeparator.dispose();

			if (nxmlFormatCheckbox != null && !nxmlFormatCheckbox.isDisposed())
				nxmlFormatCheckbox.dispose();

			String platformVersion = VersionUtil.getPlatformVersion(_platformDirectory.getText());

			// "NA" means no platform version could be found, so no option is shown.
			if (platformVersion == null || platformVersion.trim().length() <= 0 || platformVersion.equals("NA"))//$NON-NLS-1$
				return;

			Version platVersion = VersionUtil.getVersion(platformVersion);

			if (platVersion == null || platVersion.compareTo(new Version(4, 3, 0)) < 0)
				return;

			nxmlSyntaxAreaSeparator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
			GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
			separatorData.horizontalSpan = 3;
			separatorData.heightHint = 20;
			nxmlSyntaxAreaSeparator.setLayoutData(separatorData);

			nxmlFormatCheckbox = new Button(container, SWT.CHECK);
			GridData buttonLayoutData = new GridData(GridData.FILL_HORIZONTAL);
			buttonLayoutData.grabExcessHorizontalSpace = true;
			buttonLayoutData.horizontalSpan = 3;
			nxmlFormatCheckbox.setLayoutData(buttonLayoutData);
			nxmlFormatCheckbox.setText(nxmlFormatCheckboxLabel);
			// Restores the user's earlier choice when the area is rebuilt after another directory
			// change.
			nxmlFormatCheckbox.setSelection(useNxmlSyntax);

			nxmlFormatCheckbox.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					useNxmlSyntax = nxmlFormatCheckbox.getSelection();
				}
			});

			if (_currentVersion != null) {
				Version ver = VersionUtil.getVersion(_currentVersion);
				// Exactly 4.3.0 also counts as legacy here. For example, a current version of
				// 4.2.1 or 4.3.0 forces the box ticked, which overrides the restored selection.
				if (ver != null && ver.compareTo(new Version(4, 3, 0)) <= 0) {
					nxmlFormatCheckbox.setSelection(true);
					useNxmlSyntax = true;
				}
			}

			// Relayout the whole shell so the newly added rows become visible.
			container.getShell().layout(true, true);
		}
	}

	/**
	 * @return Return true if the nxml syntax option is selected, false otherwise.
	 */
	public boolean useNxmlSyntax() {
		return useNxmlSyntax;
	}

	private void updateStatus(String errorMessage) {
		setErrorMessage(errorMessage);
		// Completion follows the error argument. The version error set below replaces the
		// message and also marks the page incomplete.
		setPageComplete(errorMessage == null);
		if (errorMessage == null) {
			String platformVersion = VersionUtil.getPlatformVersion(_platformDirectory.getText());
			if (_project != null) {
				// Falls back to the version stored in the project settings when none was supplied
				// or it is "NA".
				if (_currentVersion == null || _currentVersion.trim().length() == 0 || _currentVersion.equals("NA")) //$NON-NLS-1$
					_currentVersion = ObnonorProjectSettings.getInstance(_project).getProjectPlatformVersion();

				if (platformVersion != null && platformVersion.trim().length() > 0 && _currentVersion != null
						&& _currentVersion.trim().length() > 0 && !_currentVersion.equals("NA")) {//$NON-NLS-1$
					Version oldVersion = VersionUtil.getVersion(_currentVersion);
					Version ver = VersionUtil.getVersion(platformVersion);

					// Toolkit projects require a platform of 4.5.0 or later; the target version is
					// shown in the error.
					if (ObnonorProject.isJavaToolkitProject(_project) && (ver != null && ver.compareTo(new Version(4, 5, 0)) < 0)) {
						setErrorMessage(NLS.bind(CommonWizardBundle.project_not_supported_version_error_message,
								new String[] { platformVersion }));
						setPageComplete(false);
						return;
					} else if (oldVersion != null && ver != null && oldVersion.compareTo(ver) > 0) {
						setMessage(NLS.bind(CommonWizardBundle.downgrading_warning, new String[] { _currentVersion, platformVersion }),
								IMessageProvider.WARNING);
						return;
					}
				}

				if (_currentVersion != null && _currentVersion.trim().length() > 0) {
					setMessage(NLS.bind(CommonWizardBundle.platform_added_message2, new String[] { platformVersion, _currentVersion }));
				} else {
					setMessage(NLS.bind(CommonWizardBundle.platform_added_message1, new String[] { platformVersion }));
				}
			} else {
				setMessage(NLS.bind(CommonWizardBundle.platform_added_message1, new String[] { platformVersion }));
			}
		}
	}

	/**
	 * Marks the form as invalid if the corresponding form values for each
	 * property is not valid.
	 */
	protected void validateForm() {
		// Stops at the first failing check. Each check calls updateStatus, so the last check that
		// runs decides the message.
		if (checkFileValid() && checkOutputValid())
			checkSourceValid();
	}

	/**
	 * Validates the platform directory by checking to see if a os dependent
	 * install file exists in it.
	 */
	protected boolean checkFileValid() {
		String sDirectory = _platformDirectory.getText();
		if (sDirectory != null && !sDirectory.equals("")) { //$NON-NLS-1$
			// Either separator style is accepted as already present before the install file name
			// is appended.
			if (!sDirectory.endsWith("/") && !sDirectory.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
				sDirectory = sDirectory + File.separator;
			}

			/*
			 * Check platform dir
			 */
			File platformDir = new File(sDirectory);
			if (platformDir.exists()) {
				/*
				 * Check install file
				 */
				File installFile = null;
				// The toolkit install file is checked when JREX support is on, and the platform
				// install file otherwise. Both are resolved from the chosen directory.
				if (_jRexSupport)
					installFile = new File(sDirectory + PluginPreferenceStore.getJavaToolkitInstallFile(sDirectory));
				else {
					installFile = new File(sDirectory + PluginPreferenceStore.getJavaPlatformInstallFile(sDirectory));
				}

				if (installFile.exists()) {
					updateStatus(null);
					return true;
				}
			}
		}

		if (_jRexSupport) {
			updateStatus(CommonWizardBundle.psp_specify_toolkit_plat_dir);
		} else {
			updateStatus(ENTER_INVALID_PLATFORM);
		}
		return false;
	}

	/**
	 * Validates the output field by ensuring the field is not empty.
	 */
	public boolean checkOutputValid() {
		// A null field means the output area was never created, so it counts as valid.
		if (_outputDirectory == null) {
			updateStatus(null);
			return true;
		}

		String outputDirectory = _outputDirectory.getText();
		// Only checks that the field is not empty; the path is not checked on disk.
		if (outputDirectory != null && outputDirectory.length() > 0) {
			updateStatus(null);
			return true;
		} else {
			updateStatus(CommonWizardBundle.psp_enter_valid_output_dir);
		}

		return false;
	}

	/**
	 * Validates the source field by ensuring the field is not empty if active.
	 */
	public boolean checkSourceValid() {
		if (_sourceDirectory == null || !_sourceDirectory.getEnabled()) {
			updateStatus(null);
			return true;
		}

		String sourceDirectory = _sourceDirectory.getText();
		if (sourceDirectory != null && sourceDirectory.length() > 0) {
			updateStatus(null);
			return true;
		} else {
			updateStatus(CommonWizardBundle.psp_enter_valid_src_dir);
		}

		return false;
	}

	/**
	 * Returns the specified platform directory, which is specified in the GUI.
	 * 
	 * @return The platform directory.
	 */
	public String getPlatformDirectory() {
		String sDirectory = _platformDirectory.getText();
		// Only File.separator is checked, so on Windows a trailing "/" still gets "\\" appended.
		if (sDirectory != null && !sDirectory.endsWith(File.separator)) {
			sDirectory = sDirectory + File.separator;
		}
		return sDirectory;
	}

	/**
	 * Returns the specified output directory, which is specified in the GUI.
	 * 
	 * @return The output directory.
	 */
	public String getOutputDirectory() {
		if (_outputDirectory == null) {
			return ""; //$NON-NLS-1$
		}

		String sDirectory = _outputDirectory.getText();
		// A lone separator is returned unchanged. Otherwise the result is wrapped in separators;
		// for example, on Unix "bin" becomes "/bin/".
		if (sDirectory != null && !sDirectory.equals("/") && //$NON-NLS-1$
				!sDirectory.equals("\\") && !sDirectory.endsWith(File.separator))//$NON-NLS-1$
		{
			sDirectory = sDirectory + File.separator;
		}
		if (sDirectory != null && !sDirectory.equals("/") && //$NON-NLS-1$
				!sDirectory.equals("\\") && !sDirectory.startsWith(File.separator))//$NON-NLS-1$
		{
			sDirectory = File.separator + sDirectory;
		}

		return sDirectory;
	}

	/**
	 * Returns the specified source directory, which is specified in the GUI.
	 * 
	 * @return The source directory.
	 */
	public String getSourceDirectory() {
		if (_sourceDirectory == null) {
			return ""; //$NON-NLS-1$
		}

		String sourceDirectory = _sourceDirectory.getText();
		// Same wrapping as the output directory, but without the lone-separator exception: on Unix
		// "/" stays "/", and "src-client" becomes "/src-client/".
		if (sourceDirectory != null && !sourceDirectory.endsWith(File.separator)) {
			sourceDirectory = sourceDirectory + File.separator;
		}
		if (sourceDirectory != null && !sourceDirectory.startsWith(File.separator)) {
			sourceDirectory = File.separator + sourceDirectory;
		}

		return sourceDirectory;
	}

	/**
	 * Returns the true if the client source folder value is selected, false
	 * otherwise.
	 * 
	 * @return True if the client source folder is specified, otherwise false.
	 */
	public boolean getAddClientSource() {
		if (_addClientSource == null) {
			return false;
		}

		return _addClientSource.getSelection();
	}
}
