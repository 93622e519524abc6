package com.obnonor.arex.wizards.data.mco;

import com.obnonor.common.dialog.NxContainerSelectionDialog;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.io.File;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionValidator;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.w3c.dom.Document;

/**
 * Wizard page for defining a JavaScript MCO.
 */
public class CreateArexMCODefinitionWizardPage extends WizardPage  
{	
	private static final String JS_EXT = ".js";
	
	private static final String SRC_JS = "src-js";
	
	private static final String JSON_TEMPLATE_FILE = "JSONDataSourceTemplate.js";

	private static final String PAGE_NAME = "CreateArexMCODefinitionWizardPage";
	
	private EventModel eventModel;

	private Text mcoIdText;

	private ModifyListener mcoModifyListener;
	
	private Text fileNameText;

	private ModifyListener fileModifyListener;

	private Text sourceFolderText;
	
	private Document designerDocument;

	public CreateArexMCODefinitionWizardPage(EventModel model)
	{
		super(PAGE_NAME);
		eventModel = model;
		setTitle("JavaScript MCO");
		setDescription("Specify the parameters for the Managed Client Object.");
		
		designerDocument = eventModel.getElementModel().getDesigner().getFileDocument();
	}

	/**
	 * This method makes the given string's first character upper case.
	 * @param str String
	 * @return String The given string with its first character upper case
	 */
	private String toFirstUpperCase(String str) {
		// Strings shorter than two characters are changed as a whole; an empty string stays empty.
		if (str.length() < 2)
			return str.toUpperCase();
		else
			return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * This method makes the given string's first character lower case.
	 * @param str String
	 * @return String The given string with its first character lower case
	 */
	private String toFirstLowerCase(String str) {
		if (str.length() < 2)
			return str.toLowerCase();
		else
			return str.substring(0, 1).toLowerCase() + str.substring(1);
	}
	/**
	 * This method handles determining the MCOID property given the file name
	 * property entry.
	 */
	private void handleFileNameChanged() {
		// getFileNameWithoutExt appends ".js" when no dot is present and then strips it again, so
		// "Foo" and "Foo.js" both give "Foo". "Foo.txt" keeps its extension.
		String fileName = getFileNameWithoutExt();
		String mcoId = getMCOID();

		// If the filename was changed AND the MCOID is "different", we do not
		// want to modify the MCOID, i.e. previous set
		if (fileName != null && fileName.length() > 0) {			
			String lowerCaseFileName = toFirstLowerCase(fileName);
			// if the mcoName is not also initialized, use filename as the
			// default for it
			if (mcoId != null && mcoId.length() > 0) {
				String lowerCaseMcoId = toFirstLowerCase(mcoId);
				// If we have not tracking, OR the MCOID is the same (upto a "s"
				// - singular/plural - AS the filename, we will still track the
				// fileName. Note, if the user had "frozen" the MCO name, this
				// will be false, and no tracking will take place.
				if (lowerCaseFileName.equals(lowerCaseMcoId
						.substring(0, lowerCaseMcoId.length() - 1))
						|| lowerCaseMcoId.equals(lowerCaseFileName.substring(0,
								(lowerCaseFileName.length() - 1)))) {
					setMCOID(lowerCaseFileName);
				}
			}
			else {
				setMCOID(lowerCaseFileName);				
			}
		}
		else
			setMCOID("");
	}

	/**
	 * This method handles determining the file name property given the MCOID
	 * property entry.
	 */
	private void handleMcoIDChanged() {
		String fileName = getFileNameWithoutExt();
		String mcoId = getMCOID();
		
		// If the mcoId was changed AND the filename is "different", we do not
		// want to modify the filename, i.e. previous set
		if (mcoId != null && mcoId.length() > 0) {
			String upperCaseMcoId = toFirstUpperCase(mcoId);
			
			// if the filename is not also initialized, use MCOID as default for
			// filename
			if (fileName != null && fileName.length() > 0) {			
				String lowerCaseFileName = toFirstLowerCase(fileName);
				String lowerCaseMcoId = toFirstLowerCase(mcoId);
				// If we have not tracking, OR the files name is the same (upto
				// a "s" - singular/plural - AS the MCOID, we will still track
				// the MCOID. Note, if the user had "frozen" the filename, this
				// will be false, and no tracking will take place.
				if (lowerCaseFileName.equals(lowerCaseMcoId
						.substring(0, lowerCaseMcoId.length() - 1))
						|| lowerCaseMcoId.equals(lowerCaseFileName.substring(0,
								(lowerCaseFileName.length() - 1)))) {
					setFileName(upperCaseMcoId);
				}
			}
			else
				setFileName(upperCaseMcoId);
		}
		else 
			setFileName("");
	}
	
	/**
	 * @see IDialogPage
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 5;
		
		container.setLayout(layout);
		
		// Create labels for MCOID name
		Label label = new Label(container, SWT.NULL);
		label.setText("MCO ID:");

		// Create and initialize the MCOID name field
		mcoIdText = new Text(container, SWT.BORDER);
		GridData mcoIdData = new GridData(GridData.FILL_HORIZONTAL);
		mcoIdText.setLayoutData(mcoIdData);
		mcoModifyListener = new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// special treatment for the MCOID and ServiceName field
				// make filename according to MCOID/ServiceName changed
				handleMcoIDChanged();
				
				validatePage();
			}			
		};
		mcoIdText.addModifyListener(mcoModifyListener);

		// Skip a cell
		label = new Label(container, SWT.NULL);

		// HORIZONTAL BREAK
		Label horizontalBreak = new Label(container, SWT.HORIZONTAL|SWT.SEPARATOR);
		GridData breakData = new GridData(GridData.FILL_HORIZONTAL);
		breakData.horizontalSpan = 3;
		horizontalBreak.setLayoutData(breakData);
		
		// Create labels and fields for file generation
		label = new Label(container, SWT.NULL);
		label.setText("Source folder:");

		// Create and initialize the file name field
		Composite sourceFolderComposite = new Composite(container, SWT.NONE);
		GridData sourceFolderCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		sourceFolderComposite.setLayoutData(sourceFolderCompositeData);
		GridLayout sourceFolderLayout = new GridLayout();
		sourceFolderLayout.numColumns = 2;
		sourceFolderLayout.marginWidth = 0;
		sourceFolderLayout.marginHeight = 0;
		sourceFolderLayout.verticalSpacing = 0;
		sourceFolderLayout.horizontalSpacing = 0;
		sourceFolderComposite.setLayout(sourceFolderLayout);
		Text rootEdit = new Text(sourceFolderComposite, SWT.BORDER | SWT.READ_ONLY); // Not using disabled flag as the color does not look consistent
		String webAppFolder = ObnonorProjectSettings.getInstance(eventModel.getProject()).getWebApplicationFolder();
		// The leading character of the web application folder setting is skipped, so the value is
		// expected to start with a separator.
		rootEdit.setText(webAppFolder.substring(1));
		sourceFolderText = new Text(sourceFolderComposite, SWT.BORDER);
		GridData sourceFolderData = new GridData(GridData.FILL_HORIZONTAL);
		sourceFolderText.setLayoutData(sourceFolderData);
		sourceFolderText.addModifyListener(
			new ModifyListener(){
	
				public void modifyText(ModifyEvent event) {
					// special treatment for the MCOID and ServiceName field
					// make filename according to MCOID/ServiceName changed
					handleMcoIDChanged();
					
					validatePage();
				}
	
			});
	
		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		SWTUtil.setButtonDimensionHint(button);
		button.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (eventModel != null) {
						IProject project = eventModel.getProject();
						String webAppFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
						IFolder wf = project.getFolder(webAppFolder);
						IFolder sf = wf.getFolder(SRC_JS);
						NxContainerSelectionDialog fd = new NxContainerSelectionDialog(Display.getDefault().getActiveShell(), wf, sf, true, "Enter or select the parent folder:"); 				
						
						fd.setValidator(new ISelectionValidator() {
							public String isValid(Object selection) {
								if (selection instanceof IPath) {
									String errorMsg = validatePath((IPath) selection);
									return errorMsg;
								}
								return null;
							}
						});
						
						int code = fd.open();
						
						if (code == Dialog.OK) {
							Object[] result = fd.getResult();
							if (result[0] instanceof IPath) {
								IPath p = ((IPath) result[0]).makeRelative();
								// The project and web application folder segments are dropped, so
								// the text field holds a path relative to the web application
								// folder, e.g. "/Proj/WebRoot/src-js/lib" becomes "src-js/lib".
								p = p.removeFirstSegments(1 + new Path(webAppFolder).segmentCount()); // project name and web application folder
								sourceFolderText.setText(p.toString());				
							}
						}			
					}		
				}
			});
			
		// HORIZONTAL BREAK
		Label horizontalBreak2 = new Label(container, SWT.HORIZONTAL|SWT.SEPARATOR);
		GridData breakData2 = new GridData(GridData.FILL_HORIZONTAL);
		breakData2.horizontalSpan = 3;
		horizontalBreak2.setLayoutData(breakData2);

		// Create labels and fields for file generation
		label = new Label(container, SWT.NULL);
		label.setText("File name:");

		// Create and initialize the file name field
		fileNameText = new Text(container, SWT.BORDER);
		GridData fileNameData = new GridData(GridData.FILL_HORIZONTAL);
		fileNameText.setLayoutData(fileNameData);
		fileModifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// make MCOID according to the file name change
				handleFileNameChanged();
				
				validatePage();
			}
		};
		fileNameText.addModifyListener(fileModifyListener);

		// Skip a cell
		label = new Label(container, SWT.NULL);

		setControl(container);

		// The generated ID is set after all listeners are attached, so it also derives the initial
		// file name. initializeParameters then replaces that file name with a free default.
		// Because that file name no longer matches, the ID is left alone.
		mcoIdText.setText(IDGenerator.getID("jsMco", designerDocument));
		
		initializeParameters();
	}
	
	
	private void initializeParameters()
	{
		if (eventModel != null) {
			IProject project = eventModel.getProject();
			sourceFolderText.setText(SRC_JS);
			fileNameText.setText(getDefaultFilename(project));
		}

	}
	public String getDefaultFilename(IProject project) {
		String fileNameTemp = "JsMco";
		String fileName = fileNameTemp;
		int mcoNum = 0;
		String projectPath = project.getLocation().toPortableString();
		// A separator is added only when missing, so the concatenated path has exactly one
		// separator between the parts.
		if (projectPath != null && !projectPath.endsWith("/") && ! projectPath.endsWith("\\")) {
			projectPath += File.separator;
		}
		
		String webAppFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
		if (webAppFolder != null && ! webAppFolder.endsWith("/") && ! webAppFolder.endsWith("\\")) {
			webAppFolder += File.separator;
		}
		
        String pathToJsSrc = projectPath + webAppFolder + SRC_JS + File.separator;
        String pathTemp = "";
        // Numbered candidates are tried until no file exists, e.g. JsMco.js, JsMco1.js, JsMco2.js.
        // This checks the file system directly, not the workspace.
        while( true)
        {
        	pathTemp = pathToJsSrc + fileNameTemp + JS_EXT;
        	File pFile = new File(pathTemp);
        	if( pFile.exists() )
        	{
        		// Generate a new temporary name
        		mcoNum++;
        		fileNameTemp = fileName + mcoNum;
        	}
        	else
        	{
        		// No existing name was found, this is our new name
        		break;
        	}
        }
        return fileNameTemp + JS_EXT;
	}

	private void validatePage() {
		
		String webAppFolder = ObnonorProjectSettings.getInstance(eventModel.getProject()).getWebApplicationFolder();
		// Check if non empty value exists
		String mcoIdValue = mcoIdText.getText();
		// Checks run in order and stop at the first failure. This order decides which single error
		// message the user sees.
		if (mcoIdValue != null && mcoIdValue.trim().length() > 0){
			// We need to check if the given id already exists as an existing MCO service, if so, no good, we will not allow saving...
			if (designerDocument != null && NodeUtil.getElementById(designerDocument, mcoIdValue.trim()) != null) {
				setErrorMessage("ID '" + mcoIdValue + "' is already defined, please specify different id.");
				setPageComplete(false);
				return;
			}

			if (getSourceFolder() == null || getSourceFolder().length() <= 0 ) {
				setErrorMessage("Please specify a valid source folder name.");
				setPageComplete(false);
				return;
			}
			
			// Make sure this is a valid workspace path
			String errorMsg = validatePath(eventModel.getProject().getFolder(webAppFolder).getFolder(getSourceFolder()).getFullPath());
			if (errorMsg != null) {
				setErrorMessage(errorMsg);
				setPageComplete(false);
				return;
			}

			if (fileNameText.getText() == null || fileNameText.getText().trim().length() <= 0){
				setErrorMessage("Please specify a valid source file name.");
				setPageComplete(false);
				return;			
			}
			
			String filename = fileNameText.getText();
			// Checks the raw text, not getFileName(), so the validated name can differ from the
			// created one by the added ".js".
			if (!(new Path("").isValidPath(filename))) {
				setErrorMessage(NLS.bind(IDEWorkbenchMessages.ResourceGroup_invalidFilename, filename));
				setPageComplete(false);
				return;
			}
			
			IFolder sf = eventModel.getProject().getFolder(webAppFolder);
			if (getSourceFolder() != null && getSourceFolder().length() > 0) {
				sf = sf.getFolder(getSourceFolder());
			}
			
			IFile sourcefile = sf.getFile(getFileName());
			errorMsg = validatePath(sourcefile.getFullPath());
			if (errorMsg != null) {
				setErrorMessage(errorMsg);
				setPageComplete(false);
				return;
			}
			
			// This checks the name that getFileName() will create, so typing "Foo" also detects an
			// existing "Foo.js".
			if (sourcefile != null && sourcefile.exists()) {
				setErrorMessage(getFileName() + " already exists, please specify different source file name.");
				setPageComplete(false);
				return;
			}
		}
		else{
			setErrorMessage("Please specify a valid MCO id.");
			setPageComplete(false);
			return;			
		}
		
		// The handler ID and text are pushed into the event model only after every check has
		// passed.
		setPageComplete(true);
		setErrorMessage(null);
		eventModel.setHandlerID(getMCOID());
		eventModel.setHandlerText("mco:" + getMCOID());
	}
	
	/**
	 * Returns the MCO Identifier value.
	 * @return String the MCO Identifier value
	 */
	public String getMCOID(){
		return mcoIdText.getText().trim();
	}

	/**
	 * Sets the MCOID name property.
	 */
	public void setMCOID(String name) {
		// The listener is removed while setting the text so that programmatic updates do not
		// re-enter the tracking logic; without this, updating the ID would update the file name,
		// which would update the ID again.
		mcoIdText.removeModifyListener(mcoModifyListener);
		mcoIdText.setText(name);
		mcoIdText.addModifyListener(mcoModifyListener);
	}

	/**
	 * Returns the Source Folder name value.
	 * @return String the Source Folder name value
	 */
	public String getSourceFolder(){
		return sourceFolderText.getText().trim();
	}

	/**
	 * Returns the source file name given the entered value.
	 * If an extension is not provided for the file name, it defaults
	 * to “js”. The extension is then appended to the fileName.
	 * @return String the source file name
	 */
	public String getFileName() {
		// get the entered file name
		String fileName = fileNameText.getText().trim();
		// check if an extension already exists
		int l = fileName.lastIndexOf('.');
		// Only a name with no dot at all gets ".js"; any other extension, or a trailing dot, is
		// kept as entered.
		if (l == -1) {
			StringBuffer fname = new StringBuffer(fileNameText.getText().trim());
			final String defaultExtension =
				JS_EXT.substring(1);
			fname.append(".");
			fname.append(defaultExtension);
			fileName = fname.toString();
		}
		return fileName;
	}
	
	/**
	 * Returns the source file name without its ".js" extension.
	 * @return String the source file name without the ".js" extension
	 */
	public String getFileNameWithoutExt() {
		// get the entered file name
		String fileName = getFileName();
		// strip the .js extension if present
		if (fileName.endsWith(JS_EXT)) {
			// The 3 here is the length of JS_EXT.
			return fileName.substring(0, fileName.length()-3);
		}
		return fileName;
	}

	/**
	 * Sets the filename property.
	 * Appends the "js" extension if the filename has none, then sets the property.
	 * 
	 * @param 	fileName String
	 */
	public void setFileName(String fileName) {
		// The file name listener is detached for the same reason as in setMCOID, so an update from
		// the MCO ID does not feed back into handleFileNameChanged.
		fileNameText.removeModifyListener(fileModifyListener);
		if (fileName != null && fileName.length() > 0) {
			// check if an extension is present
			int i = fileName.lastIndexOf('.');
			if (i == -1) {
				StringBuffer fname = new StringBuffer(fileName.trim());
				final String defaultExtension =
					JS_EXT.substring(1);
				fname.append(".");
				fname.append(defaultExtension);
				fileName = fname.toString();
				
			}
			fileNameText.setText(fileName);
		}
		else
			fileNameText.setText("");
		fileNameText.addModifyListener(fileModifyListener);
	}
	
	private String getCreatedType() {
		String webAppFolder = ObnonorProjectSettings.getInstance(eventModel.getProject()).getWebApplicationFolder();
		IFolder sf = eventModel.getProject().getFolder(webAppFolder);
		if (getSourceFolder() != null && getSourceFolder().trim().length() > 0) {
			sf = sf.getFolder(getSourceFolder());
		}
		IFile ifile = sf.getFile(getFileName());
		IPath spath = ifile.getFullPath();
		// Drops the project and web application folder segments, giving a path relative to the web
		// root, e.g. "src-js/JsMco.js".
		spath = spath.removeFirstSegments(1 + new Path(webAppFolder).segmentCount()); // project name and web application folder (e.g. WebRoot, WebContent, etc)
		return spath.toString();
	}
	
	
	protected boolean performFinish() {
		// The file is created before the designer element, and any failure there is only printed.
		// The MCO element is still added even when no file was created.
		createTemplateFile();
		// Handle updating the Designer document with the new MCO reference
		String createdType = getCreatedType();
		ObnonorXmlEditor editor = DesignerIDEHelper
		.getEditorForDesigner(eventModel.getElementModel().getDesigner());
		if (editor != null) {
			// The element name is the file name without its extension, e.g. "JsMco" from
			// "src-js/JsMco.js".
			editor.getObnonorVisualEditor().createJavaScriptMcoElement(new Path(createdType).removeFileExtension().lastSegment(), createdType, getMCOID(), true);
		}

		return true;
	}
	
	/**
	 * Creates the source file template.
	 */
	private IFile createTemplateFile()
	{
		IProject project = eventModel.getProject();
		String webAppFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
		IFolder wf = project.getFolder(webAppFolder);
		try {
			IFile f = FileUtil.createFolder(wf, getSourceFolder()).getFile(getFileName());
			// An existing file is never overwritten; in that case null is returned.
			if (f != null && ! f.exists()) {
				// The template is loaded relative to this class's package.
				InputStream is = this.getClass().getResourceAsStream(JSON_TEMPLATE_FILE);
				f.create(is, false, null);
				return f;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String validatePath(IPath p) {
		// Every path is validated as a folder path, including the full file path checked in
		// validatePage.
		IStatus result = ResourcesPlugin.getWorkspace().validatePath(p.toString(), IResource.FOLDER);
		String errorMsg = null;
		if (!result.isOK()) {
			errorMsg = result.getMessage();
		}  
		return errorMsg;				
	}
}
