/*
 * Keeps the Services Explorer data stored in preferences in step with deleted WSDL files. For a
 * removed resource that is a file with the wsdl extension, it parses the stored explorer XML and
 * drops the entries under the root's child at index 1 whose path attribute equals the file's full
 * workspace path. It then writes the XML back and asks any open Services Explorer view to reload.
 * visit always returns true, so the walk descends into every child delta.
 */
package com.obnonor.webservice.resource;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.webservice.utils.PreferenceStore;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ParserException;
import com.obnonor.xml.ParserFactory;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

public class WebserviceResourceDeltaVisitor implements IResourceDeltaVisitor
{
	
	public boolean visit(IResourceDelta delta) throws CoreException
	{
		IResource res = delta.getResource();
		switch (delta.getKind())
		{
			case IResourceDelta.REMOVED :				
				if (res instanceof IFile)
				{
					final IFile file = (IFile) res;
					if ("wsdl".equals(file.getFileExtension()))
					{
						String data = PreferenceStore.getServiceExplorerData();
						// An empty or blank preference means nothing is stored yet, so there is no
						// entry to remove.
						if (null != data && !"".equals(data.trim()))
						{
							try
							{
								Document webservices = ParserFactory.getParser()
										.parseXml(data);
								Element component = (Element) webservices.getRootElement().
										getChildAt(1);
								
								Vector children = component.getChildren();
								for (int i = 0; i < children.size();i++)
								{
									if (children.get(i) instanceof Element)
									{
										Element child = (Element)children.get(i);
										String path = child.getAttribute("path");
										if (path.equals(file.getFullPath().toString()))
										{
											component.removeChildAt(i);
										}
									}
								}
								// The document is written back even when no entry matched.
								PreferenceStore.setServiceExplorerData(webservices.toXmlWithoutAutoAssignedIds(false));
								// asyncExec keeps the view reload on the UI thread without waiting
								// for it before the visit continues.
								Display.getDefault().asyncExec(new Runnable()
								{
									public void run()
									{
										ServicesExplorer serviceExplorer = 
											(ServicesExplorer) IDEHelper
												.getActivePage()
												.findView(ServicesExplorer.VIEW_ID);
										if (serviceExplorer != null)
											serviceExplorer.reloadExplorerItems();
									}
								});
							}
							catch(ParserException ex)
							{
								// A parse failure is printed and leaves both the stored data and
								// the view unchanged.
								ex.printStackTrace();
							}
						}
					}
				}
				break;
		}
		return true;
	}
}
