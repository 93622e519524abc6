/*
 * Lets the user pick an event handler. A tree on the left lists handler categories and their
 * handler groups, read through ConfigurationElementParser. A tab folder on the right shows the
 * chosen group's handler nodes, split by scope into a current-file table and a project table.
 * Choosing a group in the tree gathers its object, creator and collector nodes, fills both tables,
 * rebuilds the tabs from the group's scope attribute and selects the first handler. Choosing a row
 * calls setSelectedNode, which gives WizardSelectionPage the node it opens next, and shows that
 * row's description in the shared text field; double-clicking a row moves on to the next page.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.ui.DecorationOverlayIcon;
import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class EventHandlerSelectionWizardPage extends WizardSelectionPage {
  private static final String PAGE_NAME = "EventHandlerSelectionWizardPage"; 
  /**
   * Read-only field shared by the tree and both tables; whichever selection changed last writes
   * its description here.
   */
  private Text fDescription;
  private EventModel    fEventModel;
  /**
   * Holds category and handlerGroup configuration elements; its selection decides what both tables
   * contain and which tabs the folder shows.
   */
  private TreeViewer    fHandlerType;
  /**
   * Its tabs are disposed and rebuilt for each handler group, while the two table controls stay
   * children of the folder and are attached to the new tabs.
   */
  private TabFolder     fHandlerFolder;
  /**
   * Input is the list of the selected group's nodes whose handler scope is "current", or null
   * while a category is selected.
   */
  private TableViewer   fCurrentHandlers;
  /**
   * Input is the list of the selected group's nodes whose handler scope is "project", or null
   * while a category is selected.
   */
  private TableViewer   fProjectHandlers;
  /**
   * Supplies the tree's categories and handler groups and the wizard nodes behind both tables.
   */
  private ConfigurationElementParser fConfigParser;

  
  protected EventHandlerSelectionWizardPage(EventModel eventModel) {
    super(PAGE_NAME);
    setTitle("Select Handler");
    setDescription("Select an existing event handler or create a new one.");
    fEventModel = eventModel;
    // The parser is built on the same event model that the description listener later uses to
    // resolve macro and xmodify messages.
    fConfigParser = new ConfigurationElementParser(fEventModel);
  }
  
  /**
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
   */
  public void createControl(Composite parent) {
    
    Composite composite = new Composite(parent, SWT.NONE);
    // Two equal-width columns, with the tree on the left and the tab folder on the right; the
    // description field spans both below.
    GridLayout layout = new GridLayout(2, true);
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    
    Composite leftSide = new Composite(composite, SWT.NONE);
    layout = new GridLayout(1, true);
    layout.marginWidth = 0;
    layout.marginHeight = 2;
    leftSide.setLayout(layout);
    leftSide.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    Label label = new Label(leftSide, SWT.NONE);
    label.setText("Handler Type");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    SWTUtil.setBold(label);
    
    fHandlerType = new TreeViewer(leftSide, SWT.BORDER | SWT.SINGLE);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.widthHint = 250; gd.heightHint = 210; gd.verticalIndent = 3;
    fHandlerType.getControl().setLayoutData(gd);
    fHandlerType.setLabelProvider(new HandlerTypeLabelProvider());
    fHandlerType.setContentProvider(new HandlerTypeContentProvider());
    fHandlerType.addSelectionChangedListener(new HandlerTypeSelectionChangedListener());
    
    fHandlerFolder = new TabFolder(composite, SWT.TOP);
    gd = new GridData(GridData.FILL_BOTH);
    gd.widthHint = 250; gd.heightHint = 210; 
    fHandlerFolder.setLayoutData(gd);
    fHandlerFolder.addSelectionListener(new HandlerFolderSelectionListener());
    
    // Both tables are children of the folder, not of a tab, so any TabItem can later host them
    // through setControl; they share the same label, selection and double-click handling.
    fCurrentHandlers = new TableViewer(fHandlerFolder, SWT.BORDER|SWT.SINGLE);
    fCurrentHandlers.setContentProvider(new ArrayContentProvider());
    fCurrentHandlers.setLabelProvider(new HandlerListLabelProvider());
    fCurrentHandlers.addSelectionChangedListener(new HandlerListSelectionChangedListener());
    fCurrentHandlers.getControl().addMouseListener(new HandlerListMouseListener());
    
    fProjectHandlers = new TableViewer(fHandlerFolder, SWT.BORDER|SWT.SINGLE);
    fProjectHandlers.setContentProvider(new ArrayContentProvider());
    fProjectHandlers.setLabelProvider(new HandlerListLabelProvider());
    fProjectHandlers.addSelectionChangedListener(new HandlerListSelectionChangedListener());
    fProjectHandlers.getControl().addMouseListener(new HandlerListMouseListener());
    
    TabItem item1 = new TabItem(fHandlerFolder, SWT.NULL);
    item1.setText("Current File");
    item1.setImage(DesignerPluginImages.getImage("com.obnonor.designer.obnonor_xal_file.gif"));
    item1.setControl(fCurrentHandlers.getControl());
    
    TabItem item2 = new TabItem(fHandlerFolder, SWT.NULL);
    item2.setText("Project");
    item2.setImage(DesignerPluginImages.getImage("com.obnonor.designer.eclipse_project_folder.gif"));
    item2.setControl(fProjectHandlers.getControl());
    
    // Spans both columns and is sized to about 100 characters wide and 8 lines high in this
    // field's own font.
    fDescription = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
    SWTUtil.autoHideVerticalScrollBar(fDescription);
    gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
    PixelConverter converter = new PixelConverter(fDescription);
    gd.widthHint = converter.convertWidthInCharsToPixels(100);
    gd.heightHint = converter.convertHeightInCharsToPixels(8);
    fDescription.setLayoutData(gd);

    setControl(composite);
    
    // Set the input for the type tree
    fHandlerType.setInput(fConfigParser.getCategories());
    // expandAll creates the TreeItems for each category's groups, so the first group of the first
    // category can be fetched. Selecting its data fires HandlerTypeSelectionChangedListener, which
    // fills the tables, the tabs and the description before the page is first shown.
    fHandlerType.expandAll();
    TreeItem ti1 = fHandlerType.getTree().getItem(0);
    if(ti1 != null) {
      TreeItem ti2 = ti1.getItem(0);
      if(ti2 != null) {
        fHandlerType.setSelection(new StructuredSelection(ti2.getData()));
      }
    }
  }

  /**
   * Falls back to the LabelProvider defaults when EventHelper gives no image or the element has no
   * "label" attribute.
   */
  private class HandlerTypeLabelProvider extends LabelProvider {
    public Image getImage(Object element) {
      Image img = EventHelper.getImage((IConfigurationElement)element); 
      return (img == null) ? super.getImage(element) : img;
    }
    public String getText(Object element) {
      String s = ((IConfigurationElement)element).getAttribute("label"); 
      return (s == null) ? super.getText(element) : s;
    }
  }
  
  /**
   * Roots are the IConfigurationElement array given as input; only elements named "category" have
   * children, and those children are their handler groups.
   */
  private class HandlerTypeContentProvider implements ITreeContentProvider {
    public Object[] getChildren(Object parentElement) {
      IConfigurationElement ce = (IConfigurationElement)parentElement;
      String name = ce.getName();
      if((name != null) && (name.equals("category")))
        return fConfigParser.getHandlerGroups(ce);
      return null;
    }
    
    public Object getParent(Object element) {
      return null;
    }
    
    public boolean hasChildren(Object element) {
      IConfigurationElement ce = (IConfigurationElement)element;
      return (ce.getName().equals("category"));
    }
    
    public Object[] getElements(Object inputElement) {
      // The input must be the IConfigurationElement array from getCategories, or this cast throws
      // ClassCastException.
      return (IConfigurationElement[])inputElement;
    }
    
    public void dispose() {
    }
    
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
  }

  /**
   * A handlerGroup fills the tables and rebuilds the tabs, while any other element, such as a
   * category, clears both tables and only shows its own description.
   */
  private class HandlerTypeSelectionChangedListener implements ISelectionChangedListener {
    /**
     * Populates the handler lists, the handler tabs and the description field
     * when an entry in the handler type tree is selected.
     */
    public void selectionChanged(SelectionChangedEvent event) {
      ISelection sel = event.getSelection();
      if(sel instanceof StructuredSelection) {
        Object o = ((StructuredSelection)sel).getFirstElement();
        if(o == null) return;
        IConfigurationElement ice = (IConfigurationElement)o;
        if(ice.getName().equals("handlerGroup")) {
          // Object, creator and collector nodes are appended to one list in that order, and each
          // table keeps that order after the scope filter.
          List<BasicHandlerWizardNode> nodes = new ArrayList<BasicHandlerWizardNode>();
          fConfigParser.getHandlerObjectWizardNodes(nodes,ice);
          fConfigParser.getHandlerCreatorWizardNodes(nodes,ice);
          fConfigParser.getHandlerCollectorWizardNodes(nodes,ice);
          // Both inputs are set before updateHandlerFolder runs, because it reads them back to
          // pick the first node.
          fCurrentHandlers.setInput(getCurrentHandlers(nodes));
          fProjectHandlers.setInput(getProjectHandlers(nodes));

          String s = ice.getAttribute("description");
          // A missing, empty or whitespace-only description shows the standard no-description
          // message.
          if((s == null) || (s.trim().length() == 0)) s = EventMessages.No_description; 
          fDescription.setText(s);
          
          updateHandlerFolder(ice);
        } else {
          // A null input empties a table; the folder listener checks for null before reading it.
          fCurrentHandlers.setInput(null);
          fProjectHandlers.setInput(null);          
          String s = ice.getAttribute("description");
          if((s == null) || (s.trim().length() == 0)) s = EventMessages.No_description; 
          fDescription.setText(s);
        }
      }
    }
    
    /**
     * Tabs come from the group's "scope" attribute, a list of "current" and "project" separated by
     * semicolons, each token trimmed and unknown tokens ignored. A missing attribute means both.
     * For example, " project ; current " gives a Project tab first and then a Current file tab.
     */
    private void updateHandlerFolder(IConfigurationElement ce) {
      // On GTK a tab added to the folder on screen gets no size, so the tables are given the
      // page area of the tabs they had.
      Rectangle area = fHandlerFolder.getClientArea();
      // Disposing a TabItem leaves its control alive, so the tables survive and are reattached
      // below.
      TabItem[] items = fHandlerFolder.getItems();
      for(TabItem i : items)
        i.dispose();
      
      String scope = ce.getAttribute("scope");
      if(scope == null) {
        scope = "current;project";
      }
      if(scope != null) {
        StringTokenizer st = new StringTokenizer(scope.trim(), ";");
        while(st.hasMoreElements()) {
          String s = st.nextToken().trim();
          if(s.equals("current")) {
            TabItem item1 = new TabItem(fHandlerFolder, SWT.NULL);
            item1.setText("Current file");
            item1.setImage(DesignerPluginImages.getImage("com.obnonor.designer.obnonor_xal_file.gif"));
            item1.setControl(fCurrentHandlers.getControl());
          } else if(s.equals("project")) {
            TabItem item2 = new TabItem(fHandlerFolder, SWT.NULL);
            item2.setText("Project");
            item2.setImage(DesignerPluginImages.getImage("com.obnonor.designer.eclipse_project_folder.gif"));
            item2.setControl(fProjectHandlers.getControl());
          }
        }
      }
      
      // The first tab is selected, and both tables get the client area measured before the old
      // tabs were disposed.
      fHandlerFolder.setSelection(0);
      fCurrentHandlers.getControl().setBounds(area);
      fProjectHandlers.getControl().setBounds(area);
      TabItem ti = fHandlerFolder.getItem(0);
      // Only the table on the first tab gets a default selection. That fires
      // HandlerListSelectionChangedListener, which sets the selected node and replaces the group
      // description just written with the node's description.
      if(ti.getText().equals("Current file")) {
        @SuppressWarnings("unchecked")
        List<BasicHandlerWizardNode> nodes = (List<BasicHandlerWizardNode>)fCurrentHandlers.getInput();
        // The input was set just before this call, so it is non-null here; an empty list leaves
        // the table without a selection.
        if(nodes.size() > 0)
          fCurrentHandlers.setSelection(new StructuredSelection(nodes.get(0)));
      }
      else if(ti.getText().equals("Project")) {
        @SuppressWarnings("unchecked")
        List<BasicHandlerWizardNode> nodes = (List<BasicHandlerWizardNode>)fProjectHandlers.getInput();
        if(nodes.size() > 0)
          fProjectHandlers.setSelection(new StructuredSelection(nodes.get(0)));        
      }
    }
    
    /**
     * Keeps the nodes whose scope is exactly "project"; nodes with any other scope appear in
     * neither table.
     */
    private List<BasicHandlerWizardNode> getProjectHandlers(List<BasicHandlerWizardNode> nodes) {
      List<BasicHandlerWizardNode> rc = new ArrayList<BasicHandlerWizardNode>();
      for(BasicHandlerWizardNode node : nodes) {
        if(node.getHandlerScope().equals("project")) {
          rc.add(node);
        }
      }
      return rc;
    }
    
    /**
     * Keeps the nodes whose scope is exactly "current"; with getProjectHandlers it splits one list
     * into the two tables.
     */
    private List<BasicHandlerWizardNode> getCurrentHandlers(List<BasicHandlerWizardNode> nodes) {
      List<BasicHandlerWizardNode> rc = new ArrayList<BasicHandlerWizardNode>();
      for(BasicHandlerWizardNode node : nodes) {
        if(node.getHandlerScope().equals("current")) {
          rc.add(node);
        }
      }
      return rc;
    }
  }

  /**
   * Provides label management for the table collectors and handlers
   */
  private class HandlerListLabelProvider extends LabelProvider {
    /**
     * Maps each base image to its overlay copy so that each overlay is created only once; the
     * provider owns these copies.
     */
    private Map<Image, Image> overlays = new HashMap<Image, Image>();

    public String getText(Object element) {
      return ((BasicHandlerWizardNode)element).getText();  
    }
    
    // Handler creators get a "create new object" overlay
    public Image getImage(Object element) {
      Image derivedImage = null;
      BasicHandlerWizardNode node = (BasicHandlerWizardNode)element;
      Image img = node.getImage();
      if(img != null) {
        // A creator node's overlay image is built once per base image and disposed with the
        // provider. The caller receives it as the row image.
        if (node.isHandlerCreator()) {
          derivedImage = overlays.get(img);
          if (derivedImage == null) {
            DecorationOverlayIcon decorator = null;
            decorator = new DecorationOverlayIcon(img, DesignerPluginImages.DESC_CREATE_NEW_OBJECT, IDecoration.TOP_RIGHT);
            derivedImage = decorator.createImage();
            overlays.put(img, derivedImage);
          }
          img = derivedImage;
        }
      }
      
      // Special case - no image
      if(img == null) {
        // A shared plugin image that is not stored in overlays, so this provider does not dispose
        // it.
        img = DesignerPluginImages.getImage("com.obnonor.designer.empty_node.gif");
      }
        
      return img;
    }

    /**
     * Disposes only the overlay images this provider created; base images from the nodes and the
     * plugin registry are left alone.
     */
    public void dispose() {
      for (Image image : overlays.values())
        image.dispose();
      super.dispose();
    }
  }

  /**
   *  Selection listener on the handler lists - causes the selected node and
   *  the description field to be updated.
   */
  private class HandlerListSelectionChangedListener implements ISelectionChangedListener {
    /**
     * Set the selected node and the description field when the selection
     * in a handler list has changed.
     */
    public void selectionChanged(SelectionChangedEvent event) {
      // Clears the node first, so an empty or non-structured selection leaves no node chosen; in
      // that case the description keeps its previous text.
      setSelectedNode(null);
      ISelection sel = event.getSelection();
      if(sel instanceof StructuredSelection) {
        Object o = ((StructuredSelection)sel).getFirstElement();
        if(o == null) return;
        BasicHandlerWizardNode node = (BasicHandlerWizardNode)o;
        setSelectedNode(node);
        String handlerType = node.getHandlerType();
        String desc = node.getDescription();
        
        // Special case for macro or xmodify handlers
        if ((handlerType.equals("macro") | 
             handlerType.equals("xmodify"))) {
          // For macro and xmodify handlers, the text shown is what EventHelper.getXUpdateMessage
          // builds from the project and the node's description.
          desc = EventHelper.getXUpdateMessage(fEventModel.getProject(), desc);
        }
        fDescription.setText(desc);
      }
    }
  }
  
  /**
   *  Listener for the handler lists - Advances to the next page if a handler is double clicked
   */
  private class HandlerListMouseListener extends MouseAdapter {
    /**
     * Move to the next page if a handler has been double clicked
     */
    public void mouseDoubleClick(MouseEvent me) {
      // Uses the same check that enables the Next button, so a double-click with no node chosen
      // does nothing.
      if(canFlipToNextPage()) {
        getWizard().getContainer().showPage(getNextPage());
      }
    }
  }
  
  /**
   * When the user switches tabs, this selects the first row of the newly shown table, which
   * updates the chosen node and the description. A null input (after a category was chosen) or an
   * empty list leaves the table alone.
   */
  private class HandlerFolderSelectionListener implements SelectionListener {
    public void widgetDefaultSelected(SelectionEvent se) {
    }
    
    public void widgetSelected(SelectionEvent se) {
      // se.item is the newly selected tab, found by the label text that updateHandlerFolder gives
      // it.
      TabItem ti = (TabItem)(se.item);
      if(ti.getText().equals("Current file")) {
        @SuppressWarnings("unchecked")
        List<BasicHandlerWizardNode> nodes = (List<BasicHandlerWizardNode>)fCurrentHandlers.getInput();
        if(nodes != null)
          if(nodes.size() > 0)
            fCurrentHandlers.setSelection(new StructuredSelection(nodes.get(0)));
      }
      else if(ti.getText().equals("Project")) {
        @SuppressWarnings("unchecked")
        List<BasicHandlerWizardNode> nodes = (List<BasicHandlerWizardNode>)fProjectHandlers.getInput();
        if(nodes != null)
          if(nodes.size() > 0)
            fProjectHandlers.setSelection(new StructuredSelection(nodes.get(0)));        
      }
    }
  }
}
