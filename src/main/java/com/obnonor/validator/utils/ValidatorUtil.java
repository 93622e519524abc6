/*
 * Picks one of two validator XML namespaces from a UI syntax type: NXML, or a null argument, gives
 * the first, and any other type gives the second.
 */
package com.obnonor.validator.utils;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IProject;

public class ValidatorUtil {

    /**
     * Based on Obnonor version, get the right namespace for Validator.
     */
    public static String getValidatorNamespace(IProject project) {
        if(project == null) {
            return "http://obnonor.com/validator";
        }
        
        // This overload reads the syntax type from project settings, while the element overload
        // below asks the element's designer instead.
        if(ObnonorProjectSettings.getProjectUiSyntaxType(project) == UISyntaxType.NXML) {
            return "http://obnonor.com/validator";
        }
        else {
            return "http://openxal.org/core/validator";
        }
    }
    
    /**
     * Based on Obnonor version, get the right namespace for validator.
     */
    public static String getValidatorNamespace(ElementModel element) {
        if(element == null) {
            return "http://obnonor.com/validator";
        }
        
        // A non-null element must have a designer, since getDesigner is dereferenced here.
        if(element.getDesigner().getUiSyntax() == UISyntaxType.NXML) {
            return "http://obnonor.com/validator";
        }
        else {
            return "http://openxal.org/core/validator";
        }
    }
}
