/*
 * Shared base for the layout property tabs, which edits one layout element and replaces it when
 * the user picks a different layout. applyProperties compares the current element's local name
 * with _layoutName. When they differ, it builds a new layout element, or an NXML holder around
 * one, copying attributes and deep-cloning children, and swaps it into the parent with
 * replaceChild, which fires removed and added events. It then strips the attributes that the new
 * layout does not accept and has the subclass write the field values through
 * applyProperties(ElementModel). The whole change sits inside one multiple-step undo trap.
 * _elementModel and _parentElementModel are updated in place to point at the replacement models.
 */
package com.obnonor.designer.wizards.layout;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.actions.UndoRedoAction;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 *------------------------------------
 * Base class for all Layout Property Tabs
 *
 */

public abstract class PropertyManagersPane extends PropertyPanel {

  /**
   * The layout the user selected; applyProperties compares it with the current element's local
   * name to decide whether a replacement is needed.
   */
  protected String _layoutName = null;
  protected Text _horizontalGap = null;
  protected Text _verticalGap = null;
  /**
   * Parent of the layout element; in NXML mode applyProperties replaces it with a rebuilt holder,
   * so after a change it refers to the new model.
   */
  protected ElementModel _parentElementModel = null;

  public abstract void displayProperties(ElementModel model);

  /**
   * True only for an XAL_HTML project; a missing active project counts as false.
   */
  protected boolean isAjaxProject() {
    IProject project = IDEHelper.getActiveProject();
    if (project != null) {
      if (ObnonorProjectSettings.getProjectUiSyntaxType(project) == UISyntaxType.XAL_HTML) {
        return true;
      } else {
        return false;
      }
    } else { //avoid NullPointerException
      return false;
    }
  }

  /**
   * Every attribute except id is kept only when the schema declares it for layoutName, and each
   * removed one fires its own removal event. For example, with attributes id, a and b and a schema
   * listing only a for the layout, only b is removed.
   */
  protected void retainLayoutApplicableAttributes(String layoutName, ElementModel layoutEltModel) {
    boolean isApplicable;

    String[] attrNames = layoutEltModel.getAttributeNames();
    for (int index = 0; index < attrNames.length; index++) {
      isApplicable = false;
      if (!attrNames[index].equals("id")) {
        isApplicable = _schemaParser.containsAttribute(layoutName, attrNames[index]);
        if (!isApplicable) {
          layoutEltModel.removeAttribute(attrNames[index]);
          layoutEltModel.removeAttributeFire(attrNames[index]);
        }
      }
    }
  }

  /**
   * Strips from each child, starting at panelHolderElementModelIndex, every non-id attribute that
   * the old layout defines but the new one does not. Attributes outside the old layout's list are
   * never touched, a null old list makes this a no-op, and a null new list removes every
   * old-layout attribute. For example, with old list a, b and new list b, a child holding a, b and
   * c loses only a.
   */
  protected void retainApplicableAttributes(String[] oldLayoutApplicable, String[] newLayoutApplicable, ElementModel panelHolderElementModel, int panelHolderElementModelIndex) {
    boolean matchFound = false;
    if (oldLayoutApplicable != null) {
      ElementModel childElementModel;
      for (int index = panelHolderElementModelIndex; index < panelHolderElementModel.getChildren().size(); index++) {
        childElementModel = panelHolderElementModel.getChildAt(index);
        String[] attrNames = childElementModel.getAttributeNames();
        for (int i = 0; i < attrNames.length; i++) {
          if (!attrNames[i].equals("id")) {
            for (int j = 0; j < oldLayoutApplicable.length; j++) {
              if (attrNames[i].equals(oldLayoutApplicable[j])) {
                // Reset for each old-layout match so that a hit on an earlier attribute cannot
                // spare this one.
                matchFound = false;
                if (newLayoutApplicable != null) {
                  for (int k = 0; k < newLayoutApplicable.length; k++) {
                    if (attrNames[i].equals(newLayoutApplicable[k])) {
                      matchFound = true; //Since it is applicable for both the layouts, this attribute shouldn't be removed
                      break;
                    }
                  }
                }
                if (!matchFound) {
                  childElementModel.removeAttribute(attrNames[i]);
                  childElementModel.removeAttributeFire(attrNames[i]);
                }
              }
            }
          }
        }
      }
    }
  }

