package com.obnonor.common.utils;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Static helpers that edit a project's build spec; each change reads the description, builds a new
 * command array and writes it back.
 */
public class BuilderHelper {

  /**
   * Builders available in the Obnonor plugin.
   */
  public static final String OBNONOR_INFO_GATHER_BUILDER = "com.obnonor.designer.ObnonorInfoGatherBuilder";
  
  /**
   * Well-known internal builders of the Web Tools Platform
   */
  public static final String WTP_COMPONENT_STRUCTURAL_BUILDER = "org.eclipse.wst.common.modulecore.ComponentStructuralBuilder";
  public static final String WTP_VALIDATION_BUILDER = "org.eclipse.wst.validation.validationbuilder";
  public static final String WTP_CSB_DEPENDENCY_RESOLVER = "org.eclipse.wst.common.modulecore.ComponentStructuralBuilderDependencyResolver";
  public static final String WTP_DEPENDENCY_GRAPH_BUILDER = "org.eclipse.wst.common.modulecore.DependencyGraphBuilder";
  
  /* ===========================================================================================
   *                                      PUBLIC UTILITIES
   * ===========================================================================================
   */

  /**
   * Adds the builder specified by <code>builderName</code> to the project.
   * 
   * @param project is the IProject to which the Obnonor Builder will be added
   * @param builderName is the builder that will be added to <code>project</code>
   * @throws CoreException if the project description cannot be read or written
   * throws RuntimeException if builderName does not correspond to a ObnonorPlugin builder
   */
  public static void addObnonorBuilder(IProject project, String builderName) throws CoreException {
    if (OBNONOR_INFO_GATHER_BUILDER.equals(builderName)) {
      addObnonorInfoBuilder(project);
    } else {
      throw new RuntimeException("Could not add Obnonor Builder in ObnonorDesignerPlugin");
    }
  }
  
  /**
   * Adds the ObnonorInfoGatherBuilder to the specified project.
   * 
   * @param project is the IProject to which the ObnonorInfoBuilder will be added
   * @throws CoreException if the project description cannot be read or written
   */
  public static void addObnonorInfoBuilder(IProject project) throws CoreException {
    // The check keeps the builder from being listed twice, since setBuildSpec appends without
    // looking for an existing entry.
    if (isObnonorBuilderEnabled(project, BuilderHelper.OBNONOR_INFO_GATHER_BUILDER)) // already enabled
        return ;
    setBuildSpec(project, BuilderHelper.OBNONOR_INFO_GATHER_BUILDER);
  }
  
  /**
   * Adds the WTP builders. If the Obnonor Builder is currently present, it is removed and added again at the end of the build spec
   * so that it comes after the members of the WTP Family.
   * 
   * @param project
   * @throws CoreException
   */
  public static void addWTPBuilders(IProject project) throws CoreException {
    // Both branches append the four WTP builders in the same order; they differ only in moving the
    // info builder behind them.
    if (isObnonorBuilderEnabled(project, BuilderHelper.OBNONOR_INFO_GATHER_BUILDER)) {
      // Calling this twice appends the WTP builders again, because setBuildSpec never checks for
      // duplicates.
      setBuildSpec(project, BuilderHelper.WTP_COMPONENT_STRUCTURAL_BUILDER);
      setBuildSpec(project, BuilderHelper.WTP_VALIDATION_BUILDER);
      setBuildSpec(project, BuilderHelper.WTP_CSB_DEPENDENCY_RESOLVER);
      setBuildSpec(project, BuilderHelper.WTP_DEPENDENCY_GRAPH_BUILDER);
      
      // We remove and add the ObnonorInfoGatherBuilder so that it occupies the end of the build ArrayList
      // so that it runs after the WTP builders
      removeObnonorBuilder(project, BuilderHelper.OBNONOR_INFO_GATHER_BUILDER);
      // Removal followed by a fresh append leaves the info builder last, so it runs after the WTP
      // builders just added.
      setBuildSpec(project, BuilderHelper.OBNONOR_INFO_GATHER_BUILDER);
    } else {
      setBuildSpec(project, BuilderHelper.WTP_COMPONENT_STRUCTURAL_BUILDER);
      setBuildSpec(project, BuilderHelper.WTP_VALIDATION_BUILDER);
      setBuildSpec(project, BuilderHelper.WTP_CSB_DEPENDENCY_RESOLVER);
      setBuildSpec(project, BuilderHelper.WTP_DEPENDENCY_GRAPH_BUILDER);
    }
  }
  
