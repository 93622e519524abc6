/*
 * Shows either a style element or one of its child attribute elements from the stylesheet DOM. An
 * Apply to text field edits the owning style's applyTo attribute; for a child element an Eclipse
 * PropertySheetPage lists its attributes, with this class acting as both property source provider
 * and property source and passing descriptors and values to the StylesheetPropertyManager instance
 * for its schema parser. A Delete Attribute button hands the selected tree row's name to
 * StyleSection. setStyleSection must be called before any edit, because the Apply to listener and
 * the delete button both call it.
 */
package com.obnonor.editors.stylesheet.sections;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.properties.StylesheetPropertyManager;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Style attribute section.  Displays the attributes for a style element.
 *
 */
public class StyleAttributeSection extends GenericSection implements IPropertySourceProvider, IPropertySource {

  private PropertySheetPage _propertiesViewer = null;
  /**
   * The element shown; getPropertyDescriptors reads it whenever the sheet asks for properties.
   */
  private Element _element = null;
  private Text _applyTo = null;
  private StyleSection _styleSection = null;
  /**
   * Enabled by a tree selection and disabled again after each delete or clearProperties.
   */
  protected Button _delete = null;
  private boolean _bUpdateColumns = false;

  /**
   * Constructor
   */
  public StyleAttributeSection(SchemaParser parser) {
    // The parser is kept so that every getPropertyManager call asks for the manager tied to it.
    fSchemaParser = parser;
  }
  
  @Override
  public void createSectionBody(Composite parent) {
    parent.setLayout(new GridLayout(1, false));

    _formToolkit.paintBordersFor(parent);

    _formToolkit.createLabel(parent, "Apply to");
    _applyTo = _formToolkit.createText(parent, "");
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    _applyTo.setLayoutData(gd);
    _applyTo.addModifyListener(new ModifyListener() {

      public void modifyText(ModifyEvent e) {
        String val = _applyTo.getText();
        // The field's data is the style element to write to; displayProperties and clearProperties
        // unset it around their own setText, so loading or clearing a value never writes back or
        // marks the editor dirty.
        Element el = (Element) _applyTo.getData();

        if (el != null) {
          el.setAttribute("applyTo", val);
          fireDirtyChange();
          _styleSection.updateDisplayName(val);
        }
      }
    });

    //create the properties viewer
    _propertiesViewer = new PropertySheetPage();
    _propertiesViewer.createControl(parent);
    // Any key pressed in the property tree, whether it edits or not, marks the editor dirty.
    _propertiesViewer.getControl().addKeyListener(new KeyListener() {

      public void keyPressed(KeyEvent e) {
        fireDirtyChange();
      }

      public void keyReleased(KeyEvent e) {
      }
    });

    gd = new GridData(GridData.FILL_BOTH);
    _propertiesViewer.getControl().setLayoutData(gd);

    _delete = _formToolkit.createButton(parent, "Delete Attribute", SWT.NONE);
    _delete.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
    _delete.setEnabled(false);
    _delete.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        // The attribute name is the text of the first selected row, which SWT takes from the tree
        // item's first column.
        Tree tree = (Tree) _propertiesViewer.getControl();
        TreeItem[] items = tree.getSelection();

        if (items.length > 0) {
          TreeItem item = items[0];
          String attributeName = item.getText();

          _styleSection.deleteAttribute(attributeName);
        }

        // The button is disabled even when nothing was selected; the next tree selection enables
        // it again.
        _delete.setEnabled(false);
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    _propertiesViewer.setPropertySourceProvider(this);

    this.initializePropertyTreeControl(_propertiesViewer.getControl());
  }

