/*
 * Tells the shared handler collector to gather elements tagged stringLengthValidator, accepting
 * either of two validator namespace URIs whatever the tag name.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

public class StringLengthValidatorHandlerCollector extends BasicHandlerCollector {

    protected String[] getCollectTags() {
        String[] tags = {
            "stringLengthValidator"
        };
        return tags;
    }

    protected String[] getNamespacesForTag(String tagName) {
        String[] prefixes = {"http://obnonor.com/validator","http://openxal.org/core/validator"};
        return prefixes;
    }
}
