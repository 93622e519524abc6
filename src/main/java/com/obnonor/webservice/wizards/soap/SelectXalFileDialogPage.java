/*
 * Wizard selection page that lets the user pick a file from a tree rooted at the project's content
 * folder, or type a name into an optional text box. Each tree selection or text edit goes through
 * updateStatus, which shows an error or offers the nested SoapRequestWizardNode so the container
 * can move on to a SoapRequestWizard. setRootResource must be called before createControl, because
 * createControl reads the project from it; filters, file-only mode, text entry and the default
 * path also take effect only if set beforehand. The SoapWizardModel must be set before the node's
 * wizard is requested, because the node reads the project, WSDL file and operation from it and
 * opens the chosen file in the editor to get its designer.
 */
package com.obnonor.webservice.wizards.soap;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.ResourceContentProvider;
import com.obnonor.common.wizards.ResourceLabelProvider;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.visualeditor.ui.Designer;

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
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class SelectXalFileDialogPage extends WizardSelectionPage{
	public final static String PAGE_NAME = "Choose a file" ;
	
	/**
	 * Shown whenever nothing valid is chosen; createControl sets it to null once a default file is
	 * preselected, so the page then opens without an error.
	 */
	private String _displayErrorMessage= "Please select a file or enter one in.";
	
	private TreeViewer _treeViewer = null;
	private IResource _rootResource = null;
	private IResource _selectedResource = null;
	private Text _fileNameTextBox = null;
	private String _fileName = "";
	private String filePath = ""; // Project-relative path of the selected file.
	/**
	 * True while the "Enter file name" box is checked; getDesigner then resolves the typed name
	 * instead of filePath.
	 */
	private boolean _bUseTextString = false;
	
	private String[] _filterArray = null;
	
	/**
	 * When true, choosing a folder in the tree gives "Please select a file." and withdraws the
	 * wizard node.
	 */
	private boolean _bFileOnly = false;
	
	/**
	 * Read only in createControl to decide whether the check box and text box are added.
	 */
	private boolean _bAllowOtherFile = true;
	private ResourceContentProvider _resourceContentProvider = null;
	// Passed on to the SoapRequestWizard that is started once a file is selected here,
	// so it can bring up the properties through the designer.
	private SoapWizardModel soapWizardModel;
	private ServiceRequestModel requestModel;
	/**
	 * One node instance is offered each time the status is valid, so its lazily created wizard is
	 * reused across selections.
	 */
	private SoapRequestWizardNode wizardNode = new SoapRequestWizardNode();
	
	protected SelectXalFileDialogPage(String title) {
		super(PAGE_NAME);
		setTitle("Choose the file to add to the deployment");
		setDescription("Choose the xal file to add to the deployment.");
	}

	public void setFileSelectionErrorMesasge(String my_displayErrorMessage){
		this._displayErrorMessage = my_displayErrorMessage;
	}
	
	/**
	 * Builds the tree, hooks selection and double-click handling, roots the tree, optionally adds
	 * text entry, then sets the initial status; _rootResource must already be set.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		
		_treeViewer = new TreeViewer(composite);
		_resourceContentProvider = new ResourceContentProvider();
		_resourceContentProvider.setFilters(_filterArray);
		_resourceContentProvider.setFilesOnly(_bFileOnly);
		_treeViewer.setContentProvider(_resourceContentProvider);
		_treeViewer.setLabelProvider(new ResourceLabelProvider());

		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		_treeViewer.getControl().setLayoutData(data);
		
		// Records the first selected resource and its project-relative path, and pushes its
		// application-relative name into the text box, or into _fileName before the box exists.
		_treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection){
					StructuredSelection structSel = (StructuredSelection)selection;
					Object obj = structSel.getFirstElement();
					if (obj instanceof IResource){
						_selectedResource = (IResource)obj;
						filePath = _selectedResource.getProjectRelativePath().toOSString();
						String stringFile = FileUtil.convertFileToAppRelativeString(_selectedResource);
						
						// Setting the box text fires modifyText, which may offer the node; the
						// status calls below run afterwards and override it, so the file-only
						// check still wins.
						if (_fileNameTextBox != null)
							_fileNameTextBox.setText(stringFile);
						else
							_fileName = stringFile;						
					}					
				}
				// _selectedResource keeps the last resource picked, so an empty selection after a
				// valid pick does not bring the error back.
				if (_selectedResource != null){
					if (_bFileOnly){
						if (!(_selectedResource instanceof IFile)){
							updateStatus("Please select a file.");	
							return;							
						}
					}					
					updateStatus(null);
				}else{
					updateStatus(_displayErrorMessage);
				}
				
			}
			
		});
		
		_treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Finishes the wizard straight from a double-click, but only when the page reports
				// itself complete.
				if (SelectXalFileDialogPage.this.isPageComplete()) {
					IWizard wiz = getWizard();
					
					// Assumes the wizard sits in a WizardDialog, which is closed right after
					// performFinish.
					WizardDialog dialog = (WizardDialog) wiz.getContainer();
					wiz.performFinish();
					dialog.close();
				}
			}
		});
		
		// Root the tree at the content folder of plugin or web projects
		IProject myProject = _rootResource.getProject();
		// Plugin projects take their content folder from the plugin settings, others from the
		// project's web application folder.
		String contentFolderName = null;
		if (PluginProject.isPluginProject(myProject))
			contentFolderName = PluginProjectSettings.getPluginContentFolderName();
		else
			contentFolderName = ObnonorProjectSettings.getInstance(myProject).getWebApplicationFolder();
		
		// An empty or "\\" folder name falls back to rooting the tree at _rootResource, with no
		// preselection.
		if ((null!= contentFolderName) && !contentFolderName.equals("") && !contentFolderName.equals("\\")){
			IFolder rootResourceFolder = myProject.getFolder(new Path(contentFolderName));
			_treeViewer.setInput(rootResourceFolder);
			// Preselect the initial file path (a file, not a directory), usually
			// whatever was just selected.
			if (_fileName != null && _fileName.trim().length() > 0){
				// findMember returns null when the name does not exist under the content folder,
				// and nothing is preselected then.
				IResource file = rootResourceFolder.findMember(_fileName);
				// setSelection fires the selection listener, which stores the resource and
				// overwrites _fileName, because the text box does not exist yet.
				if (file != null){
				setSelection(file);
				_displayErrorMessage = null;
				}
			}
		}else
			_treeViewer.setInput(_rootResource);
			
			// These lines run after either branch; text entry is added only when allowed.
			if (_bAllowOtherFile){
				createTypeInFilename(composite);
			}
			setControl(composite);
			// After a successful preselect the message is null, so the node is offered at once.
			updateStatus(_displayErrorMessage);
	}

	/**
	 * Adds a check box that switches input between the tree and a text box; the text box starts
	 * disabled and empty.
	 */
	private void createTypeInFilename(Composite composite) {
		Button enteryFileButton = new Button(composite, SWT.CHECK);
		enteryFileButton.setText("Enter file name:");
		
		enteryFileButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				Button btn = (Button)event.getSource();
				_bUseTextString = btn.getSelection();
				
				// Only one input is enabled at a time: checked enables the text box, unchecked
				// enables the tree.
				if (_bUseTextString){
					_fileNameTextBox.setEnabled(true);
					_treeViewer.getControl().setEnabled(false);
				}else{
					_fileNameTextBox.setEnabled(false);
					_treeViewer.getControl().setEnabled(true);
				}
				
			}
			
		});
		_fileNameTextBox = new Text(composite, SWT.BORDER);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		_fileNameTextBox.setLayoutData(data);
		_fileNameTextBox.setEnabled(false);
		_fileNameTextBox.addModifyListener(new ModifyListener(){

			// Any non-empty text counts as valid; the text is not checked against the workspace
			// here.
			public void modifyText(ModifyEvent me) {
				Text txt = _fileNameTextBox;
				if (txt.getText().length() != 0)
					updateStatus(null);
				else
					updateStatus(_displayErrorMessage);
			}	
		});
	}

	/**
	 * Null means valid: the error is cleared and the node offered. A non-empty message is shown
	 * and the node withdrawn. An empty string clears the error text but still withdraws the node,
	 * so Next stays disabled with no message.
	 */
	private void updateStatus(String message) {
		if (message != null && message.length() != 0) {
	        setErrorMessage(message);
	    } else
	        setErrorMessage(null);
	    if (message == null) {
	        setSelectedNode(wizardNode);
	    } else {
	        setSelectedNode(null);
	    }
	}

	public void setRootResource(IResource resetResource){
		this._rootResource = resetResource;
		
	}
	
	/**
	 * Last resource picked in the tree; it can be a folder unless file-only mode is on.
	 */
	public IResource getSelectedResource(){
		return this._selectedResource;
	}
	
	public boolean getUseTextBox(){
		return this._bUseTextString;
	}
	
	/**
	 * Before createControl, or when text entry is not allowed, this returns the stored _fileName.
	 */
	public String getTextBoxString(){
		if (_fileNameTextBox != null)
			return _fileNameTextBox.getText();
		else
			return _fileName;
	}

	/**
	 * Read only in createControl, so filters set afterwards do not reach the content provider.
	 */
	public void setFilters(String[] filterArray) {
		this._filterArray = filterArray;
		
	}

	public boolean isFileOnly() {
		return _bFileOnly;
	}

	/**
	 * Also forwarded to the content provider if createControl has already made it.
	 */
	public void setFileOnly(boolean fileOnly) {
		this._bFileOnly = fileOnly;
		
		if (_resourceContentProvider != null){
			_resourceContentProvider.setFilesOnly(_bFileOnly);
		}
	}

	public boolean isAllowOtherFile() {
		return _bAllowOtherFile;
	}

	/**
	 * Read only in createControl, so changing it later does not add or remove the text box.
	 */
	public void setAllowOtherFile(boolean allowOtherFile) {
		this._bAllowOtherFile = allowOtherFile;
	}

	// Selects the given resource programmatically and expands the
	// folders in the tree up to it.
	public void setSelection(IResource treeResource){
		// Collects the ancestors outermost first; for /P/web/a/b.xal this gives the workspace
		// root, P, web, a, so every level is expanded before b.xal is selected and revealed.
		List foldersList = new ArrayList();
		IContainer parent = treeResource.getParent();
		while(parent!=null){
			foldersList.add(0, parent);
			parent = parent.getParent();
		}
		_treeViewer.setExpandedElements(foldersList.toArray());
		_treeViewer.setSelection(new StructuredSelection(treeResource), true);
	}
	
	/**
	 * The path is looked up relative to the content folder by createControl to preselect a file,
	 * and is copied into the text box if one exists.
	 */
	public void setDefaultPath(String path) {
		if (_fileNameTextBox != null)
			_fileNameTextBox.setText(path);
		_fileName = path;
	}
	// Opens the selected file in the editor and returns its designer.
	private Designer getDesigner() throws PartInitException{
		IDEHelper.getAllOpenEditors(soapWizardModel.getProject());
		// Resolves filePath against the SoapWizardModel's project; in typed-name mode with a
		// folder as tree input, the typed name is resolved against that folder instead.
		IFile xalFileRef = soapWizardModel.getProject().getFile(filePath);        	
		if (_bUseTextString && _treeViewer.getInput() instanceof IContainer)
			xalFileRef = ((IContainer)_treeViewer.getInput()).getFile(new Path(getTextBoxString()));
        // Opens the file in the active page without activating the editor, and casts the result to
        // ObnonorXmlEditor to reach its designer.
        IEditorPart editorPart = IDE.openEditor(
        		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), xalFileRef, false);
        ObnonorXmlEditor editorReference = (ObnonorXmlEditor) editorPart;
        return editorReference.getObnonorVisualEditor().getDesigner();
	}

	public SoapWizardModel getSaopWizardModel() {
		return soapWizardModel;
	}

	public void setSaopWizardModel(SoapWizardModel saopWizardModel) {
		this.soapWizardModel = saopWizardModel;
	}

	public ServiceRequestModel getRequestModel() {
		return requestModel;
	}

	public void setRequestModel(ServiceRequestModel requestModel) {
		this.requestModel = requestModel;
	}

	/**
	 * Node handed to the wizard container while the page status is valid.
	 */
	private class SoapRequestWizardNode implements IWizardNode {
		private IWizard wizard = null;
		
		public void dispose() {
			//nothing
		}

		public Point getExtent() {
			return null;
		}

		/**
		 * The wizard is created once, but every call opens the chosen file again and gives its
		 * designer to the wizard; if the editor cannot open, the trace is printed and the wizard
		 * keeps any earlier designer.
		 */
		public IWizard getWizard() {
			 if (wizard == null)
				 wizard = new SoapRequestWizard(soapWizardModel.getProject(), soapWizardModel.getWsdlFile(), soapWizardModel.getWsdlOperationElement(), requestModel);
			 try {
				((SoapRequestWizard)wizard).setDesigner(getDesigner());
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			 return wizard;
		}

		/**
		 * Reports true once getWizard has built the wizard.
		 */
		public boolean isContentCreated() {
			return wizard != null;
		}		
	}
}
