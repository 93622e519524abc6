// Stand-in for the client runtime's platform installer (com.obnonor.platforminstaller, not
//  served by any registry): only the members this project calls, written from its callers.
package com.obnonor.platforminstaller;

/**
 * A file of the archive that users customize. Without overwrite, an installed copy that was
 * changed since the last install is kept.
 */
public class CustomizedEntry
{
	private String _path;
	private boolean _overwrite = true;

	public String getPath()
	{
		return _path;
	}

	public void setPath(String path)
	{
		_path = path;
	}

	public boolean isOverwrite()
	{
		return _overwrite;
	}

	public void setOverwrite(boolean overwrite)
	{
		_overwrite = overwrite;
	}
}
