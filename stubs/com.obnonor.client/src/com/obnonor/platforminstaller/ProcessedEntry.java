// Stand-in for the client runtime's platform installer (com.obnonor.platforminstaller, not
//  served by any registry): only the members this project calls, written from its callers.
package com.obnonor.platforminstaller;

/**
 * A file of the archive that a processor merges into the installed copy. The processor is
 * named by its class and created once, on first request.
 */
public class ProcessedEntry
{
	private String _path;
	private String _processor;
	private EntryProcessor _entryProcessor;

	public String getPath()
	{
		return _path;
	}

	public void setPath(String path)
	{
		_path = path;
	}

	public void setProcessor(String className)
	{
		_processor = className;
		_entryProcessor = null;
	}

	public EntryProcessor getEntryProcessor() throws ReflectiveOperationException
	{
		if (_entryProcessor == null)
			_entryProcessor = (EntryProcessor) Class.forName(_processor).getDeclaredConstructor().newInstance();
		return _entryProcessor;
	}
}
