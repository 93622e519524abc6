/*
 * Wizard page that collects a JSP file location and request parameters and turns them into an
 * event handler expression. The header fields hold a subfolder under the project's web application
 * folder and a file name, and each edit runs validatePage. A valid entry sets handlerPrefix to the
 * file's absolute path within the web folder; updatePage then appends the parameters as a query
 * string and writes the result to both the event model and the read-only preview. The parameter
 * control reports edits through ParametersChangeListener, which also calls updatePage.
 * createControl must run before validatePage or updatePage, since both read widgets it builds.
 */
package com.obnonor.wtp.wizards.data.jsp;

import com.obnonor.common.dialog.NxContainerSelectionDialog;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PixelConverter;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.controls.ChangeParametersControl;
import com.obnonor.designer.controls.ChangeParametersControl.Visible;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.IParametersChangeListener;
import com.obnonor.designer.wizards.event.EventModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionValidator;

public class CreateJspParameterPage extends WizardPage {

	private static final String JSP_FILE_NAME = "JSP File Name:";
	private static final String SOURCE_FOLDER = "Source Folder:";
	private static final String DIRECTORY_DIALOG_MESSAGE = "Enter or select the parent folder of jsp file.";
	private static final String JSP_FILE_EXTENSION_END_WITH = "The file name must end in one of the following extensions ";
	private static final String ENTER_NAME_TO_FOLDER = "Please enter a file name to the existing folder";
	private static final String JSP_FILE_EXIST = "The same file name already exists, please enter another file name.";
	private static final String JSP_FILE_NAME_EMPTY = "Please enter your newly created JSP file name.";
	private static final String EXPRESSION_PREVIEW = "Event Handler expression preview:";
	private static final String BROWSE = " Browse... ";
	private static final String CONFIGURE_PARAMETERS_REQUEST = "Configure the parameters for the request:";
	private static final String SPECIFY_FILE_NAME = "Specify file name. If a path is not selected, the file will be created in the application's root web directory.";
	private static final String CREATE_THE_JSP_FILE = "Create the JSP file:";
	private static final String JSP_TITLE = "New JSP Page";
	private static final String JSP_DESCRIPTION = "Create a new JSP handler and specify the calling parameters";

	/**
	 * Content type id that isValidJspFile compares against, so any content type declared as a kind
	 * of it also counts as JSP.
	 */
	private static final String JSP_CONTENT_TYPE = "org.eclipse.jst.jsp.core.jspsource";
	
	private Text fileNameText;
	private Text sourceFolderText;
	private Text handlerStyledText;
	
	/**
	 * Resolved once when the class loads; the extensions derived from it appear only in the error
	 * message listing allowed endings.
	 */
	private static IContentType jspContentType = Platform.getContentTypeManager().getContentType(JSP_CONTENT_TYPE);
	private static String[] validJspExtensions = jspContentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
	
	/**
	 * Project-relative web application folder from the project settings; every folder and file
	 * path on this page is built on top of it.
	 */
	private IPath webContentPath;
	private IProject project = null;
	
	/**
	 * Empty until the first successful validatePage, then the new file's path inside the web
	 * folder with a leading slash, such as /sub/a.jsp; a failed validation leaves the previous
	 * value in place.
	 */
	protected String handlerPrefix = "";
	/**
	 * Handed to the parameter control as its input, and read in order by updatePage and
	 * getParamNames.
	 */
	private List<IParameterObject> parameters = new ArrayList<IParameterObject>();
	
	protected EventModel eventModel;

	/**
	 * A layout in the middle side to let developers to input/select the parameter names & values.
	 * 
	 **/
	public CreateJspParameterPage(String pageName, EventModel eventModel) {
		super(pageName);
		setTitle(JSP_TITLE);
		setDescription(JSP_DESCRIPTION);
		
		this.eventModel = eventModel;
		
		// The web folder is read here once, so a settings change made while the page is open is
		// not picked up.
		this.webContentPath = new Path(ObnonorProjectSettings.getInstance(eventModel.getProject()).getWebApplicationFolder());
		project = eventModel.getProject();
	}

