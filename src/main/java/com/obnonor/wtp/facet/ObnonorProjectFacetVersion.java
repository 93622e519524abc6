package com.obnonor.wtp.facet;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IActionDefinition;
import org.eclipse.wst.common.project.facet.core.IConstraint;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class ObnonorProjectFacetVersion implements IProjectFacetVersion {

  /**
   * The only state kept; set once by the constructor and returned unchanged by getProjectFacet.
   */
  private IProjectFacet _iProjectFacet = null;

  /**
   * The facet is stored as given; a null facet is accepted and returned later as null.
   */
  public ObnonorProjectFacetVersion(IProjectFacet facet) {
    this._iProjectFacet = facet;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getProjectFacet()
   */
  public IProjectFacet getProjectFacet() {

    return this._iProjectFacet;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getVersionString()
   */
  public String getVersionString() {

    // The same version string is returned for every wrapped facet.
    return "4.2.0";
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getConstraint()
   */
  public IConstraint getConstraint() {

    // A null constraint means no rule is offered for checking this version against others.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#supports(org.eclipse.wst.common.project.facet.core.IFacetedProject.Action.Type)
   */
  public boolean supports(IFacetedProject.Action.Type actionType) {

    // Every action type is reported as unsupported, whatever the type.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#createActionConfig(org.eclipse.wst.common.project.facet.core.IFacetedProject.Action.Type,
   *      java.lang.String)
   */
  public Object createActionConfig(IFacetedProject.Action.Type actionType,
                                   String propertyValue) throws CoreException {

    // No configuration object is built for any action; callers receive null.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#isSameActionConfig(org.eclipse.wst.common.project.facet.core.IFacetedProject.Action.Type,
   *      org.eclipse.wst.common.project.facet.core.IProjectFacetVersion)
   */
  public boolean isSameActionConfig(IFacetedProject.Action.Type actionType,
                                    IProjectFacetVersion secondFVersion) throws CoreException {

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#conflictsWith(org.eclipse.wst.common.project.facet.core.IProjectFacetVersion)
   */
  public boolean conflictsWith(IProjectFacetVersion conflitingFacetName) {

    // No conflict is ever reported with any other version.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getActionDefinitions()
   */
  public Set<IActionDefinition> getActionDefinitions() {

    // Returns null rather than an empty set, so a caller that iterates must check for null first.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getActionDefinitions(org.eclipse.wst.common.project.facet.core.IFacetedProject.Action.Type)
   */
  public Set<IActionDefinition> getActionDefinitions(IFacetedProject.Action.Type actionType) {

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getPluginId()
   */
  public String getPluginId() {

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object o) {

    // Every comparison returns 0, so this version counts as equal to any object; a sorted set
    // would keep only one such entry.
    return 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getActionDefinition(java.util.Set,
   *      org.eclipse.wst.common.project.facet.core.IFacetedProject.Action.Type)
   */
  public IActionDefinition getActionDefinition(Set<IProjectFacetVersion> fixedFacets,
                                               IFacetedProject.Action.Type type) throws CoreException {

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getProperties()
   */
  public Map<String, Object> getProperties() {

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getProperty(java.lang.String)
   */
  public Object getProperty(String key) {

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#isValidFor(java.util.Set)
   */
  public boolean isValidFor(Set<IProjectFacet> fixedFacets) {

    // Always false, so this version is never valid for any set of fixed facets.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#supports(java.util.Set,
   *      org.eclipse.wst.common.project.facet.core.IFacetedProject.Action.Type)
   */
  public boolean supports(Set<IProjectFacetVersion> FixedFacets,
                          IFacetedProject.Action.Type action) {

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.wst.common.project.facet.core.IProjectFacetVersion#getAliases()
   */
  public Set<String> getAliases() {

    // No aliases are given; the result is null, not an empty set.
    return null;
  }

}
