/*
 * Holds the choices the binding wizard collects for one element and turns them into preview
 * markup. The wizard and its pages write the fields through setters. getBindingPreview reads them
 * to show one of two results: an inline attribute value, either the shortcut pattern from
 * preferences or a full {bind('...')} expression, or a reference that bindingFormat builds from
 * id. getBindingTagPreview shows the separate data:binding tag. bindingFormat starts null, so
 * setBindingFormat must be called before the non-inline preview or getBindingValue.
 */
package com.obnonor.data.wizards.binding;

import com.obnonor.data.utils.PreferenceStore;
import com.obnonor.visualeditor.element.ElementModel;

import java.text.MessageFormat;

public class BindingModel
{
  /**
   * Only stored and returned here; every rendered string uses dataSourceId instead.
   */
  private ElementModel dataSource;
  private ElementModel selectedElement;
  /**
   * When true, the binding is written straight into the element's attribute; when false, the
   * attribute gets a reference and a separate binding tag holds the details.
   */
  private boolean isInline = true;
  /**
   * Inline shortcut form uses only dataSourceId and select; type and formatterId are ignored.
   */
  private boolean isShortcut = true;
  private boolean hasTextContent = false;
  private String dataSourceId = "";
  private String select = "";
  private String type = "ONE_TIME";
  /**
   * Empty means no formatter segment or attribute is emitted anywhere.
   */
  private String formatterId = "";
  private String bindingAttribute = "";
  private String id = "";
  /**
   * Formatted with a single argument, id, for the non-inline value.
   */
  private MessageFormat bindingFormat;

  public boolean isHasTextContent()
  {
    return this.hasTextContent;
  }

  public void setHasTextContent(boolean hasTextContent)
  {
    this.hasTextContent = hasTextContent;
  }

  public String getBindingAttribute()
  {
    return this.bindingAttribute;
  }

  public void setBindingAttribute(String bindingAttribute) {
    this.bindingAttribute = bindingAttribute;
  }

  public String getDataSourceId() {
    return this.dataSourceId;
  }
  public void setDataSourceId(String dataSourceId) {
    this.dataSourceId = dataSourceId;
  }

  public String getFormatterId() {
    return this.formatterId;
  }
  public void setFormatterId(String formatterId) {
    this.formatterId = formatterId;
  }

  public String getId() {
    return this.id;
  }
  public void setId(String id) {
    this.id = id;
  }

  public boolean isInline() {
    return this.isInline;
  }
  public void setInline(boolean isInline) {
    this.isInline = isInline;
  }
  public String getSelect() {
    return this.select;
  }
  public void setSelect(String select) {
    this.select = select;
  }

  public String getType() {
    return this.type;
  }
  public void setType(String type) {
    this.type = type;
  }

  public ElementModel getSelectedElement() {
    return this.selectedElement;
  }
  public void setSelectedElement(ElementModel selectedElement) {
    this.selectedElement = selectedElement;
  }

  public BindingModel(ElementModel elem)
  {
    this.selectedElement = elem;
  }

  /**
   * Picks one of six layouts from isInline, isShortcut and textMode. The value is placed inside
   * the element body in text mode, and otherwise in bindingAttribute.
   */
  public String getBindingPreview()
  {
    StringBuffer buffer = new StringBuffer();
    boolean textMode = false;

    // Text mode applies only to a textArea element bound through its "text" attribute.
    if ((this.selectedElement.getLocalName().equals("textArea")) && (this.bindingAttribute.equals("text")))
    {
      textMode = true;
    }

    // A blank or empty attribute yields an empty preview.
    if ((this.bindingAttribute == null) || (this.bindingAttribute.trim().length() == 0))
    {
      return buffer.toString();
    }

    if (this.isInline) {
      if (this.isShortcut) {
        if (textMode)
          buffer.append("<").append(this.selectedElement.getLocalName()).append(">").append("\"").append(PreferenceStore.getBindQueryAndDataSource().format(new Object[] { this.dataSourceId, this.select })).append("\"").append("<").append(this.selectedElement.getLocalName()).append("/>");
        else
          buffer.append("<").append(this.selectedElement.getLocalName()).append(" ").append(this.bindingAttribute).append("=").append("\"").append(PreferenceStore.getBindQueryAndDataSource().format(new Object[] { this.dataSourceId, this.select })).append("\"").append(" />");
      }
      else if (textMode)
        buffer.append("<").append(this.selectedElement.getLocalName()).append(">").append("\"").append("{bind(" + "'" + "dataSource" + "=" + this.dataSourceId + ";" + "select" + "=" + this.select + ";" + "type" + "=" + this.type + ((!"".equals(this.formatterId) ? ";formatter=" + this.formatterId : "") + "'") + ")}").append("\"").append("<").append(this.selectedElement.getLocalName()).append("/>");
      else {
        // For example, element "label", attribute "value", dataSourceId "ds1", select "/items",
        // type "ONE_TIME" and no formatter give <label
        // value="{bind('dataSource=ds1;select=/items;type=ONE_TIME')}" />.
        buffer.append("<").append(this.selectedElement.getLocalName()).append(" ").append(this.bindingAttribute).append("=").append("\"").append("{bind(" + "'" + "dataSource" + "=" + this.dataSourceId + ";" + "select" + "=" + this.select + ";" + "type" + "=" + this.type + ((!"".equals(this.formatterId) ? ";formatter=" + this.formatterId : "") + "'") + ")}").append("\"").append(" />");
      }

    }
    else if (textMode)
      buffer.append("<").append(this.selectedElement.getLocalName()).append(">").append("\"").append(this.bindingFormat.format(new Object[] { this.id })).append("\"").append("<").append(this.selectedElement.getLocalName()).append("/>");
    else {
      buffer.append("<").append(this.selectedElement.getLocalName()).append(" ").append(this.bindingAttribute).append("=").append("\"").append(this.bindingFormat.format(new Object[] { this.id })).append("\"").append(" />");
    }

    return buffer.toString();
  }

  public String getBindingTagPreview()
  {
    StringBuffer buffer = new StringBuffer("<");
    // When formatterId is set, the appended piece closes the select quote and opens formatter, and
    // the final "\"/>" closes whichever attribute is last. For example, id "b1", dataSourceId
    // "ds1", type "ONE_TIME", select "/a" and formatter "f" give <data:binding id="b1"
    // dataSource="ds1" type="ONE_TIME" select="/a" formatter="f"/>.
    buffer.append("data").append(":").append("binding").append(" ").append("id").append("=\"").append(this.id).append("\" ").append("dataSource").append("=\"").append(this.dataSourceId).append("\" ").append("type").append("=\"").append(this.type).append("\" ").append("select").append("=\"").append(this.select).append(!"".equals(this.formatterId) ? "\" formatter=\"" + this.formatterId : "").append("\"/>");
    return buffer.toString();
  }

  public boolean isShortcut()
  {
    return this.isShortcut;
  }

  public void setShortcut(boolean flag) {
    this.isShortcut = flag;
  }

  public ElementModel getDataSource() {
    return this.dataSource;
  }

  public void setDataSource(ElementModel selected) {
    this.dataSource = selected;
  }

  public void setBindingFormat(MessageFormat bindingFormat) {
    this.bindingFormat = bindingFormat;
  }

  /**
   * Same string the non-inline preview shows; ConfigBindingWizard writes it into the element's
   * attribute on finish.
   */
  public String getBindingValue() {
    return this.bindingFormat.format(new Object[] { this.id });
  }
}
