/*
 * Takes the JSLint JavaScript validator out of the workspace-wide list of build-enabled
 * validators. The list is saved only when it actually changed.
 */
package com.obnonor.wtp.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.wst.validation.internal.ConfigurationManager;
import org.eclipse.wst.validation.internal.GlobalConfiguration;
import org.eclipse.wst.validation.internal.ValidatorMetaData;

@SuppressWarnings("restriction")
public class ValidationUtil 
{
	private static final String JSLint_Validator_UNIQUE_NAME = "org.eclipse.atf.javascript.internal.validation.JSLintValidator";
	
	/**
	 * Disable the JSLint javascript validator for builds.
	 */
	public static void disableJSLintValidator()
	{
		// An InvocationTargetException from these calls is caught and dropped, so callers see no
		// failure.
		try {
			GlobalConfiguration gc = ConfigurationManager.getManager().getGlobalConfiguration();

			ValidatorMetaData[] vmd = gc.getBuildEnabledValidators();
			Vector v = new Vector();
			// Copies every other validator in its original order. Any entry with the JSLint name
			// is dropped.
			for (int i = 0; i < vmd.length; i++) {
				ValidatorMetaData validatorMetaData = vmd[i];
				if (!validatorMetaData.getValidatorUniqueName().equals(JSLint_Validator_UNIQUE_NAME)) {
					v.add(validatorMetaData);
				}
			}

			// The sizes differ only if JSLint was present. For example, 5 enabled validators
			// including JSLint leave 4 to store. If JSLint is absent, nothing is written.
			if (v.size() != vmd.length) {
				// The JSLint validator was enabled; store the list without it
				ValidatorMetaData[] a = new ValidatorMetaData[v.size()];
				for (int q = 0; q < v.size(); q++) {
					a[q] = (ValidatorMetaData) v.get(q);
				}

				gc.setEnabledBuildValidators(a);
				gc.store();
			}
		}
		catch (InvocationTargetException e) {
			// ignored
		}
	}
}
