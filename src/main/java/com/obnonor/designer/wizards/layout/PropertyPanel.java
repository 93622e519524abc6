/*
 * Base for the layout property panels, which holds the edited element model, the schema parser and
 * the map from attribute names to their text fields. Subclasses build widgets with the helpers
 * here; the text, combo and button helpers add listeners that report to the current layout wizard
 * page. updateElementModel tags each field in attrFieldHashmap with the current model, so it
 * affects only fields registered before it runs.
 */
package com.obnonor.designer.wizards.layout;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 *------------------------------------
 * Base class for properties labels/fields and Button
 *
 */

public abstract class PropertyPanel {
  protected Composite _composite = null;
  protected ElementModel _elementModel = null;
  protected SchemaParser _schemaParser = null;
  protected Button applyButton = null;
  /**
   * Maps attribute names to their text fields; updateElementModel tags only the fields present
   * here.
   */
  protected HashMap<String, Text> attrFieldHashmap = new HashMap<String, Text>();
  protected boolean isNxml = false;

  public abstract void create(Composite parent, String layoutName);
   
  public abstract void displayProperties(ElementModel model);
  
  public abstract void applyProperties();

  public void updateElementModel(ElementModel model, boolean isNxml) {
    _elementModel = model;
    this.isNxml = isNxml;
    Collection<Text> attrFields = attrFieldHashmap.values();
    Iterator<Text> it = attrFields.iterator();
    while (it.hasNext()) {
      Text element = it.next();
      // Tags each registered field with the model under element_model, so code given only the
      // widget can reach the element it edits.
      element.setData(LayoutWizardMessages.element_model, _elementModel);
    }
  }


  public abstract void componentAttributeChanged(ElementModel model, String attribName, String attribValue);
  
  protected Composite createPropertiesPane(Composite parentComposite)
  {
    
    Composite composite = new Composite(parentComposite, SWT.FLAT);
    GridLayout topLayout = new GridLayout(2,false);
    topLayout.marginHeight = 5;
    topLayout.marginWidth = 1;
    composite.setLayout(topLayout);
    
    return composite;
  }
    
  protected void createLabel(Composite composite, String labelText)
  {
    Label label = new Label(composite, SWT.FLAT);
    label.setText(labelText);
        
    GridData data = new GridData();
    // A fixed width hint keeps the labels in the first column aligned across panels.
    data.widthHint = 100;       
    label.setLayoutData(data);
    composite.redraw();
  }
  
  protected String getSafeAttribute(ElementModel layoutElem,String attribute) {
    String attrValue = layoutElem.getAttribute(attribute);
    // An absent attribute reads as an empty string so it can go straight into a text field.
    return (attrValue == null) ? "" : attrValue; 
  }
  
  protected boolean getSafeAttributeBoolean(ElementModel layoutElem,String attribute) {
    String attrValue = layoutElem.getAttribute(attribute);
    // An absent attribute counts as false; Boolean.valueOf is true only for "true" in any case, so
    // a value such as "yes" also gives false.
    attrValue = (attrValue == null) ? "false" : attrValue;
    Boolean bolValue = Boolean.valueOf(attrValue);
    return ( bolValue.booleanValue()); 
  }

  public void setComponentOnTop()
  {
        
    // The parent composite must use a StackLayout, otherwise this cast fails; relayout is needed
    // for the new top control to show.
    StackLayout stack = (StackLayout)_composite.getParent().getLayout();
    stack.topControl = _composite;
    _composite.getParent().layout();
        
  }
  
  protected Combo createComboBox(Composite table)
  {
    Combo combo = new Combo(table, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.FLAT);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = 30;
    combo.setLayoutData(data);
    combo.addKeyListener(new LayoutKeyEvent(this));
        
    SelectionAdapter listener = new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Any selection marks the page complete, without validating the other fields.
        LayoutWizardHelper.getLayoutWizardPage().setPageComplete(true); 
      }
    };
    combo.addSelectionListener(listener);
    return combo;
  }


  protected void populateCombo(Combo combo, String nodeName, String attribName)
  {
    // Without a parser the combo keeps its current entries.
    if (_schemaParser == null) {
      return;
    }
    Vector layouts = _schemaParser.getAttributeValues(nodeName, attribName);
    // Entries are rebuilt with a blank first item, so schema values a and b give "", a and b, and
    // the attribute can be left unset.
    combo.removeAll();
    combo.add("");
    for (int i=0; i<layouts.size(); i++) {
      combo.add((String)layouts.elementAt(i));
    }
  }

  public SchemaParser getSchemaParser() {
    return _schemaParser;
  }

  public void setSchemaParser(SchemaParser parser) {
    _schemaParser = parser;
  }
  
  protected Text createText(Composite table, String attrName)
  {
    Text text = new Text(table, SWT.BORDER);
    text.setText("");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = 30;
    text.setLayoutData(data);
    // The attribute name travels with the widget so listeners can tell which attribute the text
    // belongs to.
    text.setData(LayoutWizardMessages.attr_name,attrName);
    text.addKeyListener(new LayoutKeyEvent(this));
    // Each edit is validated as it is typed, which updates the page message and completion state.
    text.addModifyListener(new TextModifyListener());
    return text;
  }
  
  protected Button createButton(Composite composite, String buttonName,int buttonSelected ) {
    // buttonSelected is passed as the SWT style bits, which decide whether this is a push, check
    // or radio button.
    Button button = new Button(composite,buttonSelected);
    button.setText(buttonName);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    data.widthHint = 30;
    button.setLayoutData(data);
    button.addKeyListener(new LayoutKeyEvent(this));
    
    SelectionAdapter listener = new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Pressing the button clears any error message and marks the page complete.
        LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(true,null);
      } 
    };
    button.addSelectionListener(listener); 
    return button;
  }
  

}
