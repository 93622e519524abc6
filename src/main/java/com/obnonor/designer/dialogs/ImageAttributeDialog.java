/*
 * Asks the user which of a set of image attribute names an image should be applied to, showing
 * each name with the element's current value. setElementModel and setImageAttributeNames must be
 * called before the dialog opens, since createDialogArea reads both. After OK, getAttributeName
 * returns the chosen name.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ImageAttributeDialog extends TitleAreaDialog {

	private static final String DIALOG_TITLE = "Select Image Attribute";
	private Combo _imageAttributes = null;
	private String[] _imageAttributeNames = null;
	private String _attributeName = "";
	private ElementModel _elementModel = null;

	public ImageAttributeDialog(Shell parentShell) {
		super(parentShell);

		setTitle(DIALOG_TITLE);
	}

	protected Control createDialogArea(Composite parent) {
		setMessage("Select the attribute to apply the image to.");
		setTitle(DIALOG_TITLE);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout());

		Label label = new Label(container, SWT.NONE);
		label.setText("Image Attributes");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gridData);

		_imageAttributes = new Combo(container, SWT.READ_ONLY);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		_imageAttributes.setLayoutData(gridData);

		addImageAttributes();
		return container;
	}

	/**
	 * Lists an empty or unset attribute by name only and a set one as name - value, for example
	 * src - logo.png.
	 */
	protected void addImageAttributes() {
		int size = _imageAttributeNames.length;
		for (int i = 0; i < size; i++) {
			String imageAttributeName = _imageAttributeNames[i];
			String imageAttributeValue = _elementModel.getAttribute(imageAttributeName);
			if ((imageAttributeValue == null) || (imageAttributeValue.length() == 0)) {
				_imageAttributes.add(imageAttributeName);
			}
			else {
				_imageAttributes.add(imageAttributeName + " - " + imageAttributeValue);
			}
		}
	}

	protected void okPressed() {
		// Cuts the label at its first space to recover the name, so src - logo.png gives src; with
		// nothing selected the read-only combo yields an empty string and the name stays empty.
		_attributeName = _imageAttributes.getText();
		int index = _attributeName.indexOf(" ");
		if (index != -1) {
			_attributeName = _attributeName.substring(0, index);
		}

		super.okPressed();
	}

	/**
	 * Fixed initial size of 400 by 210 pixels.
	 */
	public Point getInitialSize() {
		return new Point(400, 210);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText(DIALOG_TITLE);
	}

	public String getAttributeName() {
		return _attributeName;
	}

	public void setElementModel(ElementModel elementModel) {
		_elementModel = elementModel;
	}

	public void setImageAttributeNames(String[] imageAttributeNames) {
		_imageAttributeNames = imageAttributeNames;
	}
}
