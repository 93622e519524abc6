/*
 * Holds a two-dimensional point whose x and y values each carry a unit string, empty unless given.
 */
package com.obnonor.visualeditor.element;

public class Coordinate{
	public double x=(double)0;
	public double y=(double)0;
	public String xUnit="";
	public String yUnit="";
	
	public Coordinate(double x, double y) {
	super();
	this.x = x;
	this.y = y;
	}
	
	public Coordinate(double x, double y, String xUnit, String yUnit) {
	this(x,y);
	this.xUnit = xUnit;
	this.yUnit = yUnit;
	}
}
