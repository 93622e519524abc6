/*
 * Typesafe set of four component kinds. The private constructor means only these constants exist,
 * so equals, not overridden here, compares identity. toString gives the display name.
 */
package com.obnonor.designer.outline;

public class SourcedComponentOutlineObjectType
{
    private final String _name;
    
    public static final SourcedComponentOutlineObjectType MCO    = new SourcedComponentOutlineObjectType("Mco");
    public static final SourcedComponentOutlineObjectType MACRO  = new SourcedComponentOutlineObjectType("Macro");
    public static final SourcedComponentOutlineObjectType INCLUDE= new SourcedComponentOutlineObjectType("Include");
    public static final SourcedComponentOutlineObjectType OTHER  = new SourcedComponentOutlineObjectType("Other");
    
    private SourcedComponentOutlineObjectType( String name )
    {
        _name = name;
    }
    
    public String toString()
    {
        return _name;
    }
}