  protected void retainApplicableAttributesForNxml(String oldLayout, String newLayoutName, ElementModel layoutHolderElementModel) {
    // With no previous layout name there is no old attribute list to compare against, so nothing
    // is stripped.
    if (oldLayout == null) {
      return;
    }

    int index = LayoutHandler.getNxmlLayoutChildIndex(layoutHolderElementModel);
    // The layout child's own attributes are checked against the schema; the children after it are
    // handled by the old and new lists below.
    retainLayoutApplicableAttributes(newLayoutName, layoutHolderElementModel.getChildAt(index));

    String[] oldLayoutApplicable = null;
    String[] newLayoutApplicable = null;

    //get lists of old and new layout applicable attributes
    for (int i = 0; i < LayoutUtil.LAYOUTS.length; i++) {
      if (oldLayout.equals(LayoutUtil.LAYOUTS[i])) {
        oldLayoutApplicable = LayoutUtil.NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.get(LayoutUtil.LAYOUTS[i]);
      }
      if (newLayoutName.equals(LayoutUtil.LAYOUTS[i])) {
        newLayoutApplicable = LayoutUtil.NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.get(LayoutUtil.LAYOUTS[i]);
      }
    }
    // Starting at 1 skips the first child, which in holders built by
    // createNxmlNewLayoutPanelElementModel is the new layout element.
    retainApplicableAttributes(oldLayoutApplicable, newLayoutApplicable, layoutHolderElementModel, 1);
  }

  protected void retainApplicableAttributesForXal(String oldLayoutName, String newLayoutName, ElementModel layoutEltModel) {
    // For XAL the layout element itself holds the components, so its children are scanned from
    // index 0 below.
    retainLayoutApplicableAttributes(newLayoutName, layoutEltModel);

    String[] oldLayoutApplicable = null;
    String[] newLayoutApplicable = null;
    for (int i = 0; i < LayoutUtil.PANE_LAYOUTS.length; i++) {
      if (oldLayoutName.equals(LayoutUtil.PANE_LAYOUTS[i])) {
        oldLayoutApplicable = LayoutUtil.XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.get(LayoutUtil.PANE_LAYOUTS[i]);
      }
      if (newLayoutName.equals(LayoutUtil.PANE_LAYOUTS[i])) {
        newLayoutApplicable = LayoutUtil.XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.get(LayoutUtil.PANE_LAYOUTS[i]);
      }
    }
    retainApplicableAttributes(oldLayoutApplicable, newLayoutApplicable, layoutEltModel, 0);
  }

  /**
   * @param model The parentElementModel to set.
   */
  public void setParentElementModel(ElementModel model) {
    this._parentElementModel = model;
  }

