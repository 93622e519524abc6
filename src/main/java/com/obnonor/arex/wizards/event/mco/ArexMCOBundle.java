package com.obnonor.arex.wizards.event.mco;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * String resource bundle for the Arex MCO wizards.
 */
public class ArexMCOBundle
{
	private static final String BUNDLE_NAME = "com.obnonor.arex.wizards.event.mco.ArexMCOBundle";

	/**
	 * Loaded once when the class initializes; if the bundle is missing, getBundle throws and the
	 * class fails to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   private ArexMCOBundle()
   {
   }
   
   /**
    * Get a string resource for this bundle.
    */
   public static String getString(String key)
   {
      try
      {
         return RESOURCE_BUNDLE.getString(key);
      }
      catch (MissingResourceException e)
      {
         // A missing key yields the key wrapped in '!' rather than an exception, so an absent
         // string shows up visibly in the UI without breaking the wizard.
         return '!' + key + '!';
      }
   }
}
