/*
 * Lets the user pick a Reference Framework zip archive for an existing project, reads the version
 * file inside it and reports whether it can be applied to the project. Every change to the path
 * field runs validateForm, then checkFileValid, then updateStatus, whether the path is typed,
 * chosen with Browse or filled in by initFrameworkPath. updateStatus completes the page and
 * enables the sample checkbox, or marks the page incomplete and disables the checkbox. The version
 * and build last read from the archive stay in fields for the wizard to collect through the
 * getters.
 */
package com.obnonor.common.wizards.projects;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.wizards.CommonWizardBundle;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class UpgradeRefSupportPage extends WizardPage {
	// Reference Framework root included the version file
	public String REF_VERSION_FILE = PluginPreferenceStore
			.getReadOnlyPreferenceString("reference_framework_version_file");
	private Text _refPath = null;
	private Button _browseButton = null;
	private Button _loadSampleCheckbox = null;

	private IProject _project = null;
	private String _currentVersion = "";
	private String _currentBuild = "";
	/**
	 * Lowest platform version the project may have when the archive's version is at or above the
	 * no-limit version.
	 */
	private String platformVersionForRef2 = PluginPreferenceStore
			.getReadOnlyPreferenceString("reference_framework_2.0_depend_platform_version");

	private String _currentPlatFormVersion = "";

	public UpgradeRefSupportPage(IProject project) {
		super("Upgrade  Reference Framework Support");
		setTitle(CommonWizardBundle.psp_select_ref);
		_project = project;

		ObnonorProjectSettings ns = ObnonorProjectSettings.getInstance(
				_project, true);
		String refVersion = ns.getReferenceFrameworkVersion() + "."
				+ ns.getReferenceFrameworkBuild();
		_currentPlatFormVersion = ns.getProjectPlatformVersion();
		setMessage("Currently the project contains version (" + refVersion + ").");
		// Keeps Finish disabled until checkFileValid accepts an archive.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));

		createRefPathArea(container);

		createLoadSampleArea(container);
		setControl(container);

		// Must come last: setting the text fires the modify listener, and validation then calls
		// updateStatus, which needs the sample checkbox to exist.
		initFrameworkPath();
	}

	protected void createRefPathArea(final Composite container) {
		Label label1 = new Label(container, SWT.READ_ONLY | SWT.HORIZONTAL);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = 20;
		label1.setLayoutData(gd);
		label1.setText(CommonWizardBundle.psp_ref_path);

		_refPath = new Text(container, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		_refPath.setLayoutData(gd);
		// Each keystroke reopens and rescans the archive.
		_refPath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});

		_browseButton = new Button(container, SWT.NONE);
		_browseButton.setText(CommonWizardBundle.psp_browse);
		_browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(Display.getCurrent()
						.getActiveShell());
				dialog.setFilterExtensions(new String[] { "*.zip" });
				String fileName = dialog.open();
				// A cancelled dialog returns null, and a blank name is ignored, so the field keeps
				// its previous path.
				if (!(fileName == null || "".equals(fileName.trim()))) {
					_refPath.setText(fileName);
				}
			}
		});
	}
	 
	protected void createLoadSampleArea(Composite container) {
		// Load Sample
		_loadSampleCheckbox = new Button(container, SWT.CHECK);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		_loadSampleCheckbox.setLayoutData(gd);
		_loadSampleCheckbox.setText("Load Obnonor Reference Framework Samples.");
		// Stays disabled until an archive validates, but the tick is preset from the project's
		// saved choice.
		_loadSampleCheckbox.setEnabled(false);  
		ObnonorProjectSettings ns = ObnonorProjectSettings.getInstance(_project, true);
		if(ns.isReferenceFrameworkLoadSample()) {
			_loadSampleCheckbox.setSelection(true);
		}
	}
	
	private void updateStatus(String message, boolean isError) {
		if (isError) {
			setErrorMessage(message);
			setPageComplete(false);
			_loadSampleCheckbox.setEnabled(false);
		} else {
			// Clearing the error first lets the normal message show in its place.
			setErrorMessage(null);
			setMessage(message);
			setPageComplete(true);
			_loadSampleCheckbox.setEnabled(true);
		}
	}

	protected void validateForm() {
		try {
			// An archive that cannot be opened, such as an empty or missing path or a file that is
			// not a zip, throws IOException. It then gets the same error as an archive without a
			// version file.
			checkFileValid();
		} catch (IOException e) {
			updateStatus(
					"Please specify the valid Obnonor Reference Framework for this project.",
					true);
		}
	}

	private void initFrameworkPath() {
		ObnonorProjectSettings ns = ObnonorProjectSettings.getInstance(
				_project, true);
		String fPath = ns.getReferenceFrameworkPath();
		// The project's own saved path takes precedence, with the global preference as a fallback.
		// If both are blank the field stays empty, no validation runs and the page stays
		// incomplete.
		if (fPath == null || fPath.trim().length() == 0) {
			fPath = ObnonorPreferences.getFrameworkPath();
		}

		if (fPath != null && fPath.trim().length() > 0) {
			_refPath.setText(fPath);
		}
	}

	protected void checkFileValid() throws IOException {
		boolean versionEntryFound = false;

		ZipFile zipFile = new ZipFile(_refPath.getText());
		try {
			// The scan stops at the first file entry with the version file's name, whether or not
			// its numbers could be read.
			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (!entry.isDirectory() && REF_VERSION_FILE.equals(entry.getName())) {
					String[] versions = VersionUtil.getVersionNumbers(zipFile
							.getInputStream(entry));
					if (versions != null) {
						// The first three parts form the version and the fourth the build, so
						// {"2","0","1","7"} gives version "2.0.1" and build "7".
						_currentVersion = versions[0] + "." + versions[1] + "."
								+ versions[2];
						_currentBuild = versions[3];
						
						// from the no-limit version on, the platform
						// version must be equal with or larger than platformVersionForRef2
						String compareVersion = PluginPreferenceStore.getReadOnlyPreferenceString("reference_framework_no_limit_version");
						try {
							// Both checks are plain String.compareTo calls, comparing character by
							// character. When both hold, the page shows an error, and marking the
							// entry found stops the generic error from replacing it.
							if (_currentVersion.compareTo(compareVersion) >= 0
									&& _currentPlatFormVersion
											.compareTo(platformVersionForRef2) < 0) {
								updateStatus(
										"Your platform is older than "
												+ platformVersionForRef2
												+ ", so please upgrade it to the "
												+ platformVersionForRef2
												+ " or above  from http://dev.vendor.example/go/customer",
										true);
								versionEntryFound = true;
								break ;
							}
						} catch (Exception e2) {
							// do nothing	
						}
						
						ObnonorProjectSettings ns = ObnonorProjectSettings.getInstance(_project, true);
						String refVersion = ns.getReferenceFrameworkVersion() + "."
								+ ns.getReferenceFrameworkBuild();
						// This is the accepting case; it names the archive's version and the
						// project's current one and completes the page.
						updateStatus(
								"Version ("
										+ _currentVersion
										+ "."
										+ _currentBuild
										+ ") of Reference Framework will be upgrade to the project.\n" +
										"Currently the project contains version (" + refVersion + ").",
								false);
						versionEntryFound = true;
					}
					break;
				}
			}

			// This covers both an archive with no version file and one whose version file yielded
			// no numbers.
			if (!versionEntryFound) {
				updateStatus(
						"Please specify the valid Obnonor Reference Framework for this project.",
						true);
			}
		} finally {
			// The archive is closed in finally, so its handle is released even when validation
			// stops early or throws.
			zipFile.close();
		}
	}

	public String getRefPath() {
		// This reads the live widget, so it works only after createControl.
		return _refPath.getText();
	}

	public boolean isLoadSample() {
		return _loadSampleCheckbox.getSelection();
	}

	public String getRefVersion() {
		// It is set only when a version file is parsed and stays empty until then.
		return _currentVersion;
	}

	public String getRefBuild() {
		return _currentBuild;
	}
}
