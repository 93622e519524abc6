/*
 * Model variant whose helper is an NxXPathHelper bound to the project of the element model's
 * designer.
 */
package com.obnonor.designer.xpath.w3c;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

public class NxXPathModel extends XPathModel {

    public NxXPathModel(Element context, String value) {
        super(context, value);
    }
    
    public NxXPathModel(ElementModel context, String value) {
        super(context, value);
    }
    
    protected XPathHelper createXPathHelper(ElementModel context) {
        IProject project = null;
        // A null context still yields a helper, but with a null project.
        if(null != context) {
        	project = context.getDesigner().getProject();
        }
        
        return new NxXPathHelper(project);
    }

}
