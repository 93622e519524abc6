/*
 * Page where the user picks a reference framework zip, by typing or browsing. Each change to the
 * path opens the zip, finds the version entry named in read-only preferences and parses its
 * version numbers. From these it sets the page's message, completion and the samples checkbox
 * through updateStatus. For the newer framework line it also requires a minimum platform version.
 * The starting path comes from the project's settings or else the global preference, and getters
 * expose the path, version, build and sample choice.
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

public class AddRefSupportPage extends WizardPage {
    /**
     * Name of the zip entry that holds the version numbers, read from read-only preferences.
     */
    public String REF_VERSION_FILE = PluginPreferenceStore
            .getReadOnlyPreferenceString("reference_framework_version_file");

    private static final String updateFileName = "ReferenceFrameworkInstall.zip";

    /**
     * Minimum platform version needed once the framework version reaches the no-limit version read
     * during validation.
     */
    private String platformVersionForRef2 = PluginPreferenceStore
            .getReadOnlyPreferenceString("reference_framework_2.0_depend_platform_version");

    private Text _refPath = null;

    private Button _browseButton = null;

    private Button _loadSampleCheckbox = null;

    private IProject _project = null;

    /**
     * This field, the platform version and the build are filled from the project settings or by
     * checkFileValid, and stay empty until then.
     */
    private String _currentVersion = "";

    private String _currentPlatFormVersion = "";

    private String _currentBuild = "";

    public String getCurrentPlatFormVersion() {
        return _currentPlatFormVersion;
    }

    public void setCurrentPlatFormVersion(String currentPlatFormVersion) {
        this._currentPlatFormVersion = currentPlatFormVersion;
    }

    /**
     * Reads the project's platform version once here; the page stays incomplete until a path
     * validates.
     */
    public AddRefSupportPage(IProject project) {
        super("Add  Reference Framework Support");
        setTitle(CommonWizardBundle.psp_select_ref);
        setMessage("Please select the reference framework from location file system.");
        setPageComplete(false);
        this._project = project;

        this._currentPlatFormVersion = ObnonorProjectSettings
                .getInstance(this._project).getProjectPlatformVersion();

    }

    /**
     * Leaves the project null, so initFrameworkPath does nothing and the platform version stays
     * empty.
     */
    public AddRefSupportPage(String pageName) {
        super(pageName);
        setTitle(CommonWizardBundle.psp_select_ref);
        setMessage("Please select the reference framework from location file system.");
        setPageComplete(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: the label spans two, so the two-column text field wraps to the next row
        // with the browse button beside it, and the checkbox takes the row after.
        composite.setLayout(new GridLayout(3, false));
        this.createRefPathArea(composite);
        this.createLoadSampleArea(composite);
        setControl(composite);
        // Runs after the widgets exist; setting the text fires the modify listener, so a stored
        // path is validated at once.
        initFrameworkPath();
    }

    protected void createRefPathArea(Composite parent) {
        Label refPathLabel = new Label(parent, SWT.HORIZONTAL | SWT.SHADOW_OUT);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.heightHint = 20;
        refPathLabel.setLayoutData(gd);
        refPathLabel.setText(CommonWizardBundle.psp_ref_path);

        _refPath = new Text(parent, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        _refPath.setLayoutData(gd);
        _refPath.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateForm();
            }
        });

        _browseButton = new Button(parent, SWT.NONE);
        _browseButton.setText(CommonWizardBundle.psp_browse);
        _browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Limited to zip files; a cancelled or blank choice leaves the current path
                // unchanged.
                FileDialog fileChooser = new FileDialog(Display.getCurrent()
                        .getActiveShell());
                fileChooser.setFilterExtensions(new String[] { "*.zip" });
                String path = fileChooser.open();
                if (path != null && !"".equals(path.trim())) {
                    _refPath.setText(path);
                }
            }

        });
    }

    protected void createLoadSampleArea(Composite parent) {
        _loadSampleCheckbox = new Button(parent, SWT.CHECK);
        _loadSampleCheckbox.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        _loadSampleCheckbox
                .setText("Load Obnonor Reference Framework Samples.");
        // Stays disabled until a path validates, and updateStatus turns it on or off afterwards.
        _loadSampleCheckbox.setEnabled(false);
    }

    /**
     * Prefers the project's stored path, falls back to the global preference, and skips blank
     * values from either.
     */
    private void initFrameworkPath() {
        if (_project != null) {
            ObnonorProjectSettings nbProject = ObnonorProjectSettings
                    .getInstance(_project, true);
            String path = nbProject.getReferenceFrameworkPath();

            if (path == null || path.trim().length() == 0) {
                path = ObnonorPreferences.getFrameworkPath();
            }
            if (path != null && path.trim().length() > 0) {
                _refPath.setText(path);
            }
        }
    }

    /**
     * An error keeps the page incomplete and the samples box disabled; success clears the error,
     * shows the message and completes the page.
     */
    private void updateStatus(String message, boolean error) {
        if (error) {
            setErrorMessage(message);

            setPageComplete(false);
            _loadSampleCheckbox.setEnabled(false);
        } else {
            setErrorMessage(null);
            setMessage(message);

            setPageComplete(true);
            _loadSampleCheckbox.setEnabled(true);
        }

    }

    /**
     * Any IOException, such as a missing file or one that is not a zip, ends in the same generic
     * error.
     */
    protected void validateForm() {
        try {
            checkFileValid();
        } catch (IOException e) {
            updateStatus(
                    "Please specify the valid Obnonor Reference Framework for this project.",
                    true);
        }
    }

    /**
     * Scans the entries for the first non-directory entry whose name equals REF_VERSION_FILE and
     * stops at that entry whatever its contents.
     */
    protected void checkFileValid() throws IOException {
        // check version file
        boolean findVersionFile = false;
        ZipFile zipFile = new ZipFile(_refPath.getText());
        try {

            Enumeration en = zipFile.entries();
            while (en.hasMoreElements()) {

                ZipEntry entry = (ZipEntry) en.nextElement();
                if (!entry.isDirectory()
                        && REF_VERSION_FILE.equals(entry.getName())) {

                    String[] strVersions = VersionUtil.getVersionNumbers(zipFile
                            .getInputStream(entry));
                    if (strVersions != null) {
                        findVersionFile = true;
                        _currentVersion = strVersions[0] + "." + strVersions[1]
                                + "." + strVersions[2];
                        _currentBuild = strVersions[3];
                        String noLimitVersion = PluginPreferenceStore
                                .getReadOnlyPreferenceString("reference_framework_no_limit_version");
                        try {
                            // Versions are compared as strings; any exception inside this block is
                            // caught and ignored, and the success message follows.
                            if (_currentVersion.compareTo(noLimitVersion) >= 0) {
                                if (getCurrentPlatFormVersion().compareTo(
                                        platformVersionForRef2) < 0) {
                                    updateStatus(
                                            "Your platform is older than "
                                                    + platformVersionForRef2
                                                    + ", so please upgrade it to the "
                                                    + platformVersionForRef2
                                                    + " or above  from http://vendor.example/go/customer",
                                            true);
                                    // Leaves the loop with the upgrade error in place;
                                    // findVersionFile is already true, so the generic error below
                                    // is not added.
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        updateStatus("Version (" + _currentVersion + "."
                                + _currentBuild
                                + ") of the Obnonor Reference Framework"
                                + " will be added to the project.", false);
                    }
                    break;
                }

            }
            // Reached when no entry matched or its numbers could not be parsed.
            if (!findVersionFile)
                updateStatus(
                        "Please specify the valid Obnonor Reference Framework for this project.",
                        true);
        } finally {
            // The zip is closed on every path, including the break and exceptions from reading the
            // entry.
            if (zipFile != null)
                zipFile.close();
        }

    }

    /**
     * These getters read widgets, so they work only after createControl.
     */
    public String getRefPath() {
        return _refPath.getText();
    }

    public boolean isLoadSample() {
        return _loadSampleCheckbox.getSelection();
    }

    /**
     * Version and build hold the values from the most recent successful parse.
     */
    public String getRefVersion() {
        return _currentVersion;
    }

    public String getRefBuild() {
        return _currentBuild;
    }

}
