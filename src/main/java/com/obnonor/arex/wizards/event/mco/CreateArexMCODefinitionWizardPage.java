package com.obnonor.arex.wizards.event.mco;

import com.obnonor.common.dialog.NxContainerSelectionDialog;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.lucene.demo.html.HTMLParser;
import org.apache.lucene.demo.html.Token;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.dialogs.ISelectionValidator;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.w3c.dom.Document;

/**
 * When creating js mco, this page is to choose the source file information.
 */
public class CreateArexMCODefinitionWizardPage extends WizardPage {
	
	private static final String JS_EXT = ".js";
	private static final String SRC_JS = "src-js"; //$NON-NLS-1$
	private static final String INCLUDE_XAPCORE_JS = "src=\"nxAjax/lib/xapcore.js\""; //$NON-NLS-1$
	private static final String AJAX_INDEX_HTML = "ajax-index.html"; //$NON-NLS-1$
	private static final String PAGE_NAME = "CreateArexMCODefinitionWizardPage"; //$NON-NLS-1$
	//Model
	private EventModel eventModel;
	// Controls...
	private Text mcoIdText;
	private ModifyListener mcoModifyListener;
	private Text fileNameText;
	private ModifyListener fileModifyListener;
	private Text sourceFolderText;
	//Document
	private Document designerDocument;

