/*
 * Declares the callbacks that DefaultVisualEditor's fire methods invoke on every registered,
 * non-null listener. They cover selection clears and changes, resizes, double clicks, plain,
 * indexed and border-pane moves, context menus, in-place attribute changes and focus gain.
 * Implementers must provide all ten methods.
 */
package com.obnonor.plugin.visualeditor;

import com.obnonor.xml.Element;

import java.awt.Point;
import java.util.Vector;

/** This listener is implemented by classes that want to receive feedback from the VisualEditor
 *
 */
public interface DefaultVisualEditorListener {
  public void clearSelection();
  public void selectionChanged(Vector selected);
  /**
   * flags arrives exactly as passed to fireResize.
   */
  public void processResize(Element resized, int flags);
  public void processDoubleClick(Vector selected);
  public void processMove(Element oldParent, Vector sourceComps, Element newParent, Vector targetComps);
  public void processIndexMove(int index, Element oldParent, Vector sourceComps, Element newParent, Vector targetComps);
  /**
   * mousePressed is the point handed to fireOnContextMenu.
   */
  public void processOnContextMenu(Vector selected, Point mousePressed);
  public void processBorderPaneMove(Element oldParent, Vector sourceComps, Element newParent, Vector targetComps);
  public void processInplaceChangedAttribute(Vector selectedEls,  String attrlocalname, String value);
  public void processFocusGained();
}
