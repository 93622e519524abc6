/*
 * Builds the layout-choice part of the layout wizard: a tree of the layouts available for the
 * edited element, a description of the selected layout, and a stack of per-layout property panes.
 * setElementModel resolves the component and its layout element, fills the tree and preselects the
 * current layout. Each later selection refreshes the description from the schema parser and tells
 * the wizard page whether it may complete. Panes are registered by layout name in panelsToLayouts,
 * so layoutChanged can bring the pane matching the selection to the front and feed it the element
 * models. performFinish applies only that pane. The widgets must exist before setElementModel, and
 * the schema parser must be set before any selection.
 */
package com.obnonor.designer.wizards.layout;

import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.decorators.DescriptionFormatter;
import com.obnonor.designer.wizards.layout.managers.BorderLayoutProperties;
import com.obnonor.designer.wizards.layout.managers.BoxLayoutProperties;
import com.obnonor.designer.wizards.layout.managers.CardLayoutProperties;
import com.obnonor.designer.wizards.layout.managers.FlowLayoutProperties;
import com.obnonor.designer.wizards.layout.managers.FreeLayoutProperties;
import com.obnonor.designer.wizards.layout.managers.GridLayoutProperties;
import com.obnonor.designer.wizards.layout.panes.BorderPaneProperties;
import com.obnonor.designer.wizards.layout.panes.CardPaneProperties;
import com.obnonor.designer.wizards.layout.panes.FreePaneProperties;
import com.obnonor.designer.wizards.layout.panes.GridPaneProperties;
import com.obnonor.designer.wizards.layout.panes.HorizontalBoxPaneProperties;
import com.obnonor.designer.wizards.layout.panes.HorizontalFlowPaneProperties;
import com.obnonor.designer.wizards.layout.panes.VerticalBoxPaneProperties;
import com.obnonor.designer.wizards.layout.panes.VerticalFlowPaneProperties;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class LayoutProperty {

    /**
     * Maps a layout name, the same string held in LayoutNode.layoutName, to its property pane;
     * registering a second pane under the same name replaces the first.
     */
    private Hashtable<String, PropertyManagersPane> panelsToLayouts = new Hashtable<String, PropertyManagersPane>();
    /**
     * Handed to every registered pane by setSchemaParser; updateDescription reads descriptions
     * from it, so it must be set before the tree's first selection.
     */
    private SchemaParser schemaParser = null;

    private Composite layoutPropertiesPanel = null;

    /**
     * Pane picked by the last layoutChanged call; it stays null until then, and while it is null
     * performFinish applies nothing.
     */
    private PropertyManagersPane propertiesLayout = null;
    /**
     * Component whose layout is edited; in nxml mode this is the parent when the layout element
     * itself was passed in.
     */
    private ElementModel elementModel = null;
    /**
     * Element that holds the layout: outside nxml it is the component itself, otherwise the layout
     * child that was passed in or looked up.
     */
    private ElementModel layoutElementModel = null;
    private LayoutWizardPage layoutWizardPage = null;

    private TreeViewer layoutsTree = null;
    private Browser descBrowser = null;
    /**
     * Node last chosen in the tree, or the node preselected by populateLayoutsTree as the current
     * layout.
     */
    private LayoutNode currentSelected = null;
    /**
     * Top node of the tree, named and labelled with layout_local_name and shown with the workbench
     * folder image; every layout node hangs below it, and choosing it marks the page incomplete.
     */
    private LayoutNode rootNode = new LayoutNode();

    public boolean isBorderElementSelected = false;

    /** Whether the edited element is an nxml element. */
    protected boolean isNxml = false;

    /**
     * Tree item. layoutName is the key used for descriptions and pane lookup, while layoutLabel is
     * the shown text, which may carry a " (current layout)" suffix.
     */
    private class LayoutNode {
        private String layoutName;
        private String layoutLabel;
        private Image layoutImage;
        private ArrayList<LayoutNode> children = new ArrayList<LayoutNode>();

        public String getLayoutName() {
            return layoutName;
        }

        public void setLayoutName(String layoutName) {
            this.layoutName = layoutName;
        }

        public Image getLayoutImage() {
            return layoutImage;
        }

        public void setLayoutImage(Image layoutImage) {
            this.layoutImage = layoutImage;
        }

        public ArrayList<LayoutNode> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<LayoutNode> children) {
            this.children = children;
        }

        public String getLayoutLabel() {
            return layoutLabel;
        }

        public void setLayoutLabel(String layoutLabel) {
            this.layoutLabel = layoutLabel;
        }
    }

    /**
     * The cast means only a LayoutWizardPage may be passed; any other WizardPage throws
     * ClassCastException.
     */
    public LayoutProperty(WizardPage page) {
        layoutWizardPage = (LayoutWizardPage) page;
        rootNode.setLayoutName(LayoutWizardMessages.layout_local_name);
        rootNode.setLayoutLabel(LayoutWizardMessages.layout_local_name);
        rootNode.setLayoutImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
    }

    /**
     * Creates the top general section of the page. It shows a list of possible layouts. The user should select one of
     * them.
     * 
     * @param composite
     *            Composite to create the widgets in.
     */
    protected void createGeneralSection(Composite composite) {
        // Create the general section
        GridLayout layout = new GridLayout();
        // One column, so the tree label, tree, description label and browser stack top to bottom
        // in the order they are created below.
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        createLayoutTree(composite);
        createDescription(composite);
    }

    private void createLayoutTree(Composite composite) {
        Label l = new Label(composite, SWT.LEFT);
        l.setText("Select layout");
        SWTUtil.setBold(l);

        // SWT.SINGLE allows one selected item, so the selection listener only needs the first
        // element.
        layoutsTree = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
        final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // The fixed height hint keeps the tree at about 150 pixels whatever its content; only its
        // width fills.
        gd.heightHint = 150;
        layoutsTree.getTree().setLayoutData(gd);

        layoutsTree.setLabelProvider(new LabelProvider() {
            public Image getImage(Object obj) {
                if (obj instanceof LayoutNode) {
                    return ((LayoutNode) obj).getLayoutImage();
                }
                return null;
            }

            public String getText(Object obj) {
                if (obj instanceof LayoutNode) {
                    return ((LayoutNode) obj).getLayoutLabel();
                }
                return null;
            }
        });

        // Expects the viewer input to be a LayoutNode array and every element to be a LayoutNode;
        // getParent returns null, so the viewer has no way to walk up from a node.
        layoutsTree.setContentProvider(new ITreeContentProvider() {
            public Object[] getChildren(Object node) {
                return ((LayoutNode) node).getChildren().toArray();
            }

            public Object getParent(Object node) {
                return null;
            }

            public boolean hasChildren(Object node) {

                return (((LayoutNode) node).getChildren().size() > 0);
            }

            public Object[] getElements(Object model) {
                // Any input other than LayoutNode[] fails this cast; setElementModel passes a
                // one-element array holding rootNode.
                return (LayoutNode[]) model;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            }
        });

        layoutsTree.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                ISelection selection = layoutsTree.getSelection();
                // A deselection arrives as an empty selection and is ignored, so currentSelected
                // and the description keep their last values.
                if (selection == null || selection.isEmpty()) {
                    return;
                }
                currentSelected = (LayoutNode) ((IStructuredSelection) selection).getFirstElement();
                // Both calls read currentSelected, which is set just above: first the description
                // is refreshed, then page completeness.
                updateDescription();
                updateLayoutWizardPage();
            }
        });
        layoutsTree.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Double-click acts as Next only when the page allows flipping;
                // updateLayoutWizardPage turns that off for the root node.
                if (layoutWizardPage.canFlipToNextPage()) {
                    layoutWizardPage.getWizard().getContainer().showPage(layoutWizardPage.getNextPage());
                }
            }
        });
    }

    private void createDescription(Composite composite) {
        Label temp = new Label(composite, SWT.LEFT);
        temp.setText("Description");
        SWTUtil.setBold(temp);

        // Bordered composite with zero margins frames the browser so the border sits right against
        // it.
        Composite c = new Composite(composite, SWT.NONE | SWT.BORDER);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        c.setLayout(layout);
        c.setLayoutData(new GridData(GridData.FILL_BOTH));

        descBrowser = new Browser(c, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 100;
        descBrowser.setLayoutData(gd);

        Font f = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
        descBrowser.setFont(f);
    }

    private void updateDescription() {
        String layoutName = currentSelected.getLayoutName();
        // The root node also gets a lookup, under layout_local_name. The formatted text goes to
        // Browser.setText, which renders it as HTML.
        String desc = schemaParser.getXsdDescription(layoutName);
        String finalDesc = DescriptionFormatter.getInstance().format(desc);

        descBrowser.setText(finalDesc);
    }

    private void updateLayoutWizardPage() {
        if (currentSelected != null) {
            // The root folder node is not a layout, so selecting it keeps the page incomplete with
            // a message; any other node makes the page complete.
            if (LayoutWizardMessages.layout_local_name.equals(currentSelected.getLayoutName())) {
                layoutWizardPage.updatePageComplete(false, "Please select a valid layout.");
            } else {
                layoutWizardPage.updatePageComplete(true, null);
            }
        }
    }

    /**
     * Creates the stacked panel that holds the property panes of every layout.
     * 
     * @param composite
     *            Composite to create the widgets in.
     */
    protected void createLayoutProperties(Composite composite) {
        // A StackLayout shows only its top control, so every pane created below shares this panel
        // and only the chosen one is visible.
        layoutPropertiesPanel = new Composite(composite, SWT.FLAT);
        layoutPropertiesPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layoutPropertiesPanel.setLayout(new StackLayout());

        // Six layout-manager panes are keyed by LayoutWizardMessages names and eight pane-layout
        // panes by LayoutUtil.PANE_LAYOUTS entries 0 to 7. A tree node's name finds a pane in
        // layoutChanged only where it equals one of these keys.
        createLayoutProperties(new BorderLayoutProperties(), LayoutWizardMessages.border_layout);
        createLayoutProperties(new BoxLayoutProperties(), LayoutWizardMessages.box_layout);
        createLayoutProperties(new CardLayoutProperties(), LayoutWizardMessages.card_layout);
        createLayoutProperties(new FlowLayoutProperties(), LayoutWizardMessages.flow_layout);
        createLayoutProperties(new FreeLayoutProperties(), LayoutWizardMessages.free_layout);
        createLayoutProperties(new GridLayoutProperties(), LayoutWizardMessages.grid_layout);
        createLayoutProperties(new BorderPaneProperties(), LayoutUtil.PANE_LAYOUTS[0]);
        createLayoutProperties(new CardPaneProperties(), LayoutUtil.PANE_LAYOUTS[1]);
        createLayoutProperties(new FreePaneProperties(), LayoutUtil.PANE_LAYOUTS[2]);
        createLayoutProperties(new GridPaneProperties(), LayoutUtil.PANE_LAYOUTS[3]);
        createLayoutProperties(new HorizontalBoxPaneProperties(),
                LayoutUtil.PANE_LAYOUTS[4]);
        createLayoutProperties(new HorizontalFlowPaneProperties(),
                LayoutUtil.PANE_LAYOUTS[5]);
        createLayoutProperties(new VerticalBoxPaneProperties(),
                LayoutUtil.PANE_LAYOUTS[6]);
        createLayoutProperties(new VerticalFlowPaneProperties(),
                LayoutUtil.PANE_LAYOUTS[7]);
    }

    /**
     * Needs createLayoutProperties(Composite) to have run first, because the pane is built inside
     * layoutPropertiesPanel. A pane registered after setSchemaParser does not receive the parser.
     */
    public void createLayoutProperties(PropertyManagersPane layoutProperties, String layoutName) {
        layoutProperties.create(layoutPropertiesPanel, layoutName);
        panelsToLayouts.put(layoutName, layoutProperties);
    }

    public void performFinish() {
        if (propertiesLayout != null) {
            propertiesLayout.applyProperties();
        }
    }

    /**
     * Requires createLayoutTree to have run, since the tree is filled and selected here. In nxml
     * mode the isNxml flag decides whether the passed element is a component or its layout
     * element.
     */
    public void setElementModel(ElementModel elementModel, boolean isNxml) {
        this.elementModel = elementModel;
        this.isNxml = isNxml;
        // in case of an nxml layout, we may be passed either the component or its layout element
        if (isNxml) {
            // A local name ending in layout_local_name means the layout element itself was passed,
            // so its parent becomes the component. Otherwise the layout child is looked up from
            // the component.
            if (elementModel.getLocalName().endsWith(LayoutWizardMessages.layout_local_name)) {
                layoutElementModel = this.elementModel;
                this.elementModel = this.elementModel.getParentElement();
            } else {
                this.layoutElementModel = LayoutHandler.getLayoutElement(this.elementModel, true);
            }
        } else {
            // Outside nxml the element holds its own layout, so both fields point to the same
            // model.
            this.layoutElementModel = this.elementModel;
        }
        // Children are added to rootNode before setInput, so the viewer sees the full tree when it
        // first reads the input.
        populateLayoutsTree();
        layoutsTree.setInput(new LayoutNode[] { rootNode });
        layoutsTree.expandAll();

        // setSelection fires the selection listener, so the description and page completeness are
        // updated for the preselected current layout.
        if (currentSelected != null) {
            layoutsTree.setSelection(new StructuredSelection(currentSelected));
        }
    }

    protected void layoutChanged() {
        // Requires a selection to exist. When no pane is registered under the name,
        // propertiesLayout becomes null and performFinish then applies nothing.
        String layoutName = currentSelected.getLayoutName();
        if (layoutName == null) {
            return;
        }
        propertiesLayout = panelsToLayouts.get(layoutName);
        if (propertiesLayout != null) {
            // The pane gets the layout element and the component before it displays values, and
            // only then is raised to the top of the stack.
            propertiesLayout.updateElementModel(layoutElementModel, isNxml);
            propertiesLayout.setParentElementModel(elementModel);
            propertiesLayout.displayProperties(layoutElementModel);
            propertiesLayout.setComponentOnTop();
        }
    }

    private void populateLayoutsTree() {
        // Name to mark as the current layout: the layout element's local name, or a fixed default
        // when there is no layout element.
        String layout = null;
        if (layoutElementModel != null) {
            layout = layoutElementModel.getLocalName();
        } else if (!isNxml) {
            // the default layout manager is horizontalFlowPane
            layout = "horizontalFlowPane";
        } else {
            // default layout manager for NXML components is flowLayout
            layout = "flowLayout";
        }
        LayoutNode node;
        if (!isNxml) {
            // Outside nxml the pane layouts are listed, filtered by the designer's UI syntax.
            UISyntaxType uiSyntax = elementModel.getDesigner().getUiSyntax();
            for (int i = 0; i < LayoutUtil.PANE_LAYOUTS.length; i++) {
                // For XAL_HTML, entries equal to PANE_LAYOUTS[1], [5] and [7] are left out; these
                // are the names registered with CardPaneProperties, HorizontalFlowPaneProperties
                // and VerticalFlowPaneProperties. The test compares strings, so any other entry
                // with the same text is skipped too.
                if (uiSyntax == UISyntaxType.XAL_HTML
                        && LayoutUtil.PANE_LAYOUTS[i].equals(LayoutUtil.PANE_LAYOUTS[1])) {
                    continue;
                }
                if (uiSyntax == UISyntaxType.XAL_HTML
                        && LayoutUtil.PANE_LAYOUTS[i]
                        .equals(LayoutUtil.PANE_LAYOUTS[5])) {
                    continue;
                }
                if (uiSyntax == UISyntaxType.XAL_HTML
                        && LayoutUtil.PANE_LAYOUTS[i].equals(LayoutUtil.PANE_LAYOUTS[7])) {
                    continue;
                }
                node = new LayoutNode();
                node.setLayoutName(LayoutUtil.PANE_LAYOUTS[i]);
                node.setLayoutImage(ObnonorImages.createTagImage(LayoutUtil.PANE_LAYOUTS[i]));
                rootNode.getChildren().add(node);
                // Example: if the layout element's local name equals PANE_LAYOUTS[3], that node
                // becomes currentSelected and reads PANE_LAYOUTS[3] + " (current layout)". If no
                // entry matches, currentSelected keeps its previous value.
                if (LayoutUtil.PANE_LAYOUTS[i].equals(layout)) {
                    currentSelected = node;
                    node.setLayoutLabel(LayoutUtil.PANE_LAYOUTS[i] + " (current layout)");
                } else {
                    node.setLayoutLabel(LayoutUtil.PANE_LAYOUTS[i]);
                }
            }
        } else {
            // nxml mode lists LayoutUtil.LAYOUTS with no syntax filter and marks the current
            // layout the same way.
            for (int i = 0; i < LayoutUtil.LAYOUTS.length; i++) {
                node = new LayoutNode();
                node.setLayoutName(LayoutUtil.LAYOUTS[i]);
                node.setLayoutImage(ObnonorImages.createTagImage(LayoutUtil.LAYOUTS[i]));
                rootNode.getChildren().add(node);
                if (LayoutUtil.LAYOUTS[i].equals(layout)) {
                    currentSelected = node;
                    node.setLayoutLabel(LayoutUtil.LAYOUTS[i] + " (current layout)");
                } else {
                    node.setLayoutLabel(LayoutUtil.LAYOUTS[i]);
                }
            }
        }
    }

    /**
     * @return the schemaParser
     */
    public SchemaParser getSchemaParser() {
        return schemaParser;
    }

    /**
     * @param schemaParser
     *            the schemaParser to set
     */
    public void setSchemaParser(SchemaParser schemaParser) {
        // Passes the parser to every pane registered so far; call this after
        // createLayoutProperties(Composite) so that all fourteen panes receive it.
        this.schemaParser = schemaParser;
        for (PropertyManagersPane pane : panelsToLayouts.values()) {
            pane.setSchemaParser(schemaParser);
        }
    }

    /**
     * @return the propertiesLayout
     */
    public PropertyManagersPane getPropertiesLayout() {
        return propertiesLayout;
    }

    public void setConfigureLayoutPage(ConfigureLayoutWizardPage layoutWizardPage) {
        // The page goes into LayoutWizardHelper's static field, so it is shared by every
        // LayoutProperty and the last call wins.
        LayoutWizardHelper.setLayoutWizardPage(layoutWizardPage);
    }
}