  /**
   * @param control the tree control of the properties viewer
   */
  private void initializePropertyTreeControl(Control control) {
    //need to set up a custom selection listener so we can set the highlight color
    Tree tree = (Tree) control;
    // Repaints every top-level row on each selection: the selected row takes the system list
    // selection colors and all others the tree's own colors. Any selection event then enables the
    // delete button.
    tree.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        Tree tree = (Tree) _propertiesViewer.getControl();
        TreeItem[] items = tree.getItems();
        TreeItem[] sel = tree.getSelection();
        TreeItem selItem = null;
        if (sel.length > 0) {
          selItem = sel[0];
        }

        Color selColor = tree.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
        Color selColorText = tree.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
        for (int i = 0; i < items.length; i++) {
          if (items[i] == selItem) {
            items[i].setBackground(selColor);
            items[i].setForeground(selColorText);
          }
          else {
            items[i].setBackground(tree.getBackground());
            items[i].setForeground(tree.getForeground());
          }
        }

        _delete.setEnabled(true);
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
  }

  /**
   * Displays the attributes for the element.
   * 
   * @param e
   */
  public void displayProperties(Element e) {
    if (!_bUpdateColumns) {
      _bUpdateColumns = true;
    }

    _element = e;
    // _element is set before the selection is pushed, because the sheet obtains this class as the
    // source for the element and getPropertyDescriptors reads _element rather than the selected
    // object.
    StructuredSelection selection = new StructuredSelection(_element);
    _propertiesViewer.selectionChanged(null, selection);

    // A style element shows only Apply to; the tree and the delete button are hidden.
    if (e.getTagName().equals("style")) {
      //we're viewing the main style element, so display the applyTo field only
      _applyTo.setData(null);
      _applyTo.setText(e.getAttribute("applyTo"));
      _applyTo.setData(e);

      _propertiesViewer.getControl().setVisible(false);
      _delete.setVisible(false);
    }
    else {
      //we're dealing with an inner attribute element, so show the parent style's applyTo
      //and display all the attributes
      Element styleEl = (Element) e.getParentNode();
      // For an attribute element the parent node is taken as its style, so Apply to shows and
      // edits the parent's applyTo.
      _applyTo.setData(null);
      _applyTo.setText(styleEl.getAttribute("applyTo"));
      _applyTo.setData(styleEl);

      _propertiesViewer.getControl().setVisible(true);
      _delete.setVisible(true);
    }
  }

  /**
   * The field's data is unset before it is cleared, so the clear writes to no element; the empty
   * selection leaves the sheet with nothing to list.
   */
  public void clearProperties() {
    _element = null;

    _applyTo.setData(null);
    _applyTo.setText("");

    _propertiesViewer.selectionChanged(null, new StructuredSelection());

    _delete.setEnabled(false);
  }

  public void initialize(Document d) {
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.views.properties.IPropertySourceProvider#getPropertySource(java.lang.Object)
   */
  public IPropertySource getPropertySource(Object object) {
    // Only DOM elements get a source, and each one gets this same object, so descriptors always
    // come from the current _element.
    if (object instanceof Element) {
      return this;
    }

    return null;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
   */
  public Object getEditableValue() {
    return null;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
   */
  public IPropertyDescriptor[] getPropertyDescriptors() {
    return getPropertyManager().getPropertyDescriptors(_element);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
   */
  public Object getPropertyValue(Object id) {
    // Only the id is passed to the manager; the element is not.
    return getPropertyManager().getPropertyValue(id);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
   */
  public boolean isPropertySet(Object id) {
    return false;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
   */
  public void resetPropertyValue(Object id) {
    //does nothing
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
   */
  public void setPropertyValue(Object id, Object value) {
    // Writes through the manager, then marks the editor dirty.
    getPropertyManager().setPropertyValue(id, value);
    fireDirtyChange();
  }

  /**
   * The manager is looked up on each call rather than cached in a field.
   */
  private StylesheetPropertyManager getPropertyManager() {
  	return StylesheetPropertyManager.getInstance(fSchemaParser);
  }

  /**
   * Sets the reference to the style section.
   * 
   * @param styleSection
   */
  public void setStyleSection(StyleSection styleSection) {
    _styleSection = styleSection;
  }
  
  /**
   * Assigned only by the constructor.
   */
  private SchemaParser fSchemaParser;
  
}
