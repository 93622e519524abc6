package com.obnonor.common.utils;

import com.obnonor.common.natures.ObnonorProjectSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

public class ObnonorJavaDocUtil {
	/**
	 * Parallel to OBNONOR_JAR_DOCS: the jar at index i has its docs at the same index, so both
	 * arrays must stay in the same order and length.
	 */
	private static final String[] OBNONOR_JARS = {
		"obnonor-nfc.jar",
		"obnonor-server-common.jar",
		"PluginDataFramework-classes.jar",
		"PluginDataRequest-classes.jar",
		"PluginValidationFramework-classes.jar"
	};

	private static final String[] OBNONOR_JAR_DOCS = {
		"/doc/NFC/",
		"/doc/Java/platform/",
		"/doc/Plugins/data/",
		"/doc/Plugins/data-request/",
		"/doc/Plugins/validation/",
	};

	// just test to see if we are dealing with a obnonor jar.  If so, give back
	// the javadoc path.
	public static String getJavaDoc(IProject project, String jar)
	{
		String ret = null;
		// Only an exact jar file name matches; any other jar, including one given with a path,
		// returns null.
		for(int i = 0; i < OBNONOR_JARS.length; i++)
			if(OBNONOR_JARS[i].equals(jar))
			{
				String obnonorDir = ObnonorProjectSettings.getInstance(project).getPlatformDirectory();
				// The doc subpath is appended to the project's platform directory and converted to
				// the OS path format.
				ret = new Path(obnonorDir+OBNONOR_JAR_DOCS[i]).toOSString();
				break;
			}
		return ret;
	}
}
