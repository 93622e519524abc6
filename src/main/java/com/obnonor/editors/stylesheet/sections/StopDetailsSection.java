/*
 * Edits the offset and color of one gradient stop through an offset text field, a 0 to 100 slider,
 * a color text field and a color dialog. Every accepted change is written straight into the stop's
 * DOM element, marks the editor dirty, updates the matching row through the GradientStopsSection
 * held as the inherited display section, and asks the GradientsSection to redraw its preview.
 * displayElement loads a stop, or clears and disables the section for null, with listeners
 * detached so that filling the fields writes nothing back. Invalid offsets or colors leave the
 * element unchanged and turn the field red while a stop is loaded.
 */
package com.obnonor.editors.stylesheet.sections;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.xml.StylesheetParser;
import com.obnonor.editors.core.DetailsSection;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StopDetailsSection extends DetailsSection implements ModifyListener, SelectionListener {

  private Text _offset = null;
  private Text _color = null;
  private Slider _slider = null;

  /**
   * Must be set through setGradientsSection before any edit, since every accepted change calls its
   * updateGradientPreview.
   */
  private GradientsSection _gradientsSection = null;

  public StopDetailsSection() {
    super();
  }

  @Override
  public void create(Composite parent, GridData gd) {
    super.create(parent, gd);
    // The section stays disabled until displayElement receives a stop.
    _section.setEnabled(false);
  }

  @Override
  public void createSectionBody(Composite parent) {
    super.createSectionBody(parent);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    layout.makeColumnsEqualWidth = false;
    parent.setLayout(layout);

    _formToolkit.createLabel(parent, "Offset");
    _offset = _formToolkit.createText(parent, "");
    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gd.horizontalSpan = 2;
    _offset.setLayoutData(gd);
    _offset.addModifyListener(this);

    //slider
    _slider = new Slider(parent, SWT.HORIZONTAL);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gd.horizontalSpan = 3;
    _slider.setLayoutData(gd);
    _slider.setMinimum(0);
    _slider.setPageIncrement(10);
    // With a thumb of 1, SWT caps the selection at maximum minus thumb, so the slider covers 0 to
    // 100, the same range validatePercent accepts.
    _slider.setMaximum(101);
    _slider.setThumb(1);
    _slider.addSelectionListener(this);

    _formToolkit.createLabel(parent, "Color");
    _color = _formToolkit.createText(parent, "");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    _color.setLayoutData(gd);
    _color.addModifyListener(this);
    
    pickButton = _formToolkit.createButton(parent, "Pick...", SWT.NONE);
    gd = new GridData();
    gd.widthHint = 60;
    pickButton.setLayoutData(gd);
    pickButton.addSelectionListener(this);
  }
  /**
   * Created in createSectionBody; widgetSelected tells its clicks apart from the slider's by
   * comparing the event widget.
   */
  private Button pickButton;
  
  /**
   * Presets the dialog from the color field when Color.decode can parse it, for example #ff8000
   * gives RGB 255, 128, 0; a name such as red fails to decode and leaves the preset null. A
   * cancelled dialog returns null and changes nothing.
   */
  private void showColorPickerInternal() {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    Shell shell = window.getShell();
    
    ColorDialog cd = new ColorDialog(shell, SWT.CENTER);
    RGB rgb = null;
    
    String val = _color.getText();
    try {
      Color col = Color.decode(val);
      int b  = col.getBlue();
      int r  = col.getRed();
      int g  = col.getGreen();
      rgb = new RGB(r, g, b);
      
    } catch (NumberFormatException nfe) {
    }
    
    cd.setRGB(rgb);
    RGB retrgb = cd.open();
    if (retrgb != null) {
      // The chosen color is written into the field as hex, then pushed to the stops table and the
      // preview.
      String hex = PropertyObject.rgbToHex(retrgb);
      _color.setText(hex);
      GradientStopsSection gss = (GradientStopsSection)this._displaySection;
      gss.updateStopColor(hex);
      _gradientsSection.updateGradientPreview();
    }
  }

  public void initialize(Document d) {
    //does nothing for this
  }

  /**
   * The stop is stored first, since modifyText and widgetSelected write to _element.
   */
  public void displayElement(Element e) {
    _element = e;

    try {
      // Each text field carries itself as data only while it is being filled; the finally block
      // clears that even if an update throws.
      _offset.setData(_offset);
      _color.setData(_color);

      // Listeners are detached so the setText and setSelection calls below do not reach modifyText
      // or widgetSelected and write the loaded values back into the element.
      _offset.removeModifyListener(this);
      _slider.removeSelectionListener(this);
      _color.removeModifyListener(this);

      if (_element != null) {
        String offset = StylesheetParser.getGradientStopOffset(e);
        _offset.setText(offset);
        // A readable offset such as 45% moves the slider to 45 and paints the field white; an
        // unreadable one such as abc leaves the slider where it was and paints the field red.
        int perc = this.validatePercent(offset);
        if (perc >= 0) {
          _slider.setSelection(perc);
          _offset.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        }
        else {
          _offset.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        }

        _color.setText(StylesheetParser.getGradientStopColor(e));

        _section.setEnabled(true);
      }
      else {
        //set default values
        _slider.setSelection(0);
        _color.setText("");
        _offset.setText("");

        _section.setEnabled(false);
      }

      // Listeners are reattached in both branches, after the fields hold their new values.
      _offset.addModifyListener(this);
      _slider.addSelectionListener(this);
      _color.addModifyListener(this);
    }
    finally {
      _offset.setData(null);
      _color.setData(null);
    }
  }

  public void addItem(Element e) {
    displayElement(e);
  }

  /**
   * @param gradientsSection The _gradientsSection to set.
   */
  public void setGradientsSection(GradientsSection gradientsSection) {
    _gradientsSection = gradientsSection;
  }

  /**
   * Returns the offset as a percentage from 0 to 100, or -1 if it is not valid.
   */
  private int validatePercent(String offset) {
    // Accepts a whole number from 0 to 100 with one optional trailing percent sign: 45% and 45
    // both give 45, while 150%, 4.5% and -3 give -1, as do null and an empty string.
    try {
      if ((offset == null) || (offset.length() <= 0)) {
        return -1;
      }

      if (offset.endsWith("%")) {
        offset = offset.substring(0, offset.length() - 1);
      }
      int val = Integer.parseInt(offset);
      if ((val < 0) || (val > 100)) {
        return -1;
      }

      return val;
    }
    catch (NumberFormatException ex) {
      return -1;
    }
  }

  /**
   * Accepts a "#rrggbb" value or the name of a java.awt.Color constant.
   */
  private boolean validateColor(String color) {
    try {
      // A seven-character value starting with # must decode as a number, so #ff8000 passes and
      // #zzzzzz fails; any other non-null value, such as #12345 or a name, goes to the reflective
      // lookup.
      if ((color != null) && (color.startsWith("#")) && (color.length() == 7)) {
        try {
          Color.decode(color);
          return true;
        }
        catch (NumberFormatException ne) {
          return false;
        }
      }
      else if (color == null) {
        return false;
      }
      else {
        try {
          // Looks the text up as a public field of java.awt.Color, so names such as red or RED
          // pass; unknown names throw and return false.
          Class colorClass = Class.forName("java.awt.Color");
          Object obj = colorClass.getField(color).get(null);

          return (obj != null);
        }
        catch (Exception ex) {
          return false;
        }
      }
    }
    catch (NumberFormatException ex) {
      return false;
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
   */
  public void modifyText(ModifyEvent e) {
    // Also runs when widgetSelected or the color dialog set a field's text, because the listener
    // is attached at those times.
    if (e.widget == _offset) {
      String val = _offset.getText();

      int int_val = this.validatePercent(val);
      if (int_val >= 0) {
        // The element gets the normalized form, so typing 45 stores 45%, while the stops table
        // receives the text as typed.
        StylesheetParser.setGradientStopOffset(_element, int_val + "%");
        fireDirtyChange();

        GradientStopsSection gss = (GradientStopsSection)this._displaySection;
        gss.updateStopOffset(val);
        _gradientsSection.updateGradientPreview();

        _offset.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
      }
      else if (_element != null) {
        _offset.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
      }
    }
    else if (e.widget == _color) {
      String val = _color.getText();

      if (this.validateColor(val)) {
        // Colors are stored as typed, so a name such as red stays a name in the stylesheet.
        StylesheetParser.setGradientStopColor(_element, val);
        fireDirtyChange();

        GradientStopsSection gss = (GradientStopsSection)this._displaySection;
        gss.updateStopColor(val);
        _gradientsSection.updateGradientPreview();

        _color.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
      }
      else if (_element != null) {
        _color.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
      }
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
   */
  public void widgetDefaultSelected(SelectionEvent e) {
    //does nothing for this
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  public void widgetSelected(SelectionEvent e) {
    if (e.widget == _slider) {
      // The slider selection always lies in 0 to 100, so it is written without validation.
      String perc = _slider.getSelection() + "%";

      StylesheetParser.setGradientStopOffset(_element, perc);
      fireDirtyChange();

      GradientStopsSection gss = (GradientStopsSection)this._displaySection;
      gss.updateStopOffset(perc);
      _gradientsSection.updateGradientPreview();

      // Setting the text while the modify listener is attached also runs modifyText, which writes
      // the same offset and refreshes the preview again.
      _offset.setText(perc);
    }
    else if (e.widget == pickButton) {
      showColorPickerInternal();
    }
  }
}
