/*
 * Builds the first page of a service-request wizard. Two radio buttons choose whether the request
 * is embedded on the client or split between client and server. A tree lists request types
 * contributed to the com.obnonor.data.request.serviceRequestType extension point, grouped under
 * categories. The constructor reads those contributions once, and createControl lays out the
 * widgets and calls iniServiceRequest, which builds sorted category nodes and their sorted
 * children. Selecting a request type makes its wizard node the page's selected node, so the next
 * page comes from that node, and writes the type's label and type into the shared
 * ServiceRequestModel. The description browser shows either the chosen type's description or, with
 * nothing chosen, a preference text matching the embedded setting.
 */
package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.data.request.utils.PreferenceStore;
import com.obnonor.data.request.wizards.ServiceRequestWizardNode;
import com.obnonor.designer.decorators.DescriptionFormatter;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SelectServiceRequestPage extends WizardSelectionPage {
    /**
     * Both default description texts are read once, when the class loads, from read-only
     * preferences. updateDescription shows them only while no request type is selected.
     */
    private static final String SERVICE_REQUEST_DESCRIPTION = PreferenceStore
            .getReadOnlyPreferenceString("service_request_description");
    private static final String EMBEDDED_SERVICE_REQUEST_DESCRIPTION = PreferenceStore
            .getReadOnlyPreferenceString("embedded_service_request_description");
    /**
     * Created in createControl. updateDescription and the tree's selection listener write to it,
     * which works because they run only once createControl has built it: at its end, or on later
     * user events.
     */
    private Browser descBrowser;
    private IProject project;
    /**
     * Mirrors the radio buttons and starts true to match the embedded button, which is selected
     * when the page opens, and the model's own default.
     */
    private boolean isEmbedded = true;
    /**
     * Created for the project in the constructor and handed to every request-type wizard node in
     * createChildNodes. It is replaced by the chosen node's model when a request type is selected.
     */
    private ServiceRequestModel requestModel;
    /**
     * Holds every element contributed to the extension point, read once. getCategories and
     * getRequestType both scan this flat array, telling categories apart by element name and
     * children by their parent attribute.
     */
    private IConfigurationElement[] configurationElements;

    public SelectServiceRequestPage(String pageName, IProject projectToCreate) {
        super(pageName);
        setTitle("Select Service Request");
        setDescription("Select the type of service request and the type of data that you will be accessing");
        project = projectToCreate;
        // Must exist before createControl runs, since createChildNodes passes this instance to
        // each wizard node it creates.
        requestModel = new ServiceRequestModel(projectToCreate);
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        configurationElements = registry.getConfigurationElementsFor("com.obnonor.data.request.serviceRequestType");
    }

    public void createControl(Composite parent) {
        Composite bigParent = new Composite(parent, SWT.NONE);
        bigParent.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 10;
        bigParent.setLayout(gl);

        final Label locationLabel = new Label(bigParent, SWT.NONE);
        locationLabel.setLayoutData(new GridData());
        locationLabel.setText("Select the location of the service request - this can be changed later");
        SWTUtil.setBold(locationLabel);

        final Button embeddedRequestButton = new Button(bigParent, SWT.RADIO);
        embeddedRequestButton.setLayoutData(new GridData());
        embeddedRequestButton.setText("Embedded Service Request(Client Only)");
        embeddedRequestButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // SWT also fires a selection event on a radio button when it loses the selection.
                // Picking the other button therefore runs this handler with getSelection false,
                // and that is what pushes the non-embedded choice into the model and refreshes the
                // default description.
                if(embeddedRequestButton.getSelection()) {
                    SelectServiceRequestPage.this.isEmbedded = true;
                } else {
                    SelectServiceRequestPage.this.isEmbedded = false;
                }
                SelectServiceRequestPage.this.requestModel.setEmbedded(SelectServiceRequestPage.this.isEmbedded);
                SelectServiceRequestPage.this.updateDescription();
            }
            
        });
        // Setting the selection in code fires no event, so the model keeps its own embedded
        // default. The first description comes from updateDescription at the end of createControl.
        embeddedRequestButton.setSelection(true);

        final Label embeddedRequestLabel = new Label(bigParent, SWT.WRAP);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalIndent = 18;
        embeddedRequestLabel.setLayoutData(gd);
        embeddedRequestLabel
                .setText("An embedded service request is self contained on the client. This provides a simple mechanism for making the request without making server changes but does imply that the service request information is available on the client.");

        final Button unEmbeddedRequestButton = new Button(bigParent, SWT.RADIO);
        unEmbeddedRequestButton.setLayoutData(new GridData());
        unEmbeddedRequestButton.setText("Service Request(Client and Server)");
        unEmbeddedRequestButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Only updates the page flag. The model and the description follow through the
                // embedded button's handler, which runs on the same click when that button loses
                // its selection.
                if(unEmbeddedRequestButton.getSelection()) {
                   SelectServiceRequestPage.this.isEmbedded = false;
                } else {
                    SelectServiceRequestPage.this.isEmbedded = true;
                }
            }
            
        });
        
        final Label nonEmbeddedRequestLabel = new Label(bigParent, SWT.WRAP);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalIndent = 18;
        nonEmbeddedRequestLabel.setLayoutData(gd);
        nonEmbeddedRequestLabel
                .setText("A service request places only the stub on the client and retains most of the request information on the server.");
        
        Label urlTypeLabel = new Label(bigParent, SWT.WRAP);
        urlTypeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        urlTypeLabel.setText("Select the type of service request");
        SWTUtil.setBold(urlTypeLabel);
        final TreeViewer serviceRequestTV = new TreeViewer(bigParent, SWT.BORDER);
        Tree urlTypeTree = serviceRequestTV.getTree();
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // Gives the type list a fixed preferred height so the description browser below, which
        // takes the extra vertical space, stays visible.
        gd.heightHint = 80;
        urlTypeTree.setLayoutData(gd);

        // Runs before the browser exists. This works because the listeners it installs touch
        // descBrowser only on user events.
        iniServiceRequest(serviceRequestTV);
        Label descriptionTitleLabel = new Label(bigParent, SWT.WRAP);
        descriptionTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        descriptionTitleLabel.setText("Description");
        SWTUtil.setBold(descriptionTitleLabel);
        final Composite textEditorPanel = new Composite(bigParent, SWT.BORDER);
        GridLayout GL = new GridLayout(1, false);
        GL.marginWidth = 0;
        GL.marginHeight = 0;

        textEditorPanel.setLayout(GL);
        GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        textEditorPanel.setLayoutData(gd1);

        descBrowser = new Browser(textEditorPanel, SWT.NONE);
        gd1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // The height hint is only the preferred size; because the browser grabs vertical space, it
        // grows with the dialog.
        gd1.heightHint = 50;
        descBrowser.setLayoutData(gd1);
        // set the font to the default font so that the right size
        // is used
        descBrowser.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
        // Shows the embedded default text, since no tree node is selected yet and isEmbedded
        // starts true.
        updateDescription();
        setControl(bigParent);
    }
    
    /**
     * Leaves the browser untouched while a request type is selected, so switching radio buttons
     * then does not overwrite that type's description. With no selection it formats the preference
     * text for the current embedded setting.
     */
    private void updateDescription() {
        if(this.getSelectedNode() == null) {
            if(isEmbedded)
                descBrowser.setText(DescriptionFormatter.getInstance().format(EMBEDDED_SERVICE_REQUEST_DESCRIPTION));
            else
                descBrowser.setText(DescriptionFormatter.getInstance().format(SERVICE_REQUEST_DESCRIPTION));
        }
    }


    /**
     * Builds one node per category in sorted order and attaches each category's sorted request
     * types as children. It then wires the viewer so the category node array itself is the input
     * and every category starts expanded.
     */
    private void iniServiceRequest(TreeViewer urlTypeViewer) {
        // find the category elements
        IConfigurationElement[] categoryElements = getCategories();
        // create nodes
        ServiceRequestTreeNode[] treeNodes = new ServiceRequestTreeNode[categoryElements.length];
        for(int i = 0; i < categoryElements.length; i++) {
            treeNodes[i] = new ServiceRequestTreeNode();
            String label = categoryElements[i].getAttribute("label");
            String iconPath = categoryElements[i].getAttribute("icon");
            treeNodes[i].setLabel(label);
            treeNodes[i].setType("category");
            // A missing or blank icon attribute falls back to the workbench's shared folder image.
            if(iconPath == null || iconPath.trim().length() <= 0) {
                // load default icons
                ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
                treeNodes[i].setImage(sharedImages.getImage(ISharedImages.IMG_OBJ_FOLDER));
            }
            createChildNodes(categoryElements[i], treeNodes[i]);
        }
        urlTypeViewer.setLabelProvider(new ServiceRequestTreeLabelProvider());
        urlTypeViewer.setContentProvider(new ServiceRequestTreeContentProvider());
        urlTypeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // WizardSelectionPage allows flipping only while a node is selected, so
                // double-clicking a category, or a type whose wizard node failed to load, does
                // nothing. The cast requires the page to be hosted in an ObnonorDataWizardDialog.
                if(canFlipToNextPage())
                    ((ObnonorDataWizardDialog) getWizard().getContainer()).gotoNextPage();
            }
        });
        urlTypeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                if(selection != null && selection instanceof IStructuredSelection) {
                    // The viewer holds only ServiceRequestTreeNode objects, so the cast holds. An
                    // empty selection gives a null first element and is ignored, leaving the
                    // previous selected node in place.
                    ServiceRequestTreeNode firstElement = (ServiceRequestTreeNode) ((IStructuredSelection) selection).getFirstElement();
                    if(firstElement != null) {
                        // Clearing the selected node for a category leaves the wizard with no next
                        // page, and the browser returns to the default text for the current
                        // embedded setting.
                        if(firstElement.getType().equals("category")) {
                            setSelectedNode(null);
                            updateDescription();
                        } else if(firstElement.getWizardNode() == null) {
                            // wizardNode is null if createExecutableExtension failed; the page
                            // then behaves as if nothing were selected.
                            setSelectedNode(null);
                            updateDescription();
                        } else {
                            // Each wizard node was given this page's model in createChildNodes,
                            // and from here on the page works on the model the chosen node
                            // reports. The label and type copied into it come from that node's
                            // contributed attributes.
                            requestModel = firstElement.getWizardNode().getRequestModel();
                            setSelectedNode(firstElement.getWizardNode());
                            requestModel.setLabel(firstElement.getLabel());
                            requestModel.setRequestType(firstElement.getType());
                            descBrowser.setText(DescriptionFormatter.getInstance().format(firstElement.getDescription()));
                        }
                    }
                }
            }

        });

        // The input is the category array, which getElements casts back, so the input must stay a
        // ServiceRequestTreeNode array.
        urlTypeViewer.setInput(treeNodes);
        // Expands every category so all request types are visible when the page opens.
        urlTypeViewer.setExpandedElements(treeNodes);
    }

    /**
     * Turns each element whose parent attribute matches the category's id into a child node. Each
     * child gets a label, description, type, default icon and a wizard node created from its
     * wizardNodeClass attribute.
     */
    private void createChildNodes(IConfigurationElement element, ServiceRequestTreeNode node) {
        // get the child
        IConfigurationElement[] widgetElements = getRequestType(element);
        ServiceRequestTreeNode[] treeNodes = new ServiceRequestTreeNode[widgetElements.length];
        for(int i = 0; i < widgetElements.length; i++) {
            treeNodes[i] = new ServiceRequestTreeNode();
            String label = widgetElements[i].getAttribute("label");
            String description = widgetElements[i].getAttribute("description");
            // Only a missing attribute gets the placeholder; an empty string is kept as it is.
            if(description == null) {
                description = "No description.";
            }
            String iconPath = widgetElements[i].getAttribute("icon");
            String type = widgetElements[i].getAttribute("type");
            treeNodes[i].setLabel(label);
            treeNodes[i].setDescription(description);
            treeNodes[i].setType(type);
            // Blank or missing icons fall back to the shared element image, in the same way as
            // categories.
            if(iconPath == null || iconPath.trim().length() <= 0) {
                // load default icons
                ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
                treeNodes[i].setImage(sharedImages.getImage(ISharedImages.IMG_OBJ_ELEMENT));
            }
            // extend the wizard class
            ServiceRequestWizardNode wizardNode = null;
            try {
                // The contributed class must implement ServiceRequestWizardNode, or the cast
                // throws a ClassCastException that is not caught here. A CoreException is printed,
                // and the node keeps a null wizard node.
                wizardNode = (ServiceRequestWizardNode) widgetElements[i].createExecutableExtension("wizardNodeClass");
                // Every wizard node gets the same model instance, so the embedded choice made on
                // this page reaches whichever node the user picks.
                wizardNode.setRequestModel(requestModel);
            } catch(CoreException e) {
                e.printStackTrace();
            }
            treeNodes[i].setWizardNode(wizardNode);
            // add the node to its category
            node.getChildren().add(treeNodes[i]);
        }
    }

    /**
     * get the category elements, sorted
     */
    private IConfigurationElement[] getCategories() {
        // find the top most element
        ArrayList<IConfigurationElement> tempArray = new ArrayList<IConfigurationElement>();
        // Only elements named category become top-level nodes; request types are found later by
        // their parent attribute.
        for(IConfigurationElement val : configurationElements) {
            if(val.getName().equals("category"))
                tempArray.add(val);
        }
        return sortElements(tempArray.toArray(new IConfigurationElement[tempArray.size()]));
    }

    /**
     * sort elements by their order attribute, then by label
     * 
     * @param elementToSort
     */
    private IConfigurationElement[] sortElements(IConfigurationElement[] elementToSort) {
        // set priority
        TreeSet<IConfigurationElement> sortedSet = new TreeSet<IConfigurationElement>(new Comparator<IConfigurationElement>() {
            // A missing order counts as Integer.MAX_VALUE, so unordered elements sort last, and
            // equal orders fall back to comparing labels. Example: (order 2, "B"), (order 1, "Z")
            // and (no order, "A") sort as Z, B, A. 1 - 2 = -1 puts Z before B, and 2 - MAX_VALUE
            // is negative, putting B before A. A non-numeric order throws NumberFormatException
            // out of the sort.
            public int compare(IConfigurationElement arg1, IConfigurationElement arg2) {
                String order1 = arg1.getAttribute("order");
                String order2 = arg2.getAttribute("order");
                String label1 = arg1.getAttribute("label");
                String label2 = arg2.getAttribute("label");
                // set defaults
                int orderInt1 = Integer.MAX_VALUE;
                if(order1 != null)
                    orderInt1 = Integer.parseInt(order1);
                int orderInt2 = Integer.MAX_VALUE;
                if(order2 != null)
                    orderInt2 = Integer.parseInt(order2);
                if(orderInt1 == orderInt2) {
                    if(label1 != null && label2 != null)
                        return label1.compareTo(label2);
                    // With equal orders and a missing label, the result is -1 whichever argument
                    // comes first, so the element is inserted rather than treated as a duplicate.
                    return -1;
                }
                return orderInt1 - orderInt2;
            }
        });
        // order configuration elements using the tree set
        for(IConfigurationElement val : elementToSort) {
            // Two elements with the same order and the same label compare as 0, so the TreeSet
            // keeps only the first one added.
            sortedSet.add(val);
        }
        // Returns a new array in comparator order; an empty input gives an empty array.
        return sortedSet.toArray(new IConfigurationElement[sortedSet.size()]);
    }

    private IConfigurationElement[] getRequestType(IConfigurationElement parentElement) {
        // get theparent id
        String parentId = parentElement.getAttribute("id");
        ArrayList<IConfigurationElement> tempArray = new ArrayList<IConfigurationElement>();
        // A category whose id is missing or blank returns null rather than an empty array.
        if(parentId == null || parentId.trim().length() == 0)
            return null;
        else {
            // find the elements belonging to this parent
            for(IConfigurationElement val : configurationElements) {
                // get the parent and compare
                String currentParentId = val.getAttribute("parent");
                // Matching is exact string equality, so elements without a parent attribute never
                // match any category.
                if(parentId.equals(currentParentId)) {
                    tempArray.add(val);
                }
            }
            return sortElements(tempArray.toArray(new IConfigurationElement[tempArray.size()]));
        }
    }

    /**
     * One tree row: either a category (type "category") with its child list, or a request type
     * with its description and wizard node. The content and label providers read it directly.
     */
    private class ServiceRequestTreeNode {
        private String label;
        private Image image;
        private String type;
        private ArrayList<ServiceRequestTreeNode> children;
        private ServiceRequestWizardNode wizardNode;
        private String description;

        public ServiceRequestTreeNode() {
            children = new ArrayList<ServiceRequestTreeNode>();
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public ServiceRequestWizardNode getWizardNode() {
            return wizardNode;
        }

        public void setWizardNode(ServiceRequestWizardNode wizardNode) {
            this.wizardNode = wizardNode;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public ArrayList<ServiceRequestTreeNode> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<ServiceRequestTreeNode> children) {
            this.children = children;
        }
    }

    /**
     * Content provider for tree viewer
     * 
     */
    private class ServiceRequestTreeContentProvider implements ITreeContentProvider {

        /**
         * Only category nodes return children. Request-type nodes and other objects return null,
         * matching hasChildren, which reports them as leaves.
         */
        public Object[] getChildren(Object parentElement) {
            Object[] retVal = null;
            if(parentElement == null || !(parentElement instanceof ServiceRequestTreeNode))
                return retVal;
            else {
                if(((ServiceRequestTreeNode) parentElement).getType().equals("category"))
                    retVal = ((ServiceRequestTreeNode) parentElement).getChildren().toArray();
                return retVal;
            }
        }

        /**
         * Nodes keep no link to their parent, so no parent is reported for any element.
         */
        public Object getParent(Object element) {
            return null;
        }

        /**
         * Any category reports children even when its list is empty, so an empty category still
         * shows as expandable.
         */
        public boolean hasChildren(Object element) {
            boolean retVal = false;
            if(element == null || !(element instanceof ServiceRequestTreeNode))
                return retVal;
            else {
                if(((ServiceRequestTreeNode) element).getType().equals("category"))
                    return true;
                return retVal;
            }

        }

        /**
         * The input set in iniServiceRequest is the category array, returned as the root elements.
         */
        public Object[] getElements(Object inputElement) {
            return (ServiceRequestTreeNode[]) inputElement;
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Shows each node's label and image; objects that are not nodes fall back to LabelProvider's
     * defaults.
     */
    private class ServiceRequestTreeLabelProvider extends LabelProvider {
        public Image getImage(Object element) {
            if(element != null && element instanceof ServiceRequestTreeNode)
                return ((ServiceRequestTreeNode) element).getImage();
            return super.getImage(element);
        }

        public String getText(Object element) {
            if(element != null && element instanceof ServiceRequestTreeNode)
                return ((ServiceRequestTreeNode) element).getLabel();
            return super.getText(element);
        }
    }
}
