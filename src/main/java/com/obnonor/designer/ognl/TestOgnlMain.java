/*
 * Holds only an empty main method that does nothing when run.
 */
package com.obnonor.designer.ognl;

public class TestOgnlMain
{

	public static void main( String[] args )
	{
	}
}
