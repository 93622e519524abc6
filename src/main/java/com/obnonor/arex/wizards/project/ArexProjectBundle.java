package com.obnonor.arex.wizards.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class ArexProjectBundle extends NLS
{
  private static final String BUNDLE_NAME = "com.obnonor.arex.wizards.project.ArexProjectBundle";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private ArexProjectBundle() 
  {
		// Do not instantiate
	}
	
  /**
   * Get the value of the key from the resource bundle
   * 
   * @param key - The key to return the value
   */
  public static String getString(String key) {
      // A missing key gives "!key!" rather than an exception, so gaps show in the UI.
      try {
          return RESOURCE_BUNDLE.getString(key);
      } catch (MissingResourceException e) {
    	e.printStackTrace();
      	return '!' + key + '!';
      }
  }
}
