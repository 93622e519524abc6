// Stand-in for org.eclipse.wst.ws.parser (not served by any registry): the parser that the served
//  ws.explorer classes create; only the members they call, written from their callers.
package org.eclipse.wst.ws.internal.parser.discovery;

import org.eclipse.wst.ws.internal.parser.wsil.WebServicesParser;

/**
 * The web services parser as the explorer makes it.
 */
public class WebServicesParserExt extends WebServicesParser {

	public WebServicesParserExt() {
	}
}
