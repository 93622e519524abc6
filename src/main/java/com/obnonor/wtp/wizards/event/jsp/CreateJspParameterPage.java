/*
 * Wizard page that collects where a new JSP handler file goes and which request parameters it
 * takes, then builds the handler expression from them. The folder and name fields feed
 * validatePage, which checks the path, stores the web-relative path in handlerPrefix and calls
 * updatePage. The parameter control's listener also calls updatePage, which writes the expression
 * (path plus query string) into the shared EventModel and the preview box. The wizard later reads
 * getNewJspFile and getParamNames, and both depend on that state.
 */
package com.obnonor.wtp.wizards.event.jsp;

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
	//static final and labels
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
	private static final String JSP_CONTENT_TYPE = "org.eclipse.jst.jsp.core.jspsource";
	
	//widgets
	private Text fileNameText;
	private Text sourceFolderText;
	private Text handlerStyledText;
			
	//jsp content type and its file extensions
	private static IContentType jspContentType = Platform.getContentTypeManager().getContentType(JSP_CONTENT_TYPE);
	private static String [] validJspExtensions = jspContentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
	
	//context
	private IPath webContentPath;
	private IProject project = null;
	/**
	 * Web-relative absolute JSP path such as "/a/b.jsp", set by the last successful validatePage.
	 * It stays empty until then, so the preview and getNewJspFile only make sense after one
	 * successful validation.
	 */
	protected String handlerPrefix = "";
	/**
	 * Parameters edited by the parameter control; updatePage turns them into the query string, and
	 * getParamNames feeds them to the generated request lookups.
	 */
	private List<IParameterObject> parameters = new ArrayList<IParameterObject>();
	protected EventModel eventModel;
	
	public CreateJspParameterPage(String pageName, EventModel eventModelParameter) {
		super(pageName);
		
		setTitle(JSP_TITLE);
		setDescription(JSP_DESCRIPTION);
		
	    eventModel = eventModelParameter;
	    // The settings are read from the event model's project, so the model must already carry a
	    // project when the page is built.
	    webContentPath = new Path(ObnonorProjectSettings.getInstance(eventModel.getProject()).getWebApplicationFolder());
	    project = eventModel.getProject();
    }

	@Override
	public void setVisible(boolean visible) {
		// Revalidating on show refreshes the error message and completion state for whatever the
		// fields currently hold.
		if (visible) {	
			validatePage();			
		}
		super.setVisible(visible);		
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		container.setLayout(new GridLayout(1, true));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Built top to bottom in a one-column grid: location fields, parameter table, then
		// expression preview.
		createHeaderControl(container);
		
		createConfigParameterControl(container);
		
		createFooterControl(container);	
		
		setControl(container);		
	}

	protected void createHeaderControl(Composite parent) {
		Composite headControl = new Composite(parent, SWT.NONE);
		// Three columns: label, input, button. The two heading labels span all three, and the
		// file-name row ends with an empty label that fills the third cell.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 8;
		headControl.setLayout(gridLayout);
		headControl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Label labelCreate = new Label(headControl, SWT.LEFT);
		labelCreate.setText(CREATE_THE_JSP_FILE);
		labelCreate.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));
		
		Label labelSpecify = new Label(headControl, SWT.LEFT | SWT.WRAP);
		labelSpecify.setText(SPECIFY_FILE_NAME);
		labelSpecify.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));
		
		Label folderLabel = new Label(headControl, SWT.LEFT);
		folderLabel.setText(SOURCE_FOLDER);
		
		Composite sourceFolderTextComposite = new Composite(headControl, SWT.NONE);
		sourceFolderTextComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout sourceFolderLayout = new GridLayout(2, false);
		sourceFolderLayout.marginWidth = 0;
		sourceFolderLayout.marginHeight = 0;
		sourceFolderLayout.verticalSpacing = 0;
		sourceFolderLayout.horizontalSpacing = 0;
		sourceFolderTextComposite.setLayout(sourceFolderLayout);
		
		// Read-only prefix showing the web application folder, so the editable text beside it
		// holds only the subfolder below it, e.g. "a/b".
		Text text = new Text(sourceFolderTextComposite, SWT.READ_ONLY | SWT.BORDER);
		text.setText(webContentPath.toPortableString());
		
		sourceFolderText = new Text(sourceFolderTextComposite, SWT.BORDER);
		sourceFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		sourceFolderText.setText("");
		// Each edit revalidates, which also refreshes the preview when the path is valid.
		sourceFolderText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {			
				validatePage();
			}
		});
		
		Button buttonBrowse = new Button(headControl, SWT.PUSH);
		buttonBrowse.setText(BROWSE);
		buttonBrowse.setLayoutData(new GridData(SWT.TOP, SWT.CENTER, false, true));
		buttonBrowse.addSelectionListener(new SelectionAdapter() {

			@Override
            public void widgetSelected(SelectionEvent e) {
				browseImplementatioin();
			}
		});
		
		Label fileLabel = new Label(headControl, SWT.LEFT);
		fileLabel.setText(JSP_FILE_NAME);
		
		fileNameText = new Text(headControl, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		fileNameText.setText("");
		fileNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		
		new Label(headControl, SWT.NONE);
	}
	
	private void browseImplementatioin() {
		
		// The dialog is rooted at the web application folder. It starts at the typed subfolder
		// when there is one, otherwise at that root.
		IFolder webContentFolder = project.getFolder(webContentPath);
		IFolder initialFolder = webContentFolder;
		
	    if (sourceFolderText.getText().length() != 0) {
	    	initialFolder = project.getFolder(webContentPath.append(sourceFolderText.getText()));
	    }	
	    
	    NxContainerSelectionDialog sourceFolderDialog = new NxContainerSelectionDialog(
	    		Display.getDefault().getActiveShell(), webContentFolder, initialFolder, true, DIRECTORY_DIALOG_MESSAGE);
		
	    // For path selections that the workspace would not accept as a folder path, the
	    // workspace's message is shown. Selections that are not paths pass.
	    sourceFolderDialog.setValidator(new ISelectionValidator() {
			public String isValid(Object selection) {
				if (selection instanceof IPath) {
					IStatus status = ResourcesPlugin.getWorkspace().validatePath(selection.toString(), IResource.FOLDER);
					if (!status.isOK())
						return status.getMessage();
				}
					
				return null;
			}
		});
		
		if (sourceFolderDialog.open() == Window.OK) {
			Object[] result = sourceFolderDialog.getResult();
			
			// An empty or non-path result clears the folder field, which places the file in the
			// web application root.
			if (result == null || result.length == 0 || !(result[0] instanceof IPath)) {
				sourceFolderText.setText("");
			} else {
				// The dialog returns a workspace path; dropping the project segment and the web
				// application folder segments leaves the folder relative to the web application
				// folder, e.g. "/proj/WebContent/a/b" becomes "a/b".
				IPath tempPath = (IPath)result[0];
				tempPath = tempPath.makeRelative();
				tempPath = tempPath.removeFirstSegments(1 + webContentPath.segmentCount());
				sourceFolderText.setText(tempPath.toString());
			}
			
			validatePage();
		}
	}

	private void createConfigParameterControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		mainComposite.setLayout(gridLayout);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label parameterLabel = new Label(mainComposite, SWT.LEFT);
		parameterLabel.setText(CONFIGURE_PARAMETERS_REQUEST);
		parameterLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		
		EnumSet<Visible> styles = EnumSet.of(Visible.SHOW_VALUE, Visible.SHOW_BUTTONS);
        ParametersChangeListener listener = new ParametersChangeListener();
		// The control gets this page's parameters list as input. The listener rebuilds the
		// expression after each parameter add, edit or list change.
		final ChangeParametersControl paramControl = new ChangeParametersControl(mainComposite, listener, styles);
		paramControl.setLayoutData(new GridData(GridData.FILL_BOTH|GridData.VERTICAL_ALIGN_FILL));
		paramControl.setInput(parameters);
	}

	private void createFooterControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		
		GridLayout mainLayout = new GridLayout(1, false);
		mainLayout.horizontalSpacing = 10;
		mainComposite.setLayout(mainLayout);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Label labelExpression = new Label(mainComposite, SWT.LEFT);
		labelExpression.setText(EXPRESSION_PREVIEW);
		labelExpression.setLayoutData(new GridData());
	
		// Read-only, wrapping and given its parent's background, so the preview reads as text
		// rather than as an input field.
		handlerStyledText = new Text(mainComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(handlerStyledText);
		handlerStyledText.setText("");
		handlerStyledText.setBackground(mainComposite.getBackground());
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Height hint of two text lines; longer expressions scroll.
		data.heightHint = new PixelConverter(handlerStyledText).convertHeightInCharsToPixels(2);
		handlerStyledText.setLayoutData(data);
	}

	protected void updatePage() {
		String handler = handlerPrefix;
		StringBuffer handlerBuffer = new StringBuffer(handler);
		
		// A "?" is appended, then "name=value&" for each parameter, and the final "&" is dropped.
		// For example, prefix "/a/b.jsp" with id=1 and mode=edit gives "/a/b.jsp?id=1&mode=edit";
		// with no parameters the result is just "/a/b.jsp".
		if (parameters.size() > 0) {
			handlerBuffer.append("?");
			for (IParameterObject object : parameters) {
				handlerBuffer.append(object.getName()).append("=");
				handlerBuffer.append(object.getValue());
				handlerBuffer.append("&");
			}
		}
		
		handler = handlerBuffer.toString();
		
		if (handler.endsWith("&")) {
			handler = handler.substring(0, handler.length()-1);	
		}
		
		// The event model receives the same text that is previewed; the wizard stores it as the
		// element's event attribute on finish.
		eventModel.setHandlerText(handler);
		handlerStyledText.setText(handler);
	}

	protected boolean validatePage() {
		// Checks stop at the first failure, and each failure sets its message and marks the page
		// incomplete. Clearing first removes a message left by an earlier failure.
		setErrorMessage(null);
		
		if (fileNameText.getText().length() == 0) {
			setErrorMessage(JSP_FILE_NAME_EMPTY);
			setPageComplete(false);
			return false;
		}	
		
		// Joins web folder, typed folder and file name, e.g. "WebContent" + "a" + "b" gives
		// "WebContent/a/b". The result is then validated as a workspace file path under the
		// project.
		IPath jspPath = webContentPath.append(sourceFolderText.getText()).append(fileNameText.getText());		
		IStatus status = ResourcesPlugin.getWorkspace().validatePath(project.getFullPath().append(jspPath).toString(), IResource.FILE);
		
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
			return false;
		}
		
		// A name without an extension gets ".jsp", so "WebContent/a/b" is checked below as
		// "WebContent/a/b.jsp". The syntax check above ran on the name as typed.
		if (jspPath.getFileExtension() == null) {
			jspPath= jspPath.addFileExtension("jsp");
		}
		
		if (project.getFile(jspPath).exists()) {
			setErrorMessage(JSP_FILE_EXIST);
			setPageComplete(false);
			return false;
		}
		
		// Catches a folder that already has the name, such as an existing folder called "b.jsp".
		if (project.getFolder(jspPath).exists()) {
			setErrorMessage(ENTER_NAME_TO_FOLDER);
			setPageComplete(false);
			return false;			
		}
		
		//check file extension
		if (!this.isValidJspFile(jspPath.lastSegment())) {
			setErrorMessage(JSP_FILE_EXTENSION_END_WITH + Arrays.asList(validJspExtensions));
			setPageComplete(false);
			return false;	
		}		
		
		// Drops the web application folder segments and makes the rest absolute, e.g.
		// "WebContent/a/b.jsp" becomes "/a/b.jsp"; this prefix is both the handler path and the
		// file location used by getNewJspFile.
		handlerPrefix = jspPath.removeFirstSegments(webContentPath.segmentCount()).makeAbsolute().toPortableString();
					
		setPageComplete(true);	
		
		updatePage();
		
		return true;
	}
	
	private boolean isValidJspFile(String fileName) {

		// Names without a dot never match. Otherwise, the name passes if any content type
		// registered for it is the JSP type or derives from it.
		if (fileName.lastIndexOf('.') != -1) {
			IContentType[] contentTypes = Platform.getContentTypeManager().findContentTypesFor(fileName);
			for (int i = 0; i < contentTypes.length; i++) {
				if (contentTypes[i].isKindOf(jspContentType)) {
					return true;
				}
			}
		}

		return false;
	}
	
	public IFile getNewJspFile() {
		// Resolves the stored web-relative path under the web application folder. The result
		// reflects the last successful validation, so read it only when the page is complete.
		return eventModel.getProject().getFolder(webContentPath).getFile(handlerPrefix);
	}
	
	public String[] getParamNames() {
		// Names in list order, one per parameter; the wizard emits one request.getParameter line
		// for each.
		String[] result = new String[parameters.size()];
		for (int i = 0; i < parameters.size(); i++) {
			result[i] = parameters.get(i).getName();
		}
		
		return result;
	}
	
	/**
	 * Routes every change from the parameter control to updatePage, keeping the preview and the
	 * event model's handler text in step with the list.
	 */
	class ParametersChangeListener implements IParametersChangeListener {
		
		public void parameterAdded(IParameterObject def) {
            updatePage();
        }

        public void parameterChanged(IParameterObject def) {
            updatePage();
        }

        public void parameterListChanged() {
            updatePage();
        }
	}	
}
