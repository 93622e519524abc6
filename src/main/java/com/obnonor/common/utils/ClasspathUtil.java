/*
 * Holds the string identifiers of classpath containers as public constants: the standard JDT JRE
 * container and three Obnonor container entries, so other code can refer to them by one shared
 * name.
 */
package com.obnonor.common.utils;

public class ClasspathUtil {

  // Standard extension points
  public static final String JRE_CONTAINER_PATH         = "org.eclipse.jdt.launching.JRE_CONTAINER";   
   
  // Obnonor extension points
  public static final String NX_DESIGNER_CONTAINER_PATH     = "com.obnonor.designer.classpath.ClasspathContainerEntry";
  public static final String NX_PLUGIN_CONTAINER_PATH     = "com.obnonor.plugin.classpath.PluginClasspathContainerEntry";
  public static final String NX_FRAMEWORK_CONTAINER_PATH  = "com.obnonor.designer.classpath.RefClasspathContainerEntry";

}
