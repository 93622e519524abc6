/*
 * Looks up launch-action strings in a resource bundle that is loaded once when the class
 * initializes. A missing key returns the key wrapped in exclamation marks, so "foo" gives "!foo!"
 * instead of throwing.
 */
package com.obnonor.arex.launch.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ArexLaunchActionBundle
{
    private static final String        BUNDLE_NAME     = "com.obnonor.arex.launch.actions.ArexLaunchActionBundle";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private ArexLaunchActionBundle()
    {
    }
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
