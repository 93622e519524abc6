/*
 * Callback through which PluginInfoManager reports project and plugin changes.
 */
package com.obnonor.plugin.plugininfo;

public interface IPluginInfoListener 
{
  public void pluginInfoChanged(PluginInfoChangeEvent event);
}
