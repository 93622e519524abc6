/*
 * Exposes the DOM element a SQL operation wizard created and that element's request ID.
 */
package com.obnonor.data.request.newImpl.wizards.sql;

import org.w3c.dom.Element;

public interface ISQLOperationWizard {

	public Element getSubElementCreated();

	public String getRequestIDofSubElementCreated();
}
