/*
 * Handler collector limited to currencyValidator tags. It accepts them in both validator
 * namespaces whatever tag is asked about.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

public class CurrencyValidatorCollector extends BasicHandlerCollector {
	
	public CurrencyValidatorCollector() {
	}

	protected String[] getCollectTags() {
		return new String[] { "currencyValidator" };
	}
	
	protected String[] getNamespacesForTag(String tag){
        return new String[] { "http://obnonor.com/validator", "http://openxal.org/core/validator" };        
    }
}