	@Override
	public void setVisible(boolean visible) {
		// Validating on show puts the empty-name error in place before the user types anything;
		// the widgets exist by then because createControl has already run.
		if (visible) {
			validatePage();
		}
		super.setVisible(visible);
	}
	
	public void createControl(Composite parent) {
		
		Composite pageComposite = new Composite(parent, SWT.NONE);
		
		GridLayout compLayout = new GridLayout(1, true);
		pageComposite.setLayout(compLayout);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//Target
		createHeaderControl(pageComposite);
		//Adding parameters
		createConfigParameterControl(pageComposite);
		//Preview
		createFooterControl(pageComposite);
		
		setControl(pageComposite);
	}
	
	protected void createHeaderControl(Composite parent) {
		
		Composite headerComposite = new Composite(parent, SWT.NONE);
		
		// Three columns: a label, an input field and a cell that holds the Browse button on the
		// folder row and an empty filler on the file name row.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 8;
		headerComposite.setLayout(layout);
		GridData headerData = new GridData(SWT.FILL, SWT.TOP, true, false);
		headerComposite.setLayoutData(headerData);

		Label jspFileLabel = new Label(headerComposite, SWT.LEFT);
		jspFileLabel.setText(CREATE_THE_JSP_FILE);
		jspFileLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));
		
		Label descriptionLabel = new Label(headerComposite, SWT.LEFT | SWT.WRAP);
		descriptionLabel.setText(SPECIFY_FILE_NAME);
		descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));
		
		Label webContentLabel = new Label(headerComposite, SWT.LEFT);
		webContentLabel.setText(SOURCE_FOLDER);

		Composite fileLocComposite = new Composite(headerComposite, SWT.NONE);
		fileLocComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Zero margins and spacing make the read-only web folder text and the editable subfolder
		// text sit flush, like one path field.
		GridLayout fileLocLayout = new GridLayout(2, false);
		fileLocLayout.marginWidth = 0;
		fileLocLayout.marginHeight = 0;
		fileLocLayout.verticalSpacing = 0;
		fileLocLayout.horizontalSpacing = 0;
		fileLocComposite.setLayout(fileLocLayout);
		
		Text webContentText = new Text(fileLocComposite, SWT.BORDER | SWT.READ_ONLY);
		webContentText.setText(this.webContentPath.toPortableString());
		
		sourceFolderText = new Text(fileLocComposite, SWT.BORDER);
		sourceFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		sourceFolderText.setText("");
		// Every keystroke revalidates, so the error message, page completion and preview always
		// track the current text.
		sourceFolderText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		Button browseButton = new Button(headerComposite, SWT.PUSH);
		browseButton.setText(BROWSE);
		browseButton.setLayoutData(new GridData(SWT.TOP, SWT.CENTER, false, true));
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseImplementatioin();
			}
		});

		Label fileNameLabel = new Label(headerComposite, SWT.LEFT);
		fileNameLabel.setText(JSP_FILE_NAME);
		
		fileNameText = new Text(headerComposite, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		fileNameText.setText("");
		fileNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		// Empty cell filler for the third grid column
		new Label(headerComposite, SWT.NONE);
		
	}

	/**
	 * Opens a folder picker rooted at the web folder, preselecting the folder the subfolder text
	 * currently names, and writes the chosen folder back as a path relative to the web folder.
	 */
	private void browseImplementatioin() {

		IFolder webContentFolder = project.getFolder(webContentPath);
		IFolder sourceFolder = webContentFolder;
		// An empty subfolder means the web folder itself is the initial selection.
		if(sourceFolderText.getText().length()!=0)
		{
			sourceFolder = project.getFolder(webContentPath.append(sourceFolderText.getText()));
		}
		NxContainerSelectionDialog dialog = new NxContainerSelectionDialog(
				Display.getDefault().getActiveShell(),webContentFolder, sourceFolder, true,DIRECTORY_DIALOG_MESSAGE);
		// Only IPath selections are checked, against the workspace's folder path rules; returning
		// null accepts the selection.
		dialog.setValidator(new ISelectionValidator(){
			public String isValid(Object selection) {
				if (selection instanceof IPath) {
					IStatus status = ResourcesPlugin.getWorkspace().validatePath(selection.toString(), IResource.FOLDER);
					if (!status.isOK()) {
						return status.getMessage();
					}
				}
				return null;
				}
			});
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			// Cancelled, empty or non-path results clear the subfolder text, so the file then goes
			// straight into the web folder.
			if (result == null || result.length == 0 || !(result[0] instanceof IPath)) {
				sourceFolderText.setText("");
			} else {
				IPath path = (IPath)result[0];
				// The dialog returns a workspace path of the form project/webFolder/sub; dropping
				// the project segment and the web folder segments leaves "sub".
				sourceFolderText.setText(path.makeRelative().removeFirstSegments(1 + webContentPath.segmentCount()).toString());
			}
			// Setting the text already fires the modify listener; this call also covers the case
			// where the text did not change.
			validatePage();
		}
	}
	private void createConfigParameterControl(Composite parent) {

		Composite configComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;

		configComposite.setLayout(layout);
		GridData contentData = new GridData(SWT.FILL, SWT.FILL, true, true);
		configComposite.setLayoutData(contentData);
		
		Label headerLabel = new Label(configComposite, SWT.LEFT);
		headerLabel.setText(CONFIGURE_PARAMETERS_REQUEST);
		headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		
		// The parameter table shows values and the add/remove buttons alongside names.
		EnumSet<Visible> columns = EnumSet.of(Visible.SHOW_VALUE, Visible.SHOW_BUTTONS);
		
		ParametersChangeListener changeListener = new ParametersChangeListener();
		ChangeParametersControl linkageChangeComp = new ChangeParametersControl(configComposite, changeListener, columns);
		linkageChangeComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The control receives this page's own list, which updatePage and getParamNames read
		// afterwards.
		linkageChangeComp.setInput(parameters);
	}
	
	private void createFooterControl(Composite parent) {
		Composite footerComposite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 10;
		
		footerComposite.setLayout(layout);
		GridData footerData = new GridData(SWT.FILL, SWT.TOP, true, false);
		footerComposite.setLayoutData(footerData);
		
		Label expressionPrewview = new Label(footerComposite, SWT.LEFT);
		expressionPrewview.setText(EXPRESSION_PREVIEW);
		expressionPrewview.setLayoutData(new GridData());
		// Read-only and given the composite background, so the expression reads as a label that
		// can still wrap and scroll.
		handlerStyledText = new Text(footerComposite, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(handlerStyledText);
		handlerStyledText.setText("");
		handlerStyledText.setBackground(footerComposite.getBackground());
		
		GridData previewData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Sized to two text lines; the scroll bar appears only when the expression needs more.
		previewData.heightHint = new PixelConverter(handlerStyledText).convertHeightInCharsToPixels(2);
		handlerStyledText.setLayoutData(previewData);


	}

	/**
	 * Worked example: prefix /sub/a.jsp with parameters id=1 and mode=x gives
	 * /sub/a.jsp?id=1&mode=x& before trimming, then sub/a.jsp?id=1&mode=x after the trailing
	 * ampersand and leading slash are removed.
	 */
	protected void updatePage() {
		
		StringBuffer sb = new StringBuffer(handlerPrefix);
		// With no parameters no question mark is added, so the expression is just the path.
		if (parameters.size()>0) {
			sb.append("?");
			for (IParameterObject object : parameters) {
				sb.append(object.getName()).append("=").append(object.getValue());
				sb.append("&");
			}
		}
		
		String handlerText = sb.toString();
		if (handlerText.endsWith("&"))
			handlerText = handlerText.substring(0, handlerText.length()-1);
		if(handlerText.startsWith("/"))
			handlerText = handlerText.substring(1);
		// The event model receives the same string the preview shows.
		eventModel.setHandlerText(handlerText);
		handlerStyledText.setText(handlerText);
	}

	/**
	 * Validate the page
	 */
	protected boolean validatePage() {
		
		// Clearing first means that a pass through every check leaves no stale error message
		// behind.
		setErrorMessage(null);
			
		// Checks run in order and the first failure wins, marking the page incomplete and leaving
		// handlerPrefix and the preview untouched.
		if (fileNameText.getText().length() == 0) {
			setErrorMessage(JSP_FILE_NAME_EMPTY);
			setPageComplete(false);
			return false;
		}
		
		// Example: web folder WebContent, subfolder sub and name a give WebContent/sub/a.
		IPath relativePath = this.webContentPath.append(sourceFolderText.getText()).append(fileNameText.getText());
		
		// Syntax is checked on the full workspace path, project name included, before any
		// extension is added.
		IStatus status = ResourcesPlugin.getWorkspace().validatePath(this.project.getFullPath().append(relativePath).toString(), IResource.FILE);
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
			return false;
		}
		
		// A name without an extension gets .jsp, so a becomes a.jsp and later passes the content
		// type check.
		if (relativePath.getFileExtension() == null)
			relativePath = relativePath.addFileExtension("jsp");
		
		// Existence is tested on the path with the extension added, so typing a finds an existing
		// a.jsp.
		if (this.project.getFile(relativePath).exists()) {
			setErrorMessage(JSP_FILE_EXIST);
			setPageComplete(false);
			return false;
		}
		
		// A folder already at that exact path is also rejected, since the file could not be
		// created there.
		if (this.project.getFolder(relativePath).exists()) {
			setErrorMessage(ENTER_NAME_TO_FOLDER);
			setPageComplete(false);
			return false;
		}
		
		// A name with an extension such as a.txt fails here unless its content type is a kind of
		// JSP.
		if(!isValidJspFile(relativePath.lastSegment())){
			setErrorMessage(JSP_FILE_EXTENSION_END_WITH+Arrays.asList(validJspExtensions));
			setPageComplete(false);
			return false;
		}
		
		// Removing the web folder segments and making the rest absolute gives "/sub/a.jsp".
		handlerPrefix = relativePath.removeFirstSegments(webContentPath.segmentCount()).makeAbsolute().toPortableString();
		// Completion is granted only when every check has passed; the preview is then rebuilt from
		// the new prefix.
		setPageComplete(true);
		updatePage();
		
		return true;
	}
	
	/**
	 * Names without a dot are rejected without asking the content type manager; otherwise any
	 * matching content type that is a kind of the JSP type is enough, so a.jsp passes and a.txt
	 * does not.
	 */
	private boolean isValidJspFile(String fileName) {
		int i = fileName.lastIndexOf('.');
		if(i!=-1) {
			IContentType[] contentTypes = Platform.getContentTypeManager().findContentTypesFor(fileName);
			for (int j = 0; j < contentTypes.length; j++) {
				if (contentTypes[j].isKindOf(jspContentType))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolves handlerPrefix against the web folder, so this reflects the most recent valid entry.
	 */
	public IFile getNewJspFile() {
		return eventModel.getProject().getFolder(this.webContentPath).getFile(handlerPrefix);
	}
	
	/**
	 * Copies the parameter names in list order; NewJspWizard declares one request variable per
	 * name.
	 */
	public String[] getParamNames () {
		String[] array = new String[this.parameters.size()];
		
		for (int i=0;i<this.parameters.size();i++) {
			array[i] = this.parameters.get(i).getName();
		}
		
		return array;
	}
	
	/**
	 * Every parameter event, whether an add, an edit or a list change, rebuilds the expression the
	 * same way.
	 */
	class ParametersChangeListener implements IParametersChangeListener {

		public void parameterAdded(IParameterObject object) {
			updatePage();
		}

		public void parameterChanged(IParameterObject object) {
			updatePage();
		}

		public void parameterListChanged() {
			updatePage();
		}
		
	}

	
}
