/*
 * Provides the shared base for dialogs that edit a property value made of up to four parts.
 * Construction loads seven border icons, which close releases, and the window title comes from the
 * property's display name. A subclass builds the controls and must assign outputText. okPressed
 * copies that text, trimmed, into returnValue, which callers read through getReturnValue once the
 * dialog has ended. validate checks the text against the property's schema attribute, colours it
 * and switches the OK button on or off.
 */
package com.obnonor.designer.properties.fourdialogs;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.properties.ObnonorPropertyObject;
import com.obnonor.designer.properties.PropertyManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractFourDialog extends Dialog {

	private String title = null;

	/**
	 * Starts empty; setValue must be called before the dialog area is built, because subclasses
	 * read this field while creating their controls.
	 */
	protected String value = "";
	protected String returnValue;
	protected Text outputText;

	private PropertyObject propertyObject;

	private SchemaParser fSchemaParser;
	
	/**
	 * These images are created with the dialog object, before any shell exists, and are disposed
	 * in close, so they live from construction until close.
	 */
	protected Image border_bottom_image = ObnonorDesignerPlugin.getImageDescriptor("icons/fourmeasuredialogs/border_bottom.png").createImage();
	protected Image border_left_right_image = ObnonorDesignerPlugin.getImageDescriptor("icons/fourmeasuredialogs/border_left_right.png").createImage();
	protected Image border_left_image = ObnonorDesignerPlugin.getImageDescriptor("icons/fourmeasuredialogs/border_left.png").createImage();
	protected Image border_right_image = ObnonorDesignerPlugin.getImageDescriptor("icons/fourmeasuredialogs/border_right.png").createImage();
	protected Image border_top_bottom_image = ObnonorDesignerPlugin.getImageDescriptor("icons/fourmeasuredialogs/border_top_bottom.png").createImage();
	protected Image border_top_image = ObnonorDesignerPlugin.getImageDescriptor("icons/fourmeasuredialogs/border_top.png").createImage();
	protected Image border_all_image = ObnonorDesignerPlugin.getImageDescriptor("icons/fourmeasuredialogs/border_all.png").createImage();

	
	public AbstractFourDialog(Shell parentShell, ObnonorPropertyObject pObject) {
		// Takes the schema parser from the designer of the property's element, so pObject._element
		// must be set.
		this(parentShell, pObject._element.getDesigner().getUiSchemaParser(), pObject);
	}

	public AbstractFourDialog(Shell parentShell, SchemaParser schemaParser, PropertyObject pObject) {
		super(parentShell);
		fSchemaParser = schemaParser;
		title = pObject._displayName;
		propertyObject = pObject;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	public boolean close() {
		// The icons are released before the shell closes, because the shell does not own them.
		border_bottom_image.dispose();
		border_left_right_image.dispose();
		border_left_image.dispose();
		border_right_image.dispose();
		border_top_bottom_image.dispose();
		border_top_image.dispose();
		border_all_image.dispose();

		return super.close();
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getReturnValue() {
		return returnValue;
	}

	@Override
	protected void okPressed() {
		// The text is read before super.okPressed closes the shell, because the Text widget is
		// disposed with the shell.
		returnValue = outputText.getText().trim();
		super.okPressed();
	}

	/**
	 * Validate the output to check if it's suitable for the property to be
	 * applied to the element
	 */
	protected String validate(String output) {
		
		// isAttributeValid returns null when the output fits the attribute declaration; otherwise
		// it returns a message, which is also passed back to the caller.
		String errMsg = PropertyManager.isAttributeValid(fSchemaParser, propertyObject._xsdAttributeDeclaration, output);
		if (errMsg != null) {
			outputText.setForeground(outputText.getDisplay().getSystemColor(SWT.COLOR_RED));
			// getButton returns null until the button bar has been created, hence the null check.
			Button okButton = getButton(OK);
			if (okButton != null) {
				okButton.setEnabled(false);
			}
		} else {
			outputText.setForeground(outputText.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			Button okButton = getButton(OK);
			if (okButton != null) {
				okButton.setEnabled(true);
			}
		}
		return errMsg;
	}

	/**
	 * Group Types
	 */
	protected enum GroupType {
		/**
		 * Each constant names how many parts the output holds, from one value for every side up to
		 * four separate values.
		 */
		GROUP_ONE, GROUP_TWO, GROUP_THREE, GROUP_FOUR
	}
}
