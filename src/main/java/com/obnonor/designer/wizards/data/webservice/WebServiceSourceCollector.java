/*
 * A web-service source collector that collects nothing: it reports no tags, no namespaces for any
 * tag, and a new empty list of sources on every call.
 */
package com.obnonor.designer.wizards.data.webservice;

import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.util.LinkedList;
import java.util.List;

public class WebServiceSourceCollector extends BasicSourceCollector {

	@Override
	protected String[] getCollectTags() {

		return new String[0];
	}

	@Override
	protected String[] getNamespacesForTag(String tag) {

		return new String[0];
	}

	@Override
	public List<SourceModel> getSources() {

		return new LinkedList<SourceModel>();
	}
}
