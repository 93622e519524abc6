/*
 * Holds grid visibility, snap-to-grid enablement and the horizontal and vertical grid spacing;
 * paintGrid reads the spacing.
 */
package com.obnonor.plugin.visualeditor.misc;

public class SnapToGridSettings
{
    boolean	_showGrid, 
		_snapToGridEnabled;
    
    /**
     * Spacing defaults to 50 pixels per axis; the setters accept any value, but paintGrid needs
     * both to be positive.
     */
    int	_spacingX = 50,
    	_spacingY = 50;
        
    public SnapToGridSettings()
    {
    	super();
    	
		// Both flags start false, so a new settings object neither shows the grid nor snaps.
		_showGrid          = false;
		_snapToGridEnabled = false;
    }

    public void setShowGrid(boolean show)
    {
		_showGrid = show;
    }
    
    public boolean isGridShowing()
    {
    	return _showGrid;
    }
    
    public void setSnapToGridEnabled(boolean enabled)
    {
    	_snapToGridEnabled = enabled;
    }
    
    public boolean isSnapToGridEnabled()
    {
    	return _snapToGridEnabled;	
    }
    
    public void setSnapToGridSpacing(int x, int y)
    {
    	_spacingX = x;
    	_spacingY = y;
    }
    
    public void setSnapToGridSpacingX(int x)
    {
    	_spacingX = x;
    }
    
    public int getSnapToGridSpacingX()
    {
    	return _spacingX;
    }
    
    public void setSnapToGridSpacingY(int y)
    {
    	_spacingY = y;
    }
    
    public int getSnapToGridSpacingY()
    {
    	return _spacingY;
    }
}
