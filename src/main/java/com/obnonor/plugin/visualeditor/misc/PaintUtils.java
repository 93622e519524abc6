/*
 * Static drawing helpers for an editor: shared colors, dotted or dashed borders, a dotted
 * snap-to-grid pattern and a component outline. doDottedRectangle splits a rectangle into four
 * edges for doDashDotBorderDraw. That method draws solid end segments through doLineDraw and fills
 * the span between them with drawDashedLine.
 */
package com.obnonor.plugin.visualeditor.misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PaintUtils {
    /**
     * Style codes for doDashDotBorderDraw; any value but DASHED gets the dotted pattern.
     */
    public static final int DASHED              = 1;
    public static final int DOTTED              = 2;

    public static final Color s_layoutPanelBorderColor = new Color(102, 102, 255);
    public static final Color s_labelBorderColor = s_layoutPanelBorderColor;
    public static final Color s_dragOverColor = Color.gray;
    public static final Color s_dragDropTargetColor = new Color(0, 255, 0);
    public static final Color s_indexSelectionColor = s_dragDropTargetColor;
    /**
     * These colors can be reassigned; paintGrid and SelectionHandles read the grid and handle
     * colors at paint time, so a change shows on the next paint.
     */
    public static Color s_selectionColor = Color.gray;
    public static Color s_selectionHandleColor = Color.black;
    public static Color s_snapToGridColor = Color.black;
    public static Color s_editComponentOutlineColor = new Color(170, 170, 170);
    
    /**
     * Each edge runs from its lower coordinate to its higher one; y stays r.y until the bottom
     * edge, so the right edge runs from r.y down to r.y + r.height.
     */
    public static void doDottedRectangle(Graphics g, Rectangle r, int strokeWidth)
	{
		int x = r.x;
		int y = r.y;
		
		int x1 = r.x + r.width;
		int y1 = r.y;

		doDashDotBorderDraw(g, x, y, x1, y1, strokeWidth, DOTTED);
    	
		x      = x1;
		y1     = y + r.height;
		
		doDashDotBorderDraw(g, x, y, x1, y1, strokeWidth, DOTTED);

		x	= r.x;
		y	= y + r.height;
			
       		doDashDotBorderDraw(g, x, y, x1, y1, strokeWidth, DOTTED);
		
		y = r.y;
		
		x1 = r.x;
				
		doDashDotBorderDraw(g, x, y, x1, y1, strokeWidth, DOTTED);		
	}
	
    public static void doDashDotBorderDraw(Graphics g, int x, int y,
					      int x1, int y1,
					      int strokeWidth, int style)
    {
	// spaceLength is the distance from one dash start to the next, not the gap; DASHED triples
	// both lengths.
	int dashLength = strokeWidth;
	int spaceLength = strokeWidth * 2;
	
	if (style == DASHED) {
	    dashLength  *= 3;
	    spaceLength *= 3;
	}
	
	double linelength = Math.sqrt((x1 - x) * (x1 - x) + 
				      (y1 - y) * (y1 - y));
	    
	// Axis-aligned lines count both end pixels, so x 0 to 10 is 11 long.
	if (y == y1 || x == x1)
	    linelength += 1;
	
	int leftover1 = 0, leftover2 = 0;
	
	int fit = (int)(linelength / spaceLength);
	
	// Length left over after whole periods is split between the two ends to centre the pattern,
	// and an odd remainder puts its extra pixel at the far end. Example: stroke 1 dotted from x 0
	// to 10 gives length 11, fit 5 and leftover1 1, which is trimmed to 0, so the ends are single
	// pixels at 0 and 10 and the dots fall at 2, 4, 6 and 8.
	if (fit > 1){
	    leftover1 = (int)(linelength - fit * spaceLength);
		    
	    int fitMod = (int)(linelength % spaceLength);
		    
	    if(fitMod >= dashLength){
		if ((leftover1 % spaceLength) >= dashLength)
		    leftover1 -= dashLength;
	    }
	    else {
		if ((leftover1 % spaceLength) <= dashLength)
		    leftover1 += dashLength;
	    }
		    
	    leftover2 = Math.round(((float)leftover1) / 2);
	    leftover1 = leftover1 / 2;
	}
	
	int x2 = x, x3 = x1, y2 = y, y3 = y1, dx2 = x2, dx3 = x3;
	int dy2 = y2, dy3 = y3;		
	int xInc = strokeWidth  < 0 ? -1 : 1;
	int yInc = strokeWidth  < 0 ? -1 : 1;
	int x1Inc = strokeWidth < 0 ? -1 : 1;
	int y1Inc = strokeWidth < 0 ? -1 : 1;
	int x2Inc = 0, x3Inc = 0, y2Inc = 0, y3Inc = 0, dxInc = 0, dyInc = 0;
	
	// The branches set where the end segments stop, where the dashed middle starts and how each
	// stroke pass shifts; other slopes get no end offsets.
	if (y == y1) {
	    
	    if (x < x1){
		x1Inc = -1;
		
		x2 = x2 + ((dashLength - 1) + leftover1);
		x3 = x3 - ((dashLength - 1) + leftover2);
		
		y3Inc = y2Inc = 1;
		dx2 = x2 + dashLength + 1;
		dx3 = x3;
		dyInc = 1;
	    }
	    else {
		y1Inc = -1;
		yInc = -1;
		xInc = -1;
		
		x2 = x2 - ((dashLength - 1) + leftover1);
		x3 = x3 + ((dashLength - 1) + leftover2);
		
		y3Inc = y2Inc = -1;
		dx2 = x2 - dashLength - 1;
		dx3 = x3;
		dyInc = -1;
		
	    }
	} /* end if(y == y1)    */
	else if (x == x1) {
	    
	    if (y > y1){
		yInc = -1;
		
		y2 = y2 - ((dashLength - 1) + leftover1);
		y3 = y3 + ((dashLength - 1) + leftover2);
		
		x3Inc = x2Inc = 1;
		dy2 = y2 - dashLength - 1;
		dy3 = y3;	
		dxInc = 1;
	    }
	    else {
		y1Inc = -1;
		x1Inc = -1;
		xInc = -1;
		
		y2 = y2 + ((dashLength - 1) + leftover1);
		y3 = y3 - ((dashLength - 1) + leftover2);
		
		x3Inc = x2Inc = -1;
		dy2 = y2 + dashLength + 1;
		dy3 = y3;
		dxInc = -1;
	    }
	}
	
	// Each pass draws both end segments and then shifts every coordinate one pixel, so strokeWidth
	// passes build a band strokeWidth pixels thick.
	for (int i = 0; i < strokeWidth; i++) {
	    doLineDraw(g, x, y, x2, y2);
	    doLineDraw(g, x3, y3, x1, y1);
	
	    x += xInc; x1 += x1Inc;
	    y += yInc; y1 += y1Inc;
	    x2 += x2Inc; y2 += y2Inc;	
	    x3 += x3Inc; y3 += y3Inc;		
	}
	
	// drawDashedLine takes dashLength as the offset from a dash's start to its end, so a one-pixel
	// dot needs 0.
	dashLength--;
	
	for (int i = 0; i < strokeWidth; i++) {
	    drawDashedLine(g, dx2, dy2, dx3, dy3, dashLength, spaceLength);
	    
	    dx2 += dxInc; dx3 += dxInc;
	    dy2 += dyInc; dy3 += dyInc;
	}
    }
    
    /**
     * Places a dash of dashlength every spacelength along the line and stops before a dash would
     * pass the end; with a non-negative dash length, a zero-length line draws nothing.
     */
    protected static void drawDashedLine(Graphics g, int x1, int y1, 
					 int x2, int y2, 
					 double dashlength, double spacelength)
    {
	double linelength = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)); 
	double yincrement = 0;
	
	yincrement = (y2 - y1)/(linelength / spacelength);	
	
	double xincdashspace = 0;
	double yincdashspace = 0;
	
	xincdashspace = (x2 - x1)/(linelength / spacelength);
	yincdashspace = (y2 - y1)/(linelength / spacelength);
	
	double xincdash = 0;
	double yincdash = 0;
	
	xincdash = (x2 - x1)/(linelength / dashlength);
	yincdash = (y2 - y1)/(linelength / dashlength);
	
	int counter = 0;
	for (double i = 0; i < linelength - dashlength; i += spacelength){
	    doLineDraw(g, (int)(x1 + xincdashspace * counter), 
		       (int)(y1 + yincdashspace * counter),
		       (int)(x1 + xincdashspace * counter + xincdash), 
		       (int)(y1 + yincdashspace * counter + yincdash));
	    counter++;
	}
    }
    
    /**
     * Swaps the endpoints when the start lies right of or below the end, so drawLine gets
     * axis-aligned segments in ascending order.
     */
    protected static void doLineDraw(Graphics g, int x, int y, int x1, int y1) {
	int cX = x, cX1 = x1, cY = y, cY1 = y1;
	
	if (x > x1 || (y > y1)) {
	    cX  = x1; cX1 = x; 
	    cY  = y1; cY1 = y;
	}
	
	g.drawLine(cX, cY, cX1, cY1);
    }

     public static void paintGrid( Graphics g, 
				   Rectangle rBounds, 
				   Color backgroundColor,
				   SnapToGridSettings gridSettings )
    {
	int xSpacing = gridSettings.getSnapToGridSpacingX();
	int ySpacing = gridSettings.getSnapToGridSpacingY();

	// In XOR mode a drawing color equal to the alternate color leaves pixels unchanged, so black
	// dots on a black background would not show.
	if( backgroundColor.getRGB() == Color.black.getRGB() )
	    backgroundColor = Color.white;

	g.setXORMode(backgroundColor );
	g.setColor( s_snapToGridColor );

	int xInt = (int)((float)rBounds.width / xSpacing + .5F);
	int yInt = (int)((float)rBounds.height / ySpacing + .5F);
	   
	// Dots go at each multiple of the spacing from the Graphics origin, not from rBounds.x/y, up
	// to and including the size. Width 100 with spacing 50 gives columns 0, 50 and 100. Spacings
	// must be positive or the loops never end.
	for ( int x = 0; x <= rBounds.width; x += xSpacing )
	{		
	    for ( int y = 0; y <= rBounds.height; y += ySpacing  )
	    {	
			g.fillRect(x, y, 1, 1);
	    }
	}

	g.setPaintMode();
    }
    
    public static void drawTextOutline(Graphics g, Component c){
	g.setColor(s_labelBorderColor);
			
	Rectangle rBounds = c.getBounds();
	    
	// Shifted to the component's own origin and shrunk by one, so the right and bottom edges fall
	// on its last pixel.
	rBounds.x = 0; rBounds.y = 0; 
	rBounds.width--; rBounds.height--;
	doDottedRectangle(g, rBounds, 1);
    }
}
