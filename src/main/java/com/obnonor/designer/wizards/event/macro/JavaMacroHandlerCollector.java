/*
 * Collects macro handlers. It looks for elements with local name "macro", accepted in two
 * namespaces. getLocalHandlers walks the element tree depth first and records each macro element
 * that has a name attribute as a handler with scope "current".
 */
package com.obnonor.designer.wizards.event.macro;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.HandlerModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.List;
import java.util.Vector;

public class JavaMacroHandlerCollector extends BasicHandlerCollector{
	
	protected String[] getCollectTags(){
		return new String[]{"macro"};
	}
	
	protected String[] getNamespacesForTag(String tag){
        String[] namespaces = {"http://obnonor.com/macro", "http://openxal.org/core/macro"};
		return namespaces;
	}
	
	protected void getLocalHandlers(List<HandlerModel> handlers, ElementModel element){
        
        if(element != null){
            String[] collectTags = getCollectTags();
            
            for(String tagName : collectTags){

                // Only the local name is compared here; the namespace is not checked in this
                // method.
                if(tagName.equals(element.getLocalName())){
                    HandlerModel handlerModel = new HandlerModel();
                    handlerModel.setScope("current");
                    handlerModel.setElement(element);
                    
                    // The handler model is built first but kept only when the element carries a
                    // name attribute.
                    if(element.getAttribute("name") != null){
                        handlers.add(handlerModel);
                    }
                }
            }
            
            // The children vector supplies only the count; each child is fetched by index and
            // searched recursively, so nested macros are found too.
            Vector children = element.getChildren();
            
            for(int i = 0; i < children.size(); i++){
                ElementModel child = element.getChildAt(i);
                getLocalHandlers(handlers, child);
            }
        }
	}
}
