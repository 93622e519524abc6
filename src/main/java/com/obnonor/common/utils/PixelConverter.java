package com.obnonor.common.utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * Converts character and dialog units into pixels for the font of a control.
 */
public class PixelConverter
{
	private final FontMetrics _fontMetrics;

	public PixelConverter(Control control)
	{
		// The metrics are read once with the control's current font; a font set on the control
		// later does not change the results.
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		_fontMetrics = gc.getFontMetrics();
		// The GC is needed only to read the metrics, so it is disposed at once; the metrics object
		// stays usable.
		gc.dispose();
	}

	public int convertHeightInCharsToPixels(int chars)
	{
		return Dialog.convertHeightInCharsToPixels(_fontMetrics, chars);
	}
}
