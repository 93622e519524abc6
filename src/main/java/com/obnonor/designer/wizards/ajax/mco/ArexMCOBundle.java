/*
 * Wraps one resource bundle of wizard strings, loaded once at class initialisation; a lookup by
 * key never throws for a missing key.
 */
package com.obnonor.designer.wizards.ajax.mco;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * строки language пакета мастера MCO
 * 
 */
public class ArexMCOBundle {
  private static final String BUNDLE_NAME = "com.obnonor.designer.wizards.ajax.mco.ArexMCOBundle";//$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private ArexMCOBundle() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back marked, so "x" yields "!x!".
      return '!' + key + '!';
    }
  }
}
