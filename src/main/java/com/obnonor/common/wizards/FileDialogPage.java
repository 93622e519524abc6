/*
 * Wizard page that lets the user pick a workspace resource from a tree, or type a path into an
 * optional text box. The owner configures it through setters before createControl runs.
 * setRootResource is required, and setFilters and setAllowOtherFile are read only when the
 * controls are built. Tree selection, the check box and the text box each feed updateStatus, which
 * sets the error text and whether the page is complete. A double-click finishes the wizard
 * directly, and results are read back through getSelectedResource, getTextBoxString and
 * getUseTextBox.
 */
package com.obnonor.common.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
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
import org.eclipse.swt.widgets.Text;

public class FileDialogPage extends WizardPage{

	private static final String ERR_MESSAGE_WITH_ENTER = "Please select a file or enter one in.";

	private static final String ERR_MESSAGE = "Please select a file.";

	private static final String DESCRIPTION = "Select a file to add";

	private static final String DESCRIPTION_WITH_FOLDER = "Select a file or folder to add";

	/**
	 * Error shown while nothing valid is chosen; createControl clears it to null when a default
	 * file name is present, so the page starts complete.
	 */
	private String _displayErrorMessage = ERR_MESSAGE;

	private TreeViewer _treeViewer = null;

	private IResource _rootResource = null;

	private IResource _selectedResource = null;

	private Text _fileNameTextBox = null;

	/**
	 * Default or last tree-selected path, used in place of the text box when that box was never
	 * created.
	 */
	private String _fileName ;

	/**
	 * True while the check box is ticked, meaning the typed text rather than the tree selection is
	 * the intended answer.
	 */
	private boolean _bUseTextString = false;
	
	private String[] _filterArray = null;

	private boolean _bFileOnly = false;
	
	/**
	 * Decides whether createControl adds the check box and text box, and which default error text
	 * is used.
	 */
	private boolean _bAllowOtherFile = true;

	private boolean _doubleClickClose = true;
	
	private ResourceContentProvider _resourceContentProvider = null;

	/** Creates a new instance of FileDialogPage */
	public FileDialogPage(ISelection selection) {
		super("Choose a file");
		this
				.setTitle("Choose the file to add to the deployment");
		this
				.setDescription("Choose the file to add to the deployment.");
	}
	
