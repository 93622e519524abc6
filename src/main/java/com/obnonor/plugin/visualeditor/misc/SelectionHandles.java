/*
 * Builds eight 5x5 handle rectangles around a bounds rectangle, hit-tests points against them,
 * maps a hit to a resize cursor and paints them. The factories fill _handles clockwise from the
 * top-left: 0 NW, 1 N, 2 NE, 3 E, 4 SE, 5 S, 6 SW, 7 W, and getCursor depends on that order.
 * Resize handles are centred on the edge pixels, while drill-down handles sit inside the bounds.
 */
package com.obnonor.plugin.visualeditor.misc;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class SelectionHandles {
    /**
     * Stays null for an instance from the plain constructor; painting and hit-testing then do
     * nothing, but getBounds needs it set.
     */
    protected Rectangle[]		_handles = null;
    
    /**
     * Adds one to the caller's rectangle width and height as a side effect. Example: bounds
     * (10,10,20,20) become 21 wide with halfWidth 11. Handle 0 then spans x 8 to 12, handle 1
     * spans x 18 to 22 and handle 2 spans x 28 to 32, centred on pixels 10, 20 and 30.
     */
    public static SelectionHandles createResizeHandles( Rectangle rBounds )
    {
    	SelectionHandles sh = new SelectionHandles();
    	sh._handles = new Rectangle[8];
    	
    	int x = 0;
    	int y = 0;
    	int width = 5;
    	int height = 5;

		// Include the outer edge pixel of the bounds
		++rBounds.width;
		++rBounds.height;
		int halfHeight = (int) (rBounds.height / 2.0f + .5f);
		int halfWidth  = (int) (rBounds.width  / 2.0f + .5f);
    		
    	x = rBounds.x - 2;
    	y = rBounds.y - 2;
    	
    	sh._handles[0] = new Rectangle( x, y, width, height );
    	
    	x = rBounds.x + halfWidth - 3;
    	sh._handles[1] = new Rectangle( x, y, width, height );
    	
    	x = rBounds.x + rBounds.width - 3;
    	sh._handles[2] = new Rectangle( x, y, width, height );
    	
    	y = rBounds.y + halfHeight - 3;
    	sh._handles[3] = new Rectangle( x, y, width, height );
    	
    	x = rBounds.x + rBounds.width - 3;
    	y = rBounds.y + rBounds.height - 3;

    	sh._handles[4] = new Rectangle( x, y, width, height );
    	
    	x = rBounds.x + halfWidth - 3;
    	sh._handles[5] = new Rectangle( x, y, width, height );
    	
    	x = rBounds.x - 2;
    	sh._handles[6] = new Rectangle( x, y, width, height );

		y = rBounds.y + halfHeight - 3;
    	sh._handles[7] = new Rectangle( x, y, width, height );
    	
    	return sh;
    }
    
	/**
	 * Same order and side effect as createResizeHandles, but the corner and side handles are
	 * pulled inside: with bounds (10,10,20,20) handle 0 spans x 10 to 14 and handle 2 spans x 26
	 * to 30.
	 */
	public static SelectionHandles createDrillDownHandles( Rectangle rBounds )
	{
	SelectionHandles sh = new SelectionHandles();
	sh._handles = new Rectangle[8];

	int x = 0;
	int y = 0;
	int width = 5;
	int height = 5;

		// Include the outer edge pixel of the bounds
		++rBounds.width;
		++rBounds.height;
		int halfHeight = (int) (rBounds.height / 2.0f + .5f);
		int halfWidth  = (int) (rBounds.width  / 2.0f + .5f);

	x = rBounds.x;
	y = rBounds.y;

	sh._handles[0] = new Rectangle( x, y, width, height );

	x = rBounds.x + halfWidth - 3;
	sh._handles[1] = new Rectangle( x, y, width, height );

	x = rBounds.x + rBounds.width - width;
		sh._handles[2] = new Rectangle( x, y, width, height );

	y = rBounds.y + halfHeight - 3;
	sh._handles[3] = new Rectangle( x, y, width, height );

	x = rBounds.x + rBounds.width - width;
	y = rBounds.y + rBounds.height - height;

	sh._handles[4] = new Rectangle( x, y, width, height );

	x = rBounds.x + halfWidth - 3;
	sh._handles[5] = new Rectangle( x, y, width, height );

	x = rBounds.x;
	sh._handles[6] = new Rectangle( x, y, width, height );

		y = rBounds.y + halfHeight - 3;
	sh._handles[7] = new Rectangle( x, y, width, height );

	return sh;
	}
    
    /**
     * Returns null when the point hits no handle; otherwise returns the directional resize cursor
     * for that handle's position.
     */
    public Cursor getCursor(Point pt){
	int index = getHandleIndex(pt);
	
	if (index == -1) {
	    return null;
	}
	
	int cursorIndex = 0;
	
	switch(index) {
	case 0: {
	    cursorIndex = Cursor.NW_RESIZE_CURSOR;
	}
	break;
	
	case 1: {
	    cursorIndex = Cursor.N_RESIZE_CURSOR;
	}
	break;
		
	case 2: {
	    cursorIndex = Cursor.NE_RESIZE_CURSOR;
	}
	break;
		
	case 3: {
	    cursorIndex = Cursor.E_RESIZE_CURSOR;
	}
	break;
		
	case 4:	{
	    cursorIndex = Cursor.SE_RESIZE_CURSOR;
	}
	break;
	
	case 5:	{
	    cursorIndex = Cursor.S_RESIZE_CURSOR;
	}
	break;
	
	case 6:	{
	    cursorIndex = Cursor.SW_RESIZE_CURSOR;
	}
	break;
	
	case 7:	{
	    cursorIndex = Cursor.W_RESIZE_CURSOR;
	}
	break;
	} // end switch();
	
	return Cursor.getPredefinedCursor(cursorIndex);
    }
    
    /**
     * paint and paintHollow(g) do the same: they draw outlined handles in the current handle
     * color.
     */
    public void paint( Graphics g )
    {
		paintHollow( g, PaintUtils.s_selectionHandleColor );
    }
    
    public void paintHollow( Graphics g )
    {
		paintHollow( g, PaintUtils.s_selectionHandleColor );
    }
    
    public void paintSolid( Graphics g )
    {
		paintSolid( g, PaintUtils.s_selectionHandleColor );
    }
    
    public void paintSolid( Graphics g, Color color )
    {
    	if ( _handles != null )
    	{
    		g.setColor( color );
    		
    		Rectangle r = null;
    		for ( int i=0; i<_handles.length;i++ )
    		{
    			r = _handles[i];
    			g.fillRect( r.x, r.y, r.width, r.height );	
    		}
    	}
    }
    
    public void paintHollow( Graphics g, Color color )
    {
    	if ( _handles != null )
    	{
    		g.setColor( color );
    		
    		Rectangle r = null;
    		for ( int i=0; i<_handles.length;i++ )
    		{
    			r = _handles[i];
    			// drawRect covers width + 1 pixels, so the -1 makes the outline match the area
    			// paintSolid fills.
    			g.drawRect( r.x, r.y, r.width-1, r.height-1 );	
    		}
    	}
    }
	/**
	 * Each handle is tested as a copy grown by 3 pixels per side, an 11x11 zone, and _handles is
	 * left unchanged. Where zones overlap on small bounds, the lowest index wins. Returns -1 on no
	 * hit or when there are no handles.
	 */
	public int getHandleIndex(Point pt){
	    int index = -1;
		
	    if (_handles == null) {
		return index;
	    }
		
	    Rectangle r = null;
	    for ( int i=0; i<_handles.length;i++ )
	    {
	    	r = new Rectangle(_handles[i]);
	    	r.grow(3, 3);
	    	
	    	if (r.contains(pt)) {
		    index = i;
		    break;
		}
	    }
	    
	    return index;
    }
    
    /**
     * Union of the non-null handles; for example, the resize handles of (10,10,20,20) give
     * (8,8,25,25).
     */
    public Rectangle getBounds()
    {
	int top    = java.lang.Integer.MAX_VALUE;
	int left   = java.lang.Integer.MAX_VALUE;
	int right  = java.lang.Integer.MIN_VALUE;
	int bottom = java.lang.Integer.MIN_VALUE;
	
	Rectangle rBounds = null;
	for ( int i=0;i<_handles.length;i++){
	    rBounds = _handles[i];
	    
	    if (rBounds != null){
		top = Math.min(rBounds.y,top);
		left = Math.min(rBounds.x,left);
		
		int temp = rBounds.y + rBounds.height;
		bottom = Math.max(temp, bottom);
		
		temp = rBounds.x + rBounds.width;
		right = Math.max(temp, right);
		
	    }
	}
	
	return new Rectangle(left, top, right - left, bottom - top);
	
    }
}
