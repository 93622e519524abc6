/*
 * A GEF template palette entry with two extra values, a ui-component flag and a visual-delegate
 * string, both set through their setters from the constructor.
 */
package com.obnonor.designer.palette.factories;

import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.jface.resource.ImageDescriptor;

public class AjaxPaletteTemplateEntry extends PaletteTemplateEntry {

	/**
	 * Used as an XML attribute name; the ajax factory writes the ui-component default under this
	 * key.
	 */
	public static final String UI_COMPONENT = "uiComponent";
	public static final String VISUAL_DELEGATE_ATTRIBUTE = "visualDelegate";
	private boolean uiComponent ;
	private String visualDelegate ;
	public AjaxPaletteTemplateEntry(String label, String shortDesc,
			Object template, ImageDescriptor smallIcon,
			ImageDescriptor largeIcon , boolean uiComponent , String visualDelegate)
	{
		super(label, shortDesc, template, smallIcon, largeIcon);
		setUiComponent(uiComponent);
		setVisualDelegate(visualDelegate);
	}
	
	public boolean isUiComponent() {
		return uiComponent;
	}
	public void setUiComponent(boolean uiComponent) {
		this.uiComponent = uiComponent;
	}
	public String getVisualDelegate() {
		return visualDelegate;
	}
	public void setVisualDelegate(String visualDelegate) {
		this.visualDelegate = visualDelegate;
	}

}
