/*
 * Reads the wizard strings from a single resource bundle that loads once, when the class
 * initializes.
 */
package com.obnonor.wtp.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JavaProjectBundle
{
   private static final String BUNDLE_NAME = "com.obnonor.wtp.wizards.JavaProjectBundle"; //$NON-NLS-1$

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   private JavaProjectBundle()
   {
   }

   public static String getString( String key )
   {
      try
      {
         return RESOURCE_BUNDLE.getString(key);
      }
      catch (MissingResourceException e)
      {
         // A missing key returns the key wrapped in exclamation marks rather than throwing.
         return '!' + key + '!';
      }
   }
}
