package com.obnonor.data.request.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

/**
 * Collects embeddedServiceRequest elements in the data service namespace as handler candidates.
 */
public class EmbeddedServiceRequestHandlerCollector extends BasicHandlerCollector {
	protected String[] getCollectTags() {
		return new String[]{"embeddedServiceRequest"};
	}
	protected String[] getNamespacesForTag(String tag) {
		return new String[]{"http://obnonor.com/service/data"};
	}
}