	/**
	 * A null argument picks the default text from _bAllowOtherFile as it is at call time, so
	 * setAllowOtherFile must be called first.
	 */
	public void setFileSelectionErrorMesasge(String errorMessage) {
		if (errorMessage == null) {
			_displayErrorMessage = _bAllowOtherFile ? ERR_MESSAGE_WITH_ENTER :ERR_MESSAGE;
		} else {
			_displayErrorMessage = errorMessage;
		}
	}

	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);

		GridLayout gd = new GridLayout(1, false);

		container.setLayout(gd);

		_treeViewer = new TreeViewer(container);

		// The provider takes the filters here, so setFilters has to be called before the controls
		// are created; setFileOnly can still update the provider later.
		_resourceContentProvider  = new ResourceContentProvider();
		_resourceContentProvider.setFilters(_filterArray);
		_resourceContentProvider.setFilesOnly(_bFileOnly);
		
		_treeViewer
				.setContentProvider(_resourceContentProvider);
		_treeViewer.setLabelProvider(new ResourceLabelProvider());

		GridData gd1 = new GridData(GridData.FILL_BOTH);
		gd1.heightHint = 150;
		gd1.grabExcessVerticalSpace = true;
		gd1.grabExcessHorizontalSpace = true;
		

		_treeViewer.getControl().setLayoutData(gd1);

		_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				ISelection isel = event.getSelection();
				if (isel instanceof StructuredSelection) {
					StructuredSelection selection = (StructuredSelection) isel;
					Object selObj = selection.getFirstElement();
					if (selObj instanceof IResource) {
						// A selection that is not a resource leaves the previous _selectedResource
						// in place.
						_selectedResource = (IResource) selObj;
						String str = FileUtil
								.convertFileToAppRelativeString(_selectedResource);

						// Setting the text box fires its modify listener, which calls
						// updateStatus(null) for a non-empty path; the checks below then run and
						// can override that status.
						if (_fileNameTextBox != null){
							_fileNameTextBox.setText(str);
						}else{
							_fileName = str;
						}
					}
				}

				if (_selectedResource != null){
					// In file-only mode a folder or project is still stored as _selectedResource
					// but keeps the page incomplete.
					if (_bFileOnly) {		
						if (!(_selectedResource instanceof IFile)) {
								updateStatus(_bAllowOtherFile ? ERR_MESSAGE_WITH_ENTER :ERR_MESSAGE);
							return;
						}
					}
					updateStatus(null);
				}else {
					updateStatus(_displayErrorMessage);
				}
			}

		});

		_treeViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				// A double-click does not go through the dialog's Finish button, so performFinish
				// is called here; the dialog is closed only when _doubleClickClose is set.
				if (isPageComplete()) {
					WizardDialog d = (WizardDialog) getWizard()
							.getContainer();
					getWizard().performFinish();
					if (_doubleClickClose)
						d.close();
				}
			}

		});

		// setRootResource must have been called before the page is shown; its project decides
		// which folder the tree starts at.
		IProject project = _rootResource.getProject();
		
		String webapplicationDirectory = null;

		if (PluginProject.isPluginProject(project)) {
			webapplicationDirectory = PluginProjectSettings
			.getPluginContentFolderName();
		}
		else
		{						
			webapplicationDirectory = ObnonorProjectSettings
				.getInstance(project).getWebApplicationFolder();
		}
		// A null, empty or single-backslash folder name counts as no web folder, and the tree
		// falls back to the root resource.
		if (webapplicationDirectory != null
				&& !webapplicationDirectory.equals("")
				&& !webapplicationDirectory.equals("\\")) {
			
			IFolder webApplicationFolder = project.getFolder(new Path(
					webapplicationDirectory));

			_treeViewer.setInput(webApplicationFolder);
			// A default path is resolved against the web folder. For example, "pages/index.jsp" is
			// expanded and selected when it exists, and the error is cleared either way, so the
			// page starts complete.
			if (_fileName != null && _fileName.trim().length() > 0) {
				IResource resource = webApplicationFolder.findMember(_fileName);
				if (resource != null && resource.exists()){
					setSelection(resource);
				}
				_displayErrorMessage = null;
			}
			

		} else {			
			_treeViewer.setInput(_rootResource);
		}
		
		// The text box exists only when other files are allowed, which is why code reading
		// _fileNameTextBox checks it for null.
		if (_bAllowOtherFile)
			createTypeInFilename(container);
		setControl(container);
		// Sets the initial status: null makes the page complete, while an empty string hides the
		// error but leaves the page incomplete.
		updateStatus(_displayErrorMessage);
	}
	
	/**
	 * Adds a check box and a text field for typing in a file name.
	 */
	private void createTypeInFilename(Composite container) {

		Button textButton = new Button(container, SWT.CHECK);

		textButton.setText("Enter file name:");
		textButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				Button but = (Button) e.getSource();
				_bUseTextString = but.getSelection();

				// Only one input is active at a time: ticking the box disables the tree, and
				// unticking it re-enables the tree.
				if (_bUseTextString) {
					_fileNameTextBox.setEnabled(true);
					_treeViewer.getControl().setEnabled(false);
				} else {
					_fileNameTextBox.setEnabled(false);
					_treeViewer.getControl().setEnabled(true);
				}
			}

		});

		_fileNameTextBox = new Text(container, SWT.BORDER);
		if (_fileName != null)
			_fileNameTextBox.setText(_fileName);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	    gridData.grabExcessHorizontalSpace = true;
	    _fileNameTextBox.setLayoutData(gridData);
		// Starts disabled to match the unticked check box.
		_fileNameTextBox.setEnabled(false);
		_fileNameTextBox.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				String str = _fileNameTextBox.getText();
				// Any non-empty text completes the page; the text is not checked against the
				// workspace.
				if (str.length() != 0) {
					updateStatus(null);
				} else {
					updateStatus(_bAllowOtherFile ? ERR_MESSAGE_WITH_ENTER :ERR_MESSAGE);
				}
			}

		});
	}
	
	private void updateStatus(String message) {
		// Worked cases: null gives no error and a complete page; "" gives no error but an
		// incomplete page; any other text is shown as the error and blocks completion.
		if (message == null || message.length() == 0)
			setErrorMessage(null);
		else {
			setErrorMessage(message);
		}
		setPageComplete(message == null);
	}
	
	public void setRootResource(IResource resource) {
		this._rootResource = resource;

	}

	public IResource getSelectedResource() {
		return _selectedResource;
	}

	public boolean getUseTextBox() {
		return _bUseTextString;
	}

	public String getTextBoxString() {
		// Returns the box contents if the box was created, otherwise the stored default or
		// tree-selected path.
		if (_fileNameTextBox != null)
			return _fileNameTextBox.getText();
		else 
			return _fileName;
	}
	
	public void setFilters(String[] filterArray) {
		_filterArray = filterArray;
	}

	public boolean isFileOnly() {
		return _bFileOnly;
	}

	public void setFileOnly(boolean value) {
		_bFileOnly = value;
		// An existing message is kept; only when none is set does the file-only flag choose the
		// description.
		String msg = getMessage();
		if (msg == null) {
			msg = _bFileOnly ? DESCRIPTION : DESCRIPTION_WITH_FOLDER;
		}
		setMessage(msg);
		
		// The provider is null until createControl runs, so an earlier call only sets the flag,
		// which createControl passes on later.
		if (_resourceContentProvider != null)
			_resourceContentProvider.setFilesOnly(_bFileOnly);
	}
	
	public void setMessage(String message) {
		// Null is replaced by the description that matches the file-only flag, so the page always
		// shows a message.
		if (message == null) {
			 message = _bFileOnly ? DESCRIPTION : DESCRIPTION_WITH_FOLDER;
		}
		super.setMessage(message);
	}

	public boolean isAllowOtherFile() {
		return _bAllowOtherFile;
	}

	public void setAllowOtherFile(boolean allowOtherFile) {
		_bAllowOtherFile = allowOtherFile;
	}

	public void setDoubleClickClose(boolean doubleClickClose) {
		_doubleClickClose = doubleClickClose;
	}
	
	/**
	 * Needs the tree, so this works only after createControl.
	 */
	public void setSelection(IResource resource) {
		List list = new ArrayList();
		IContainer parent = resource.getParent();
		// Walks up to the workspace root, inserting each parent at the front. For /proj/web/a.jsp
		// the list is root, proj, web, and every ancestor is expanded before the resource is
		// selected and revealed.
		while (parent != null) {
			list.add(0, parent);
			parent = parent.getParent();
		}
		_treeViewer.setExpandedElements(list.toArray());
		_treeViewer.setSelection(new StructuredSelection(resource), true);
	}	
	public void setDefaultPath(String str) {
		if (_fileNameTextBox != null){
			_fileNameTextBox.setText(str);
		}
		// Also stored so that a path set before createControl is put into the box and looked up in
		// the tree when the controls are built.
		_fileName = str;
	}

}
