package com.obnonor.common.projectinfo;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.studio.log.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What the builder gathered from the files of one project: an ObnonorFileInfo per file that
 * holds gathered elements, keyed by the file's full path. It is saved in the plugin's state
 * folder after each change, so it survives a restart of the workbench.
 */
public class ObnonorProjectInfo
{
	private static final String PROJECT_INFO_ELEMENT = "projectInfo"; //$NON-NLS-1$

	private final IProject _project;
	/**
	 * Files keep the order in which they were first added. getFileInfos, the saved file and load
	 * all follow that order.
	 */
	private final Map<String, ObnonorFileInfo> _fileInfos = new LinkedHashMap<String, ObnonorFileInfo>();
	/**
	 * This is non-null only between fullBuildStarted and fullBuildEnded, and holds the paths not
	 * yet updated in that build.
	 */
	private Set<String> _notUpdatedInFullBuild;

	/**
	 * Instances come from ObnonorProjectInfoManager.getInfo, one per project.
	 */
	ObnonorProjectInfo(IProject project)
	{
		_project = project;
	}

	public IProject getProject()
	{
		return _project;
	}

	private ObnonorProjectInfoManager manager()
	{
		return ObnonorProjectInfoManager.getInstance();
	}

	/**
	 * The extensions, without the dot, of the files whose elements are gathered.
	 */
	public List<String> getFileExtensions()
	{
		return manager().getFileExtensions();
	}

	/**
	 * Full paths of further files whose elements are gathered.
	 */
	public List<String> getGatherFiles()
	{
		return manager().getGatherFiles();
	}

	/**
	 * Gathers the elements of the parsed file again and tells the listeners: ADDED for a file
	 * that now holds elements for the first time, CHANGED with the changes for one already
	 * known, REMOVED when a known file holds none any more.
	 */
	public void updateFile(String fileName, String filePath, Document document)
	{
		ObnonorFileInfoChangeEvent event = null;
		// State changes under the lock; listeners are called only after it is released, so they
		// run without this object's monitor.
		synchronized (this)
		{
			if (_notUpdatedInFullBuild != null)
				_notUpdatedInFullBuild.remove(filePath);
			ObnonorFileInfo info = _fileInfos.get(filePath);
			if (info == null)
			{
				info = new ObnonorFileInfo(fileName, filePath);
				info.updateFile(document);
				// A new file with no gathered elements is not kept and fires nothing.
				if (!info.empty())
				{
					_fileInfos.put(filePath, info);
					event = new ObnonorFileInfoChangeEvent(ObnonorFileInfoChangeType.ADDED, info, null);
				}
			}
			else
			{
				ObnonorFileInfoChangeData data = info.updateFile(document);
				if (info.empty())
				{
					_fileInfos.remove(filePath);
					event = new ObnonorFileInfoChangeEvent(ObnonorFileInfoChangeType.REMOVED, info, null);
				}
				else if (data != null)
				{
					event = new ObnonorFileInfoChangeEvent(ObnonorFileInfoChangeType.CHANGED, info, data);
				}
			}
			// During a full build saving waits for fullBuildEnded, which writes once.
			if (event != null && _notUpdatedInFullBuild == null)
				save();
		}
		if (event != null)
			manager().fireInfoChanged(_project, event);
	}

	/**
	 * Forgets the file and tells the listeners it was REMOVED.
	 */
	public void deleteFile(IFile file)
	{
		ObnonorFileInfo info;
		synchronized (this)
		{
			// The key is the full path string, the same form updateFile must be given as filePath.
			info = _fileInfos.remove(file.getFullPath().toString());
			if (info != null)
				save();
		}
		if (info != null)
			manager().fireInfoChanged(_project, new ObnonorFileInfoChangeEvent(ObnonorFileInfoChangeType.REMOVED, info, null));
	}

	/**
	 * A full build visits every file; the files it does not update are dropped at its end.
	 */
	public synchronized void fullBuildStarted()
	{
		// Every known path starts as not updated, and updateFile strikes off each one it sees.
		_notUpdatedInFullBuild = new HashSet<String>(_fileInfos.keySet());
	}

