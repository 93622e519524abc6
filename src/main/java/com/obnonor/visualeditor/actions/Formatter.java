/*
 * Applies alignment, sizing, spacing and border edits to the designer's selected elements by
 * rewriting their string attributes and reporting each change through fireAttributeChanged with
 * the new and old value. Align-left/top and same-size copy one attribute from the reference
 * component, while align-right/bottom compute a position from the reference's far edge. Even
 * spacing sorts the elements by coordinate and redistributes the free space between them. Numeric
 * work strips measure suffixes through MeasureTypeUtils and declines to write when the suffixes
 * disagree. Border actions read borderWidth as up to four separator-delimited values in top,
 * right, bottom, left order and write back a four-value string.
 */
package com.obnonor.visualeditor.actions;

import com.obnonor.designer.utils.MeasureTypeUtils;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.Assert;

public class Formatter {
  
  /**
   * Width written when a border is switched on; values are built by appending a suffix, so 1 plus
   * "px" gives "1px".
   */
  private static int DEFAULT_BORDER_WIDTH = 1;
  private static int ZERO_BORDER_WIDTH = 0;
  

  /**
   * Copies attributeName from the reference component to every other selected element. With
   * allowToDelete false nothing happens unless the reference has a non-blank value; with it true,
   * a blank or missing reference value removes the attribute from the targets. With childrenOnly
   * true, only elements sharing the reference's parent change.
   */
  private static void prevailTopLeftAttribute( Designer designer,
                                                String attributeName,
                                                boolean allowToDelete,
                                                boolean childrenOnly ) {
    
    // The reference is the component the visual editor marks as reference, mapped back to its
    // model; with none, the action does nothing.
    ElementModel referenceElement =
      designer.getElementModelByScreenElement(designer.getClientSession().getDisplayService().getVisualEditor().getReferenceComponent());
    
    if( referenceElement != null ) {
      Vector selected = designer.getSelectedElement();
      String referenceXValue = referenceElement.getAttribute(attributeName);
      
      // The !allowToDelete operand is implied by the first test failing, so this reduces to:
      // allowToDelete, or a non-blank reference value.
      if( (allowToDelete) || (!allowToDelete && referenceXValue != null && referenceXValue.trim().length() != 0 ) ) {
      
        for( int i = 0 ; i < selected.size() ; i++ ) {
          
          ElementModel e = (ElementModel)selected.elementAt(i);

          // The reference itself is skipped; parents are compared by identity, so with
          // childrenOnly set, alignment stays within one container.
          if( e != referenceElement  &&
              (!childrenOnly || (referenceElement.getParentElement() == e.getParentElement())) ) {
            String oldXValue = e.getAttribute(attributeName);
             
            // Non-blank values are copied as they are, suffix included; otherwise the attribute is
            // removed and listeners get null as the new value.
            if( referenceXValue != null && referenceXValue.trim().length() != 0) { 
              e.setAttribute(attributeName, referenceXValue);
              designer.fireAttributeChanged(e, attributeName, referenceXValue, oldXValue);
            } else {
              e.removeAttribute(attributeName);
              designer.fireAttributeChanged(e, attributeName, null, oldXValue);
            }
          } 
        }
      }
    }
  }
  
  
  /**
   * Aligns the far edge (right or bottom) of each sibling with the reference's: new position =
   * reference position + reference size - own size. E.g. reference x=10 and width=50 with an
   * element width of 20 gives x=40, written with the reference's suffix.
   */
  private static void prevailBottomRightAttributes ( Designer designer, String attributeNamePosition, String attributeNameSize ) {
    
    ElementModel referenceElement =
        designer.getElementModelByScreenElement(designer.getClientSession().getDisplayService().getVisualEditor().getReferenceComponent());
      
      if( referenceElement != null )  {
        Vector selected = designer.getSelectedElement();
        String referenceXValue = referenceElement.getAttribute(attributeNamePosition);
        referenceXValue = (referenceXValue == null?"0":referenceXValue);
        
        String referenceWidthValue = referenceElement.getAttribute(attributeNameSize);
        // Without a reference size there is no far edge to align to, so nothing changes.
        if (referenceWidthValue != null && referenceWidthValue.length() != 0) {
          
          String referenceXMeasureType = MeasureTypeUtils.getMeasureSuffix(referenceElement, attributeNamePosition);
          String referenceWidthMeasureType = MeasureTypeUtils.getMeasureSuffix(referenceElement, attributeNameSize);
          // Position and size must share a suffix when both have one (px against % aborts);
          // otherwise whichever suffix is present, or null, is the one written.
          if (referenceXMeasureType != null && referenceWidthMeasureType != null && !referenceXMeasureType.equals(referenceWidthMeasureType)) return;
          String measureType = (referenceXMeasureType != null) ? referenceXMeasureType: referenceWidthMeasureType;
          
          
          String refXValue = MeasureTypeUtils.getValueWithoutSuffix(referenceElement, attributeNamePosition);
          // A blank reference position counts as 0; any remaining text that is not an integer
          // makes Integer.valueOf throw NumberFormatException out of the action.
          refXValue = (refXValue == null || refXValue.trim().length() == 0 ? "0" : refXValue);
          String refWidthValue = MeasureTypeUtils.getValueWithoutSuffix(referenceElement, attributeNameSize);
          int transformedXRefValue = Integer.valueOf(refXValue).intValue() + Integer.valueOf(refWidthValue).intValue(); 
          
          for( int i = 0 ; i < selected.size() ; i++ ) {
            
            ElementModel e = (ElementModel)selected.elementAt(i);
  
            if( e != referenceElement  &&
                (referenceElement.getParentElement() == e.getParentElement()) ) {
              String oldXValue = e.getAttribute(attributeNamePosition);
            
              String oldWidthValue = MeasureTypeUtils.getValueWithoutSuffix(e, attributeNameSize);
              String oldWidthMeasureType = MeasureTypeUtils.getMeasureSuffix(e, attributeNameSize);
              // Elements with no size, or a size whose suffix differs from the reference unit, are
              // left untouched; an unsuffixed size is taken to be in the reference's unit.
              if (oldWidthValue != null && oldWidthValue.length() != 0 && (oldWidthMeasureType == null || oldWidthMeasureType.equals(measureType))) { 
        
                int newXValue = transformedXRefValue - Integer.valueOf(oldWidthValue).intValue();
                
                String xValue = new StringBuilder(String.valueOf(newXValue)).append(measureType != null ? measureType: "").toString();
                e.setAttribute(attributeNamePosition, xValue);
                designer.fireAttributeChanged(e, attributeNamePosition, xValue, oldXValue);
              }
            }
          }
          
        }
      }
    
  }
  
  
  /**
   * Spreads the selected elements so the gaps between consecutive ones are equal, keeping the
   * first element in place and putting each next one a fixed gap after the previous one's end.
   * Before anything is written, it checks that all elements share one parent, that each has a
   * position and a size, and that their suffixes agree; any failure returns with no changes.
   */
  private static void evenlySpace( Designer designer,
                                    String attributeNameCoord,
                                    String attributeNameSize ) {

    Vector selected = designer.getSelectedElement();
        
    String measureType = null;

    // IGNORE ALL THIS IF CHILDREN DO NOT HAVE EVEN MEASURE TYPES
    ElementModel componentParent = null;
    for( Enumeration<ElementModel> e = selected.elements() ; e.hasMoreElements() ; ) {
      ElementModel currentElement = e.nextElement();

      // The parent comes from the first element; an element under any other parent, compared with
      // equals, cancels the whole action.
      if( componentParent == null ) {
        componentParent = currentElement.getParentElement();
      } else if( !componentParent.equals(currentElement.getParentElement())) {
        return;
      }

      String xValue = MeasureTypeUtils.getValueWithoutSuffix(currentElement, attributeNameCoord);
      if (xValue == null || xValue.length() == 0) return;

      String currentElementXMeasureType = MeasureTypeUtils.getMeasureSuffix(currentElement, attributeNameCoord);
      
      // measureType ends up as the first non-null suffix seen across positions and sizes; an
      // unsuffixed value matches any unit, but two different suffixes abort.
      if( measureType == null )
        measureType = currentElementXMeasureType;
      else if( currentElementXMeasureType != null && !currentElementXMeasureType.equals(measureType) )
        return;

      String wValue = MeasureTypeUtils.getValueWithoutSuffix(currentElement, attributeNameSize);
      if (wValue == null || wValue.length() == 0) return;
      String currentElementWidthMeasureType = MeasureTypeUtils.getMeasureSuffix(currentElement, attributeNameSize);
      if( measureType == null )
        measureType = currentElementWidthMeasureType;
      else if( currentElementWidthMeasureType != null && !currentElementWidthMeasureType.equals(measureType) )
        return;

    }

    // Sorting by the integer position; the sort is stable, so elements with equal positions are
    // all kept in selection order.
    Vector comparableTreeSet = new Vector();
    for( int i = 0 ; i < selected.size() ; i++  )
      comparableTreeSet.add(new ComparableElement((ElementModel)selected.elementAt(i), attributeNameCoord));
    Collections.sort(comparableTreeSet);

    // sumWidth totals every element's size, so dimension below is the free space: the span from
    // the first start to the last end, minus all sizes.
    int sumWidth = 0;
    for( Iterator e = comparableTreeSet.iterator() ; e.hasNext() ; ) {
      ComparableElement el = (ComparableElement)e.next();
      sumWidth += Integer.valueOf(MeasureTypeUtils.getValueWithoutSuffix(el._element, attributeNameSize)).intValue();
    }

    ElementModel firstElement = ((ComparableElement)comparableTreeSet.firstElement())._element;
    ElementModel lastElement = ((ComparableElement)comparableTreeSet.lastElement())._element;
    // E.g. x=0 w=10, x=30 w=10, x=80 w=20: span 0..100, sizes 40, free space 60, so over 2 gaps
    // the separator is 30, the middle element moves to 40 and the last stays at 80.
    int dimension = Integer.valueOf(MeasureTypeUtils.getValueWithoutSuffix(lastElement, attributeNameCoord)).intValue() +
                    Integer.valueOf(MeasureTypeUtils.getValueWithoutSuffix(lastElement, attributeNameSize)).intValue() -
                    Integer.valueOf(MeasureTypeUtils.getValueWithoutSuffix(firstElement, attributeNameCoord)).intValue() -
                    sumWidth;
    
    // Overlapping elements can make the free space negative; clamping it to 0 packs them edge to
    // edge with no gap.
    if (dimension < 0) dimension = 0; 

    // A single element has no gaps to space, so the action ends here. Integer division
    // drops the remainder, e.g. 61 over 2 gaps gives 30 each.
    if (comparableTreeSet.size() < 2) return;
    int separator = dimension / (comparableTreeSet.size() - 1);

    Object [] comparableArray = comparableTreeSet.toArray();

    for( int i = 1 ; i < comparableArray.length ; i++ ) {

      // current has already been rewritten by the previous iteration, so each element is placed
      // after the new end of the one before it, not its old end.
      ElementModel current = ((ComparableElement)comparableArray[i - 1])._element;
      ElementModel next = ((ComparableElement)comparableArray[i])._element;

      String oldValue = next.getAttribute(attributeNameCoord);

      String newXValue  = new StringBuilder(String.valueOf(Integer.valueOf(MeasureTypeUtils.getValueWithoutSuffix(current, attributeNameCoord)).intValue() +
                                                                          Integer.valueOf(MeasureTypeUtils.getValueWithoutSuffix(current, attributeNameSize)).intValue() +
                                                                          separator)).append(measureType != null ? measureType:"").toString();
      next.setAttribute(attributeNameCoord, newXValue);
      designer.fireAttributeChanged(next, attributeNameCoord, newXValue, oldValue);
    }
  }

  
  /**
   * Wraps an element together with the attribute it is ordered by, so Collections.sort can order
   * the selection by that attribute's integer value with the suffix stripped.
   */
  static class ComparableElement implements Comparable<ComparableElement> {

