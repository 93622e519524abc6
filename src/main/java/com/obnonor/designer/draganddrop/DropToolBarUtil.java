/*
 * Clears layout size and position from elements placed inside horizontal or vertical tool bars,
 * and tests whether an element is itself such a tool bar.
 */
package com.obnonor.designer.draganddrop;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

public class DropToolBarUtil {

	public static boolean removeStyleAttribute( ElementModel container, ElementModel target ) {
		
		boolean removed = false;
		
		// A container without a screen element is not treated as a tool bar, so nothing is removed
		// and false is returned.
		if ( container.getScreenElement() != null ) {
			String name = container.getScreenElement().getLocalName();
			
			//check the parent is tool bar component
			if ( name.equals( "horizontalToolBar" ) || name.equals( "verticalToolBar" ) )  {
				// Both the screen element and the file element lose width, height, x and y,
				// keeping the displayed and stored forms in step.
				target.getScreenElement().removeAttribute( "width" );
				target.getScreenElement().removeAttribute( "height" );
				target.getScreenElement().removeAttribute( "x" );
				target.getScreenElement().removeAttribute( "y" );
				target.getFileElement().removeAttribute( "width" );
				target.getFileElement().removeAttribute( "height" );
				target.getFileElement().removeAttribute( "x" );
				target.getFileElement().removeAttribute( "y" );
				removed = true;
			}
		}
		
		return removed;
	}
	
	//a batch operation of above removeStyleAttribute method
	public static void removeStyleAttribute( ElementModel container, Vector<ElementModel> targets ) {

		for( ElementModel target : targets ) {
			removeStyleAttribute( container, target );
		}
	}
	
	/**
	 * True only when the target's local name is horizontalToolBar or verticalToolBar.
	 */
	public static boolean isBelongToolBar( ElementModel container, ElementModel target ) {
		
		boolean isBelong = false;
		String name = target.getLocalName();
		
		//check the target is tool bar component
		if ( name.equals( "horizontalToolBar" ) || name.equals( "verticalToolBar" ) ) {
			isBelong = true;
		}

		return isBelong;
	}
}
