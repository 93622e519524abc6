/*
 * Edits one status bar panel: its name, text, width, alignment and image path. validateFields
 * requires a name and a width, checking the name first. The Browse button picks an image file from
 * the project and adds a leading slash to its path when needed. buttonPressed copies all five
 * fields into the StatusBarModel only when OK is pressed.
 */
package com.obnonor.editors.ref.dialog;

import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.editors.ref.model.StatusBarModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StatusBarDialog extends RefConfDialog {

	/**
	 * Current StatusBar being edited
	 */
	private StatusBarModel _statusBarModel = null;
	
	/**
	 * StatusBar text fields
	 */
	private Text _name = null;
	
	private Text _text = null;
	
	private Text _image = null;
		
	/**
	 * StatusBar dropdown
	 */
	private CCombo _alignment = null;
	
	private Text _width = null;
	
	/**
	 * Dialog
	 * 
	 * @param parent
	 * @param project
	 * @param e
	 * @param actionMode
	 */
	public StatusBarDialog (Shell parent, IProject project, StatusBarModel e, int actionMode) {
		super (parent);
		
		this._statusBarModel = e;
		
		_actionMode = actionMode;
		
		_project = project;
	}
	
	/**
	 * Validation
	 */
	protected void validateFields () {
		String nameError = _name.getText();
		// Despite their names, these hold the raw field text, not error messages.
		String widthError = _width.getText();
		
		if (nameError == null || nameError.length() == 0) {
			this.setErrorMessage("Please enter the name of status panel.");			
			toggleOkButtonStatus(false);
			return;
		} 
		// Width only has to be non-empty. It is not parsed, so any text such as "auto" passes and
		// is stored as a string.
		if (widthError == null || widthError.length() == 0) {
			this.setErrorMessage("Please enter the width of status panel.");			
			toggleOkButtonStatus(false);
			return;
			} 
		
		this.setErrorMessage(null);		
		toggleOkButtonStatus(true);
	}

    /**
     *  
     * @see com.obnonor.editors.ref.dialog.RefConfDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea (Composite parent) {
    	    	
    	// action mode 1 means editing an existing entry
    	final String title = (_actionMode == ACTION_MODE_EDIT ? "Edit" : "Add") + " a status panel";
    	
		setTitle(title);
		setMessage("Fill the following items to set a status panel on the statusbar.");
		
		this.getShell().setText(title);
		
		
		Composite area = new Composite (parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		_name = createLabelTextBindings(area, "Name", _statusBarModel.getName(), true);
		_text = createLabelTextBindings(area, "Text", _statusBarModel.getText(), false);
		_width = createLabelTextBindings(area, "Width", _statusBarModel.getWidth(), true);
		
		// Alignment is offered as left, center or right and stored as the combo's text.
		_alignment = createLabelComboboxBindings(area, "Alignment", 
				new String[] {"left", "center", "right"}, 
				_statusBarModel.getAlignment(),true);
		
		_image = createLabelTextButtonBindings(area, "Image", "Browse...", 
				_statusBarModel.getImage(),false, new SelectionListener (){

					public void widgetSelected(SelectionEvent arg0) {
						// Only gif, jpg, jpeg, png and tif files are offered. A null result leaves
						// the field unchanged.
						String path = FileDialogWizard.chooseFile (new String[] {"gif", "jpg", "jpeg", "png", "tif"}, 
								_project, false, true);
						
						if (path != null) {
							// Paths are given a leading slash, so a returned "icons/logo.png"
							// becomes "/icons/logo.png", while a path that already starts with "/"
							// is kept as it is.
							if (!path.startsWith("/"))
								path = "/" + path;
							_image.setText(path);
						}
					}

					public void widgetDefaultSelected(SelectionEvent arg0) {
						
					}
			
		});
				
		return area;
    }

	/**
     * 
     * @see com.obnonor.editors.ref.dialog.RefConfDialog#buttonPressed(int)
     */
    protected void buttonPressed (int buttonId) {
    	// Text and image are not validated, so they may be stored empty. Width is stored as text.
    	if (buttonId == OK) {
			_statusBarModel.setImage(_image.getText());
			_statusBarModel.setName(_name.getText());
			_statusBarModel.setText(_text.getText());
			_statusBarModel.setAlignment(_alignment.getText());
			_statusBarModel.setWidth(_width.getText());
		}
    	
    	super.buttonPressed(buttonId);
    }
}
