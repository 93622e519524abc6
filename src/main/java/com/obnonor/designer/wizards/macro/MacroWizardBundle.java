package com.obnonor.designer.wizards.macro;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the wizard's localized strings.
 */
public class MacroWizardBundle {
	   /** Resource bundle denoted by RESOURCE_BUNDLE */
	   private static final ResourceBundle RESOURCE_BUNDLE =
	      ResourceBundle.getBundle("com.obnonor.designer.wizards.macro.MacroWizard");


	   /** Prevent instantiation */
	   private MacroWizardBundle() {
	      super();
	   }


	   /**
	    * This method is used to retrieve the message specified by the parameter 'value'.
	    *
	    * @param value The specific key to retrieve the message from resource bundle.
	    * @return The value from resource bundle in correspondence to the key.
	    */
	   public static String getString(String value) {
	      try {
	         return RESOURCE_BUNDLE.getString(value);
	      } catch (MissingResourceException e) {
	         // A missing key gives the key wrapped in exclamation marks instead of throwing, e.g.
	         // "a.b" becomes "!a.b!".
	         return '!' + value + '!';
	      }
	   }


	   /**
	    * This method is used to retrieve the message specified by the parameter 'value'.
	    *
	    * @param value The specific key to retrieve the message from resource bundle.
	    * @param arguments The arguments to format the message.
	    * @return The value from resource bundle in correspondence to the key.
	    */
	   public static String getString(String value, Object[] arguments) {
	      String message = getString(value);
	      // Arguments fill MessageFormat placeholders such as {0}; a missing key still formats the
	      // marked key.
	      return new MessageFormat(message).format(arguments);
	   }

}
