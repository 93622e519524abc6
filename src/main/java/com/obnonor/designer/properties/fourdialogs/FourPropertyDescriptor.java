/*
 * Property descriptor whose button opens a four-part editor chosen by the property's type string,
 * passes it the current value, and returns the dialog's result on OK or the unchanged current
 * value otherwise. Types it does not recognise return the current value without opening a dialog.
 */
package com.obnonor.designer.properties.fourdialogs;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.properties.ButtonPropertyDescriptor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FourPropertyDescriptor extends ButtonPropertyDescriptor{
	
	private PropertyObject propertyObject = null;
	private SchemaParser fSchemaParser;
	
	public FourPropertyDescriptor(SchemaParser fSchemaParser,PropertyObject po, String fileURL) {
		super(po, fileURL);
		this.fSchemaParser = fSchemaParser;
		this.propertyObject = po;
	}


	/**
	 * Opens the dialog matching the property's type.
	 */
	@Override
	protected Object openDialogBox(String value){
		Object returnObj = null;
		Shell shell = Display.getCurrent().getActiveShell();
		Object initialV = propertyObject.getPropertyValue();
		AbstractFourDialog d;
		// Both measure types share one dialog; the integer type runs it in Nxml mode, with comma
		// separators and "px" units.
		if (propertyObject._type.equals("four-color-attribute-type"))
			d = new FourColorDialog(shell,fSchemaParser,propertyObject);
		else if (propertyObject._type.equals("four-borderStyle-attribute-type"))
			d = new FourBorderStyleDialog(shell,fSchemaParser,propertyObject);
		else if (propertyObject._type.equals("four-measure-attribute-type"))
			d = new FourMeasureDialog(shell,fSchemaParser,propertyObject,false);
		else if (propertyObject._type.equals("integer4-attribute-type")) {
			d = new FourMeasureDialog(shell,fSchemaParser,propertyObject,true);
		}
		else
			return initialV;		
		
		// A null current value becomes "", which the measure dialog parses as one empty part.
		if (initialV != null){
			d.setValue((String)initialV);
		}else{
			d.setValue("");
		}
		// Cancelling or closing the dialog keeps the initial value.
		if (d.open() == Dialog.OK) {
			returnObj = d.getReturnValue();
		}else{
			returnObj = initialV;
		}
		return returnObj;		
	}
}
