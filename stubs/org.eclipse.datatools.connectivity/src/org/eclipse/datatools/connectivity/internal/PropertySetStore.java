// Stand-in for org.eclipse.datatools.connectivity (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * Keeps an ordered list of named property sets (profiles or driver definitions) in one file of
 * this bundle's state location: entry i is stored under the keys "i.id", "i.name" and "i.p.KEY".
 */
public class PropertySetStore {

	/** One stored set. */
	public static class Entry {
		public final String id;
		public final String name;
		public final Properties properties;

		public Entry(String id, String name, Properties properties) {
			this.id = id;
			this.name = name;
			this.properties = properties;
		}
	}

	private final String fileName;

	public PropertySetStore(String fileName) {
		this.fileName = fileName;
	}

	private File getFile() {
		return Platform.getStateLocation(FrameworkUtil.getBundle(PropertySetStore.class)).append(fileName).toFile();
	}

	public List<Entry> load() {
		List<Entry> entries = new ArrayList<Entry>();
		File file = getFile();
		if (!file.isFile())
			return entries;
		Properties all = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			all.load(in);
		} catch (IOException e) {
			ConnectivityLog.log(e);
			return entries;
		}
		for (int i = 0; all.getProperty(i + ".id") != null; i++) { //$NON-NLS-1$
			String prefix = i + ".p."; //$NON-NLS-1$
			Properties props = new Properties();
			for (String key : all.stringPropertyNames()) {
				if (key.startsWith(prefix))
					props.setProperty(key.substring(prefix.length()), all.getProperty(key));
			}
			entries.add(new Entry(all.getProperty(i + ".id"), all.getProperty(i + ".name"), props)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return entries;
	}

	public void save(List<Entry> entries) {
		Properties all = new Properties();
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = entries.get(i);
			all.setProperty(i + ".id", entry.id); //$NON-NLS-1$
			all.setProperty(i + ".name", entry.name); //$NON-NLS-1$
			for (String key : entry.properties.stringPropertyNames())
				all.setProperty(i + ".p." + key, entry.properties.getProperty(key)); //$NON-NLS-1$
		}
		try (OutputStream out = new FileOutputStream(getFile())) {
			all.store(out, null);
		} catch (IOException e) {
			ConnectivityLog.log(e);
		}
	}
}