    // the element
    ElementModel _element;

    // the attribute name
    String _attrName;


    public ComparableElement(ElementModel element, String attrName) {
      _element = element;
      _attrName = attrName;
    }

    /**
     * Compares two values of the passed attribute
     */
    public int compareTo(ComparableElement comparableElement) {

      // Null values sort first; other values are compared as integers, so 5 sorts before 12, where
      // a text comparison would put "12" first. A non-integer value throws NumberFormatException
      // from Integer.valueOf.
      String xValue = MeasureTypeUtils.getValueWithoutSuffix(_element, _attrName);

      if( !(comparableElement instanceof ComparableElement) ) {
        return 1;
      }

      String yValue = MeasureTypeUtils.getValueWithoutSuffix(comparableElement._element, _attrName);

      if( xValue == null ) {
        if( yValue == null )
          return 0;
        else
          return -1;
      } else if( yValue == null ) {
        return 1;
      } else {

        int x = Integer.valueOf(xValue);
        int y = Integer.valueOf(yValue);

        if( x < y )
          return -1;
        else if( x > y )
          return 1;
        else
          return 0;
      }
    }
  }
   
  /**
   * Copies the reference's x only to siblings under the same parent; a blank reference x removes x
   * from them.
   */
  public static void componentAlignLeft(Designer designer) throws Exception {
    
    Formatter.prevailTopLeftAttribute(designer, "x", true, true);
  }
  
  
  
