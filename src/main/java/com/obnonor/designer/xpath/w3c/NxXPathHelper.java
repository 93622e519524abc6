/*
 * Changes how id() lookups are quoted, depending on whether the project is an Ajax project:
 * non-Ajax projects write doubled single quotes, and validation undoes the doubling before
 * delegating.
 */
package com.obnonor.designer.xpath.w3c;

import org.eclipse.core.resources.IProject;

public class NxXPathHelper extends XPathHelper {

    public NxXPathHelper(IProject project) {
        super(project);
    }

    protected String identifyElementById(String id, String value) {
        // Non-Ajax projects get the quote doubled
        String attValue = isAjaxProject() ? "'" : "''";
        
        // For the value "main", a non-Ajax project gets id(''main'') and an Ajax project gets
        // id('main').
        return "id(" + attValue + value + attValue + ")";
    }
    
    public String validateXPathExpression(String expression) {
        if (expression != null && !isAjaxProject()) {
        	if(expression.startsWith("id(''")) {
                // Every "''" in the whole expression is collapsed, not only the ones around the id
                // argument.
                expression = expression.replaceAll("''", "'");
            }
        }
        
        return super.validateXPathExpression(expression);
    }
    
}
