/*
 * Tells the shared handler collector to gather elements tagged validatorChain, accepting either of
 * two validator namespace URIs whatever the tag name.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

public class ValidatorChainHandlerCollector extends BasicHandlerCollector {

    protected String[] getCollectTags() {
        String[] tags = {
            "validatorChain"
        };
        return tags;
    }

    protected String[] getNamespacesForTag(String tagName) {
        String[] prefixes = {"http://obnonor.com/validator","http://openxal.org/core/validator"};
        return prefixes;
    }
}
