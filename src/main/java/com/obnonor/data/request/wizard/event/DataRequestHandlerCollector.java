/*
 * Collects handler candidates only from serviceRequest elements, and accepts the same single data
 * service namespace for every tag.
 */
package com.obnonor.data.request.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

public class DataRequestHandlerCollector extends BasicHandlerCollector {
	protected String[] getCollectTags() {
		return new String[]{"serviceRequest"};
	}
	protected String[] getNamespacesForTag(String tagName) {
		return new String[]{"http://obnonor.com/service/data"};
	}
}
