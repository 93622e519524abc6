package com.obnonor.common.projectinfo;

import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.studio.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Holds the gathered information of every project, and the listeners told of its changes. What
 * is gathered comes from the extension point com.obnonor.common.ObnonorInfoGather: its
 * gatherElement entries name the tags, its fileExtension and file entries the files read besides
 * the UI files and the XML configuration files.
 */
public class ObnonorProjectInfoManager
{
	public static final String GATHER_EXTENSION_POINT = "com.obnonor.common.ObnonorInfoGather"; //$NON-NLS-1$

	/**
	 * Created on first use by getInstance.
	 */
	private static ObnonorProjectInfoManager _instance;

	private final Map<IProject, ObnonorProjectInfo> _infos = new HashMap<IProject, ObnonorProjectInfo>();
	private final Map<IProject, List<IProjectInfoListener>> _listeners = new HashMap<IProject, List<IProjectInfoListener>>();

	/**
	 * These are null until the extension point is read; loadExtensionInfo or ensureLoaded then
	 * fills all three together.
	 */
	private IConfigurationElement[] _gatherTags;
	private List<String> _fileExtensions;
	private List<String> _gatherFiles;

	public static synchronized ObnonorProjectInfoManager getInstance()
	{
		if (_instance == null)
			_instance = new ObnonorProjectInfoManager();
		return _instance;
	}

	/**
	 * Reads the contributions of the extension point again.
	 */
	public synchronized void loadExtensionInfo()
	{
		List<IConfigurationElement> tags = new ArrayList<IConfigurationElement>();
		List<String> extensions = new ArrayList<String>();
		List<String> files = new ArrayList<String>();
		// The two UI file extensions from the preferences and "xml" come first, before the
		// contributed ones.
		addExtension(extensions, PluginPreferenceStore.getUIFileExtension());
		addExtension(extensions, PluginPreferenceStore.getNxmlUIFileExtension());
		addExtension(extensions, "xml"); //$NON-NLS-1$
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(GATHER_EXTENSION_POINT);
		for (int i = 0; i < elements.length; i++)
		{
			// Every contributed element is kept as a gather tag, including fileExtension and file
			// entries, so readers must check the element name.
			tags.add(elements[i]);
			if ("fileExtension".equals(elements[i].getName())) //$NON-NLS-1$
				addExtension(extensions, elements[i].getAttribute("extension")); //$NON-NLS-1$
			else if ("file".equals(elements[i].getName()) && elements[i].getAttribute("path") != null) //$NON-NLS-1$ //$NON-NLS-2$
				files.add(elements[i].getAttribute("path")); //$NON-NLS-1$
		}
		// New lists replace the old ones under the lock; lists handed out earlier stay as they
		// were.
		_gatherTags = tags.toArray(new IConfigurationElement[tags.size()]);
		_fileExtensions = extensions;
		_gatherFiles = files;
	}

	private static void addExtension(List<String> extensions, String extension)
	{
		if (extension == null)
			return;
		extension = extension.trim();
		// ".js", " js " and "js" all become "js"; empty results and duplicates are dropped.
		if (extension.startsWith(".")) //$NON-NLS-1$
			extension = extension.substring(1);
		if (extension.length() != 0 && !extensions.contains(extension))
			extensions.add(extension);
	}

	private void ensureLoaded()
	{
		if (_gatherTags == null)
		{
			try
			{
				loadExtensionInfo();
			}
			catch (RuntimeException e)
			{
				LogFactory.getLog(ObnonorProjectInfoManager.class.getName()).exception(e);
				// After a failure, empty settings are kept so the reading is not retried on every
				// call; only an explicit loadExtensionInfo tries again.
				_gatherTags = new IConfigurationElement[0];
				_fileExtensions = new ArrayList<String>();
				_gatherFiles = new ArrayList<String>();
			}
		}
	}

	/**
	 * Every element contributed to the extension point; gatherElement entries carry tagname, ns,
	 * label, includeChildren and containsAttributes.
	 */
	public synchronized IConfigurationElement[] getGatherTags()
	{
		ensureLoaded();
		return _gatherTags;
	}

	synchronized List<String> getFileExtensions()
	{
		ensureLoaded();
		// Callers get the stored list itself.
		return _fileExtensions;
	}

	synchronized List<String> getGatherFiles()
	{
		ensureLoaded();
		return _gatherFiles;
	}

	/**
	 * The information of the project, read back from what was saved the last time when it is
	 * first asked for.
	 */
	public synchronized ObnonorProjectInfo getInfo(IProject project)
	{
		ObnonorProjectInfo info = _infos.get(project);
		if (info == null)
		{
			info = new ObnonorProjectInfo(project);
			_infos.put(project, info);
			// This loads while the manager lock is held, so a second caller waits and never sees a
			// half-loaded info.
			info.load();
		}
		return info;
	}

	public synchronized void addInfoListener(IProjectInfoListener listener, IProject project)
	{
		List<IProjectInfoListener> listeners = _listeners.get(project);
		if (listeners == null)
		{
			listeners = new ArrayList<IProjectInfoListener>();
			_listeners.put(project, listeners);
		}
		// A listener added twice is kept once and told once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeInfoListener(IProjectInfoListener listener, IProject project)
	{
		List<IProjectInfoListener> listeners = _listeners.get(project);
		if (listeners != null)
			listeners.remove(listener);
	}

	/**
	 * Tells the listeners of the project, in the order they were added.
	 */
	void fireInfoChanged(IProject project, ObnonorFileInfoChangeEvent event)
	{
		List<IProjectInfoListener> listeners;
		synchronized (this)
		{
			List<IProjectInfoListener> registered = _listeners.get(project);
			if (registered == null)
				return;
			// The listeners are copied under the lock and called outside it, so a listener may add
			// or remove listeners while it is being told.
			listeners = new ArrayList<IProjectInfoListener>(registered);
		}
		for (IProjectInfoListener listener : listeners)
		{
			try
			{
				listener.projectInfoChanged(event);
			}
			catch (RuntimeException e)
			{
				LogFactory.getLog(ObnonorProjectInfoManager.class.getName()).exception(e);
			}
		}
	}
}
