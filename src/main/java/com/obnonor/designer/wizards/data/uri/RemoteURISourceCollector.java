package com.obnonor.designer.wizards.data.uri;

import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.util.LinkedList;
import java.util.List;

public class RemoteURISourceCollector extends BasicSourceCollector {

	protected String[] getCollectTags () {
		return new String[] {"documentDataSource", "objectDataSource"};
	} // getCollectTags

	protected String[] getNamespacesForTag (String tag) {
		return new String[] {"http://obnonor.com/data", "http://openxal.org/core/data"};
	} // getNamespacesForTag

	public List<SourceModel> getSources () {
		List<SourceModel> list = super.getSources();
		if (list.size () > 0) {
			// keep only sources whose "source" attribute is an http or https URI
			for (int i = list.size() - 1; i >= 0; i--) {
				SourceModel model = list.get(i);
				String source = model.getElement ().getAttribute("source");
				if ((source == null) || !(source.startsWith("http://") || source.startsWith("https://"))) {
					// A missing attribute or any other scheme, such as file or ftp, drops the
					// model.
					list.remove(model);
				} else {
					model.setSource(source);
				}
			}
		}
		return list;
	} // getSources

	public List<SourceModel> getProjectSources () {
		LinkedList<SourceModel> list = new LinkedList<SourceModel>();
		getFileInfoSources (list);
		return list;
	} // getProjectSources

} // RemoteURISourceCollector
