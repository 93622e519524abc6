/*
 * FolderItem subtype whose loadImplementations does nothing; HpService overrides it to fill its
 * implementations folder.
 */
package com.obnonor.webservice.views.serviceexplorer.datamodel;

import com.obnonor.xml.Element;

public class ServiceItem extends FolderItem
{
	public ServiceItem( ServiceExplorerObject parent, Element element )
	{
		super( parent, element);
	}

	public void loadImplementations()
	{
	}
}
