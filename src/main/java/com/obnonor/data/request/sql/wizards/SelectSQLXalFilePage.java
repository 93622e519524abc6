/*
 * Shows a workspace resource tree limited to Obnonor projects, their WebContent folders and xal
 * files, and lets the page complete only while an xal file is selected. The caller sets the root
 * resource before createControl, because it becomes the tree input there. Each selection change
 * stores the first selected resource and rechecks status. When the check passes, the request
 * model's project is set to that file's project. initControl preselects the active Obnonor XML
 * editor's file, if there is one.
 */
package com.obnonor.data.request.sql.wizards;

import com.obnonor.common.wizards.ResourceLabelProvider;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page that lets the user pick an xal file in a Obnonor project; the page completes only
 * while such a file is selected.
 */
public class SelectSQLXalFilePage extends WizardPage {

    public static final String PAGE_NAME = "SelectSQLXalFilePage";     

    private static final String XAL_FILE_EXTENSION = "xal";
    
    /**
     * Shown as the page error whenever the selection is not an xal file.
     */
    private String   _errorMessage              = "Please select an xal file for create SQL service request..";
    
    private TreeViewer _treeViewer = null;
    /**
     * Must be set through setRootResource before createControl runs, because later changes are not
     * passed on to the viewer.
     */
    private IResource _rootResource = null;
    private IResource _selectedResource= null;
    
    private ServiceRequestModel requestModel = null;
    
    protected SelectSQLXalFilePage(ServiceRequestModel requestModel) {
        super(PAGE_NAME);
        
        this.requestModel = requestModel;
        
        setTitle("Choose xal file");
        setDescription("Choose the xal file to create SQL service request.");
    }
    
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        
        _treeViewer = new TreeViewer(container);
        _treeViewer.setLabelProvider( new ResourceLabelProvider() );
        ResourceContentProvider contentProvider = new ResourceContentProvider(); 
        
        // project natures, the web content folder and the xal extension
        contentProvider.setFilter(new String[]{"com.obnonor.common.obnonorProject", "com.obnonor.arex.ObnonorArexProject", "WebContent", XAL_FILE_EXTENSION});
        
        _treeViewer.setContentProvider(contentProvider);
        
        // Set after the content provider, so the provider's filtered children of the root make up
        // the top level.
        _treeViewer.setInput(_rootResource);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 150;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        _treeViewer.getControl().setLayoutData(gd);
        
        _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                if (selection instanceof StructuredSelection) {
                    Object obj = ((StructuredSelection)selection).getFirstElement();
                    if (obj instanceof IResource) {
                        // A selection whose first element is not a resource, including an empty
                        // selection, keeps the previously stored resource, and the status check
                        // below then runs against that resource.
                        _selectedResource = (IResource)obj;
                    }
                }
                if(updateStatus()){
                    requestModel.setProject(_selectedResource.getProject());
                }
            }
        });
        
        setControl(container);
        
        // Runs after the listener is attached, so the preselection triggers the listener and can
        // set the request model's project.
        initControl();
    }

    public void initControl() {
        ObnonorXmlEditor xmlEditor = DesignerIDEHelper.getActiveObnonorXmlEditor();
        if(null != xmlEditor) {
            StructuredSelection selection = new StructuredSelection(xmlEditor.getFile());
            _treeViewer.setSelection(selection);
        }
        
        // Also sets the initial error and incomplete state when no editor is open.
        updateStatus();
    }
    
    private boolean updateStatus() {       
        // The extension is compared case-insensitively, so "orders.XAL" is accepted the same as
        // "orders.xal".
        if(null != _selectedResource && _selectedResource instanceof IFile && ((IFile)_selectedResource).getFileExtension().toLowerCase().equals(XAL_FILE_EXTENSION)) {
            setErrorMessage(null);
            setPageComplete(true);
            return true;
        }
        else {
            setErrorMessage(_errorMessage);
            setPageComplete(false);
            return false;
        }
    }
    
    public void setRootResource(IResource root) {
        _rootResource = root;
    }
    
    public IResource getSelectedResource() {
        return _selectedResource;
    }

    /**
     * Supplies filtered workspace children to the tree, with isFilter deciding which members are
     * visible.
     */
    public class ResourceContentProvider implements ITreeContentProvider {

        private String[] filtersArray = null;

        public ResourceContentProvider() {
        }

        public void setFilter(String[] filtersArray) {
            this.filtersArray = filtersArray;
        }

        public void dispose() {
        }

        /**
         * Projects and the workspace root are containers too, so any container has its members
         * filtered here. A CoreException is printed and gives no children, the same as a
         * non-container.
         */
        public Object[] getChildren(Object element) {
            try {
                if (element instanceof IContainer) {
                    return getFilteredMembers(((IContainer) element).members());
                }
                else if (element instanceof IProject) {
                    return getFilteredMembers(((IProject) element).members());
                }
                else if (element instanceof IWorkspaceRoot) {
                    return getFilteredMembers(((IWorkspaceRoot) element).members());
                }
            } catch (CoreException e) {
                e.printStackTrace();
            }
            return new Object[0];
        }
        
        /**
         * Keeps the members in their original order and drops those rejected by isFilter.
         */
        private IResource[] getFilteredMembers(IResource[] resourcesArray) {
            Vector<IResource> vector = new Vector<IResource>();
            for(int i=0; i<resourcesArray.length; i++) {
                IResource resource = resourcesArray[i];
                if(isFilter(resource))
                    vector.add(resource);
            }
            
            IResource[] array = new IResource[vector.size()];
            vector.toArray(array);
            return array;
        }
        
        /**
         * The input's filtered children form the top level; the input itself is not shown as a
         * node.
         */
        public Object[] getElements(Object element) {
            return getChildren(element);
        }

        public Object getParent(Object element) {
            if (element instanceof IResource) {
                return ((IResource) element).getParent();
            }
            return null;
        }

        /**
         * Lists and filters all members of the element just to answer whether it has any children.
         */
        public boolean hasChildren(Object element) {
            if (getChildren(element).length > 0)
                return true;
            return false;
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        
        /**
         * A resource passes as soon as any entry matches for its kind: a nature for projects, a
         * case-insensitive name for folders directly under a project, and a case-insensitive
         * extension for files. Any other kind never passes, and an empty array rejects everything,
         * because the loop body never runs.
         */
        public boolean isFilter(Object element) {
            for(String filter : filtersArray) {
                if (element instanceof IProject) {
                    try{
                        IProject project = (IProject)element;
                        if (project.hasNature(filter)) {
                            return true;
                        }
                    }catch(CoreException e) {
                        e.printStackTrace();
                    }
                }
                else if (element instanceof IFolder) {
                    IFolder folder = (IFolder)element;
                    IContainer parent = folder.getParent();
                    if (parent instanceof IProject) {
                        if (filter.toLowerCase().equals(folder.getName().toLowerCase()))
                            return true;
                    }
                    else {
                        // Folders below the top level pass on the first entry regardless of their
                        // name. Subfolders of WebContent are therefore listed even when they hold
                        // no xal file.
                        return true;
                    }
                }
                else if (element instanceof IFile) {
                    IFile file = (IFile)element;
                    String extension = file.getFileExtension();
                    if (extension != null && filter.toLowerCase().equals(extension.toLowerCase())) {
                        return true;
                    }
                }
            } 
            return false;
        }
    }
}