  /**
   * As componentAlignLeft but on y: siblings only, and a blank reference y removes theirs.
   */
  public static void componentAlignTop(Designer designer) throws Exception {
    Formatter.prevailTopLeftAttribute(designer, "y", true, true);
  }
  
  /**
   * Right edges are matched by moving x; width is never changed.
   */
  public static void componentAlignRight(Designer designer) throws Exception {
    
    
    prevailBottomRightAttributes(designer, "x", "width");

  }

  /**
   * Bottom edges are matched by moving y; height is never changed.
   */
  public static void componentAlignBottom(Designer designer)  throws Exception {
    prevailBottomRightAttributes(designer, "y", "height");
  }
  
  
  /**
   * Copies width to every other selected element whatever its parent; nothing happens if the
   * reference has no width, since allowToDelete is false.
   */
  public static void componentSizeSameWidth(Designer designer) throws Exception{

    Formatter.prevailTopLeftAttribute(designer, "width", false, false);

  }

  public static void componentSizeSameHeight(Designer designer) throws Exception{

    Formatter.prevailTopLeftAttribute(designer, "height", false, false);

  }
  
  /**
   * Runs width and then height as separate passes, so listeners receive a separate event for each
   * attribute on each element.
   */
  public static void componentSizeSameBoth(Designer designer)  throws Exception {
    Formatter.componentSizeSameWidth(designer);
    Formatter.componentSizeSameHeight(designer);
  }
  

