/*
 * Wizard page that collects a platform install directory, a web application root folder and, for
 * the two Java support types, client and shared source folders, then adds that support to an
 * existing workspace project. Every text field's modify listener calls validatePage, which
 * refreshes one of four StatusInfo objects and passes all four to updateStatus; the accepted
 * platformDirectory and webFolderName are stored there for finish to read. finish picks one
 * add...Support method by supportType, and each writes project settings, adds natures and a
 * builder, copies platform files and templates into the content folder, and ends in
 * installPlugins. The Java variants first rewrite the raw classpath in configureClassPaths from
 * the clientSrcDir and sharedSrcDir text captured by the field listeners. Two checkboxes are torn
 * down and rebuilt as the platform directory changes, shown only for platform version 4.3.0 or
 * later.
 */
package com.obnonor.common.wizards.projects;

import com.obnonor.common.dialog.StatusInfo;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.nexawebify.NexawebifyBundle;
import com.obnonor.common.nexawebify.NexawebifyUtils;
import com.obnonor.common.plugin.InstallUtil;
import com.obnonor.common.utils.BuilderHelper;
import com.obnonor.common.utils.EasyDialogs;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ProductUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.utils.ZipHelper;
import com.obnonor.common.wizards.CommonWizardBundle;
import com.obnonor.common.wizards.NxWizardPage;
import com.obnonor.studio.log.LogFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModelStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.util.Messages;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.osgi.framework.Version;

/**
 * The page must be built with a project handle and a support type; neither changes afterwards, and
 * every area, check and install step branches on supportType.
 */
public class NxSupportConfigurationPage extends NxWizardPage {

	public static final String	ROOT_FOLDER						 = "WebContent";
	public static final String	STYLESHEET_TEMPLATE_DIRECTORY	 = "xml-stylesheets";
	public static final String	USER_DEFINED_TEMPLATE_DIRECTORY	 = "user-defined";
	public static final String	OBNONOR_CLIENT_XML_FILE_NAME	 = "obnonor-client.xml";
	public static final String	WEB_INF_FOLDER_NAME				 = "WEB-INF";

	/**
	 * Error text used whenever the platform directory field is empty, missing, or lacks the
	 * install file.
	 */
	public static final String	ENTER_INVALID_PLATFORM			 = CommonWizardBundle.psp_specify_plat_dir;

	private IProject			project;

	private Text				platformDirField				 = null;
	private Button				_platformButton					 = null;
	private Text				contentDirField					 = null;

	/**
	 * Set only by updatePlatformStatus once the install file is found, always ending in a
	 * separator; a later failed check leaves the previous value in place.
	 */
	private String				platformDirectory;

	/**
	 * Replaced by updateContentStatus with the normalized form from getWebContentDirectory, so
	 * with "/" as separator the default becomes "/WebContent/" once the field is first validated.
	 */
	private String				webFolderName					 = ROOT_FOLDER;
	
	private Button				nxmlFormatCheckbox;
	private Label               nxmlSyntaxAreaSeparator;
	
	private Button			    refCheckbox;
	private Label               refAreaSeparator;
	/**
	 * Mirrors refCheckbox and survives rebuilds of the checkbox, which reapply it as the initial
	 * selection.
	 */
	private boolean				supportRef                       = false;
	/**
	 * Mirrors nxmlFormatCheckbox for the same reason; finish reads it through useNxmlSyntax().
	 */
	private boolean				useNxmlSyntax					 = false;
	private NxSupportType	supportType						 = NxSupportType.NOT_DEFINED;

	
	// Java platform support
	private Text							   clientSrcField;
	/**
	 * Stays null for the AJAX types because the source areas are never built, so validatePage
	 * never routes to these fields.
	 */
	private Text							   sharedSrcField;
	/**
	 * Raw field text copied by the modify listeners; configureClassPaths trims it and skips blank
	 * or null values.
	 */
	private String							  clientSrcDir;
	private String							  sharedSrcDir;
	private Button							  clientSrcBrowseButton;
	private Button							  sharedSrcBrowseButton;
	
	/**
	 * Each status covers one field; the two source statuses stay as constructed when those fields
	 * do not exist, so all four can still be combined.
	 */
	private StatusInfo fPlatformStatus;
	private StatusInfo fWebContentStatus;
	private StatusInfo fClientSrcStatus;
	private StatusInfo fSharedSrcStatus;
	private IWorkspaceRoot		   fWorkspaceRoot;
	private Button				   contentBrowseButton;

	/**
	 * Statuses are created here, before createControl, because setting default field text fires
	 * validatePage, which reads all four.
	 */
	protected NxSupportConfigurationPage(IProject project, NxSupportType type) {
		super("NxSupportConfigurationPage");
		this.project = project;
		this.supportType = type;
		setTitle("Platform Settings");
		fWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		fPlatformStatus = new StatusInfo();
		fWebContentStatus = new StatusInfo();
		fClientSrcStatus = new StatusInfo();
		fSharedSrcStatus = new StatusInfo();
	}

	/**
	 * Areas are created in this order because the two-column grid places children in creation
	 * order. Setting the platform field's default text fires its listener, which already builds
	 * the syntax checkbox right after the platform row; the final createNxmlSyntaxArea call
	 * disposes that one and recreates it last, below the other areas.
	 */
	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		// Two columns: each field row holds a text field and its Choose button, and labels and
		// separators span both.
		container.setLayout(new GridLayout(2, false));

		createPlatformDirArea(container);

		createWebContentSetting(container);
		createClientSourceArea(container);
		createSharedSourceArea(container);

		// Support reference framework flag
		createRefArea(container);
		
		// Use full Nxml sytax
		createNxmlSyntaxArea(container);
		
