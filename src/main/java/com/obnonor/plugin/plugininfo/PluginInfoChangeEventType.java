package com.obnonor.plugin.plugininfo;

/**
 * Type-safe constants; compare by identity, since the private constructor allows no other
 * instances and no equals is defined.
 */
public class PluginInfoChangeEventType
{
  final String _name;
  private PluginInfoChangeEventType(String name)
  {
    _name = name;
  }

  public static final PluginInfoChangeEventType ADDED = new PluginInfoChangeEventType("Added");
  public static final PluginInfoChangeEventType CHANGED = new PluginInfoChangeEventType("Changed");
  public static final PluginInfoChangeEventType REMOVED = new PluginInfoChangeEventType("Removed");
  public static final PluginInfoChangeEventType RELOAD = new PluginInfoChangeEventType("Reload");
  /**
   * PROJECT_ADDED and PROJECT_REMOVED are used for plugin projects, while ADDED and REMOVED are
   * used for Obnonor application projects.
   */
  public static final PluginInfoChangeEventType PROJECT_ADDED = new PluginInfoChangeEventType("PROJECT_ADDED");
  public static final PluginInfoChangeEventType PROJECT_REMOVED = new PluginInfoChangeEventType("PROJECT_REMOVED");
}
