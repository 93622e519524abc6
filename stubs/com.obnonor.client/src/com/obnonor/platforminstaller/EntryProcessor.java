// Stand-in for the client runtime's platform installer (com.obnonor.platforminstaller, not
//  served by any registry): the type of the processors a ProcessedEntry names.
package com.obnonor.platforminstaller;

import java.io.File;
import java.io.IOException;

/**
 * Brings an archive file into an existing target file instead of replacing it.
 */
public interface EntryProcessor
{
	public void process(byte[] archiveContent, File target) throws IOException;
}
