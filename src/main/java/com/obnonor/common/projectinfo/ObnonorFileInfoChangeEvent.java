package com.obnonor.common.projectinfo;

/**
 * Tells the listeners of a project that the gathered information of one file was added, changed
 * or removed. A CHANGED event carries the element changes.
 */
public class ObnonorFileInfoChangeEvent
{
	private final ObnonorFileInfoChangeType _type;
	private final ObnonorFileInfo _fileInfo;
	private final ObnonorFileInfoChangeData _data;

	public ObnonorFileInfoChangeEvent(ObnonorFileInfoChangeType type, ObnonorFileInfo fileInfo,
			ObnonorFileInfoChangeData data)
	{
		_type = type;
		_fileInfo = fileInfo;
		// For REMOVED, the file info is the one just dropped from the project, still holding its
		// last gathered elements.
		_data = data;
	}

	public ObnonorFileInfoChangeType getType()
	{
		return _type;
	}

	public ObnonorFileInfo getFileInfo()
	{
		return _fileInfo;
	}

	/**
	 * The element changes of a CHANGED event, otherwise null.
	 */
	public ObnonorFileInfoChangeData getData()
	{
		return _data;
	}
}
