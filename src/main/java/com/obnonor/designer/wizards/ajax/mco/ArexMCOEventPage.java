/*
 * Builds a wizard page that lists schema components with their events in a tree, lets the user
 * pick one event, and takes a handler function name for it. createControl lays out the tree and
 * the name field, then init loads the icons and fills the tree from the project's schema
 * repository. Selecting an event leaf records componentName and eventName and copies the event
 * name into the field. The page counts as complete only when the field is not empty, and
 * getJsContent turns the current component, event and function name into a script snippet built
 * from bundle formats. The page owns its two icons and releases them in dispose.
 */
package com.obnonor.designer.wizards.ajax.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.ObnonorDesignerPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComplexTypeDefinition;

/**
 * компонент событие tree wizard страница
 * 
 */
public class ArexMCOEventPage extends ArexMCOBasePage {
  /** контейнер проект */
  protected IProject project;
  /** событие tree */
  protected Tree eventTree = null;
  /** метод имя текст */
  protected Text functionNameText = null;
  /** компонент имя */
  protected String componentName;
  /** событие имя */
  protected String eventName;

  /** компонент изображение */
  protected Image componentImage;
  /** событие изображение */
  protected Image eventImage;

  /** вложенная страница */
  protected boolean nested = false;

  /**
   * Uses the IDE's active project and a page that is not nested.
   */
  public ArexMCOEventPage() {
    this(IDEHelper.getActiveProject(), false);
  }

  public ArexMCOEventPage(boolean nested) {
    this(IDEHelper.getActiveProject(), nested);
  }

  public ArexMCOEventPage(IProject project) {
    this(project, false);
  }

  /**
   * Every other constructor delegates here; the title and description come from the bundle, so a
   * missing key shows up as a marked key.
   */
  public ArexMCOEventPage(IProject project, boolean nested) {
    super("ArexMCOEventPage");//$NON-NLS-1$
    this.project = project;
    this.nested = nested;

    setTitle(ArexMCOBundle.getString("ArexMCOEventPage.page.title"));//$NON-NLS-1$
    setDescription(ArexMCOBundle.getString("ArexMCOEventPage.page.desc"));//$NON-NLS-1$
  }

  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.verticalSpacing = 11;
    container.setLayout(layout);

    Label label = new Label(container, SWT.NONE);
    label.setText(ArexMCOBundle.getString("ArexMCOEventPage.componentEvents.label"));//$NON-NLS-1$

    // SINGLE allows at most one selected item, so later code only reads index zero of the
    // selection.
    eventTree = new Tree(container, SWT.SINGLE | SWT.BORDER);

    GridData data = new GridData();
    data.heightHint = 320;
    data.widthHint = 240;
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessVerticalSpace = true;
    data.verticalAlignment = GridData.FILL;
    eventTree.setLayoutData(data);

