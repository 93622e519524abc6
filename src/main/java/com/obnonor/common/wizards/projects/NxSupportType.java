/*
 * Lists the Java and Ajax platform and toolkit support kinds, plus NOT_DEFINED.
 */
package com.obnonor.common.wizards.projects;

public enum NxSupportType
{
	JAVA_PLATFORM,
	JAVA_TOOLKIT,
	AJAX_PLATFORM,
	AJAX_TOOLKIT,
	NOT_DEFINED;
}
