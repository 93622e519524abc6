/*
 * Handles a file dropped on a visual editor element. If the file is an image and the UI schema
 * lists image attributes for the element's name, a dialog picks one, and the app-relative path is
 * written to it with `setAttributeFire`. Cancelling the dialog leaves the element unchanged.
 */
package com.obnonor.designer.views.visualeditor;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.dialogs.ImageAttributeDialog;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class ImageDropHandler implements IFileDropHandler {

	public void drop(ElementModel element,IFile file) {
		
		String ioFilename = FileUtil.convertFileToAppRelativeString(file);
		
		ImageAttributeDialog dialog = new ImageAttributeDialog(Display.getCurrent().getActiveShell());
		
		SchemaParser uiParser = element.getDesigner().getUiSchemaParser();
		String nodeName = element.getLocalName();
		String[] imageAttributeNames = uiParser.getImageAttributeNames(nodeName);
		
		// A valid image on an element with image attributes opens the dialog. A valid image on an
		// element without any shows an error. A file that fails validation is ignored with no
		// message.
		if(validateImage(ioFilename) && imageAttributeNames.length != 0){
			dialog.setElementModel(element);
			dialog.setImageAttributeNames(imageAttributeNames);
			
			if (dialog.open() == IDialogConstants.OK_ID) {
				element.setAttributeFire(dialog.getAttributeName(),ioFilename);
			}
		}
		else if(validateImage(ioFilename) && imageAttributeNames.length == 0){
			SafeMessageDialog.errorMessage("Obnonor Studio - Drop Error","No images attribute exists for the component (" + nodeName + ")");
		}
	}
	
	/**
	 * Checks only the text from the last dot on, case-sensitively. For example, "img/logo.jpg"
	 * gives ".jpg" and passes, while "logo.JPG", "logo.png" and "logo" fail.
	 */
	private static boolean validateImage(String ioFilename){
		boolean valid = false;
		
		int dot = ioFilename.lastIndexOf(".");
		
		if(dot > -1){
			String ext = ioFilename.substring(dot);
			
			if(ext.equals(".gif") || ext.equals(".jpg")){
				valid = true;
			}
		}
		
		return valid;
	}
}