	public void fullBuildEnded()
	{
		List<ObnonorFileInfo> removed = new ArrayList<ObnonorFileInfo>();
		synchronized (this)
		{
			// Without a matching fullBuildStarted there is nothing to drop and nothing is saved.
			if (_notUpdatedInFullBuild == null)
				return;
			for (String path : _notUpdatedInFullBuild)
			{
				ObnonorFileInfo info = _fileInfos.remove(path);
				if (info != null)
					removed.add(info);
			}
			_notUpdatedInFullBuild = null;
			// This save runs even when nothing was removed, because the updates held back during
			// the build must be written.
			save();
		}
		for (ObnonorFileInfo info : removed)
			manager().fireInfoChanged(_project, new ObnonorFileInfoChangeEvent(ObnonorFileInfoChangeType.REMOVED, info, null));
	}

	public synchronized ObnonorFileInfo[] getFileInfos()
	{
		// This is a copy of the values, so callers can iterate it without holding the lock.
		return _fileInfos.values().toArray(new ObnonorFileInfo[_fileInfos.size()]);
	}

	/**
	 * The elements with the tag and namespace gathered from all files of the project.
	 */
	public List<Element> getContributedElements(String tagName, String namespace)
	{
		return getContributedElements(tagName, namespace, null);
	}

	/**
	 * As getContributedElements, leaving out the file of that name (the one open in the editor,
	 * whose elements the caller takes from the editor).
	 */
	public synchronized List<Element> getContributedElements(String tagName, String namespace, String excludedFileName)
	{
		List<Element> result = new ArrayList<Element>();
		for (ObnonorFileInfo info : _fileInfos.values())
		{
			// Matched by file name, not path, so files of the same name in other folders are left
			// out as well.
			if (excludedFileName != null && excludedFileName.equals(info.fileName()))
				continue;
			result.addAll(info.getContributedElements(tagName, namespace));
		}
		return result;
	}

	/**
	 * The mco elements of all files of the project.
	 */
	public synchronized List<Element> getMcoElements()
	{
		List<Element> result = new ArrayList<Element>();
		for (ObnonorFileInfo info : _fileInfos.values())
			result.addAll(info.getMcos());
		return result;
	}

	private File getStateFile()
	{
		ObnonorCommonPlugin plugin = ObnonorCommonPlugin.getDefault();
		// Without a plugin instance there is no state file, so load reads nothing and save writes
		// nothing.
		if (plugin == null)
			return null;
		// There is one file per project name in the state location, e.g. "web.fileinfo.xml" for
		// project "web".
		return plugin.getStateLocation().append(_project.getName() + ".fileinfo.xml").toFile(); //$NON-NLS-1$
	}

	/**
	 * Reads back the saved information, if there is any.
	 */
	synchronized void load()
	{
		try
		{
			File stateFile = getStateFile();
			if (stateFile == null || !stateFile.isFile())
				return;
			// A failure is logged, and entries read before it stay.
			Document document = XmlParser.readWithException(stateFile.getAbsolutePath());
			NodeList children = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node child = children.item(i);
				// Only child elements named FILE_INFO_ELEMENT are read; text and other nodes are
				// skipped.
				if (child instanceof Element && ObnonorFileInfo.FILE_INFO_ELEMENT.equals(child.getNodeName()))
				{
					ObnonorFileInfo info = new ObnonorFileInfo((Element) child);
					_fileInfos.put(info.filePath(), info);
				}
			}
		}
		catch (Exception e)
		{
			LogFactory.getLog(ObnonorProjectInfo.class.getName()).exception(e);
		}
	}

	/**
	 * Callers hold this object's lock, so _fileInfos cannot change while it is written out.
	 */
	private void save()
	{
		try
		{
			File stateFile = getStateFile();
			if (stateFile == null)
				return;
			// Each save rewrites the whole project: one child per file info under a "projectInfo"
			// root.
			Document document = XmlParser.createEmptyDocument();
			document.appendChild(document.createElement(PROJECT_INFO_ELEMENT));
			for (ObnonorFileInfo info : _fileInfos.values())
				info.appendToDocument(document);
			XmlParser.save(stateFile, document);
		}
		catch (Exception e)
		{
			// A failed save is only logged; the in-memory information stays current.
			LogFactory.getLog(ObnonorProjectInfo.class.getName()).exception(e);
		}
	}
}