    // Plain selection and default selection both go through the same handler.
    eventTree.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        treeSelectionChanged();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        treeSelectionChanged();
      }

    });

    label = new Label(container, SWT.NONE);
    label.setText(ArexMCOBundle.getString("ArexMCOEventPage.functioName.label"));//$NON-NLS-1$
    functionNameText = new Text(container, SWT.LEFT | SWT.BORDER);
    functionNameText.setText("");//$NON-NLS-1$
    data = new GridData();
    data.widthHint = 240;
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = GridData.FILL;
    functionNameText.setLayoutData(data);

    // Each text change marks the page dirty and recomputes completeness, so the Next button
    // follows the field contents, including text set by treeSelectionChanged.
    functionNameText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setDirty(true);
        setPageComplete(isPageComplete());
      }
    });

    // init must run after the widgets exist, because populateEventTree adds items to eventTree.
    setControl(container);
    init();
  }

  protected void init() {
    // The icons are created before the tree is filled because each tree item takes one; they stay
    // owned by this page until dispose.
    componentImage = ObnonorDesignerPlugin.getImageDescriptor(ArexMCOBundle.getString("ArexMCOEventPage.components.icon"))
        .createImage();//$NON-NLS-1$
    eventImage = ObnonorDesignerPlugin.getImageDescriptor(ArexMCOBundle.getString("ArexMCOEventPage.events.icon"))
        .createImage();//$NON-NLS-1$

    populateEventTree();

    // Marks the freshly built page as clean; only later edits of the name field set it dirty.
    setDirty(false);
  }

  protected void populateEventTree() {
    SchemaParser schemaParser = null;
    // Without a repository, or without a parsed schema for the UI namespace, the tree stays empty
    // and nothing is selected.
    SchemaRepository repository = SchemaManager.getSchemaRepository(project);
    if (repository != null) {
      schemaParser = repository.getSchemaParser("http://openxal.org/ui/html");//$NON-NLS-1$
    }
    if (schemaParser != null && schemaParser.getSchema() != null) {
      EList xsdTypeDefs = schemaParser.getSchema().getTypeDefinitions();
      UISyntaxType uiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(project);
      boolean includeAllComponents = true;
      // Under the XAL or XAL_HTML syntax the filter below drops cardPane and verticalFlowPane; any
      // other syntax keeps every concrete component.
      if (uiSyntaxType == UISyntaxType.XAL || uiSyntaxType == UISyntaxType.XAL_HTML) {
        includeAllComponents = false;
      }
      for (int i = 0; i < xsdTypeDefs.size(); i++) {
        Object typeObj = xsdTypeDefs.get(i);
        if (typeObj instanceof XSDComplexTypeDefinition) {
          XSDComplexTypeDefinition type = (XSDComplexTypeDefinition) typeObj;
          // Abstract complex types are skipped, and type definitions that are not complex never
          // reach this point.
          if (type.isAbstract() == true) {
            continue;
          }
          String componentName = SchemaParser.getObnonorComponentName(type);
          if (includeAllComponents == false) {
            // no cardPane or verticalFlowPane for XAL syntax
            if (componentName.equals("cardPane") || componentName.equals("verticalFlowPane")) {//$NON-NLS-1$ //$NON-NLS-2$
              continue;
            }
          }
          // A component without events gets no tree row, so each top-level item has at least one
          // child.
          Vector events = schemaParser.getEventObjects(componentName);
          if (events != null && events.size() != 0) {
            TreeItem componentItem;
            componentItem = new TreeItem(eventTree, SWT.NONE);
            componentItem.setImage(componentImage);
            componentItem.setText(componentName);
            for (int l = 0; l < events.size(); l++) {
              XSDAttributeDeclaration attDecl = (XSDAttributeDeclaration) events.get(l);

              TreeItem eventItem = new TreeItem(componentItem, SWT.NONE);
              eventItem.setImage(eventImage);
              eventItem.setText(attDecl.getName());
              // Only event leaves carry data, namely the attribute declaration; other methods use
              // non-null data to tell an event from a component row.
              eventItem.setData(attDecl);
            }
            // Each component node is expanded so that all of its events show at once.
            componentItem.setExpanded(true);
          }
        }
      }
      TreeItem[] treeItems = eventTree.getItems();
      if (treeItems != null && treeItems.length > 0) {
        // The first item is always a component row with no data, so right after filling,
        // setVisible sees a selection without data and shows the prompt.
        eventTree.setSelection(treeItems[0]);
      }
    }
  }

  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible == true) {
      eventTree.forceFocus();
      // Clears the error when nothing is selected or when the selected item is an event leaf; a
      // selected component row shows the prompt, as with the initial first-row selection.
      if (eventTree.getSelection() != null && (eventTree.getSelection().length <= 0 || eventTree.getSelection()[0].getData() != null)) {
        updateStatus(null);
      } else {
        updateStatus(ArexMCOBundle.getString("ArexMCOEventPage.inputName.message"));//$NON-NLS-1$
      }
    }
  }

  protected void updateStatus(String message) {
    setErrorMessage(message);
  }

  /**
   * Releases the two images created in init; the null checks cover a page disposed before init
   * ran.
   */
  public void dispose() {
    super.dispose();
    if (componentImage != null) {
      componentImage.dispose();
    }
    if (eventImage != null) {
      eventImage.dispose();
    }
  }

  protected void treeSelectionChanged() {
    boolean enable = false;
    String value = "";//$NON-NLS-1$

    // Both names are reset first, so a component row or an empty selection leaves them null
    // instead of keeping an earlier event.
    componentName = null;
    eventName = null;

    TreeItem selectedItems[] = eventTree.getSelection();
    if (selectedItems != null && selectedItems.length > 0 && selectedItems[0].getData() != null) {
      enable = true;
      // An item with data is always an event leaf added under a component item, so getParentItem
      // is not null and yields the component name.
      componentName = selectedItems[0].getParentItem().getText();
      eventName = selectedItems[0].getText();
      value = selectedItems[0].getText();
    }

    if (enable == true) {
      updateStatus(null);
      // The function name defaults to the event name; setting the text also passes through the
      // modify listener, which updates completeness.
      functionNameText.setText(value);
    } else {
      updateStatus(ArexMCOBundle.getString("ArexMCOEventPage.inputName.message"));//$NON-NLS-1$
      // Clearing the field makes isPageComplete false.
      functionNameText.setText("");//$NON-NLS-1$
    }
  }

  /* ------------------ WizardPage methods Override ---------------------- */
  public boolean canFlipToNextPage() {
    // Next is enabled only when a function name is entered and the wizard supplies a following
    // page.
    if (isPageComplete() && getNextPage() != null) {
      return true;
    }
    return false;
  }

  public IWizardPage getNextPage() {
    return getWizard().getNextPage(this);
  }

  public void setPageComplete(boolean complete) {
    super.setPageComplete(complete);
  }

  /**
   * Completeness ignores the tree: any non-empty name counts, even when no event is selected.
   */
  public boolean isPageComplete() {
    String name = getFunctionName();
    return name != null && !(name.equals(""));//$NON-NLS-1$
  }

  public String getComponentName() {
    return componentName;
  }

  public String getEventName() {
    return eventName;
  }

  public String getFunctionName() {
    return functionNameText.getText();
  }

  /**
   * Passes true, so only the handler comment and block are produced, without the constructor.
   */
  public String getJsContent(String className) {
    return getMCO(true, className, componentName, eventName, getFunctionName());
  }

  private String getMCO(boolean omitClassDeclaration, String className, String componentName, String eventName, String functionName) {
    String js = "";//$NON-NLS-1$
    // A null class name or function name yields the empty string.
    if (className != null && functionName != null) {
      // Cuts from the last dot, so "Panel.js" becomes "Panel" and "a.b.js" becomes "a.b"; a name
      // without a dot is kept whole.
      if (className.lastIndexOf(".") != -1) {//$NON-NLS-1$
        className = className.substring(0, className.lastIndexOf("."));//$NON-NLS-1$
      }

      String constructorComment = ArexMCOBundle.getString("ArexMCOWizard.constructor.comment") + System.getProperty("line.separator");//$NON-NLS-1$ //$NON-NLS-2$
      // The constructor and handler blocks are assembled from bundle format strings around the
      // class name and function name, and each is closed by "};" and the platform line separator.
      String constructorBlock = className + ArexMCOBundle.getString("ArexMCOWizard.constructor.format") + System.getProperty("line.separator") + "};" + System.getProperty("line.separator");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      String mcoComment = ArexMCOBundle.getString("ArexMCOWizard.mco.comment") + componentName + ArexMCOBundle.getString("ArexMCOWizard.mco.comment2") + eventName + System.getProperty("line.separator");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      String mcoBlock = className + ArexMCOBundle.getString("ArexMCOWizard.mco.format") + functionName + ArexMCOBundle.getString("ArexMCOWizard.mco.format2") + ") {" + System.getProperty("line.separator") + "};" + System.getProperty("line.separator");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

      if (omitClassDeclaration == false) {
        // The full form is the constructor comment and block, a blank line, then the handler
        // comment and block, with the last section ending in a line separator.
        js = constructorComment + constructorBlock + System.getProperty("line.separator") + mcoComment + mcoBlock + System.getProperty("line.separator");//$NON-NLS-1$ //$NON-NLS-2$
      } else {
        js = mcoComment + mcoBlock + System.getProperty("line.separator");//$NON-NLS-1$
      }
    }
    return js;
  }

}
