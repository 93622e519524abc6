/*
 * Describes one notification: the affected project, an overall type, and a table that maps each
 * changed object (a manifest element, a file or a project) to its own change type.
 */
package com.obnonor.plugin.plugininfo;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;

public class PluginInfoChangeEvent
{
  IProject _project;
  PluginInfoChangeEventType _type;
  Hashtable<Object,PluginInfoChangeEventType> _changes;
  
  public PluginInfoChangeEvent(IProject project, PluginInfoChangeEventType type)
  {
    super();
    
    _project = project;
    _type = type;
    _changes = new Hashtable<Object,PluginInfoChangeEventType>();
  }
  public IProject getProject()
  {
    return _project;
  }
  public PluginInfoChangeEventType getType()
  {
    return _type;
  }
  
  /**
   * Hashtable keys are unique, so adding the same object twice keeps only the last type, and a
   * null change or null type throws.
   */
  public void addChange(Object change, PluginInfoChangeEventType type)
  {
    _changes.put(change, type);
  }
  
  public Enumeration<Object> getChangeKeys()
  {
    return _changes.keys();
  }

  public PluginInfoChangeEventType getChangeType(Object key)
  {
    return _changes.get(key);
  }
}
