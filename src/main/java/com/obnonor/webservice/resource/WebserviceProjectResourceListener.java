/*
 * Forwards workspace resource changes to one shared WebserviceResourceDeltaVisitor, which walks
 * the delta tree; only POST_CHANGE events are handled, and any other event type is ignored.
 */
package com.obnonor.webservice.resource;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

public class WebserviceProjectResourceListener implements IResourceChangeListener
{
	WebserviceResourceDeltaVisitor visitor = new WebserviceResourceDeltaVisitor();

	public void resourceChanged(IResourceChangeEvent event)
	{
		IResourceDelta delta = event.getDelta();
		switch (event.getType())
		{
			case IResourceChangeEvent.POST_CHANGE :
			{
				try
				{
					// An event may carry no delta, so null is checked before visiting.
					if (delta != null)
						delta.accept(visitor);
				}
				catch (CoreException e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
