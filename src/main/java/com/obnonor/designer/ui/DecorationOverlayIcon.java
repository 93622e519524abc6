package com.obnonor.designer.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * An image with a decoration drawn in one of its quadrants (IDecoration.TOP_LEFT ...); hands on
 * to the JFace overlay icon.
 */
public class DecorationOverlayIcon extends org.eclipse.jface.viewers.DecorationOverlayIcon {

	/**
	 * quadrant is one of the IDecoration position constants. All three arguments go to the JFace
	 * icon unchanged.
	 */
	public DecorationOverlayIcon(Image baseImage, ImageDescriptor overlay, int quadrant) {
		super(baseImage, overlay, quadrant);
	}
}
