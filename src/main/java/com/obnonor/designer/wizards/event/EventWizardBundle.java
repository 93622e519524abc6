package com.obnonor.designer.wizards.event;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to access the resource bundle.
 */
public class EventWizardBundle {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle("com.obnonor.designer.wizards.event.EventWizard"); //$NON-NLS-1$

    private EventWizardBundle() {
    }

    /**
     * Gets a string from the resource bundle. We don't want to crash because of
     * a missing String. Returns the key wrapped in '!' if not found.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