  /**
   * Associates the builder with the name <code>builderName</code> to project. Because the ICommand list must be of object type ICommand, it is
   * necessary to save the previous build spec, create and attach a new command to the end of this list and amend that state to the ICommand[]
   * with capacity equal to the original + 1. This amendment can then be handled by the setBuildSpec() method in IProjectDescription.
   * 
   * @param project
   * @param builderName
   * @throws CoreException
   */
  public static void setBuildSpec(IProject project, String builderName) throws CoreException {
    // Each call writes the description back, so a caller making several changes pays one read and
    // one write per builder.
    IProjectDescription description = project.getDescription();
    ICommand[] commands = description.getBuildSpec();
    
    ICommand newBuildCommand = description.newCommand();
    newBuildCommand.setBuilderName(builderName);
    
    /* Copy the commands */
    ICommand[] newCommands = new ICommand[commands.length + 1];
    // Existing commands keep their order; the new command always goes at the end, so build order
    // follows call order.
    System.arraycopy(commands, 0, newCommands, 0, commands.length);
    newCommands[commands.length] = newBuildCommand;
    
    description.setBuildSpec(newCommands);
    // Passing null as the progress monitor means no progress is reported for the write.
    project.setDescription(description, null);
  }
  
  /**
   * Removes the Obnonor Builder with associated <code>builderName</code> from the project. This method should generally be used in conjunction
   * with addWTPBuilders() and not used in standalone mode except in projects where the WTP Builders are not required.
   * 
   * @param project is the project from which <code>builderName</code> is to be removed
   * @param builderName is the name of the ObnonorBuilder that is to be removed from <code>project</code>
   * @throws CoreException
   */
  public static void removeObnonorBuilder(IProject project, String builderName) throws CoreException {
    IProjectDescription description = project.getDescription();
    
    ICommand[] commands = description.getBuildSpec();
    
    // Only the first matching command is removed; any later duplicates with the same name stay.
    int indexOfBuildCommand = -1;
    /* Find the index of the build command with the same name as builderName */
    for (int i = 0; i < commands.length; i++) {
      if (commands[i].getBuilderName().equals(builderName)) {
        indexOfBuildCommand = i;
        break;
      }
    }
    
    // When the builder is not found the description is not written back at all.
    if (indexOfBuildCommand != -1) {
      /* Copy the new commands */
      ICommand[] newCommands = new ICommand[commands.length - 1];
      System.arraycopy(commands, 0, newCommands, 0, indexOfBuildCommand);
      // The tail is shifted left by one. With 4 commands and index 1, elements 2 and 3 move to
      // slots 1 and 2.
      System.arraycopy(commands, indexOfBuildCommand + 1, newCommands, indexOfBuildCommand, newCommands.length - indexOfBuildCommand);
      description.setBuildSpec(newCommands);
      project.setDescription(description, null);
    }
  }

  /**
   * Returns whether the build spec of <code>project</code> contains <code>builderName</code>.
   * 
   * @param builderName is the builder whose status is being queried.
   * @param project is the project to which the <code>builderName</code> is attached.
   * @return true if the builder specified is definately enabled, false otherwise.
   * @throws CoreException if the project description cannot be read.
   */
  public static boolean isObnonorBuilderEnabled(IProject project, String builderName) throws CoreException {
    // This reads the description once and searches that snapshot.
    ICommand[] commands = project.getDescription().getBuildSpec();
    return isObnonorBuilderEnabled(commands, builderName);
  }
  
  /**
   * Returns whether a particular builder is enabled given an array of commands. This is more efficient than operating on a project directly and
   * is particularly useful when isObnonorBuilderEnabled is being called on a number of builders.
   * 
   * @param commands ICommand[] is the array of build commands defined for the project
   * @param builderName is the name of the builder whose enabled status is queried
   * @return true if the builder specified is definately enabled, false otherwise.
   */
  private static boolean isObnonorBuilderEnabled(ICommand[] commands, String builderName) {
    boolean builderEnabled = false;
    
    // Linear search on the exact builder name; the name comparison is case-sensitive.
    for (int i = 0; i < commands.length; i++) {
      if (commands[i].getBuilderName().equals(builderName)) {
        builderEnabled = true;
        break;
      }
    }
    return builderEnabled;
  }
}
