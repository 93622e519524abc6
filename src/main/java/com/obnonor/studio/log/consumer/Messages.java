/*
 * Looks up UI strings for the consumer package in its resource bundle, which is loaded once on
 * first use. A missing key returns the key wrapped in exclamation marks, for example
 * "DialogLogConsumer_info" becomes "!DialogLogConsumer_info!".
 */
package com.obnonor.studio.log.consumer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.obnonor.studio.log.consumer.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
