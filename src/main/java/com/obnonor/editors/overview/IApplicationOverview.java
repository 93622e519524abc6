package com.obnonor.editors.overview;

/**
 * Lets sections report edits back to the page that owns them.
 */
public interface IApplicationOverview {

	/**
	 * sets the dirty flag for this overview.
	 */
    public void setDirty(boolean isDirty);
}
