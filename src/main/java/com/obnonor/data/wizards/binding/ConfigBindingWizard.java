/*
 * Runs the Create Binding wizard. All pages share one BindingModel, and performFinish applies the
 * result to the edited document. Inline bindings go straight into the selected element's chosen
 * attribute. Non-inline bindings put the model's reference value in that attribute and insert a
 * new binding element under the document root that carries id, select, dataSource, type and an
 * optional formatter. The constructor flags decide which pages appear, getNextPage skips the
 * formatter page for shortcuts, and the setter callbacks let pages push their choices into the
 * model.
 */
package com.obnonor.data.wizards.binding;

import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.utils.PreferenceStore;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Element;

public class ConfigBindingWizard extends Wizard
  implements IGeneralSelectComponentListener
{
  private boolean selectComponent = false;
  private boolean drop = false;
  private GeneralSelectComponentWizardPage componentPage;
  private CreateBindingSelectDataSourceWizardPage selectionPage;
  private CreateBindingConfigureWizardPage configurePage;
  private CreateBindingSelectFormatterWizardPage formatterPage;
  private CreateBindingSummaryWizardPage summaryPage;
  private ElementModel createdElement;
  private BindingModel bindingModel;

  /**
   * elem must be non-null with a designer. A designer whose tag delimiter is "://" gets the
   * getBindById format, and any other designer gets getNewBindById. This choice decides what
   * getBindingValue produces.
   */
  public ConfigBindingWizard(ElementModel elem, boolean selectComponent, boolean drop)
  {
    setWindowTitle("Create Binding");
    setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.binding_wizard.gif"));
    this.bindingModel = new BindingModel(elem);
    this.selectComponent = selectComponent;
    this.drop = drop;
    if (elem.getDesigner().getTagDelimiter() == "://")
      this.bindingModel.setBindingFormat(PreferenceStore.getBindById());
    else
      this.bindingModel.setBindingFormat(PreferenceStore.getNewBindById());
  }

  /**
   * Builds a "binding" DOM element in the designer's file document. Because prefix is fixed to
   * "data", the first branch runs only when the namespace is null or empty. A null namespace gives
   * a plain element, and an empty one gives a namespaced element without a prefix. The first call
   * wraps the element in a new ElementModel under the root, and later calls swap in the new DOM
   * element so the same model object is reused.
   */
  protected void iniCreatedElement()
  {
    String namespace = "";
    String tag = "binding";
    String prefix = "data";

    namespace = DataUtil.getDataNamespace(this.bindingModel.getSelectedElement());

    Element element = null;

    if ((namespace == null) || (namespace.length() == 0) || (prefix == null) || (prefix.length() == 0))
    {
      if (namespace != null)
        element = this.bindingModel.getSelectedElement().getDesigner().getFileDocument().createElementNS(namespace, tag);
      else {
        element = this.bindingModel.getSelectedElement().getDesigner().getFileDocument().createElement(tag);
      }

    }
    else
    {
      element = this.bindingModel.getSelectedElement().getDesigner().getFileDocument().createElementNS(namespace, tag);

      element.setPrefix(prefix);
    }

    if (this.createdElement == null)
    {
      this.createdElement = new ElementModel(element, this.bindingModel.getSelectedElement().getDesigner().getRootElement(), this.bindingModel.getSelectedElement().getDesigner());
    }
    else
    {
      this.createdElement.setFileElement(element);
    }
  }

  public boolean performFinish() {
    if (!this.bindingModel.isInline()) {
      iniCreatedElement();
      String bindingAttribute = this.bindingModel.getBindingAttribute();
      String newValue = this.bindingModel.getBindingValue();
      String oldValue = this.bindingModel.getSelectedElement().getAttribute(bindingAttribute);

      // A missing attribute counts as "" so the comparison works and listeners get a non-null old
      // value.
      if (oldValue == null) {
        oldValue = "";
      }
      // Sets the value and fires a change event only when the value actually differs.
      if (!oldValue.equals(newValue)) {
        this.bindingModel.getSelectedElement().setAttribute(bindingAttribute, newValue);

        this.bindingModel.getSelectedElement().getDesigner().fireAttributeChanged(this.bindingModel.getSelectedElement(), bindingAttribute, newValue, oldValue);
      }

      this.createdElement.setAttribute("id", this.bindingModel.getId());
      this.createdElement.setAttribute("select", this.bindingModel.getSelect());
      this.createdElement.setAttribute("dataSource", this.bindingModel.getDataSourceId());
      this.createdElement.setAttribute("type", this.bindingModel.getType());
      String formatter = this.bindingModel.getFormatterId();
      // Blank formatter ids leave the attribute off, matching the tag preview.
      if ((formatter != null) && (formatter.trim().length() > 0)) {
        this.createdElement.setAttribute("formatter", this.bindingModel.getFormatterId());
      }
      // DataComponentInjector computes where binding elements belong among the root's children;
      // the element is then inserted, announced with fireElementAdded, and the editor is marked
      // dirty.
      int insertAt = DataComponentInjector.getInsertIndex("binding", this.bindingModel.getSelectedElement().getDesigner().getRootElement().getFileElement());

      this.bindingModel.getSelectedElement().getDesigner().getRootElement().insertChildAt(this.createdElement, insertAt, true);

      this.bindingModel.getSelectedElement().getDesigner().fireElementAdded(this.createdElement, this.bindingModel.getSelectedElement().getDesigner().getRootElement());

      DesignerIDEHelper.getEditorForDesigner(this.bindingModel.getSelectedElement().getDesigner()).updateIsDirty();
    }
    else {
      String bindingAttribute = this.bindingModel.getBindingAttribute();
      String dataSourceId = this.bindingModel.getDataSourceId();
      String select = this.bindingModel.getSelect();
      String type = this.bindingModel.getType();
      String formatter = this.bindingModel.getFormatterId();
      String newValue = null;
      // Shortcut form feeds only dataSourceId and select to the preference pattern, so type and
      // formatter choices are dropped.
      if (this.bindingModel.isShortcut())
        newValue = PreferenceStore.getBindQueryAndDataSource().format(new Object[] { dataSourceId, select });
      else {
        // Same expression the preview shows; for example, dataSourceId "ds1", select "/a", type
        // "ONE_TIME" and formatter "f" give
        // {bind('dataSource=ds1;select=/a;type=ONE_TIME;formatter=f')}.
        newValue = "{" + "bind" + "(" + "'" + "dataSource" + "=" + dataSourceId + ";" + "select" + "=" + select + ";" + "type" + "=" + type + (!"".equals(formatter) ? ";formatter=" + formatter : "") + "'" + ")}";
      }

      String oldValue = this.bindingModel.getSelectedElement().getAttribute(bindingAttribute);

      if (oldValue == null) {
        oldValue = "";
      }
      if (!oldValue.equals(newValue)) {
        this.bindingModel.getSelectedElement().setAttribute(bindingAttribute, newValue);

        this.bindingModel.getSelectedElement().getDesigner().fireAttributeChanged(this.bindingModel.getSelectedElement(), bindingAttribute, newValue, oldValue);
      }
    }

    // Returns true on both paths, so the wizard always closes after finishing.
    return true;
  }

  /**
   * Pages are added in the order component, data source, configure, formatter, summary. The
   * component page appears only when selectComponent is set, and the data source page is left out
   * when drop is set.
   */
  public void addPages()
  {
    if (this.selectComponent) {
      this.componentPage = new GeneralSelectComponentWizardPage(this, this.bindingModel.getSelectedElement());
      addPage(this.componentPage);
    }

    if (!this.drop) {
      this.selectionPage = new CreateBindingSelectDataSourceWizardPage(this.bindingModel);
      addPage(this.selectionPage);
    }
    this.configurePage = new CreateBindingConfigureWizardPage(this.bindingModel);
    addPage(this.configurePage);
    this.formatterPage = new CreateBindingSelectFormatterWizardPage(this.bindingModel);
    addPage(this.formatterPage);
    this.summaryPage = new CreateBindingSummaryWizardPage(this.bindingModel);
    addPage(this.summaryPage);
  }

  /**
   * In shortcut mode, configure leads straight to summary, since the formatter page's choice would
   * not be used.
   */
  public IWizardPage getNextPage(IWizardPage page)
  {
    if ((page instanceof CreateBindingConfigureWizardPage) && (this.bindingModel.isShortcut()))
    {
      return this.summaryPage;
    }
    return super.getNextPage(page);
  }

  public void setDataSourceId(String dataSourceId) {
    this.bindingModel.setDataSourceId(dataSourceId);
  }

  public void setdataSource(ElementModel selectedElement) {
    this.bindingModel.setDataSource(selectedElement);
  }

  public void setSelectString(String selectString) {
    this.bindingModel.setSelect(selectString);
  }

  public void setFormatter(String formatter) {
    this.bindingModel.setFormatterId(formatter);
  }

  /**
   * Called by the component page; later previews and performFinish target this new element.
   */
  public void selectChanged(ElementModel selected)
  {
    this.bindingModel.setSelectedElement(selected);
  }
}
