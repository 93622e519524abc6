/*
 * Turns a project resource into a path relative to the plugin content folder.
 */
package com.obnonor.plugin.utils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;

public class PluginFileUtil {

   public static String convertFileToAppContentRelativeString(IResource file) {
      String projectRelativePath = "";      
      final Path jarDir = new Path("PluginContent");

      // Removes only the first segment, whatever its name, so "PluginContent/icons/a.gif" becomes
      // "icons/a.gif".
      return file.getProjectRelativePath().removeFirstSegments(jarDir.segmentCount()).toString();
   }
}
