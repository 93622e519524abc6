/*
 * Handler collector limited to decimalValidator tags. It accepts them in both validator namespaces
 * whatever tag is asked about.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

public class DecimalValidatorHandlerCollector extends BasicHandlerCollector {
	
	public DecimalValidatorHandlerCollector() {
	}

	protected String[] getCollectTags() {
		return new String[] { "decimalValidator" };
	}
	
	protected String[] getNamespacesForTag(String tag){
        return new String[] { "http://obnonor.com/validator", "http://openxal.org/core/validator" };        
    }
}
