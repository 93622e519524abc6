package com.obnonor.designer.outline;

/**
 * Specifies the types of objects that can be contained in the expanded
 * node of a ContentOutlineObject
 */
public class ExpandedComponentOutlineObjectType
{
  private final String _name;

  private ExpandedComponentOutlineObjectType(String s)
  {
    _name = s;
  }

  public String toString()
  {
    return _name;
  }

  /**
   * Fixed instances with a private constructor, so the equals checks elsewhere come down to
   * identity.
   */
  public static final ExpandedComponentOutlineObjectType EVENT =
    new ExpandedComponentOutlineObjectType("Event");
    
  public static final ExpandedComponentOutlineObjectType MCO =
    new ExpandedComponentOutlineObjectType("Mco");

  public static final ExpandedComponentOutlineObjectType MACRO =
    new ExpandedComponentOutlineObjectType("Macro");

  public static final ExpandedComponentOutlineObjectType INCLUDE =
    new ExpandedComponentOutlineObjectType("Include");
}
