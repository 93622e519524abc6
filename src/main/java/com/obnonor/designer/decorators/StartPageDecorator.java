/*
 * Label decorator that shows resources named index.nxml or arex-index.xal in a bold font. One bold
 * 8-point font is created on first use, shared by every matching resource, and released in
 * dispose.
 */
package com.obnonor.designer.decorators;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class StartPageDecorator implements ILightweightLabelDecorator
{
    private Font boldFont;

    public StartPageDecorator()
    {

    }

	@Override
    public void addListener(ILabelProviderListener listener) 
	{
	}

	@Override
	public void dispose() 
	{
		if (boldFont != null)
		{
			boldFont.dispose();
			boldFont = null;
		}
	}

	@Override
	public boolean isLabelProperty(Object element, String property) 
	{
		// Returning false means no property change makes the viewer decorate an element again.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) 
	{
	}

	@Override
	public void decorate(Object element, IDecoration decoration) 
	{
		if (element instanceof IResource)
		{
			IResource resource = (IResource)element;
			if (resource.getName().equals("index.nxml") || resource.getName().equals("arex-index.xal"))
			{
				// The font is created lazily, only once a matching resource is decorated; after
				// dispose it is created again on the next match.
				if (boldFont == null)
				{
					FontData fontData = new FontData("", 8, SWT.BOLD);
					boldFont = new Font(null, fontData);
				}
				decoration.setFont(boldFont);
			}
		}
	}
}
