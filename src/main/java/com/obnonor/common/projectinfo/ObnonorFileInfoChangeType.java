package com.obnonor.common.projectinfo;

/**
 * How a project file, or one element gathered from it, changed.
 */
public enum ObnonorFileInfoChangeType
{
	ADDED, CHANGED, REMOVED
}