  protected Composite createPropertiesPane(Composite parentPane) {

    Composite container = new Composite(parentPane, SWT.NONE);
    container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    GridLayout layout = new GridLayout(2, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    container.setLayout(layout);

    return container;
  }

  protected void createGapAttributes(Composite container) {
    //horizontal gap
    createLabel(container, LayoutWizardMessages.horizontal_gap_lbl);
    _horizontalGap = createText(container, LayoutWizardMessages.horizontal_gap);
    //vertical gap
    createLabel(container, LayoutWizardMessages.vertical_gap_lbl);
    _verticalGap = createText(container, LayoutWizardMessages.vertical_gap);

    attrFieldHashmap.put(LayoutWizardMessages.horizontal_gap, _horizontalGap);
    attrFieldHashmap.put(LayoutWizardMessages.vertical_gap, _verticalGap);
    _horizontalGap.setData(LayoutWizardMessages.attr_name_hashMap, attrFieldHashmap);
    _verticalGap.setData(LayoutWizardMessages.attr_name_hashMap, attrFieldHashmap);
  }

  /**
   * Applies the panel values to the edited layout, first replacing the layout element when the
   * chosen name differs from the current one.
   */
  public void applyProperties() {
    String oldLayout = null;
    UndoRedoAction undoRedoAction = null;
    if (_elementModel != null) {
      oldLayout = _elementModel.getLocalName();
      undoRedoAction = _elementModel.getDesigner().getUndoRedoAction();
    }
    // A null _elementModel takes this branch only for NXML, where the holder gets a new layout element.
    if (_elementModel == null ? isNxml : !oldLayout.equals(_layoutName)) { // if old layout and new layout are different
      // When the panel and the layout are the same model, the real parent is one level up; without
      // this the element would be removed from itself.
      if (_parentElementModel == _elementModel) {
        _parentElementModel = _elementModel.getParentElement();
      }
      if (undoRedoAction != null) {
        // Opened before any removal or insert so that the whole replacement is undone as one step;
        // it is closed after both branches below.
        undoRedoAction.setMultipleUndoRedoTrap(true);
        undoRedoAction.layoutRefactored(_elementModel);//Layout Changed
      }
      /*1. Replace the _elementModel with a new elementModel of the selected _layoutName
       * 2. Load the newly created Layout into WSD without losing the existing values of the pane model and fire an element added event in WSD
       * 3. Change the _elementModel to the newly created one
       * 4. Set the properties in _elementModel
       */
      if (isNxml == false) {
        // The copy is built at the old element's index, and that index is used again so the
        // replacement lands where the old layout was.
        ElementModel newLayoutEltModel = createXalNewLayoutPaneElementModel(_layoutName, _elementModel, _parentElementModel); //2
        int modelIndex = NodeUtil.getIndex(_parentElementModel.getFileElement(), _elementModel.getFileElement());
        // replaceChild hands back a freshly created model, so the field must take that return
        // value rather than newLayoutEltModel.
        _elementModel = replaceChild(_elementModel, newLayoutEltModel, _parentElementModel, modelIndex); // 2
        // Stripping runs on the attached model, so each removal event reaches the designer.
        retainApplicableAttributesForXal(oldLayout, _layoutName, _elementModel);
      } else { //NXML panes
        int index;
        ElementModel layoutPane = _parentElementModel.getParentElement(); //getting layout pane
        if (layoutPane != null) {
          ElementModel newLayoutEltModel = createNxmlNewLayoutPanelElementModel(_layoutName, _elementModel, _parentElementModel); // 2
          // Here stripping runs on the new holder before it is attached, then the holder replaces
          // the old one inside the layout pane.
          retainApplicableAttributesForNxml(oldLayout, _layoutName, newLayoutEltModel);
          index = NodeUtil.getIndex(layoutPane.getFileElement(), _parentElementModel.getFileElement());
          _parentElementModel = replaceChild(_parentElementModel, newLayoutEltModel, layoutPane, index); // 2
        } else {// fail safe when there is no layout pane
          index = NodeUtil.getIndex(_parentElementModel.getFileElement(), _elementModel.getFileElement());
          ElementModel newLayoutEltModel = createNxmlNewLayoutElementModel(_layoutName, _elementModel);
          // Only the layout element is swapped here, and the return value is not kept because
          // _elementModel is looked up again below.
          replaceChild(_elementModel, newLayoutEltModel, _parentElementModel, index);
          retainApplicableAttributesForNxml(oldLayout, _layoutName, _parentElementModel);
        }
        // Both NXML paths re-read the layout element from the current holder, since the replaced
        // models are no longer in the tree.
        _elementModel = LayoutHandler.getLayoutElement(_parentElementModel, true); //3
      }
      // The lookup can come back null, and then no properties are written.
      if (_elementModel != null)
        applyProperties(_elementModel); // 4
    } else if (_elementModel != null) {
      if (!_elementModel.getLocalName().equals(LayoutWizardMessages.freePane)) //in case of freePane nothing to be done, since there is no horizontalGap and verticalgap
        applyProperties(_elementModel);
    }
    // Runs on every path, including when nothing changed, so the trap opened above is always
    // closed.
    if (undoRedoAction != null) {
      undoRedoAction.setMultipleUndoRedoTrap(false);
      undoRedoAction.layoutRefactored(null);
    }
  }

  /**
   * Builds a detached XAL layout element that copies every attribute of the old one and
   * deep-clones each of its child elements in order.
   */
  public ElementModel createXalNewLayoutPaneElementModel(String newLayoutName, ElementModel panelHolderElementModel, ElementModel parentElementModelOfTheLayoutCompo) {
    Designer designer = panelHolderElementModel.getDesigner();

    // The index comes from the _elementModel field rather than from panelHolderElementModel;
    // applyProperties passes the same model as both.
    int modelIndex = NodeUtil.getIndex(parentElementModelOfTheLayoutCompo.getFileElement(), _elementModel.getFileElement());
    ElementModel newLayoutEltModel = designer.createElementModel(newLayoutName, parentElementModelOfTheLayoutCompo.getNamespaceUri(), null, null, modelIndex); // 2

    String[] attrNames = panelHolderElementModel.getAttributeNames();
    for (int i = 0; i < attrNames.length; i++) {
      // Copied at the DOM level, so no attribute change events fire for the new element.
      newLayoutEltModel.getFileElement().setAttribute(attrNames[i], panelHolderElementModel.getFileElement().getAttribute(attrNames[i]));
    }
    ElementModel childElementModel;
    Vector children = panelHolderElementModel.getChildren();
    for (int j = 0; j < children.size(); j++) {
      childElementModel = designer.createElementModel((Element) (((ElementModel) children.elementAt(j)).getFileElement()).cloneNode(true), null, j);
      newLayoutEltModel.appendChild(childElementModel, true);
    }
    return newLayoutEltModel;
  }

  /**
   * Builds a new NXML holder with the same name and attributes as the old one. Its first child is
   * the new layout element carrying the old layout's attributes, followed by deep clones of the
   * old holder's remaining children. For example, holder children oldLayout, x, y with a non-null
   * panel give newLayout, x, y.
   */
  public ElementModel createNxmlNewLayoutPanelElementModel(String newLayoutName, ElementModel panelElementModel, ElementModel layoutHolderElementModel) { //NXML
    Designer designer = layoutHolderElementModel.getDesigner();
    ElementModel newLayoutHolder = designer.createElementModel(layoutHolderElementModel.getLocalName(), layoutHolderElementModel.getNamespaceUri(), null, null, 0);
    ElementModel newLayoutEltModel = designer.createElementModel(newLayoutName, layoutHolderElementModel.getNamespaceUri(), null, null, 0);

    String[] layoutHolderAttrNames = layoutHolderElementModel.getAttributeNames();
    for (int i = 0; i < layoutHolderAttrNames.length; i++) {
      //this has to be set only for layoutHolder not the childElementModel
      //hence we will have to use a seperate ElementModel object here and set the properties on it intead of using _elementModel.getFileElement().setAttribute
      newLayoutHolder.getFileElement().setAttribute(layoutHolderAttrNames[i], layoutHolderElementModel.getFileElement().getAttribute(layoutHolderAttrNames[i]));
    }
    if (panelElementModel != null) {
      String[] layoutAttrNames = panelElementModel.getAttributeNames();
      for (int i = 0; i < layoutAttrNames.length; i++) {
        //this has to be set only for new layoutElementModel
        //hence we will have to use a seperate ElementModel object here and set the properties on it intead of using _elementModel.getFileElement().setAttribute
        newLayoutEltModel.getFileElement().setAttribute(layoutAttrNames[i], panelElementModel.getFileElement().getAttribute(layoutAttrNames[i]));
      }
    }
    ElementModel childElementModel;
    Vector children = layoutHolderElementModel.getChildren();
    int index = 0;
    newLayoutHolder.appendChild(newLayoutEltModel, true); // 2
    // With a panel present, the old holder's first child is taken to be the old layout and is
    // skipped, since the new layout already sits first.
    if (panelElementModel != null)
      index = 1;
    for (int j = index; j < children.size(); j++) {
      childElementModel = designer.createElementModel((Element) (((ElementModel) children.elementAt(j)).getFileElement()).cloneNode(true), null, j);
      newLayoutHolder.appendChild(childElementModel, true);
    }
    return (newLayoutHolder);
  }

  /**
   * Used when there is no layout pane: the new layout element takes the old one's attributes and
   * then keeps only those the schema allows for the new layout.
   */
  public ElementModel createNxmlNewLayoutElementModel(String newLayoutName, ElementModel panelElementModel) {
    Designer designer = panelElementModel.getDesigner();
    ElementModel newLayoutEltModel = designer.createElementModel(newLayoutName, panelElementModel.getNamespaceUri(), null, null, 0);

    if (panelElementModel != null) {
      String[] layoutAttrNames = panelElementModel.getAttributeNames();
      for (int i = 0; i < layoutAttrNames.length; i++) {
        //this has to be set only for new layoutElementModel
        //hence we will have to use a seperate ElementModel object here and set the properties on it intead of using _elementModel.getFileElement().setAttribute
        newLayoutEltModel.getFileElement().setAttribute(layoutAttrNames[i], panelElementModel.getFileElement().getAttribute(layoutAttrNames[i]));
      }
    }
    retainLayoutApplicableAttributes(newLayoutName, newLayoutEltModel);
    return (newLayoutEltModel);
  }

  /**
   * Swaps oldChildElementModel for a model rebuilt from newChildElementModel's DOM element at
   * modelIndex under the given parent and returns that rebuilt model. Callers must keep the return
   * value, because the passed-in model is not the one attached.
   */
  public ElementModel replaceChild(ElementModel oldChildElementModel, ElementModel newChildElementModel, ElementModel parentElementModelOfTheLayoutCompo, int modelIndex) {
    Designer designer = parentElementModelOfTheLayoutCompo.getDesigner();

    boolean isVisualRootOrParent = oldChildElementModel.isVisualRootElementOrParent();
    // a visual root or its parent is removed without the removal check
    if (isVisualRootOrParent) {
      if (parentElementModelOfTheLayoutCompo != null)
        parentElementModelOfTheLayoutCompo.removeChild(oldChildElementModel, !isVisualRootOrParent);
    } else {
      parentElementModelOfTheLayoutCompo.removeChild(oldChildElementModel);
    }
    // The removal event fires before the new model is created, so listeners see the old element
    // leave before the new one arrives.
    designer.fireElementRemoved(oldChildElementModel, parentElementModelOfTheLayoutCompo);
    newChildElementModel = designer.createElementModel(newChildElementModel.getFileElement(), parentElementModelOfTheLayoutCompo, modelIndex, false, false); // 2
    if (isVisualRootOrParent) { // the replacement becomes the new visual root
      // The replacement takes over the visual root role, so the designer keeps a valid UI root.
      newChildElementModel.setVisualRootOrParent(true);
      designer.setUiRoot(newChildElementModel);
    }
    designer.fireElementAdded(newChildElementModel, parentElementModelOfTheLayoutCompo);
    designer.display(newChildElementModel, false);
    return newChildElementModel;
  }

  public abstract void applyProperties(ElementModel eltModel);

  /**
   * Resetting only redisplays the model's current attributes, so values typed but not applied are
   * dropped.
   */
  public void resetProperties(ElementModel model) {
    displayProperties(model);
  }

  /**
   * @return Returns the _layoutName.
   */
  public String getLayoutName() {
    // Never returns null; an unset layout name reads as an empty string.
    return (_layoutName == null ? "" : _layoutName);
  }

}
