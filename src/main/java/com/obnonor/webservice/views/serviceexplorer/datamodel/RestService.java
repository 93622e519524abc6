/*
 * Leaf tree node for a REST endpoint, built from a label, a location, a username and a password
 * instead of an XML element. It never reports children, viewing opens the location, and deletion
 * asks the explorer view to removeRest.
 */
package com.obnonor.webservice.views.serviceexplorer.datamodel;

import com.obnonor.webservice.utils.WSUtils;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;

public class RestService extends ServiceExplorerObject
{
	public String _location = "";
	public String _username = "";
	public String _password = "";
	
	public RestService( ServiceExplorerObject parent, String text, String location, String username, String password )
	{
		// There is no backing element, so getElement returns null and the label comes only from
		// setText.
		super( parent, null);
		_location = location;
		_username = username;
		_password = password;
		setText(text);
	}

	public Object[] getChildren()
	{
		return null;
	}

	public int getChildrenCount()
	{
		return 0;
	}

	public boolean hasChildren()
	{
		return false;
	}

	public boolean testAttribute(Object target, String name, String value) {
		return false;
	}

	public void viewService()
	{
		WSUtils.displayURL( _location );
	}
	
	public void removeItem( ServicesExplorer view)
	{
		view.removeRest( this );
	}
}