  /**
   * Spacing along x uses width as the size; vertical spacing uses y and height.
   */
  public static void componentSpaceEvenlyHorizontally(Designer designer)  throws Exception {
    Formatter.evenlySpace(designer, "x", "width");
  }

  public static void componentSpaceEvenlyVertically(Designer designer)  throws Exception {
    Formatter.evenlySpace(designer, "y", "height");
  }
  
  /**
   * Sets one attribute on every selected element whose tag the UI schema says supports it; a
   * missing old value is reported to listeners as the empty string rather than null.
   */
  public static void componentSetAttribute(Designer designer, String attributeName, String attributeValue)  throws Exception {
    
    
    Vector ve = designer.getSelectedElement();
    for (int i = 0; i < ve.size(); i++) {
      ElementModel em = (ElementModel) ve.elementAt(i);
      if (designer.getUiSchemaParser().containsAttribute(em.getLocalName(), attributeName) == false) continue;
      String oldValue = em.getAttribute(attributeName);
      if (oldValue == null) oldValue = "";
      em.setAttribute(attributeName, attributeValue);
      designer.fireAttributeChanged(em, attributeName, attributeValue, oldValue);
    }
          
  }
  
  
  /**
   * Handles the border toggle actions, where itIsSelected is the action's new checked state.
   * Checking all-borders or unchecking no-borders writes the default width; the reverse writes
   * zero. For the per-side actions, unchecking zeroes that side and checking gives it a width,
   * both expanding borderWidth into four values.
   */
  public static void componentSetBorder( Designer designer, String actionId, boolean itIsSelected, String separator) throws Exception {
  
    String measureType;
    
    // Only a space separator gets "px"; with any other separator the all/none widths are written
    // bare, e.g. "1".
    if (separator.equals(" ")) {
      measureType = "px";
    } else {
      measureType = "";
    }
    
    
    
    Vector ve = designer.getSelectedElement();
    // && binds tighter than ||, so this reads as (all-borders and checked) or (no-borders and
    // unchecked).
    if (actionId.equals("com.obnonor.designer.formatting.allborders") && itIsSelected || actionId.equals("com.obnonor.designer.formatting.noborders") && !itIsSelected) {
      for (int i = 0; i < ve.size(); i++) {
        ElementModel em = (ElementModel) ve.elementAt(i);
        String oldValue = em.getAttribute("borderWidth");
        em.setAttribute("borderWidth", DEFAULT_BORDER_WIDTH + measureType);
        designer.fireAttributeChanged(em, "borderWidth", (DEFAULT_BORDER_WIDTH + measureType), oldValue);
      }
      return;
    }
    
    if (actionId.equals("com.obnonor.designer.formatting.noborders") && itIsSelected || actionId.equals("com.obnonor.designer.formatting.allborders") && !itIsSelected) {
      for (int i = 0; i < ve.size(); i++) {
        ElementModel em = (ElementModel) ve.elementAt(i);
        String oldValue = em.getAttribute("borderWidth");
        em.setAttribute("borderWidth", ZERO_BORDER_WIDTH + measureType);
        designer.fireAttributeChanged(em, "borderWidth", ZERO_BORDER_WIDTH + measureType, oldValue);
      }
      return;     
    }
    
    // Unchecking a side: elements without borderWidth are skipped. A value with no separator fills
    // all four sides; otherwise two tokens give top/bottom and right/left, a third sets bottom and
    // a fourth sets left. The chosen side then becomes 0 with that side's own suffix.
    if (itIsSelected == false) {
    
      for (int i = 0; i < ve.size(); i++) {
        ElementModel em = (ElementModel) ve.elementAt(i);
        String oldValue = em.getAttribute("borderWidth");
        if (oldValue == null) continue;
        
        String topSide = null;
        String rightSide = null;
        String bottomSide = null;
        String leftSide = null;
        String topMeasure = null, rightMeasure = null, bottomMeasure = null, leftMeasure = null;
        
        // E.g. "2px 4px" gives top=bottom=2px and right=left=4px; unchecking left-border then
        // writes "2px 4px 2px 0" plus the suffix taken from 4px.
        if (oldValue.indexOf(separator) > -1) {
          // multiple value border-width attribute
          StringTokenizer st = new StringTokenizer(oldValue, separator);
          if (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token != null && token.trim().length() > 0) {
              topSide = token;
              bottomSide = token;
              topMeasure = MeasureTypeUtils.getMeasureSuffix(token);
              bottomMeasure = MeasureTypeUtils.getMeasureSuffix(token);
            }
          }
          if (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token != null && token.trim().length() > 0) {
              rightSide = token;
              leftSide = token;
              rightMeasure = MeasureTypeUtils.getMeasureSuffix(token);
              leftMeasure = MeasureTypeUtils.getMeasureSuffix(token);
            }
          }
          if (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token != null && token.trim().length() > 0) {
              bottomSide = token;
              bottomMeasure = MeasureTypeUtils.getMeasureSuffix(token);
            }
          }
          if (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token != null && token.trim().length() > 0) {
              leftSide = token;
              leftMeasure = MeasureTypeUtils.getMeasureSuffix(token);
            }
          }
        } else {
          // single value border-width
          String valueWithoutSuffix = MeasureTypeUtils.getMeasureSuffix(oldValue);
          // The variable holds the suffix, not the value, and all four sides share it.
          topMeasure = leftMeasure = bottomMeasure =rightMeasure = valueWithoutSuffix;
          topSide = leftSide = bottomSide = rightSide = oldValue;
        }
        
        
        if (actionId.equals("com.obnonor.designer.formatting.topborder")) {
          topSide = ZERO_BORDER_WIDTH + (topMeasure != null ? topMeasure : "");
        } else if (actionId.equals("com.obnonor.designer.formatting.bottomborder")) {
          bottomSide = ZERO_BORDER_WIDTH + (bottomMeasure != null ? bottomMeasure : "");
        } else if (actionId.equals("com.obnonor.designer.formatting.leftborder")) {
          leftSide = ZERO_BORDER_WIDTH + (leftMeasure != null ? leftMeasure : "");
        } else if (actionId.equals("com.obnonor.designer.formatting.rightborder")) {
          rightSide = ZERO_BORDER_WIDTH + (rightMeasure != null ? rightMeasure : "");
        }
        
        
        // A separated value with a single token leaves some sides null, so the element is left
        // unchanged.
        if (topSide == null || bottomSide == null || rightSide == null || leftSide == null) continue;
        
        String newValue = topSide + separator + rightSide + separator + bottomSide + separator + leftSide;
        em.setAttribute("borderWidth", newValue);    
        designer.fireAttributeChanged(em, "borderWidth", newValue, oldValue);
      }
      return;
      
    }
    
    // Checking a side: in a multi-value border the side takes the width of its opposite side, and
    // a single value becomes a border on that side only, with the other three set to zero.
    for (int i = 0; i < ve.size(); i++) {
      ElementModel em = (ElementModel) ve.elementAt(i);
      String oldValue = em.getAttribute("borderWidth");   
      String rightSide = null;
      String leftSide = null;
      String topSide = null;
      String bottomSide = null;
      String newSide = null;
      if (oldValue == null) continue;
      
      if (oldValue.indexOf(separator) > -1) {
        // multiple value border-width attribute
        StringTokenizer st = new StringTokenizer(oldValue, separator);
        if (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token != null && token.trim().length() > 0) {
            topSide = token;
            bottomSide = token;
          }
        }
        if (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token != null && token.trim().length() > 0) {
            rightSide = token;
            leftSide = token;
          }
        }
        if (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token != null && token.trim().length() > 0) {
            bottomSide = token;
          }
        }
        if (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token != null && token.trim().length() > 0) {
            leftSide = token;
          }
        }
          
        // 'oldValue' contains multiple border-width values; the new side takes the opposite side's width
        if (actionId.equals("com.obnonor.designer.formatting.topborder")) {
          newSide = bottomSide;
        } else if (actionId.equals("com.obnonor.designer.formatting.bottomborder")) {
          newSide = topSide;
        } else if (actionId.equals("com.obnonor.designer.formatting.leftborder")) {
          newSide = rightSide;
        } else if (actionId.equals("com.obnonor.designer.formatting.rightborder")) {
          newSide = leftSide;
        }
        
        // The suffix now comes from the copied side and overrides the separator-based default. A
        // zero opposite side is replaced by the default width; a non-integer one parses to
        // Integer.MAX_VALUE, which is not 0, so it is copied unchanged.
        measureType = MeasureTypeUtils.getMeasureSuffix(newSide);
        int newSideValue = getBorderWidthValue(newSide);
        if (newSideValue == 0) {
          newSide = DEFAULT_BORDER_WIDTH + measureType;
        }
      } else {
          // 'oldValue' contains a single border-width value
          measureType = MeasureTypeUtils.getMeasureSuffix(oldValue);
          // E.g. a single "0px" gives the chosen side the default width and the other three 0px; a
          // non-zero "3px" stays 3px on the chosen side only.
          int oldBorderWidthValue = getBorderWidthValue(oldValue);
          if (oldBorderWidthValue == 0) {
            // old Border is 0
            newSide = DEFAULT_BORDER_WIDTH + measureType;
          } else {
            // old Border > 0
            newSide = oldValue; 
          }
          topSide = rightSide = leftSide = bottomSide = ZERO_BORDER_WIDTH + measureType;
      }
    
      if (actionId.equals("com.obnonor.designer.formatting.topborder")) {
        topSide = newSide;
      } else if (actionId.equals("com.obnonor.designer.formatting.bottomborder")) {
        bottomSide = newSide;
      } else if (actionId.equals("com.obnonor.designer.formatting.leftborder")) {
        leftSide = newSide;
      } else if (actionId.equals("com.obnonor.designer.formatting.rightborder")) {
        rightSide = newSide;
      }
    
      // Sides left null by a short multi-value string leave the element unchanged.
      if (topSide == null || bottomSide == null || rightSide == null || leftSide == null) continue;
      
      String newValue = topSide + separator + rightSide + separator + bottomSide + separator + leftSide;
      em.setAttribute("borderWidth", newValue);     
      designer.fireAttributeChanged(em, "borderWidth", newValue, oldValue);
    }
  
  }
  
  
  /**
   * Border width format : borderWidth="1 2 4 4"
   *
   */
  public static void componentSetBorderWidth(Designer designer, int valueInt, String separator) throws Exception {
    
    // Sets the border width to valueInt on each selected element that supports borderWidth; a
    // negative value fails the assertion. An empty or single value becomes valueInt with the
    // default suffix; in a multi-value border only non-zero sides take valueInt, so sides that are
    // off stay off.
    Assert.isTrue(valueInt >= 0);
    
    String defaultMeasureType = "";
    // E.g. valueInt 3 writes "3px" with a space separator and "3" with any other.
    if (separator.equals(" ")) {
      defaultMeasureType = "px";
    } else {
      defaultMeasureType = "";
    }

    Vector ve = designer.getSelectedElement();
    for (int i = 0; i < ve.size(); i++) {
      ElementModel em = (ElementModel) ve.elementAt(i);
      if (designer.getUiSchemaParser().containsAttribute(em.getLocalName(), "borderWidth") == false) continue;
      String oldValue = em.getAttribute("borderWidth");
      if (oldValue == null || oldValue.trim().length() == 0) {
          em.setAttribute("borderWidth", valueInt + defaultMeasureType);
          designer.fireAttributeChanged(em, "borderWidth", valueInt + defaultMeasureType, oldValue);
          continue;   
      }
      
      int topSide = 0;
      int rightSide = 0;
      int bottomSide = 0;
      int leftSide = 0;
      String measureType = defaultMeasureType;
      
      
      // Sides start at 0, so missing tokens count as off: "2px 4px" with valueInt 5 becomes "5px
      // 5px 0px 0px".
      if (oldValue.indexOf(separator) > -1) {
        // multiple value border-width attribute
        StringTokenizer st = new StringTokenizer(oldValue, separator);
        if (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token != null && token.trim().length() > 0) {
            topSide = getBorderWidthValue(token);
            // measureType comes from the top token and may be null if it has no suffix; a later
            // token then supplies it.
            measureType = MeasureTypeUtils.getMeasureSuffix(token);     
          }
        }
        if (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token != null && token.trim().length() > 0) {
            rightSide = getBorderWidthValue(token);
            if (measureType == null) {
              measureType = MeasureTypeUtils.getMeasureSuffix(token);     
            } else {
              String tmpMeasureType = MeasureTypeUtils.getMeasureSuffix(token);
              // An unsuffixed token matches any unit, but a different suffix ends the whole
              // action, leaving this element and all remaining ones unchanged.
              if (tmpMeasureType == null || measureType.equals(tmpMeasureType)) {
                
              } else {
                // we can't deal with few  different measure types
                return;
              }
            }
          }
        }
        if (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token != null && token.trim().length() > 0) {
            bottomSide = getBorderWidthValue(token);
            if (measureType == null) {
              measureType = MeasureTypeUtils.getMeasureSuffix(token); 
            } else {
              String tmpMeasureType = MeasureTypeUtils.getMeasureSuffix(token);
              if (tmpMeasureType == null || measureType.equals(tmpMeasureType)) {
                
              } else {
                // we can't deal with few different measure types
                return;
              }
            }          
          }
        }
        if (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token != null && token.trim().length() > 0) {
            leftSide = getBorderWidthValue(token);
            if (measureType == null) {
              measureType = MeasureTypeUtils.getMeasureSuffix(token); 
            } else {
              String tmpMeasureType = MeasureTypeUtils.getMeasureSuffix(token);
              if (tmpMeasureType == null || measureType.equals(tmpMeasureType)) {
                
              } else {
                // we can't deal with few different measure types
                return;
              }
            }          
          }
        }
        
        // 'oldValue' contains multiple border-width values
        if (topSide != 0) topSide = valueInt;
        // Non-integer sides parse to Integer.MAX_VALUE, which is non-zero, so they also take
        // valueInt.
        if (rightSide != 0) rightSide = valueInt;
        if (bottomSide != 0) bottomSide = valueInt;
        if (leftSide != 0) leftSide = valueInt; 
        
        // Without a common suffix the bare numbers are written; otherwise every side gets that
        // suffix.
        String newValue = topSide + separator + rightSide + separator + bottomSide + separator + leftSide;
        if (measureType != null) {
          newValue = topSide + measureType + separator + rightSide + measureType + separator + bottomSide + measureType + separator + leftSide + measureType;
        }
        em.setAttribute("borderWidth", newValue);     
        designer.fireAttributeChanged(em, "borderWidth", newValue, oldValue);
      } else {
          // 'oldValue' contains a single border-width value      
          em.setAttribute("borderWidth", valueInt + defaultMeasureType);
          designer.fireAttributeChanged(em, "borderWidth", valueInt + defaultMeasureType, oldValue); 
      }
      
    }
  }  
  
  
  /** Gets CS border-width attribute's integer value 
      @param valueString border-width attribute to parse	     
      @return Integer value of the border-width attribute or Integer.MAX_VALUE if it 
      cannot be parsed from the passed String
  */
  public static int getBorderWidthValue(String valueString) {
    // Unparseable text maps to Integer.MAX_VALUE instead of throwing, so callers that test for 0
    // treat it as a non-zero border.
    try {
      return Integer.parseInt(MeasureTypeUtils.stripOffSuffix(valueString));
    } catch(NumberFormatException e) {
      return Integer.MAX_VALUE;
    }
  }
   
  
}
