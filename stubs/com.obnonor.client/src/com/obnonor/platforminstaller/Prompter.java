// Stand-in for the client runtime's platform installer (com.obnonor.platforminstaller, not
//  served by any registry): only the members this project calls, written from its callers.
package com.obnonor.platforminstaller;

/**
 * Asks the user about a file the install would replace. Returns 0 for yes, 1 for no, 2 for
 * cancel.
 */
public interface Prompter
{
	public int prompt(String message, String[] options, int defaultOption);
}
