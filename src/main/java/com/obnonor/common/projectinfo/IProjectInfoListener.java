/*
 * Callback contract through which listeners receive ObnonorFileInfoChangeEvent notifications.
 */
package com.obnonor.common.projectinfo;

public interface IProjectInfoListener
{
	public void projectInfoChanged(ObnonorFileInfoChangeEvent event);
}
