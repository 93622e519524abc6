/*
 * Type-safe enumeration of the three file-info update kinds. The private constructor means only
 * these instances exist, so callers compare them with ==, and toString returns the label.
 */
package com.obnonor.designer.views.outline.update;

public class FileInfoUpdateOutlineRunnableType
{
	public static final FileInfoUpdateOutlineRunnableType FILEINFO_ADDED = new FileInfoUpdateOutlineRunnableType("FileInfoAdded"); 
	public static final FileInfoUpdateOutlineRunnableType FILEINFO_CHANGED = new FileInfoUpdateOutlineRunnableType("FileInfoChanged"); 
	public static final FileInfoUpdateOutlineRunnableType FILEINFO_REMOVED = new FileInfoUpdateOutlineRunnableType("FileInfoRemoved"); 
	private String _type;

	private FileInfoUpdateOutlineRunnableType(String type)
	{
		this._type = type;
	}
 	
	public String toString()
	{
		return _type;
	}
}
