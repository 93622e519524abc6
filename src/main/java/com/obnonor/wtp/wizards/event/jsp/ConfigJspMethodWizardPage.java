/*
 * Wizard page where the user names a new JSP file under the project's web application folder and
 * edits request parameters. From these it builds a handler expression, the file path followed by
 * "?name=value&...", and stores it both on the event model and in a read-only preview. Typing a
 * name runs validatePage, which sets isCanPageComplete; updatePage then turns that flag into page
 * completion and rebuilds the preview. An existing handler on the event model prefills the name
 * field and locks it. getNewJspFile returns the file chosen by the last successful validation.
 */
package com.obnonor.wtp.wizards.event.jsp;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PixelConverter;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.designer.controls.ChangeParametersControl;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.IParametersChangeListener;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.HandlerModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConfigJspMethodWizardPage extends WizardPage
{
	
	private static final String PAGE_NAME = "ConfigJspMethodWizardPage";
	
	private static final String EXPRESSION_PREVIEW = "Event Handler expression preview:";
	
	private static final String BROWSE = " Browse... ";
	
	private static final String CONFIGURE_PARAMETERS_REQUEST = "Configure the parameters for the request:";
	
	private static final String SPECIFY_FILE_NAME = "Specify file name. If a path is not selected, the file will be created in the application's root web directory.";
	
	private static final String CREATE_THE_JSP_FILE = "Create the JSP file:";
	
	private static final String JSP_TITLE = "JSP Methods"; 
	
	private static String JSP_DESCRIPTION = "Specify the calling parameters for the JSP handler.";
			
	
	private Text fileNameText;
	private Text handlerTextLabel;
	
	private static IContentType jspContentType = Platform.getContentTypeManager().getContentType("org.eclipse.jst.jsp.core.jspsource"); //$NON-NLS-1$
	
	/**
	 * Used only to list the accepted extensions in the error message for a name that is not a JSP
	 * file.
	 */
	private static String validJspExtensions[] = jspContentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC); //$NON-NLS-1$
	
	/**
	 * The web application folder, relative to the project, read once in the constructor; every
	 * path check and the created file are placed under it.
	 */
	private String webContentDir = "";
	private IProject project = null;
 
	/**
	 * Start of the handler expression. It is set from an existing handler, from a browsed folder,
	 * or by validation, which appends ".jsp" when the name has no extension.
	 */
	protected String handlerPrefix = "";
	private String fileName = "";
	private IFile newJspFile = null;
	/**
	 * Written by validatePage and by the prefill from an existing handler; read only by
	 * updatePage.
	 */
	protected boolean isCanPageComplete;
	
	private EventModel eventModel;
	
	/**
	 * Passed to the parameter control as its input and read by updatePage to build the query
	 * string.
	 */
	private List<IParameterObject> parameters = new ArrayList<IParameterObject>();
	
	public ConfigJspMethodWizardPage(EventModel eventModel)
	{
		super(PAGE_NAME);
		setTitle(JSP_TITLE); 
		setDescription(JSP_DESCRIPTION);					
		this.eventModel = eventModel; 
		webContentDir = ObnonorProjectSettings.getInstance(eventModel.getProject()).getWebApplicationFolder();
		project = eventModel.getProject();
	}
	
	/**
	 * Refreshes the completion state and the event model's handler text each time the page is
	 * shown, not only after edits.
	 */
	public void setVisible(boolean visible)
	{
		updatePage();
		super.setVisible(visible);
	}
	
	public void createControl(Composite parent) 
	{
		Composite composit = new Composite(parent, SWT.NONE);

		composit.setLayout(new GridLayout(1, true));
		composit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createHeaderControl(composit);
		createConfigParameterControl(composit);
		createFooterControl(composit);
		
		setControl(composit);
	}
	
	protected void createHeaderControl(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Label titleLabel = new Label(composite, SWT.LEFT);
		titleLabel.setText(CREATE_THE_JSP_FILE);
		titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		
		Label descriptionLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
		descriptionLabel.setText(SPECIFY_FILE_NAME);
		descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
		
		fileNameText = new Text(composite, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		fileNameText.setText("");
		
		HandlerModel hm = eventModel.getHandlerModel();
		if (hm != null ) {
			// The prefill runs before the modify listener is attached, so it neither validates nor
			// calls updatePage while the preview field does not yet exist. An existing handler
			// counts as complete without validation.
			fileNameText.setText(hm.getSource());
			handlerPrefix = hm.getSource();
			isCanPageComplete = true;
		}
			
		
		fileNameText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				final Object source = event.getSource();
				Assert.isTrue(source instanceof Text);
				fileName = ((Text) source).getText();
				// Validation runs first so that the completion flag and handlerPrefix are current
				// when the preview is rebuilt.
				validatePage();
				updatePage();
			}
		});
		
		Button browsebutton = new Button(composite, SWT.PUSH);
		browsebutton.setText(BROWSE);
		browsebutton.setLayoutData(new GridData());
		browsebutton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent event) {
				browseImplementatioin();
			}
			public void widgetSelected(final SelectionEvent event) {
				browseImplementatioin();
			}
		});
		
		// Both the name field and the browse button are enabled only when there is no existing handler.
		fileNameText.setEnabled(hm == null);
		browsebutton.setEnabled(hm == null);
		
	}
	
	/**
	 * The prefix becomes the chosen folder's project path minus the web folder segments, so folder
	 * "WebContent/pages" gives "pages". Cancelling the dialog changes nothing. Setting the text
	 * fires the modify listener, which validates and refreshes.
	 */
	private void browseImplementatioin()
	{	
		IFolder folder = FileDialogWizard.chooseFolder(project);
		if (folder == null)
        {
        	return;
        }
		
		handlerPrefix = folder.getProjectRelativePath().removeFirstSegments(new Path(webContentDir).segmentCount()).toString(); 
		fileNameText.setText(handlerPrefix);
		updatePage(); 
	}
	
	private void createConfigParameterControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label = new Label(composite, SWT.LEFT);
		label.setText(CONFIGURE_PARAMETERS_REQUEST);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		
		// Shows the value column and the add/edit buttons of the parameter control.
		EnumSet<ChangeParametersControl.Visible> visible = EnumSet.of(ChangeParametersControl.Visible.SHOW_VALUE, ChangeParametersControl.Visible.SHOW_BUTTONS);
		IParametersChangeListener changeListener = new ParametersChangeListener(); 
		ChangeParametersControl parameterControl = new ChangeParametersControl(composite, changeListener, visible);
		parameterControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		parameterControl.setInput(parameters);
		
	}
	
	private void createFooterControl(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Label label = new Label(composite, SWT.LEFT);
		label.setText(EXPRESSION_PREVIEW);
		label.setLayoutData(new GridData());
		
		handlerTextLabel = new Text(composite, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(handlerTextLabel);
		handlerTextLabel.setText("");
		handlerTextLabel.setBackground(composite.getBackground());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Gives the preview a height of two lines of text.
		data.heightHint = new PixelConverter(handlerTextLabel).convertHeightInCharsToPixels(2);
		handlerTextLabel.setLayoutData(data);
	}
	
	/**
	 * Builds the expression from handlerPrefix and the parameters in list order. For example,
	 * prefix "pages/a.jsp" with id=5 and mode=x gives "pages/a.jsp?id=5&mode=x"; with no
	 * parameters the result is just the prefix. ConfigJspWizard later writes this text to the
	 * element attribute.
	 */
	@SuppressWarnings("unchecked")
	protected void updatePage() 
	{
		if (isCanPageComplete) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
		StringBuffer text = new StringBuffer(handlerPrefix);
		if (parameters.size() > 0) {
			text.append("?");
		    for (IParameterObject parameter : parameters) {
		    	text.append(parameter.getName()).append("=").append(parameter.getValue());
		    	text.append("&");
		    }
		}
		
		String preview = text.toString();
		// drop the trailing parameter separator
		if (preview.endsWith("&")) {
			preview = preview.substring(0, preview.length() - 1);
		}
		
		eventModel.setHandlerText(preview);
		handlerTextLabel.setText(preview);
	}
	
	/**
	 * Runs the checks in order: empty name, path syntax, existing parent folder, existing file,
	 * existing folder, then JSP type. Each failure sets its message, clears the completion flag
	 * and returns false. The path is project, then web folder, then name; project "P", folder
	 * "WebContent" and name "a" give "/P/WebContent/a".
	 */
	@SuppressWarnings("restriction")
	protected boolean validatePage() 
	{
		setErrorMessage(null);
		if (fileName.length() == 0) {
			setErrorMessage("Please enter your newly created JSP file name.");
			isCanPageComplete = false;
			return false;
		}
		IPath path = project.getFullPath().append(webContentDir).append(fileName);
		IWorkspace wk = ResourcesPlugin.getWorkspace();
		IStatus status = wk.validatePath(path.toString(), IResource.FILE);
		if ( !status.isOK() ) {
			setErrorMessage(status.getMessage());
			isCanPageComplete = false;
			return false;
		}
		
		IFile file = project.getFolder(webContentDir).getFile(fileName);
		IContainer parent = file.getParent();
		boolean parentExists = parent.exists();
		if (!parentExists ) {
			setErrorMessage("The parent directory of JSP file does'n exist.");
			isCanPageComplete = false;
			return false;			
		}
		
		// A name without an extension is checked as "a.jsp", the file that would actually be
		// created.
		IPath withExtension = path;
		if ( withExtension.getFileExtension() == null )
			withExtension = withExtension.addFileExtension("jsp");
        // check if the IResource already exists
		if(wk.getRoot().getFile(withExtension).exists())
        {
			setErrorMessage("The same file name already exists, please enter another file name.");
			isCanPageComplete = false;
			return false;
        }

		//check if this is already exist and is a folder
		if ( wk.getRoot().getFolder(path).exists() ) {
			setErrorMessage("Please enter a file name to the existing folder");
			isCanPageComplete = false;
			return false;
		}
		boolean isJsp = false;
		// A name without a dot counts as JSP and gets ".jsp" appended, so "index" gives
		// "index.jsp". A name with a dot passes only if some content type registered for it is a
		// kind of the JSP type.
		if ( fileName.lastIndexOf('.') == -1 )
		{			
			isJsp = true;
			handlerPrefix = fileName + "." + "jsp";			
		} else
		{
			IContentType[] contentTypes = Platform.getContentTypeManager().findContentTypesFor(fileName);
			for (int i=0; i< contentTypes.length; i++)
			{
				isJsp = contentTypes[i].isKindOf(jspContentType);
				if ( isJsp )
					break;
			}
			handlerPrefix = fileName;
		}
		
		if ( !isJsp ) {
			setErrorMessage("The file name must end in one of the following extensions" + Arrays.asList(validJspExtensions));
			isCanPageComplete = false;
			return false;
		}

		isCanPageComplete = true;
		// Built from handlerPrefix, so the file includes any appended ".jsp".
		newJspFile = eventModel.getProject().getFolder(webContentDir).getFile(handlerPrefix);
		return true;
	}

	public IFile getNewJspFile() {
		return newJspFile;
	}
	
	/**
	 * Every parameter add, edit or list change rebuilds the preview and the handler text.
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
