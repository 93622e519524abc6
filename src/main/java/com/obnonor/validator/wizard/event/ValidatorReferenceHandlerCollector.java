/*
 * Collects handler references found in validatorReference tags, accepting that tag under either of
 * two namespaces, the obnonor validator one and the openxal one.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

public class ValidatorReferenceHandlerCollector extends BasicHandlerCollector {
	@Override
	protected String[] getCollectTags() {
		return new String[] {"validatorReference"};
	}
	
	@Override
	protected String[] getNamespacesForTag(String tag) {
		return new String[] {"http://obnonor.com/validator", "http://openxal.org/core/validator"};
	}
}
