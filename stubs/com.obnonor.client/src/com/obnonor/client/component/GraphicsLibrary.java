// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Converts between pixels and font-relative units.
 */
public class GraphicsLibrary
{
	private static final GraphicsLibrary s_instance = new GraphicsLibrary();

	public static GraphicsLibrary instance()
	{
		return s_instance;
	}

	/** Pixels in ems of the font: one em is the font size. */
	public float calcRelativeEmSize(float pixels, Font font, FontMetrics metrics)
	{
		return pixels / font.getSize2D();
	}

	/** Pixels in exes of the font: one ex is the height of a lower-case x. */
	public float calcRelativeExSize(float pixels, Font font, FontMetrics metrics)
	{
		return pixels / (float) font.createGlyphVector(metrics.getFontRenderContext(), "x").getVisualBounds().getHeight();
	}
}