		setControl(container);
	}

	/**
	 * Builds the platform label, text field and Choose button, then fills the field from the saved
	 * preference.
	 */
	protected void createPlatformDirArea(final Composite container) {
		// Obnonor Platform Directory
		// ===========================================================================

		Label l1 = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.heightHint = 20;
		l1.setLayoutData(data);
		l1.setText(CommonWizardBundle.psp_plat_dir);

		platformDirField = new Text(container, SWT.BORDER);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		data3.grabExcessHorizontalSpace = true;
		platformDirField.setLayoutData(data3);
		platformDirField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Revalidates and rebuilds only the syntax checkbox on every keystroke; the
				// reference checkbox is rebuilt by the Choose button and once in createControl.
				validatePage(platformDirField);
				createNxmlSyntaxArea(container);
			}
		});

		_platformButton = new Button(container, SWT.NONE);
		_platformButton.setText(CommonWizardBundle.psp_choose);
		_platformButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent se) {
				// The dialog starts at the current text; a null or blank result leaves the field
				// as it was.
				String dir = EasyDialogs
					.getObnonorDirectory(platformDirField.getText());

				// Null = they clicked cancel ;)
				if (dir != null && !dir.trim().equals(""))
					platformDirField.setText(dir);
				// Both optional areas are rebuilt even on cancel, so they always match the field's
				// current version.
				createRefArea(container);
				createNxmlSyntaxArea(container);
			}
		});

		// With no saved preference the field becomes empty, and updatePlatformStatus then reports
		// ENTER_INVALID_PLATFORM.
		String jsFrameworkLocation = ObnonorPreferences
			.getPlatformDirectory() != null ? ObnonorPreferences
			.getPlatformDirectory() : "";

		platformDirField.setText(jsFrameworkLocation);
	}

	/**
	 * Builds the separator, label, text field and Choose button for the web root; the final
	 * default text fires the modify listener, so webFolderName and fWebContentStatus are set
	 * before the user types anything.
	 */
	private void createWebContentSetting(Composite parent) {
		// Web Application Root Directory
		// ===========================================================================

		Label l1 = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.heightHint = 20;
		l1.setLayoutData(data);

		Label docroot = new Label(parent, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData dataCb = new GridData();
		dataCb.horizontalSpan = 2;
		dataCb.heightHint = 20;
		docroot.setLayoutData(dataCb);
		docroot.setText("Web Application Root Directory:");

		contentDirField = new Text(parent, SWT.BORDER);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		data3.grabExcessHorizontalSpace = true;
		contentDirField.setLayoutData(data3);
		contentDirField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validatePage(contentDirField);
			}
		});

		contentBrowseButton = new Button(parent, SWT.NONE);
		contentBrowseButton.setText(CommonWizardBundle.psp_choose);
		contentBrowseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent se) {
				selectExistingFolder(
					contentDirField,
					"Choose folder as web application root folder:");
			}
		});

		// Set the default content directory value
		contentDirField.setText(ROOT_FOLDER);
	}

	/**
	 * For the AJAX types nothing is created and clientSrcField and clientSrcBrowseButton stay
	 * null.
	 */
	private void createClientSourceArea(Composite parent) {
		// only do this if java support is required
		if (this.supportType != NxSupportType.JAVA_PLATFORM &&
			this.supportType != NxSupportType.JAVA_TOOLKIT)
			return;

		// Client Source Directory
		// ===========================================================================

		Label docroot = new Label(parent, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData dataCb = new GridData();
		dataCb.horizontalSpan = 2;
		docroot.setLayoutData(dataCb);
		docroot.setText("Client Source Directory:");

		clientSrcField = new Text(parent, SWT.BORDER);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		data3.grabExcessHorizontalSpace = true;
		clientSrcField.setLayoutData(data3);
		clientSrcField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The text is copied before validation so clientSrcDir holds the last typed value
				// even when it is invalid.
				clientSrcDir = clientSrcField.getText();
				validatePage(clientSrcField);
			}
		});

		clientSrcBrowseButton = new Button(parent, SWT.NONE);
		clientSrcBrowseButton.setText(CommonWizardBundle.psp_choose);
		clientSrcBrowseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent se) {
				selectExistingFolder(
					clientSrcField,
					"Choose folder as client source folder:");
			}
		});
	}

	/**
	 * Same structure as the client area, so both rows are present or absent together.
	 */
	private void createSharedSourceArea(Composite parent) {
		// only do this if java support is required
		if (this.supportType != NxSupportType.JAVA_PLATFORM &&
			this.supportType != NxSupportType.JAVA_TOOLKIT)
			return;

		// Shared Source Directory
		// ===========================================================================

		Label docroot = new Label(parent, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData dataCb = new GridData();
		dataCb.horizontalSpan = 2;
		docroot.setLayoutData(dataCb);
		docroot.setText("Shared Source Directory:");

		sharedSrcField = new Text(parent, SWT.BORDER);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		data3.grabExcessHorizontalSpace = true;
		sharedSrcField.setLayoutData(data3);
		sharedSrcField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Copied on every change, whether or not the status ends up valid.
				sharedSrcDir = sharedSrcField.getText();
				validatePage(sharedSrcField);
			}
		});

		sharedSrcBrowseButton = new Button(parent, SWT.NONE);
		sharedSrcBrowseButton.setText(CommonWizardBundle.psp_choose);
		sharedSrcBrowseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent se) {
				selectExistingFolder(
					sharedSrcField,
					"Choose folder as shared source folder:");
			}
		});
	}

	/**
	 * Shows the folder picker starting at the field's text and writes back a project-relative
	 * path: a chosen folder "/proj/src/client" loses its first segment and becomes "src/client".
	 */
	protected void selectExistingFolder(Text targetText, String message) {
		IFolder folder = chooseFolder(
			"Existing Folder Selection",
			message,
			new Path(targetText.getText()));
		if (folder != null) {
			targetText.setText(folder
				.getFullPath()
				.removeFirstSegments(1)
				.toString());
		}
	}

	/**
	 * Opens a tree of this project's resources filtered to folders; the validator accepts only an
	 * IFolder and no multiple selection. An existing member at initPath is preselected, and cancel
	 * or a non-OK close returns null.
	 */
	private IFolder chooseFolder(String title, String message, IPath initPath) {
		Class[] acceptedClasses = new Class[] { IFolder.class };
		ISelectionStatusValidator validator = new TypedElementSelectionValidator(
			acceptedClasses,
			false);
		ViewerFilter filter = new TypedViewerFilter(acceptedClasses, null);

		ILabelProvider lp = new WorkbenchLabelProvider();
		ITreeContentProvider cp = new WorkbenchContentProvider();

		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
			getShell(),
			lp,
			cp);
		dialog.setValidator(validator);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.addFilter(filter);
		dialog.setInput(project);
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		IResource initSelection = project.findMember(initPath);
		if (initSelection != null)
			dialog.setInitialSelection(initSelection);

		if (dialog.open() == IDialogConstants.OK_ID)
			return ((IFolder) dialog.getFirstResult());

		return null;
	}

	/**
	 * Disposes any previous separator and checkbox first, so repeated calls do not stack duplicate
	 * rows, then recreates them only if the version read from the platform field parses to 4.3.0
	 * or later.
	 */
	private void createRefArea(Composite parent) {
		if((refAreaSeparator != null) && !refAreaSeparator.isDisposed()) {
			refAreaSeparator.dispose();
		}
		
		if((refCheckbox != null) && !refCheckbox.isDisposed()) {
			refCheckbox.dispose();
		}
		
		String version = VersionUtil.getPlatformVersion(platformDirField.getText());
		// Blank text and the literal "NA" from getPlatformVersion both mean no usable version, and
		// the area stays empty.
		if((version != null) && (version.trim().length() > 0) && !(version.equals("NA"))) {
			Version platformVersion = VersionUtil.getVersion(version);
			
			// For example a directory reporting 4.2.x gets no checkbox, while 4.3.0 or 4.5.1 gets
			// one.
			if((platformVersion != null) && (platformVersion.compareTo(new Version(4,3,0)) >= 0)) {
				refAreaSeparator  = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				data.horizontalSpan = 2;
				data.heightHint   = 20;
				refAreaSeparator.setLayoutData(data);

				refCheckbox = new Button(parent, SWT.CHECK);
				GridData dataCb = new GridData(GridData.FILL_HORIZONTAL);
				dataCb.grabExcessHorizontalSpace = true;
				dataCb.horizontalSpan            = 2;
				refCheckbox.setLayoutData(dataCb);
				refCheckbox.setText("Reference Framework Support");
				refCheckbox.setSelection(supportRef);
				refCheckbox.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						supportRef = refCheckbox.getSelection();
					}
				});

				
				// The whole shell is laid out again because the controls are added after the page
				// is already showing.
				parent.getShell().layout(true, true);
			}
		}
	}
	
	/**
	 * Same dispose-and-rebuild pattern as createRefArea, with two earlier exits: the preference
	 * must allow it and the support type must be a Java one.
	 */
	private void createNxmlSyntaxArea(Composite parent) {
		// Only offer Nxml support if allowed in the preferences
		if(!ObnonorPreferences.allowCreateNxmlProject()) {
			return;
		}
		
		if((this.supportType != NxSupportType.JAVA_PLATFORM) && 
		   (this.supportType != NxSupportType.JAVA_TOOLKIT)) {
			return;
		}
		
		if((nxmlSyntaxAreaSeparator != null) && !nxmlSyntaxAreaSeparator.isDisposed()) {
			nxmlSyntaxAreaSeparator.dispose();
		}
		
		if((nxmlFormatCheckbox != null) && !nxmlFormatCheckbox.isDisposed()) {
			nxmlFormatCheckbox.dispose();
		}
		
		String version = VersionUtil.getPlatformVersion(platformDirField.getText());
		if((version != null) && (version.trim().length() > 0) && !(version.equals("NA"))) {
			Version platformVersion = VersionUtil.getVersion(version);
			
			if((platformVersion != null) && (platformVersion.compareTo(new Version(4,3,0)) >= 0)) {
				nxmlSyntaxAreaSeparator  = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				data.horizontalSpan = 2;
				data.heightHint   = 20;
				nxmlSyntaxAreaSeparator.setLayoutData(data);

				nxmlFormatCheckbox = new Button(parent, SWT.CHECK);
				GridData dataCb = new GridData(GridData.FILL_HORIZONTAL);
				dataCb.grabExcessHorizontalSpace = true;
				dataCb.horizontalSpan            = 2;
				nxmlFormatCheckbox.setLayoutData(dataCb);
				nxmlFormatCheckbox.setText("Use Nxml Syntax");
				nxmlFormatCheckbox.setSelection(useNxmlSyntax);
				nxmlFormatCheckbox.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						useNxmlSyntax = nxmlFormatCheckbox.getSelection();
					}
				});

				
				// Relayout is needed for the newly created controls to take space in the grid.
				parent.getShell().layout(true, true);
			}
		}
	}

	/**
	 * Normalizes the web root text to a separator-wrapped path, for example "WebContent" to
	 * "/WebContent/" where the separator is "/". It returns "" only when the field was never
	 * created.
	 */
	private String getWebContentDirectory() {
		if (contentDirField == null)
			return "";

		String text = contentDirField.getText();
		// A bare "/" or "\\" is returned unchanged rather than being doubled.
		if (text == null || text.equals("/") || text.equals("\\"))
			return text;

		// An empty field becomes just the separator here, and the next check then leaves it
		// without a prefix.
		if (!text.endsWith(File.separator))
			text = text + File.separator;

		// Mixed separators are kept as typed: on Windows "a/b" becomes "\\a/b\\".
		if (!(text == null || text.equals("/") || text.equals("\\"))
			&& !text.startsWith(File.separator))
			text = File.separator + text;

		return text;
	}

	/**
	 * Dispatches on control identity to refresh the status of the field that changed, then always
	 * passes all four statuses, not only the changed one, to updateStatus. Each source-field check
	 * receives the other source field so it can reject identical values.
	 */
	protected void validatePage(Control control) {
		if (control == platformDirField)
			updatePlatformStatus();
		else if (control == contentDirField)
			updateContentStatus();
		else if (control == clientSrcField)
			updateSrcFieldStatus(
				clientSrcField,
				clientSrcBrowseButton,
				fClientSrcStatus,
				sharedSrcField);
		else if (control == sharedSrcField)
			updateSrcFieldStatus(
				sharedSrcField,
				sharedSrcBrowseButton,
				fSharedSrcStatus,
				clientSrcField);

		updateStatus(new IStatus[] {
		    fPlatformStatus, fWebContentStatus, fClientSrcStatus,
		    fSharedSrcStatus });
	}

	/**
	 * Accepts a directory only if it exists and contains the install file named by
	 * PluginPreferenceStore for it. A missing separator is added first, so "C:\\plat" is tested as
	 * "C:\\plat\\" plus that file name.
	 */
	private void updatePlatformStatus() {
		// Validate field input
		String dir = platformDirField.getText();

		if (dir != null && !dir.equals("")) {
			if (!(dir.endsWith("/") || dir.endsWith("\\")))
				dir += File.separator;

			File test = new File(dir);
			if (test.exists()) {
				String path = dir +
					PluginPreferenceStore.getJavaPlatformInstallFile(dir);
				File installFile = new File(path);
				if (installFile.exists()) {
					// We are now valid data
					platformDirectory = dir;
					// JAVA_PLATFORM is accepted at any version; every other type needs
					// compareVersion at 4.5.0 or above, so for example an AJAX_TOOLKIT project on
					// a 4.3 platform gets the version error although platformDirectory was already
					// stored.
					if (supportType == NxSupportType.JAVA_PLATFORM ||
						ObnonorProjectSettings.compareVersion(
							platformDirectory,
							"4",
							"5",
							"0") >= 0) {
						String rev = VersionUtil
							.getPlatformVersion(platformDirectory);
						fPlatformStatus
							.setInfo("Version ("
								+ rev
								+ ") of the Obnonor Platform will be added to the project.");
					} else
						fPlatformStatus
							.setError("Selected Obnonor Support is available in Obnonor Platform version 4.5 or higher.");
					return;
				}
			}
		}
		// Reached for an empty field, a missing directory or a missing install file.
		fPlatformStatus.setError(ENTER_INVALID_PLATFORM);
	}

	/**
	 * Resolves the normalized web root against the project, for example "/myproj" plus
	 * "/WebContent/", and asks the workspace whether that is a valid folder path. webFolderName
	 * changes only when this passes.
	 */
	public void updateContentStatus() {
		String contentDir = getWebContentDirectory();
		if (contentDir != null && contentDir.length() > 0) {
			IPath result = project
				.getFullPath()
				.append(contentDir)
				.makeAbsolute();

			IStatus val = ResourcesPlugin.getWorkspace().validatePath(
				result.toString(),
				IResource.FOLDER);

			if (!val.isOK()) {
				String err = CommonWizardBundle.psp_enter_valid_output_dir +
					"  " + val.getMessage();
				fWebContentStatus.setError(err);
				return;
			}

			webFolderName = contentDir;
			fWebContentStatus.setOK();

			return;
		}

		fWebContentStatus
			.setError(CommonWizardBundle.psp_enter_valid_output_dir);
	}
	
	public boolean useNxmlSyntax() {
		return useNxmlSyntax;
	}

	public boolean supportRef() {
		return supportRef;
	}

	/**
	 * Reads the platformDirectory and webFolderName stored during validation and hands them to the
	 * method for supportType; NOT_DEFINED does nothing. The task has ten units: the AJAX methods
	 * use one for settings and nine through a SubProgressMonitor, while the Java methods pass the
	 * monitor on directly.
	 */
	@SuppressWarnings("restriction")
	public void finish(IProgressMonitor monitor) {
		monitor.beginTask("", 10);
		boolean useNxmlSyntax = useNxmlSyntax();

		if (supportType == NxSupportType.AJAX_PLATFORM)
			addAjaxPlatformSupport(
				webFolderName,
				platformDirectory,
				project,
				monitor);
		else if (supportType == NxSupportType.AJAX_TOOLKIT)
			addAjaxToolkitSupport(
				webFolderName,
				platformDirectory,
				project,
				monitor);
		else if (supportType == NxSupportType.JAVA_PLATFORM)
			addJavaPlatformSupport(
				webFolderName,
				platformDirectory,
				useNxmlSyntax,
				project,
				monitor);
		else if (supportType == NxSupportType.JAVA_TOOLKIT)
			addJavaToolkitSupport(
				webFolderName,
				platformDirectory,
				useNxmlSyntax,
				project,
				monitor);
	}

	/**
	 * Does nothing for a null project. Settings are written first, then the nature, then the
	 * content folder, builder and platform files, and finally the plugins; any exception is logged
	 * and skips the remaining steps.
	 */
	private void addAjaxPlatformSupport(
		String folderName,
		String platformDirectory,
		IProject project,
		IProgressMonitor monitor) {
		if (project == null)
			return;
		try {
			monitor.subTask("Configure Obnonor Settings");
			ObnonorProjectSettings pjsett = ObnonorProjectSettings.getInstance(project);
			pjsett.setWebApplicationFolder(folderName);
			pjsett.setSupportOutputDirectory(folderName);
			pjsett.setPlatformDirectory(project, platformDirectory);
			pjsett.setProjectStudioVersion(ProductUtil.getStudioVersion());
			pjsett.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
			String rev = pjsett.getPlatformVersion();
			String platformVersion = rev.substring(0, rev.lastIndexOf("."));
			String platformBuild = rev.substring(rev.lastIndexOf(".") + 1);
			pjsett.setProjectPlatformVersion(platformVersion);
			pjsett.setProjectPlatformBuild(platformBuild);
			// The chosen directory becomes the preferred default for the next wizard run.
			ObnonorPreferences.setPlatformDirectory(platformDirectory);

			// add Ajax Applicaiton Platform nature
			ObnonorArexProject.addAjaxPlatformNature(project);

			monitor.worked(1);

			// The folder is created before its raw location is passed to the platform-support
			// copy.
			IFolder folder = FileUtil.createFolder(project, folderName);

			BuilderHelper.addObnonorInfoBuilder(project);

			// The platform file path is the directory plus the file name PluginPreferenceStore
			// gives for this project, with "/" inserted if no separator ends the directory.
			String path = platformDirectory;
			if (!(path.endsWith("/") || path.endsWith("\\")))
				path += "/";

			path += PluginPreferenceStore.getPlatformFile(project,
				platformDirectory);

			NexawebifyUtils.addAjaxPlatformSupport(folder.getRawLocation(),
				project,
				new SubProgressMonitor(monitor, 9), path, true);

			installPlugins(monitor);
		}
		catch (Exception e) {
			LogFactory.getLog(this.getClass().getName()).exception(e);
			e.printStackTrace();

		} finally {
			// Runs on success and on failure so the task always ends.
			monitor.done();
		}
	}
	
	/**
	 * Same sequence as addAjaxPlatformSupport with the toolkit nature, and the builder is added
	 * before the content folder is created.
	 */
	private void addAjaxToolkitSupport(
		String folderName,
		String platformDirectory,
		IProject project,
		IProgressMonitor monitor) {
		if (project == null)
			return;
		try {
			monitor.subTask("Configure Obnonor Settings");
			ObnonorProjectSettings pjsett = ObnonorProjectSettings.getInstance(project);
			pjsett.setWebApplicationFolder(folderName);
			pjsett.setSupportOutputDirectory(folderName);
			pjsett.setPlatformDirectory(project, platformDirectory);
			pjsett.setProjectStudioVersion(ProductUtil.getStudioVersion());
			pjsett.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
			String rev = pjsett.getPlatformVersion();
			String platformVersion = rev.substring(0, rev.lastIndexOf("."));
			String platformBuild = rev.substring(rev.lastIndexOf(".") + 1);
			pjsett.setProjectPlatformVersion(platformVersion);
			pjsett.setProjectPlatformBuild(platformBuild);
			ObnonorPreferences.setPlatformDirectory(platformDirectory);

			// add Ajax Toolkit nature
			ObnonorArexProject.addAjaxToolkitNature(project);

			monitor.worked(1);

			BuilderHelper.addObnonorInfoBuilder(project);

			IFolder folder = FileUtil.createFolder(project, folderName);

			String path = platformDirectory;
			if (!(path.endsWith("/") || path.endsWith("\\")))
				path += "/";

			path += PluginPreferenceStore.getPlatformFile(project,
				platformDirectory);

			NexawebifyUtils.addAjaxToolkitSupport(folder.getRawLocation(),
				project,
				new SubProgressMonitor(monitor, 9), path, true);

			installPlugins(monitor);
		}
		catch (Exception e) {
			LogFactory.getLog(this.getClass().getName()).exception(e);
			e.printStackTrace();
		}
	}

	/**
	 * Writes settings, builds the content folder and classpath, adds the platform nature (and the
	 * Nxml nature when chosen), adds the builder, copies platform files, then creates the index
	 * and stylesheet templates and sets the initial URL. Any Throwable is logged and stops the
	 * remaining steps.
	 */
	private void addJavaPlatformSupport(
		String folderName,
		String platformDirectory,
		boolean useNxmlSyntax,
		IProject project,
		IProgressMonitor monitor) {
		try {
			monitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_creating_dirs);
			ObnonorProjectSettings pjsett = ObnonorProjectSettings
				.getInstance(project);
			pjsett.setWebApplicationFolder(folderName);
			pjsett.setSupportOutputDirectory(folderName);
			pjsett.setPlatformDirectory(project, platformDirectory);
			pjsett.setProjectStudioVersion(ProductUtil.getStudioVersion());
			pjsett.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
			String rev = pjsett.getPlatformVersion();
			String platformVersion = rev.substring(0, rev.lastIndexOf("."));
			String platformBuild = rev.substring(rev.lastIndexOf(".") + 1);
			pjsett.setProjectPlatformVersion(platformVersion);
			pjsett.setProjectPlatformBuild(platformBuild);
			ObnonorPreferences.setPlatformDirectory(platformDirectory);

			// A folder handle is valid whether or not the folder exists yet; the files created
			// below are placed in it.
			IContainer container = project.getFolder(folderName);
			// configureClassPaths runs next, before the natures are added, using this folder as
			// the base for the client class output.
			IFolder folder = FileUtil.createFolder(project, folderName);

			// Create build path
			configureClassPaths(project, pjsett, folder, monitor);

			ObnonorProject.addJavaPlatformNature(project);
			
			if(useNxmlSyntax) {
				ObnonorProject.addNxmlNature(project);
			}

			monitor
				.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_configuring_builders);

			BuilderHelper.addObnonorInfoBuilder(project);

			String path = platformDirectory;
			if (!(path.endsWith("/") || path.endsWith("\\")))
				path += "/";

			path += PluginPreferenceStore.getPlatformFile(project,
				platformDirectory);

			NexawebifyUtils.addJavaPlatformSupport(folder.getRawLocation(),
				project,
				monitor, path, true);

			String location = project
				.getLocation()
				.toPortableString();
			if (!location.endsWith("/") && !location.endsWith("\\"))
				location = location + File.separator;

			// The client file location is stored as a path relative to the content folder:
			// WEB-INF, a separator and the client XML file name.
			pjsett.setProperty(
				"project_client_file_location",
				WEB_INF_FOLDER_NAME + File.separator + OBNONOR_CLIENT_XML_FILE_NAME);

			// The client DOM is opened before the application URL and override flag are written to
			// it below.
			ObnonorProject nxProject = ObnonorProject.create(project);
			nxProject.openClientDOM();

			String indexFileName   = "java-index.xal";
			String stylesheetSrc   = "emptystylesheet_xal.xml";
			String indexFileSource = "";
			
			// Negative means the platform is older than 4.5.1. For example a 4.5.0 platform always
			// gets the index file from the user-defined template, while 4.5.1 without
			// useNxmlSyntax keeps "java-index.xal" and the XAL stylesheet template.
			int compareVer = ObnonorProjectSettings.compareVersion(platformDirectory, "4","5","1");
			if((compareVer < 0) || useNxmlSyntax) {
				indexFileName   = "index" + PluginPreferenceStore.getNxmlUIFileExtension();
				stylesheetSrc   = "emptystylesheet.xml";
				indexFileSource = "Application Frame";
				
				IFile indexFile = FileUtil.createFile(container, indexFileName);
				// An index file that already exists is left untouched.
				if (indexFile != null && !indexFile.exists()) {
					FileUtil.createAndCopyFile(
						"Creating default index file",
						indexFile,
						USER_DEFINED_TEMPLATE_DIRECTORY + File.separator
							+ indexFileSource,
						new SubProgressMonitor(monitor, 0),
						false);
				}
				// if version 4.5.1 or higher
				if(compareVer >= 0) {
					// Remove default java-index.xal
					IResource resource = container.findMember("java-index.xal");
					// Only on 4.5.1 or later with useNxmlSyntax, where the copied platform files
					// include a "java-index.xal" that the new index file replaces.
					if(resource != null && resource.exists()) {
						resource.delete(true, new NullProgressMonitor());
					}
					
					// set Nxml application type property in obnonor-project
					nxProject.setApplicationType("NXML");
				}
			}

			// Create default stylesheet file(s)
			String fileName = "stylesheet" + PluginPreferenceStore.getStylesheetFileExtension();

			// The stylesheet name comes from the preference extension, and its template is chosen
			// by the same version and syntax test as the index file.
			IFile xslFile = FileUtil.createFile(container, fileName);
			FileUtil.createAndCopyFile(
				"Creating default stylesheet file",
				xslFile,
				STYLESHEET_TEMPLATE_DIRECTORY + File.separator + stylesheetSrc,
				new SubProgressMonitor(monitor, 0),
				false);

			// set initial uri
			nxProject.setApplicationURL(indexFileName);
			// The initial URL points at whichever index file name was chosen above.
			nxProject.setAllowInitialPageOverride("true");

			installPlugins(monitor);
		}
		catch (JavaModelException e) {
			LogFactory.getLog(this.getClass().getName()).exception(
				"Failed to add Obnonor Support.",
				e,
				true);

		}
		catch (Throwable e) {
			LogFactory.getLog(this.getClass().getName()).exception(
				"Failed to add Obnonor Support.",
				e,
				true);
		}
	}

	/**
	 * Like addJavaPlatformSupport with the toolkit nature, but the stylesheet template is always
	 * the plain one and is copied before the platform files, and on 4.5.1 or later the startup
	 * script is updated instead of the application type. JavaModelException is logged,
	 * CoreException and IOException are printed, and other runtime exceptions reach the caller.
	 */
	private void addJavaToolkitSupport(
		String folderName,
		String platformDirectory,
		boolean useNxmlSyntax,
		IProject project,
		IProgressMonitor monitor) {
		try {
			monitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_creating_dirs);
			ObnonorProjectSettings pjsett = ObnonorProjectSettings
				.getInstance(project);
			pjsett.setWebApplicationFolder(folderName);
			pjsett.setSupportOutputDirectory(folderName);
			pjsett.setPlatformDirectory(project, platformDirectory);
			pjsett.setProjectStudioVersion(ProductUtil.getStudioVersion());
			pjsett.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
			String rev = pjsett.getPlatformVersion();
			String platformVersion = rev.substring(0, rev.lastIndexOf("."));
			String platformBuild = rev.substring(rev.lastIndexOf(".") + 1);
			pjsett.setProjectPlatformVersion(platformVersion);
			pjsett.setProjectPlatformBuild(platformBuild);
			ObnonorPreferences.setPlatformDirectory(platformDirectory);

			IContainer container = project.getFolder(folderName);
			IFolder folder = FileUtil.createFolder(project, folderName);

			// Create build path
			configureClassPaths(project, pjsett, folder, monitor);

			ObnonorProject.addJavaToolkitNature(project);

			if(useNxmlSyntax) {
				ObnonorProject.addNxmlNature(project);
			}
			
			BuilderHelper.addObnonorInfoBuilder(project);
			
			String fileName = "stylesheet" + PluginPreferenceStore.getStylesheetFileExtension();

			IFile xslFile = FileUtil.createFile(container, fileName);
			FileUtil.createAndCopyFile(
				"Creating default stylesheet file",
				xslFile,
				STYLESHEET_TEMPLATE_DIRECTORY + File.separator + "emptystylesheet.xml",
				new SubProgressMonitor(monitor, 0),
				false);

			String path = platformDirectory;
			if (!(path.endsWith("/") || path.endsWith("\\")))
				path += "/";

			path += PluginPreferenceStore.getPlatformFile(project,
				platformDirectory);

			NexawebifyUtils.addJavaToolkitSupport(
				folder.getRawLocation(),
				project,
				monitor,
				path,
				true);

			// Same version and syntax test as addJavaPlatformSupport: below 4.5.1, or whenever
			// useNxmlSyntax is set, an index file is created from the user-defined template.
			int compareVer = ObnonorProjectSettings.compareVersion(platformDirectory, "4","5","1");
			if((compareVer < 0) || useNxmlSyntax) {
				String    indexFileName   = "index" + PluginPreferenceStore.getNxmlUIFileExtension();
				String    indexFileSource = "Application Frame";
				
				IFile indexFile = FileUtil.createFile(container, indexFileName);
				if (indexFile != null && !indexFile.exists()) {
					FileUtil.createAndCopyFile(
						"Creating default index file",
						indexFile,
						USER_DEFINED_TEMPLATE_DIRECTORY + File.separator
							+ indexFileSource,
						new SubProgressMonitor(monitor, 0),
						false);
				}
				// if version 4.5.1 or higher
				if(compareVer >= 0) {
					// Remove default java-index.xal
					IResource resource = container
						.findMember("java-index.xal");
					if (resource != null && resource.exists()) {
						resource.delete(true, new NullProgressMonitor());
					}
					
					// The startup script still names "java-index.xal", so it is rewritten to point
					// at the new index file.
					updateClientParams(project, indexFileName);
				}
			}
			
			// The toolkit project must not ship a obnonor-client.xml, so any copy under the
			// content folder's WEB-INF is deleted from disk directly.
			String clientLocation = project
				.getLocation()
				.toPortableString();
			if (!clientLocation.endsWith("/") && !clientLocation.endsWith("\\"))
				clientLocation = clientLocation + File.separator;
			// Built from the project's file-system location, for example "/ws/myproj/" plus
			// "/WebContent/" plus WEB-INF and the client XML file name.
			clientLocation = clientLocation + folderName + File.separator
				+ NxSupportConfigurationPage.WEB_INF_FOLDER_NAME
				+ File.separator
				+ NxSupportConfigurationPage.OBNONOR_CLIENT_XML_FILE_NAME;
			File clientFile = new File(clientLocation);
			if(clientFile.exists())
				clientFile.delete();
			
			// Runs only after all file steps succeed, since any caught exception ends the method
			// first.
			installPlugins(monitor);
		}
		catch (JavaModelException e) {
			LogFactory.getLog(this.getClass().getName())
				.exception(
					"Failed to add Obnonor Support.",
					e,
					true);

		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the raw classpath: existing entries are kept, the client and shared source folders
	 * are added or take over the entry that uses the project root as its source, two container
	 * entries are appended, the JRE container is added if missing, and the output location is
	 * adjusted if the result does not validate.
	 */
	private void configureClassPaths(
		IProject project,
		ObnonorProjectSettings projectSettings,
		IFolder contentFolder,
		IProgressMonitor monitor) throws JavaModelException, CoreException {

		monitor
			.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_configuring_classpath);

		Vector<IClasspathEntry> classPaths = new Vector<IClasspathEntry>();
		IPath[] exclusions = new IPath[0];
		boolean isReplace = false;

		IJavaProject javaProject = JavaCore.create(project);
		// Compiler settings are changed on the Java project before its classpath is read.
		ObnonorProject.changeCompilerSettings(javaProject);
		
		IClasspathEntry[] originalClassPath = javaProject.getRawClasspath();
		// Records the last source entry whose path is the project root itself; -1 means the
		// project has no such entry.
		int uniqueSrcFolderIndex = -1;

		IPath projpath = project.getFullPath();

		for (int i = 0; i < originalClassPath.length; i++) {
			IClasspathEntry origEntry = originalClassPath[i];
			if (origEntry.getEntryKind() == IClasspathEntry.CPE_SOURCE
				&& projpath.equals(origEntry.getPath())) {
				uniqueSrcFolderIndex = i;
			}

			classPaths.addElement(originalClassPath[i]);
		}

		// create and add client source folder
		String defaultClientCompiledRoot = "/WEB-INF/client/classes";
		// Blank or never-entered text skips the client folder completely, including its project
		// setting.
		if (clientSrcDir != null && clientSrcDir.trim().length() > 0) {
			projectSettings.setClientSourceFolder(clientSrcDir.trim());
			
			// create client source folder
			IFolder clientSrcFolder = FileUtil.createFolder(
				project,
				clientSrcDir);

			// create client compiled folder
			IFolder clientSrcDestFolder = FileUtil.createFolder(
				contentFolder,
				defaultClientCompiledRoot);

			// Client classes compile into the client classes folder under the content folder, so
			// with web root "/WebContent/" the output becomes
			// "/myproj/WebContent/WEB-INF/client/classes".
			IClasspathEntry clientSrcEntry = JavaCore.newSourceEntry(
				clientSrcFolder.getFullPath(),
				exclusions,
				clientSrcDestFolder.getFullPath());
			// An existing identical source entry is left alone. Otherwise the project-root entry
			// is replaced, or the new entry is appended when there is none.
			if (!containsSourceDirectory(javaProject, clientSrcEntry.getPath())) {
				if (uniqueSrcFolderIndex != -1) {
					isReplace = true;
					classPaths.set(uniqueSrcFolderIndex, clientSrcEntry);
				} else {
					classPaths.addElement(clientSrcEntry);
				}
			}
		}

		// create and add shared source folder
		if (sharedSrcDir != null && sharedSrcDir.trim().length() > 0) {
			// The shared folder compiles into "/build/shared" under the project rather than under
			// the content folder.
			projectSettings.setSharedSourceFolder(sharedSrcDir.trim());
			
			// create shared source folder
			IFolder sharedSrcFolder = FileUtil.createFolder(
				project,
				sharedSrcDir);

			String defaultSharedCompiledRoot = "/build/shared";

			// create shared compiled folder
			IFolder sharedSrcDestFolder = FileUtil.createFolder(
				project,
				defaultSharedCompiledRoot);

			IClasspathEntry sharedSrcEntry = JavaCore.newSourceEntry(
				sharedSrcFolder.getFullPath(),
				exclusions,
				sharedSrcDestFolder.getFullPath());
			
			if (!containsSourceDirectory(javaProject, sharedSrcEntry.getPath())) {
				// Only one new entry may take over the project-root slot. For example with raw
				// classpath [source /myproj, JRE] and both fields set, the client entry replaces
				// index 0 and the shared entry is appended.
				if (uniqueSrcFolderIndex != -1 && !isReplace) {
					isReplace = true;
					classPaths.set(uniqueSrcFolderIndex, sharedSrcEntry);
				} else
					classPaths.addElement(sharedSrcEntry);
			}
		}

		// The designer and plugin containers are appended without a duplicate check, unlike the
		// JRE container below.
		IClasspathEntry designerEntry = JavaCore
			.newContainerEntry(new Path(
				"com.obnonor.designer.classpath.ClasspathContainerEntry"));
		classPaths.add(designerEntry);

		IClasspathEntry pluginEntry = JavaCore
			.newContainerEntry(new Path(
				"com.obnonor.plugin.classpath.PluginClasspathContainerEntry"));
		classPaths.add(pluginEntry);
		
		// Make sure the JRE system library is in the build path
		IClasspathEntry jreEntry = JavaCore
			.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"));
		// test that a build path with the same lib doesn't already exist
		if(!containsEntry(javaProject, jreEntry)) 
		    classPaths.add(jreEntry);

		IClasspathEntry[] newEntries = new IClasspathEntry[classPaths.size()];
		for (int i = 0; i < classPaths.size(); i++) {
			newEntries[i] = classPaths.elementAt(i);
		}

		IPath defOutputLocation = javaProject.getOutputLocation();
		IPath newOutputLocation = defOutputLocation;
		// The default output location is kept when the new classpath validates. If it does not and
		// the output is the project root, output moves to the bin folder named in the JDT
		// preferences; in any other case the default is still used.
		if (JavaConventions.validateClasspath(
			javaProject,
			newEntries,
			defOutputLocation).isOK()) {
			newOutputLocation = defOutputLocation;

		} else if (defOutputLocation.equals(projpath)) {
			IPreferenceStore store = PreferenceConstants.getPreferenceStore();
			newOutputLocation = projpath.append(store
				.getString(PreferenceConstants.SRCBIN_BINNAME));
		}

		// Validation errors not handled above surface here as a JavaModelException, which the
		// callers catch.
		javaProject
			.setRawClasspath(
				newEntries,
				newOutputLocation,
				new SubProgressMonitor(monitor, 0));
	}

	/**
	 * Installs plugin facets by support type and records each one whose install returns true in
	 * the project settings. The data plugin goes to every type, the validator to both Java types,
	 * data-request to both platform types and accessibility to JAVA_PLATFORM only.
	 */
	private void installPlugins(IProgressMonitor monitor) throws CoreException,
		IOException {

		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(project);

		String fileName = PluginPreferenceStore.getDataPluginJarFileName();
		String name = PluginPreferenceStore.getDataPluginName();
		String folderName = PluginPreferenceStore.getDataPluginLocation();

		// Minimum version passed with the data plugin install; the blocks below overwrite these
		// three values for their own plugins.
		String versionMajor = "4";
		String versionMinor = "2";
		String versionMicro = "0";

		if (InstallUtil.installPluginFacet(
			project,
			fileName,
			folderName,
			name,
			versionMajor,
			versionMinor,
			versionMicro,
			monitor)) {
			projectSettings.addDataBindingSupport(true);
		}

		if (supportType == NxSupportType.JAVA_PLATFORM ||
			supportType == NxSupportType.JAVA_TOOLKIT) {
			fileName = PluginPreferenceStore.getValidatorPluginJarFileName();
			name = PluginPreferenceStore.getValidatorPluginName();
			folderName = PluginPreferenceStore.getValidatorPluginLocation();

			versionMajor = "4";
			versionMinor = "5";
			versionMicro = "0";

			if (InstallUtil.installPluginFacet(
				project,
				fileName,
				folderName,
				name,
				versionMajor,
				versionMinor,
				versionMicro,
				monitor)) {
				projectSettings.addValidationSupport(true);
			}
		}

		// support data-request
		if (supportType == NxSupportType.AJAX_PLATFORM ||
			supportType == NxSupportType.JAVA_PLATFORM) {
			// Data-request support for AJAX_PLATFORM and JAVA_PLATFORM only.
			fileName = PluginPreferenceStore.getDataRequestPluginJarFileName();
			name = PluginPreferenceStore.getDataRequestPluginName();
			folderName = PluginPreferenceStore.getDataRequestPluginLocation();

			versionMajor = "4";
			versionMinor = "5";
			versionMicro = "0";

			if (InstallUtil.installPluginFacet(
				project,
				fileName,
				folderName,
				name,
				versionMajor,
				versionMinor,
				versionMicro,
				monitor)) {
				projectSettings.addDataRequestSupport(true);
			}

			// Reuses the 4.5.0 just assigned above, so this compares the project's platform
			// version with 4.5.0, independent of whether the facet install succeeded.
			if (projectSettings.compareVersion(
				versionMajor,
				versionMinor,
				versionMicro) >= 0) {
				// create dataservice folder
				IFolder dsFolder = project.getFolder(projectSettings
					.getDataserviceDirectory());
				// The dataservice folder is created with force and local flags set if it does not
				// exist yet.
				if (!dsFolder.exists())
					dsFolder.create(true, true, monitor);

				// copy obnonor-web-services.xml into the dataservice folder
				String platformLocation = projectSettings.getPlatformDirectory();

				// The web-service XML is copied out of the platform zip only when the platform
				// location is set, a platform file name is known and that file exists; otherwise
				// the copy is skipped.
				if (platformLocation != null && !platformLocation.equals("")) {
					// get the zipfile with the obnonor webservice xml
					String fn = PluginPreferenceStore.getPlatformFile(
						project,
						platformLocation);

					if (fn != null) {
						if (!(platformLocation.endsWith("/") || platformLocation
							.endsWith("\\"))) {
							platformLocation += File.separator;
						}

						// getCanonicalPath can throw IOException, which is why the method declares
						// it.
						File platformFile = new File(platformLocation + fn);
						if (platformFile.exists()) {
							ZipHelper.copyFileFromZipedSource(
								dsFolder,
								platformFile.getCanonicalPath(),
								PluginPreferenceStore
									.getObnonorWebServiceXmlLocation(),
								monitor);
						}
					}
				}

				// Web-service support is recorded whenever the version test passes, even if the
				// XML copy was skipped.
				projectSettings.addWebServiceSupport(true);
			}
		}

		if (supportType == NxSupportType.JAVA_PLATFORM) {
			fileName = PluginPreferenceStore.getAccessibilityPluginJarFileName();
			name = PluginPreferenceStore.getAccessibilityPluginName();
			folderName = PluginPreferenceStore.getAccessibilityPluginLocation();

			versionMajor = "4";
			versionMinor = "5";
			versionMicro = "0";

			if (InstallUtil.installPluginFacet(
				project,
				fileName,
				folderName,
				name,
				versionMajor,
				versionMinor,
				versionMicro,
				monitor)) {
				projectSettings.addAccessibilitySupport(true);
				// UI testing is switched on only after the accessibility facet installs, and only
				// if it is not already on.
				ObnonorProject nxProject = ObnonorProject.create(project);
				
				// enable UI testing for the project
				if(!nxProject.getUiTest()) {
					nxProject.setUiTest(true);
				}
			}
		}
		
	}
	
	/**
	 * Rewrites the startup script so it names newIndexFile instead of "java-index.xal". The path
	 * is the stored web folder plus a fixed relative script path, so a web folder ending in a
	 * separator such as "/WebContent/" gives a well-formed path. A missing settings object or
	 * missing file changes nothing.
	 */
	public static void updateClientParams(IProject project, String newIndexFile) {
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		if(settings == null) return;
		
		StringBuffer sb = new StringBuffer();
		
		String web = settings.getWebApplicationFolder();
		IFile paramsFile = project.getFile(web + "Obnonor/javascript/params.js");
		if(paramsFile.exists()) {
			try {
				// Lines are read with the platform default charset but written back below as
				// UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader(paramsFile.getContents()));
				String line = null;
				while((line = reader.readLine()) != null) {
					int ix = line.indexOf("java-index.xal");
					// Only a match after column 0 is rewritten: the line is cut at the match and
					// the new name plus a closing quote and comma appended, so a hypothetical `
					// url: "java-index.xal", // x` becomes `  url: "NEW",` and anything after the
					// old name is lost.
					if(ix > 0) {
						line = line.substring(0, ix) + newIndexFile + "\",";
					}
					// readLine drops line terminators, so every line is rejoined with "\n"
					// whatever it ended with before.
					sb.append(line + "\n");
				}
				reader.close();
				
				String data = sb.toString();
				ByteArrayInputStream in = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(data));
				// Written with force true and keepHistory false; any exception along the way is
				// printed and, if it occurs before this call, leaves the file as it was.
				paramsFile.setContents(in, true, false, new NullProgressMonitor());			
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True when any container entry's path shares at least one leading segment with the new
	 * entry's path, so a JRE container path with extra segments after JRE_CONTAINER still counts
	 * as present.
	 */
	private boolean containsEntry(IJavaProject javaProject, IClasspathEntry newEntry)
			throws JavaModelException {
		IClasspathEntry[] classpath= javaProject.getRawClasspath();
		for (int i= 0; i < classpath.length; i++) {
			if (classpath[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
				if (classpath[i].getPath().matchingFirstSegments(newEntry.getPath()) > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Exact path match against source entries only; containers and libraries with the same path do
	 * not count.
	 */
	private boolean containsSourceDirectory(IJavaProject javaProject, IPath sourcePath)
			throws JavaModelException {
		IClasspathEntry[] classpath= javaProject.getRawClasspath();
		for (int i= 0; i < classpath.length; i++) {
			if (classpath[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				if (classpath[i].getPath().equals(sourcePath)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks one source field against the project's current raw classpath as if that folder were
	 * added alone: the status is reset to OK, then the folder is rejected if it equals the other
	 * field, is an invalid folder path or names a non-folder resource. The resulting classpath is
	 * validated, and info messages report a replaced project-root source entry or a moved output
	 * folder.
	 */
	private void updateSrcFieldStatus(Text srcField, Button srcButton,
			StatusInfo srcStatus, Text otherField) {
		try {
			IJavaProject javaProject= JavaCore.create(project);
			IClasspathEntry[] classpathEntries= javaProject.getRawClasspath();
			IPath defaultOutputLocation= javaProject.getOutputLocation();

			// The Browse button follows whether a Java project handle exists.
			srcButton.setEnabled(javaProject != null);
			boolean isReplace = false;
			if (javaProject == null) {
				return;
			}

			srcStatus.setOK();
			IPath projPath= javaProject.getProject().getFullPath();

			String text= srcField.getText();
			if ((text != null) && (text.trim().length() != 0)) {
				// This field's text is trimmed but the other field's text is not, so " src" and
				// "src" count as the same while "src" and " src" do not.
				if (text.trim().equals(otherField.getText())) {
					srcStatus.setError("Client source directory and shared source directory cannot be the same.");
					return;
				}
				
				// The text is taken relative to the project, for example "/myproj" plus "client"
				// gives "/myproj/client".
				IPath path = projPath.append(text);

				IStatus pathStatus = fWorkspaceRoot.getWorkspace().validatePath(path.toString(),
						IResource.FOLDER);

				if (pathStatus.matches(IStatus.ERROR))  {
					srcStatus.setError(Messages.format(
							NewWizardMessages.NewSourceFolderWizardPage_error_InvalidRootName,
							pathStatus.getMessage()));
					return;
				}

				// A missing resource is accepted here because the folder is only created during
				// finish.
				IResource res = fWorkspaceRoot.findMember(path);
				if (res != null) { 
					// if exists, must be a folder
					if (res.getType() != IResource.FOLDER)  {
						srcStatus.setError(NewWizardMessages.NewSourceFolderWizardPage_error_NotAFolder);
						return;
					}
				}

				ArrayList<IClasspathEntry> newClasspathEntries= new ArrayList<IClasspathEntry>(classpathEntries.length + 1);
				int uniqueSrcFolderIndex = -1;

				// Copies the raw classpath and finds the source entry that uses the project root,
				// exactly as configureClassPaths does.
				for (int i = 0; i < classpathEntries.length; i++) {
					IClasspathEntry curr= classpathEntries[i];
					if (curr.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
						if (projPath.equals(curr.getPath())) {
							uniqueSrcFolderIndex = i;
						}
					}

					newClasspathEntries.add(curr);
				}

				// The simulated entry uses the default output, unlike the entry
				// configureClassPaths will create.
				IClasspathEntry newSourceEntry = JavaCore.newSourceEntry(path);

				Set<String> existingSourceFolders = new HashSet<String>();
				// Mirrors finish: a project-root source entry is replaced, otherwise the entry is
				// inserted after the existing source entries.
				if (uniqueSrcFolderIndex != -1) { // replace project src entry with the new src entry
					isReplace = true;
					newClasspathEntries.set(uniqueSrcFolderIndex, newSourceEntry);
				} else {
					insertAtEndOfCategory(
						JavaCore.newSourceEntry(path),
						newClasspathEntries);
				}

				IClasspathEntry[] ret = newClasspathEntries.toArray(
						new IClasspathEntry[newClasspathEntries.size()]);
				
		 		IJavaModelStatus javaStatus = JavaConventions.validateClasspath(javaProject, ret, defaultOutputLocation);

				// When validation fails and output is the project root, the check is retried with
				// the bin folder from the JDT preferences; passing there gives an info about the
				// moved output, otherwise the original validation message becomes the error.
				if (!javaStatus.isOK()) {
					if (defaultOutputLocation.equals(projPath)) {

						IPreferenceStore store= PreferenceConstants.getPreferenceStore();
						IPath newOutputLocation= projPath.append(store.getString(PreferenceConstants.SRCBIN_BINNAME));
						IStatus binStatus = JavaConventions.validateClasspath(javaProject, ret, newOutputLocation);
						if (binStatus.isOK()) {
							if (isReplace) { // replace output folder
								srcStatus.setInfo(Messages
										.format(NewWizardMessages.NewSourceFolderWizardPage_warning_ReplaceSFandOL,
												newOutputLocation.makeRelative().toString()));
							} else {
								srcStatus.setInfo(Messages
										.format(NewWizardMessages.NewSourceFolderWizardPage_warning_ReplaceOL,
												newOutputLocation.makeRelative().toString()));
							}
							return;
						}
					}
					srcStatus.setError(javaStatus.getMessage());
					return;
				}

				// The classpath validated as is, but the project-root source entry would be
				// replaced, so the user gets an info message.
				if (isReplace) { // replace output folder
					srcStatus
							.setInfo(NewWizardMessages.NewSourceFolderWizardPage_warning_ReplaceSF);
					return;
				}

				if (!existingSourceFolders.isEmpty()) {
					srcStatus
							.setInfo(Messages
									.format(NewWizardMessages.NewSourceFolderWizardPage_warning_AddedExclusions_plural,
											String.valueOf(existingSourceFolders
													.size())));
					return;
				}
			}
		} catch (JavaModelException e) {
			LogFactory.getLog(this.getClass().getName()).exception(
					e);
		}
	}
	
	/**
	 * Inserts the entry after the first contiguous run of entries of the same kind. For example
	 * [SRC a, SRC b, CON jre] plus a SRC entry gives index 2, and [CON jre] plus a SRC entry puts
	 * it at index 0 because no source entry exists; other kinds without a match go to the end.
	 */
	private void insertAtEndOfCategory(IClasspathEntry entry, List<IClasspathEntry> entries) {
		int size= entries.size();
		IClasspathEntry[] oldEntries= entries.toArray(new IClasspathEntry[size]);
		int index= 0;
		// find the first entry of the same kind
		while (index < size && oldEntries[index].getEntryKind() != entry.getEntryKind()) {
			index++;
		}
		if (index < size) {
			// insert after the last entry of that kind
			index++;
			// Only the run starting at the first match is skipped, so a later separated group of
			// the same kind is not considered.
			while (index < size && oldEntries[index].getEntryKind() == entry.getEntryKind()) {
				index++;
			}
			entries.add(index, entry);
			return;
		}
		switch (entry.getEntryKind()) {
		case IClasspathEntry.CPE_SOURCE:
			entries.add(0, entry);
			break;
		default:
			entries.add(entry);
			break;
		}
	}
}
