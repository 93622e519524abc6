/*
 * Holds the state of one palette drop into the designer. The drop target is fixed at construction.
 * The designer, client composite, insert index and created elements are set afterwards. The
 * transfer object's drop writes the created elements back so that the caller can read them.
 * Setters do no checks.
 */
package com.obnonor.designer.palette;

import com.obnonor.common.palette.DropContext;
import com.obnonor.designer.views.ObnonorClientComposite;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Drop context for the designer: holds the drop target, the insert index and
 * the elements created by a palette drop.
 */
public class DesignerDropContext extends DropContext 
{
  private Designer _designer = null;

  private ObnonorClientComposite _obnonorComposite = null;

  private Element fDropTarget = null;

  /**
   * Integer.MAX_VALUE stays until setInsertIndex is called; DesignerPaletteTransferObject.drop
   * returns the same value.
   */
  private int _insertIndex = Integer.MAX_VALUE;

  /**
   * Stays null until a drop stores its result, so readers must handle null.
   */
  private Vector _createdElements = null;
  
  public DesignerDropContext (Element dropTarget) {
    fDropTarget = dropTarget;
  }
  
  public Designer getDesigner () {
    return _designer;
  }

  public void setDesigner (Designer designer) {
    _designer = designer;
  }
  
  public ObnonorClientComposite getObnonorClientComposite () {
    return _obnonorComposite;
  }
  
  public void setObnonorClientComposite (ObnonorClientComposite obnonorComposite) {
    _obnonorComposite = obnonorComposite;
  }
    
  public Vector getCreatedElements () {
    return _createdElements;
  }
  
  public void setCreatedElements (Vector createdElements) {
    _createdElements = createdElements;
  }
  
  public Element getDropTarget () {
    return fDropTarget;
  }

  public int getInsertIndex () {
    return _insertIndex;
  }

  public void setInsertIndex (int insertIndex) {
    _insertIndex = insertIndex;
  }
}