	/**
	 * Constructor
	 * 
	 * @param eventModel model of the event the MCO is created for
	 */
	public CreateArexMCODefinitionWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		this.eventModel = eventModel;
		setTitle("JavaScript MCO");
		setDescription("Specify the parameters for the Managed Client Object.");
		this.designerDocument = eventModel.getElementModel().getDesigner()
				.getFileDocument();
	}

	/**
	 * An empty string comes back unchanged. "a" becomes "A", and "jsMco" becomes "JsMco".
	 */
	private String toFirstUpperCase(String mco) {
		if (mco.length() < 2) {
			return mco.toUpperCase();

		} else {
			mco = mco.substring(0, 1).toUpperCase() + mco.substring(1);
			return mco;
		}
	}

	/**
	 * An empty string comes back unchanged. "JsMco" becomes "jsMco".
	 */
	private String toFirstLowerCase(String mco) {
		if (mco.length() < 2) {
			return mco.toLowerCase();

		} else {
			mco = mco.substring(0, 1).toLowerCase() + mco.substring(1);
			return mco;
		}
	}

	/**
	 * If file name changed
	 */
	private void handleFileNameChanged() {
		// An empty field still reaches here as "": getFileName turns it into ".js", and the ".js"
		// is then stripped again.
		String fileName = getFileNameWithoutExt();
		String mco = getMCOID();
		if (fileName == null || fileName.length() <= 0) {
			setMCOID("");
		} else {
			fileName = toFirstLowerCase(fileName);
			if (mco == null || mco.length() <= 0) {
				setMCOID(fileName);
			} else {
				mco = toFirstLowerCase(mco);
				// Keeps the two fields in step only while they differ by one trailing character,
				// i.e. while the user is typing into or deleting from one of them. For example,
				// file "JsMco1" becomes "jsMco1", and id "jsMco" equals that minus its last
				// character, so the id follows to "jsMco1". Once the user has given the id its own
				// value, the two no longer match and the id is left alone. Both values are
				// non-empty here, so the substrings cannot go negative.
				if (fileName.equals(mco.substring(0, mco.length() - 1))
						|| mco.equals(fileName
								.substring(0, fileName.length() - 1))) {
					setMCOID(fileName);
				}
			}
		}
	}

	/**
	 * If mco id changed
	 */
	private void handleMcoIDChanged() {
		String fileName = getFileNameWithoutExt();
		String mco = getMCOID();
		if (mco == null || mco.length() <= 0) {
			setFileName("");
		} else {
			if (fileName == null || fileName.length() <= 0) {
				setFileName(toFirstUpperCase(mco));
			} else {
				fileName = toFirstLowerCase(fileName);
				mco = toFirstLowerCase(mco);
				// Mirror of the rule in handleFileNameChanged. The comparison is done in
				// first-lower-case form, but the file name is written back first-upper-case: id
				// "jsMco1" gives file "JsMco1.js".
				if (fileName.equals(mco.substring(0, mco.length() - 1))
						|| mco.equals(fileName.substring(0,
								fileName.length() - 1))) {
					setFileName(toFirstUpperCase(mco));
				}
			}
		}
	}

	/**
	 * Creates the content control.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 5;
		container.setLayout(layout);
		// Mco ID
		Label label = new Label(container, SWT.NONE);
		label.setText("MCO ID:");
		mcoIdText = new Text(container, SWT.BORDER);
		mcoIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mcoModifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleMcoIDChanged();
				validatePage();
			}
		};
		mcoIdText.addModifyListener(mcoModifyListener);
		label = new Label(container, SWT.NONE);
		// SEPERATOR
		Label seperator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		seperator.setLayoutData(gridData);
		// Source Folder...
		label = new Label(container, SWT.NONE);
		label.setText("Source folder:");
		Composite sourceFolderContainer = new Composite(container, SWT.NONE);
		GridData sfContainerGridData = new GridData(GridData.FILL_HORIZONTAL);
		sourceFolderContainer.setLayoutData(sfContainerGridData);
		GridLayout sourceCompositeGridLayout = new GridLayout();
		sourceCompositeGridLayout.numColumns = 2;
		sourceCompositeGridLayout.marginWidth = 0;
		sourceCompositeGridLayout.marginHeight = 0;
		sourceCompositeGridLayout.verticalSpacing = 0;
		sourceCompositeGridLayout.horizontalSpacing = 0;
		sourceFolderContainer.setLayout(sourceCompositeGridLayout);
		Text nxSourceFolder = new Text(sourceFolderContainer, SWT.BORDER
				| SWT.READ_ONLY);
		String webRoot = ObnonorProjectSettings
				.getInstance(eventModel.getProject()).getWebApplicationFolder();
		// Drops the first character of the web application folder for display, so the folder is
		// expected to start with a separator. An empty folder setting would throw here.
		nxSourceFolder.setText(webRoot.substring(1));
		sourceFolderText = new Text(sourceFolderContainer, SWT.BORDER);
		sourceFolderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sourceFolderText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("Browse...");
		SWTUtil.setButtonDimensionHint(browseButton);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (eventModel != null) {
					IProject project = eventModel.getProject();
					IFolder rootFolder = project
							.getFolder(ObnonorProjectSettings.getInstance(
									project).getWebApplicationFolder());
					IFolder baseFolder = rootFolder.getFolder(SRC_JS);
					NxContainerSelectionDialog dialog = new NxContainerSelectionDialog(
							Display.getDefault().getActiveShell(), rootFolder,
							baseFolder, true, "Enter or select the parent folder:");

					dialog.setValidator(new ISelectionValidator() {
						public String isValid(Object selection) {
							if (selection instanceof IPath) {
								return validatePath((IPath) selection);
							}
							return null;
						}

					});

					if (dialog.open() == Window.OK) {
						Object[] objects = dialog.getResult();
						if (objects[0] instanceof IPath) {
							IPath path = (IPath) objects[0];
							path = path.makeRelative();
							// The dialog path starts with the project and the web application
							// folder. Removing those two segments leaves the path relative to the
							// web application folder, as sourceFolderText expects. This only holds
							// when the web application folder is a single segment.
							path = path.removeFirstSegments(2);
							sourceFolderText.setText(path.toString());
						}
					}
				}
			}

		});
		// SEPERATOR
		Label seperator1 = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		seperator1.setLayoutData(gridData);
		// File name...
		label = new Label(container, SWT.NONE);
		label.setText("File name:");
		fileNameText = new Text(container, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileModifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleFileNameChanged();
				validatePage();
			}
		};
		fileNameText.addModifyListener(fileModifyListener);
		label = new Label(container, SWT.NONE);
		setControl(container);
		// initial id
		mcoIdText.setText(IDGenerator.getID("jsMco", designerDocument));
		initializeParameters();
	}


	/**
	 * Initial MCO Properties
	 */
	private void initializeParameters() {
		if (eventModel != null) {
			IProject project = eventModel.getProject();
			sourceFolderText.setText(SRC_JS);
			fileNameText.setText(getDefaultFilename(project));
		}
	}

	/**
	 * Gets a default filename with extension for the MCO filename. Default
	 * naming: 1. JsMco.js 2. JsMco1.js, etc.
	 */
	public String getDefaultFilename(IProject project) {
		String defaultFileName = "JsMco"; //$NON-NLS-1$
		String validFileName = defaultFileName;
		int counter = 0;
		// Probes the local file system, not the workspace, so a file that exists on disk but is
		// not refreshed still counts as taken.
		String webContentFolder = project.getLocation().toPortableString();
		if (webContentFolder == null || webContentFolder.endsWith("/") //$NON-NLS-1$
				|| webContentFolder.endsWith("\\")) { //$NON-NLS-1$
			// Don't append a file separator
		} else {
			webContentFolder += File.separator;
		}
		String webApplicationFolder = ObnonorProjectSettings.getInstance(
				project).getWebApplicationFolder();
		if (webApplicationFolder == null || webApplicationFolder.endsWith("/") //$NON-NLS-1$
				|| webApplicationFolder.endsWith("\\")) { //$NON-NLS-1$
			// Don't append a file separator
		} else {
			webApplicationFolder += File.separator;
		}
		webApplicationFolder += SRC_JS;
		webApplicationFolder += File.separator;
		String srcFolder = webContentFolder + webApplicationFolder;
		// Tries JsMco.js, then JsMco1.js, JsMco2.js and so on, and returns the first name with no
		// file on disk. The loop ends as soon as a name is free.
		while (true) {
			File file = new File(srcFolder + validFileName + JS_EXT);
			if (!file.exists()) {
				return validFileName + JS_EXT;
			}
			counter++;
			validFileName = defaultFileName + counter;
		}
	}

	/**
	 * Checks to see we are all good Enables/disables buttons as appropriate
	 * Emits status messages
	 */
	private void validatePage() {
		// Checks run in order and stop at the first failure: id present, id has no white space, id
		// unused in the designer document, source folder, then file name. The handler id is copied
		// into the model only when every check passes.
		String baseFolder = ObnonorProjectSettings
				.getInstance(eventModel.getProject())
				.getWebApplicationFolder();
		// Checks Mco ID
		String id = mcoIdText.getText();
		if (id == null || id.trim().length() <= 0) {
			setErrorMessage("Please specify a valid MCO id.");
			setPageComplete(false);
			return;
		}
		if (!IDGenerator.isValidStringValue(id)) {
			setErrorMessage("ID '" + id
					+ "' is not a valid string, contains invalid white space.");
			setPageComplete(false);
			return;
		}
		if (designerDocument != null) {
			if (!IDGenerator.isValidID(id, designerDocument)) {
				setErrorMessage("ID '" + id
						+ "' is already defined, please specify different id.");
				setPageComplete(false);
				return;
			}
		}
		// Checks Source Folder
		if (getSourceFolder() == null || getSourceFolder().length() <= 0) {
			setErrorMessage("Please specify a valid source folder name.");
			setPageComplete(false);
			return;
		}
		// The path is checked as a folder even though the file path is checked the same way below.
		// Only the path syntax is checked here; the folder does not have to exist.
		String errorMsg = validatePath(eventModel.getProject().getFolder(
				baseFolder).getFolder(getSourceFolder()).getFullPath());
		if (errorMsg != null) {
			setErrorMessage(errorMsg);
			setPageComplete(false);
			return;
		}
		// Checks File Name
		if (fileNameText.getText() == null
				|| fileNameText.getText().trim().length() <= 0) {
			setErrorMessage("Please specify a valid source file name.");
			setPageComplete(false);
			return;
		} else {
			String fileName = fileNameText.getText();
			// Checks the raw text, not getFileName, so a name without an extension is checked
			// without the ".js" that is added later.
			if (!new Path("").isValidPath(fileName)) { //$NON-NLS-1$
				setErrorMessage(NLS.bind(
						IDEWorkbenchMessages.ResourceGroup_invalidFilename,
						fileName));
				setPageComplete(false);
				return;
			}
			IFolder baseContainer = eventModel.getProject().getFolder(
					baseFolder);
			if (getSourceFolder() != null && getSourceFolder().length() > 0) {
				baseContainer = baseContainer.getFolder(getSourceFolder());
			}

			IFile jsFileHandle = baseContainer.getFile(getFileName()); // get
																				// IFile
																				// handle
			IPath filePath = jsFileHandle.getFullPath();
			errorMsg = validatePath(filePath);
			if (errorMsg != null) {
				setErrorMessage(errorMsg);
				setPageComplete(false);
				return;
			}
			if (jsFileHandle != null && jsFileHandle.exists()) {
				setErrorMessage(getFileName()
						+ " already exists, please specify different source file name.");
				setPageComplete(false);
				return;
			}
			// Other checks...
			setPageComplete(true);
			setErrorMessage(null);
			// Sets id
			eventModel.setHandlerID(getMCOID());
		}
	}

	/**
	 * Gets Mco id
	 */
	public String getMCOID() {
		return mcoIdText.getText().trim();
	}

	/**
	 * Sets mco id
	 */
	public void setMCOID(String id) {
		// The listener is detached so that setting the id programmatically does not call
		// handleMcoIDChanged. That call would set the file name, whose own listener would set the
		// id again.
		this.mcoIdText.removeModifyListener(mcoModifyListener);
		this.mcoIdText.setText(id);
		this.mcoIdText.addModifyListener(mcoModifyListener);
	}

	/**
	 * Gets Source folder name
	 */
	public String getSourceFolder() {
		return sourceFolderText.getText().trim();
	}

	/**
	 * returns the source file name
	 */
	public String getFileName() {
		String fileName = fileNameText.getText().trim();
		if (fileName.lastIndexOf(".") == -1) { //$NON-NLS-1$
			StringBuffer sb = new StringBuffer(fileNameText.getText().trim());
			String extension = "js"; //$NON-NLS-1$ 
			sb.append("."); //$NON-NLS-1$
			sb.append(extension);
			fileName = sb.toString();
		}
		return fileName;
	}
	
	public String getFileNameWithoutExt() {
		String fileName = getFileName();
		if (fileName.endsWith(JS_EXT)) {
			fileName = fileName.substring(0, fileName.length() - JS_EXT.length());
		}
		return fileName;
	}

	/**
	 * Sets the Source File Name
	 */
	
	public void setFileName(String fileName) {
		// Detached for the same reason as in setMCOID, so the two fields do not keep updating each
		// other.
		this.fileNameText.removeModifyListener(fileModifyListener);
		if (fileName == null || fileName.length() <= 0) {
			this.fileNameText.setText("");
		} else {
			if (fileName.lastIndexOf(".") == -1) { //$NON-NLS-1$
				StringBuffer sb = new StringBuffer(fileName.trim());
				String extension = "js"; //$NON-NLS-1$
				sb.append("."); //$NON-NLS-1$
				sb.append(extension);
				fileName = sb.toString();
			}

			this.fileNameText.setText(fileName);
		}
		this.fileNameText.addModifyListener(fileModifyListener);
	}

	/**
	 * Gets the source file's path without its first two segments
	 */
	private String getCreatedType() {
		String baseFolder = ObnonorProjectSettings.getInstance(
				eventModel.getProject()).getWebApplicationFolder();
		IFolder baseContainer = eventModel.getProject().getFolder(baseFolder);
		if (getSourceFolder() != null && getSourceFolder().trim().length() > 0) {
			baseContainer = baseContainer.getFolder(getSourceFolder());
		}
		IFile jsFileHandle = baseContainer.getFile(getFileName()); // get
																	// IFile
																	// handle
		IPath filePath = jsFileHandle.getFullPath();
		// Removes the project and web application folder segments, so "/proj/web/src-js/JsMco.js"
		// becomes "src-js/JsMco.js". This path is the one written into the document and into
		// ajax-index.html.
		return filePath.removeFirstSegments(2).toString();
	}

	/**
	 * Gets js content
	 */
	protected String getJSContent() {
		// The constructor comes first, and the methods from the next page, if it is a
		// CreateArexMCOMethodWizardPage, are appended after it.
		String content = getConstructor(this.getFileName());
		IWizardPage nextPage = this.getNextPage();
		if (nextPage instanceof CreateArexMCOMethodWizardPage) {
			content += ((CreateArexMCOMethodWizardPage) nextPage).getMethod();
		}
		return content;
	}

	/**
	 * Performs MCO creation
	 */
	public boolean performFinish() {
		IFile sourceFile = createNewFile();
		if (sourceFile == null) {
			return false;
		}
		String mcoSourceURL = getCreatedType();
		// add reference to Document
		ObnonorXmlEditor xmlEditor = DesignerIDEHelper
				.getEditorForDesigner(eventModel.getElementModel()
						.getDesigner());
		if (xmlEditor != null) {
			// The element name is the last segment without its extension: "src-js/JsMco.js" gives
			// "JsMco".
			xmlEditor.getObnonorVisualEditor().createJavaScriptMcoElement(
					new Path(mcoSourceURL).removeFileExtension().lastSegment(),
					mcoSourceURL, getMCOID(), true);
		}
		// ADD REFERENCES TO HTML
		addJSinIndexHtml(mcoSourceURL);
		// Opens source file in editor
		 if (sourceFile != null) {
			 try {
				 IWorkbenchPage page = PlatformUI.getWorkbench()
				 	.getActiveWorkbenchWindow().getActivePage();
				 IDE.openEditor(page, sourceFile, false);
				 // Opening the event file last with activation set to true leaves that file's
				 // editor in front.
				 IDE.openEditor(page, eventModel.getFile(), true);	 
				 } catch (PartInitException e) {
				 // Failing to open the editors is ignored
				 }
		 }		 
		return true;
	}

	/**
	 * Adds js file into ajax-index.html
	 * 
	 * @param type
	 *            path of the js file
	 */
	private void addJSinIndexHtml(String type) {
		IProject selProject = (eventModel.getProject());
		IFolder webFolder = selProject.getFolder(ObnonorProjectSettings
				.getInstance(selProject).getWebApplicationFolder());
		IFile htmlFile = webFolder.getFile(AJAX_INDEX_HTML);
		if (htmlFile != null && htmlFile.exists()) {
			try {
				// The whole file is rebuilt from the parser tokens and written back, even when no
				// include is inserted.
				StringBuffer newHtmlSbuffer = new StringBuffer();
				// Parser; token kinds below are the HTMLParser's token kind values
				InputStream inputStream = htmlFile.getContents();
				HTMLParser parser = new HTMLParser(inputStream);
				Token token = parser.getNextToken();
				Token lastToken = token;
				boolean found = false; // Search <script.../>
				boolean write = true;
				boolean inTag = true;

				boolean inComment = false;
				while (isValid(token)) {
					// Inside a comment, spacing is put back between tokens depending on the token
					// kinds.
					if (inComment && token.kind != 18) {
						if (token.kind == 21) {
							if (lastToken.kind != 17) {
								newHtmlSbuffer.append(" ");
							}
							inTag = false;
						} else if (token.kind == 26) {
							inTag = true;
						} else if (token.kind == 16 && inTag) {
							newHtmlSbuffer.append(" ");
						}
					}

					if (token.kind == 2 || token.kind == 3) {
						inComment = true;
					} else if (token.kind == 18) {
						inComment = false;
					}

					// Append tokens
					newHtmlSbuffer.append(token);
					// Only the first script whose src is xapcore.js gets the new include. Once
					// found is set, later tags are only copied.
					if (!found && token.kind == 1) {
						token = parser.getNextToken();
						if (token != null) {
							// Append tokens
							newHtmlSbuffer.append(token);
							// Search for "src=nxAjax/lib/xapcore.js'
							if (token.toString() != null
									&& token.toString().contains(
											INCLUDE_XAPCORE_JS)) {
								// Search for ">"
								token = parser.getNextToken();
								while (isValid(token)) {
									// Append tokens
									newHtmlSbuffer.append(token);
									// The new include is placed right after the end of the
									// matching script tag, on its own indented line.
									if (token.kind == 15 || token.kind == 18) {
										// Add js include script
										newHtmlSbuffer
												.append("\n\t\t<script language=\"JavaScript\" type=\"text/javascript\" src=\"");
										newHtmlSbuffer.append(type);
										newHtmlSbuffer.append("\"></script>");
										found = true;
										break;
									}
									token = parser.getNextToken();
								}
							}
						}
					}
					lastToken = token;
					token = parser.getNextToken();
				}
				// Append last token
				newHtmlSbuffer.append(token);
				// Write buffers
				if (write) {
					FileUtil.createFileWithContents("include new js mco",
							htmlFile, newHtmlSbuffer.toString(),
							new NullProgressMonitor(), true);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param token
	 */
	private boolean isValid(Token token) {
		// kind 0 is the end of input
		if (token == null || token.kind == 0) {
			return false;
		}
		return true;
	}

	/**
	 * @param fileName
	 */
	protected String getConstructor(String fileName) {
		String constructor = "";
		if (fileName != null) {

			// Only the part after the last dot is removed: "JsMco.js" gives "JsMco". The class
			// name is then combined with the format text from ArexMCOBundle and closed with "};".
			if (fileName.lastIndexOf(".") != -1) { //$NON-NLS-1$
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}
			constructor = ArexMCOBundle
					.getString("ArexMCOWizard.constructor.comment")
					+ System.getProperty("line.separator");
			constructor += fileName
					+ ArexMCOBundle.getString("ArexMCOWizard.constructor.format")
					+ System.getProperty("line.separator") + "};"
					+ System.getProperty("line.separator");
			constructor += System.getProperty("line.separator");
		}
		return constructor;
	}

	private String validatePath(IPath path) {
		// Checks the path syntax through the workspace and returns the status message, or null
		// when the path is OK.
		IStatus status = ResourcesPlugin.getWorkspace().validatePath(
				path.toString(), IResource.FOLDER);
		if (!status.isOK()) {
			return status.getMessage();
		}
		return null;
	}

	/**
	 * Creates a new file resource in the selected container and with the
	 * selected name. Creates any missing resource containers along the path; does
	 * nothing if the container resource already exists.
	 * <p>
	 * In normal usage, this method is invoked after the user has pressed Finish
	 * on the wizard; the enablement of the Finish button implies that all
	 * controls on the page currently contain valid values.
	 * </p>
	 * 
	 * @return the created file resource, or <code>null</code> if the file was
	 *         not created
	 */
	public IFile createNewFile() {
		// base folder
		IProject project = eventModel.getProject();
		IFolder rootFolder = project.getFolder(ObnonorProjectSettings
				.getInstance(project).getWebApplicationFolder());
		IFolder baseContainer = rootFolder;
		if (getSourceFolder() != null && getSourceFolder().trim().length() > 0) {
			baseContainer = baseContainer.getFolder(getSourceFolder());
		}

		// The contents are built before the operation runs, so they reflect the page state at
		// Finish.
		final IPath containerPath = baseContainer.getFullPath();
		IPath newFilePath = containerPath.append(getFileName());
		final IFile newFileHandle = createFileHandle(newFilePath);
		final InputStream initialContents = new ByteArrayInputStream(
				StringUtil.changeToUTF8Bytes(getJSContent()));
		WorkspaceModifyOperation op = new WorkspaceModifyOperation(
				createRule(newFileHandle)) {
			protected void execute(IProgressMonitor monitor)
					throws CoreException {
				try {
					monitor
							.beginTask(
									IDEWorkbenchMessages.WizardNewFileCreationPage_progress,
									2000);
					(new ContainerGenerator(containerPath))
							.generateContainer(new SubProgressMonitor(monitor,
									1000));
					createFile(newFileHandle, initialContents,
							new SubProgressMonitor(monitor, 1000));
				} finally {
					monitor.done();
				}
			}
		};

		try {
			// The operation is forked and cancelable. A cancel arrives as InterruptedException and
			// is reported as null, with no dialog.
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			// Core failures show their own status. Any other failure is logged and shown as an
			// internal error. In both cases the method returns null.
			if (realException instanceof CoreException) {
				ErrorDialog
						.openError(
								getContainer().getShell(),
								IDEWorkbenchMessages.WizardNewFileCreationPage_errorTitle,
								null, // no special message
								((CoreException) realException).getStatus());
			} else {
				IDEWorkbenchPlugin.log(getClass(), "createNewFile()", //$NON-NLS-1$
						e.getTargetException());
				MessageDialog
						.openError(
								getContainer().getShell(),
								IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle,
								NLS
										.bind(
												IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorMessage,
												e.getTargetException()
														.getMessage()));
			}
			return null;
		}

		return newFileHandle;
	}

	/**
	 * Returns a scheduling rule for creating the given resource: the rule of
	 * its topmost missing ancestor below an existing container, or the
	 * workspace root if no ancestor exists.
	 * 
	 * @param resource
	 *            the resource to be created
	 * @return the scheduling rule needed to create the resource
	 */
	protected ISchedulingRule createRule(IResource resource) {
		// Walks up from the resource to the first ancestor that exists and takes the creation rule
		// for the child directly below it. That rule covers every folder that still has to be
		// created.
		IContainer parent = resource.getParent();
		while (parent != null) {
			if (parent.exists()) {
				return resource.getWorkspace().getRuleFactory().createRule(
						resource);
			}
			resource = parent;
			parent = parent.getParent();
		}
		// Only reached when no ancestor exists, and then locks the whole workspace.
		return resource.getWorkspace().getRoot();
	}

	/**
	 * Creates a file resource handle for the file with the given workspace path.
	 * This method does not create the file resource; this is the responsibility
	 * of <code>createFile</code>.
	 * 
	 * @param filePath
	 *            the path of the file resource to create a handle for
	 * @return the new file resource handle
	 * @see #createFile
	 */
	protected IFile createFileHandle(IPath filePath) {
		return IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getFile(
				filePath);
	}

	/**
	 * Creates a new file resource in the selected container and with the
	 * selected name. Creates any missing resource containers along the path. The
	 * file's contents will either be empty or will be read from
	 * the optional <code>initialContents</code> stream. The caller is
	 * responsible for closing the stream, which will not be closed by this
	 * method.
	 * 
	 * @param fileHandle
	 *            the file handle to create a file resource with
	 * @param initialContents
	 *            the initial contents of the new file resource, or
	 *            <code>null</code> if none (the file will be empty)
	 * @param monitor
	 *            progress monitor
	 * @exception CoreException
	 *                if the operation fails
	 * @exception OperationCanceledException
	 *                if the operation is canceled
	 */
	protected void createFile(IFile fileHandle, InputStream initialContents,
			IProgressMonitor monitor) throws CoreException {
		// A missing stream is treated as empty, so the file is still created with no contents.
		if (initialContents == null) {
			initialContents = new ByteArrayInputStream(new byte[0]);
		}
		try {
			// create the file...
			IPath filePath = fileHandle.getFullPath();

			IWorkspaceRoot workspaces = ResourcesPlugin.getWorkspace().getRoot();

			int segments = filePath.segmentCount();
			if (segments > 2
					&& !workspaces.getFolder(filePath.removeLastSegments(1))
							.exists()) {
				IFolder folder = null;
				// Creates the missing folders from the top down, skipping the project segment. For
				// "/p/a/b/F.js" (4 segments), i=2 creates "/p/a" and i=1 creates "/p/a/b".
				for (int i = segments - 2; i > 0; i--) {
					folder = workspaces.getFolder(filePath.removeLastSegments(i));
					if (!folder.exists()) {
						folder.create(false, true, monitor);
					}
				}
			}
			fileHandle.create(initialContents, false, monitor);
		} catch (CoreException e) {
			// If the file already existed locally, just refresh to get contents
			if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
				fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				throw e;
			}
		}

		// Cancellation is checked only after the file exists, so a canceled run can still leave
		// the file in place.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}
}
