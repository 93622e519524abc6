package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;

import org.osgi.framework.Version;

/**
 * The version of the running Studio, recorded in the settings of the projects it creates or
 * upgrades. It is the version of this plugin: "major.minor.micro", and the qualifier as the build.
 */
public class ProductUtil
{
	private static Version getVersion()
	{
		return ObnonorCommonPlugin.getDefault().getBundle().getVersion();
	}

	public static String getStudioVersion()
	{
		Version version = getVersion();
		// The qualifier is left out here and reported by getStudioBuildNumber instead: version
		// 1.2.3.abc gives "1.2.3".
		return version.getMajor() + "." + version.getMinor() + "." + version.getMicro(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The qualifier of the plugin version, or "0" when it has none.
	 */
	public static String getStudioBuildNumber()
	{
		String qualifier = getVersion().getQualifier();
		// An unset qualifier must still give a build number, so both null and "" become "0".
		return (qualifier == null || qualifier.length() == 0) ? "0" : qualifier; //$NON-NLS-1$
	}
}
