package com.obnonor.designer.wizards.layout.panes;

import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.xml.Element;

import java.awt.Rectangle;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 
 * Create properties pane for the Free designer pane.
 * It doesn't do much.
 * 
 */

public class FreePaneProperties extends PropertyManagersPane{

	public FreePaneProperties()
	{
		super();
	}

	/**
	 * Creates the FreePane item in the properties pane.
	 */
	public void create(Composite parent, String layoutName) {
		
		_layoutName = layoutName;
		///////////////setup the composite to show properties if some
		
		_composite = createPropertiesPane(parent);

		Label label = new Label(_composite, SWT.WRAP);
		label.setText(LayoutWizardMessages.free_pane_layout_properties_msg);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
	    gd.verticalSpan = 3;
	    gd.widthHint = 130;
		label.setLayoutData(gd);
		
		// This assumes the parent uses a StackLayout; any other layout throws a ClassCastException
		// here.
		StackLayout layout = (StackLayout)parent.getLayout();
		// This pane is made the visible top control at once, which no other pane here does in
		// create.
		layout.topControl = _composite;
	}

	public void componentAttributeChanged(ElementModel element, String attributeName, String attributeValue)
	{
		
	}

	public void displayProperties(ElementModel element)
	{
		_elementModel = element;
	}

	
	/*
	 * <p>
	 * 	Writes the position of each child of the given element
	 * 	as its x and y attributes.
	 * </p>
	 */
	public void applyProperties(ElementModel element) {
	
		if(element != null)
		{
			// Each child defaults to "0" plus the pixel suffix, used when it has no screen
			// element.
			String x = "0" + LayoutWizardMessages.px_suffix;
			String y = "0" + LayoutWizardMessages.px_suffix;
			
			// lets loop over all the children elements and find out what are their
			// layout properties
			Vector children = element.getChildren();
			Element screenElement;
			ElementModel tempElement;
			Rectangle bounds;
			for(int i=0; i < children.size(); i++)
			{
				tempElement = (ElementModel)children.elementAt(i);
				// getChildren is not assumed to leave out the element itself, so it is skipped
				// here.
				if(element != tempElement)
				{
					// the element itself should NOT get processed
					x = "0" + LayoutWizardMessages.px_suffix;
					y = "0" + LayoutWizardMessages.px_suffix;
					screenElement = tempElement.getScreenElement();
					// lets find out where the screen element actually occurs on the screen
					// need to get the bounds of the "screen element" not the draw
					if(screenElement != null)
					{
						bounds = tempElement.getDesigner().getBounds(screenElement);	
						// x and y are reset for each child, so a child without a screen
						// element gets zero.
						x = bounds.x + LayoutWizardMessages.px_suffix;
						y = bounds.y + LayoutWizardMessages.px_suffix;
					}
			
					// setAttribute is used rather than setAttributeFire, as in the other panes.
					tempElement.setAttribute(LayoutWizardMessages.x, x);
					tempElement.setAttribute(LayoutWizardMessages.y, y);
				}

			}
		}
	}
	
}
