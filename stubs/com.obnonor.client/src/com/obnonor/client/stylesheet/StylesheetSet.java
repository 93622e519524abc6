// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.stylesheet;

import java.util.Vector;

/**
 * The stylesheets of a client session; a stylesheet is known by its name.
 */
public class StylesheetSet
{
	private final Vector<Stylesheet> _stylesheets = new Vector<Stylesheet>();

	public void addStyleSheet(Stylesheet stylesheet)
	{
		removeStyleSheet(stylesheet);
		_stylesheets.add(stylesheet);
	}

	public void removeStyleSheet(Stylesheet stylesheet)
	{
		for (Stylesheet s : _stylesheets.toArray(new Stylesheet[0]))
			if (s.getName().equals(stylesheet.getName()))
				_stylesheets.remove(s);
	}
}
