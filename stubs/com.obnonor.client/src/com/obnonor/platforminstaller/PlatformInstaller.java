// Stand-in for the client runtime's platform installer (com.obnonor.platforminstaller, not
//  served by any registry): only the members this project calls, written from its callers.
package com.obnonor.platforminstaller;

import com.obnonor.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs the files of a platform archive (a zip or jar; callers take it from the platform folder
 * that the Obnonor preferences name) into a web application folder.
 * <p>
 * The manifest, a path relative to the web application folder, records a checksum of every file
 * the last install wrote. A file already there that still matches its record, or the archive, is
 * replaced silently; one that was changed since (or was never installed) is kept when it is a
 * customized entry without overwrite, otherwise the prompter (if any) decides. Processed entries
 * that already exist are merged by their processor instead of replaced.
 */
public class PlatformInstaller
{
	private static final String[] PROMPT_OPTIONS = { "Yes", "No", "Cancel" };

	private File _webApplicationDir;
	private File _archiveFile;
	private String _pathToManifest;
	private Prompter _prompter;
	private Log _log;
	private final Map<String, CustomizedEntry> _customizedEntries = new HashMap<String, CustomizedEntry>();
	private final Map<String, ProcessedEntry> _processedEntries = new HashMap<String, ProcessedEntry>();
	private final Vector<String> _overwritten = new Vector<String>();
	private final Vector<String> _notOverwritten = new Vector<String>();
	private boolean _cancelled;

	public void setWebApplicationDir(File dir)
	{
		_webApplicationDir = dir;
	}

	public void setArchiveFile(File archiveFile)
	{
		_archiveFile = archiveFile;
	}

	public void setPathToManifest(String pathToManifest)
	{
		_pathToManifest = pathToManifest;
	}

	public void setPrompter(Prompter prompter)
	{
		_prompter = prompter;
	}

	public void setLog(Log log)
	{
		_log = log;
	}

	public void addCustomizedEntry(CustomizedEntry entry)
	{
		_customizedEntries.put(entry.getPath(), entry);
	}

	public void addProcessedEntry(ProcessedEntry entry)
	{
		_processedEntries.put(entry.getPath(), entry);
	}

	public boolean isCancelled()
	{
		return _cancelled;
	}

	/** Existing files that were changed since the last install and were replaced. */
	public String[] getFilePathsOverwritten()
	{
		return _overwritten.toArray(new String[0]);
	}

	/** Existing files that were changed since the last install and were kept. */
	public String[] getFilePathsNotOverwritten()
	{
		return _notOverwritten.toArray(new String[0]);
	}

	public void install() throws Exception
	{
		_cancelled = false;
		_overwritten.clear();
		_notOverwritten.clear();
		File manifestFile = new File(_webApplicationDir, _pathToManifest);
		Properties installed = new Properties();
		if (manifestFile.exists())
		{
			try (InputStream in = new FileInputStream(manifestFile))
			{
				installed.load(in);
			}
		}
		log("Installing " + _archiveFile.getName() + " into " + _webApplicationDir.getPath());
		try (ZipFile archive = new ZipFile(_archiveFile))
		{
			Enumeration<? extends ZipEntry> entries = archive.entries();
			while (entries.hasMoreElements() && !_cancelled)
			{
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory())
					continue;
				String path = entry.getName();
				byte[] content;
				try (InputStream in = archive.getInputStream(entry))
				{
					content = in.readAllBytes();
				}
				File target = new File(_webApplicationDir, path);
				if (target.exists() && _processedEntries.containsKey(path))
				{
					_processedEntries.get(path).getEntryProcessor().process(content, target);
					log("Merged " + path);
				}
				else if (!target.exists() || decideOverwrite(path, target, content, installed))
				{
					target.getParentFile().mkdirs();
					Files.write(target.toPath(), content);
					installed.setProperty(path, checksum(content));
					log("Installed " + path);
				}
			}
		}
		manifestFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(manifestFile))
		{
			installed.store(out, "Files installed from " + _archiveFile.getName());
		}
		log(_cancelled ? "Installation cancelled." : "Installation complete.");
	}

	/**
	 * Whether the existing target is replaced by the archive's content.
	 */
	private boolean decideOverwrite(String path, File target, byte[] content, Properties installed) throws IOException
	{
		byte[] existing = Files.readAllBytes(target.toPath());
		String sum = checksum(existing);
		if (sum.equals(checksum(content)) || sum.equals(installed.getProperty(path)))
			return true;
		CustomizedEntry customized = _customizedEntries.get(path);
		int answer = 0;
		if (customized != null && !customized.isOverwrite())
			answer = 1;
		else if (_prompter != null)
			answer = _prompter.prompt("The file " + path + " was changed since it was installed. Overwrite it?", PROMPT_OPTIONS, 0);
		if (answer == 2)
		{
			_cancelled = true;
			return false;
		}
		if (answer == 0)
			_overwritten.add(path);
		else
		{
			_notOverwritten.add(path);
			log("Kept " + path);
		}
		return answer == 0;
	}

	private void log(String message)
	{
		if (_log != null)
			_log.log((short) 2, message, null, null);
	}

	private static String checksum(byte[] content)
	{
		CRC32 crc = new CRC32();
		crc.update(content);
		return Long.toHexString(crc.getValue()) + ":" + content.length;
	}
}
