/*
 * Edits the length of one split view column or row. The title, label and error text come from the
 * model's mode name and mode attribute name, so one dialog serves both cases. An empty length is
 * accepted; otherwise it must parse as an integer and must not be the exact string "0". The value
 * is written to the SplitViewColRowModel only on OK.
 */
package com.obnonor.editors.ref.dialog;

import com.obnonor.editors.ref.model.SplitViewColRowModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SplitViewColRowDialog extends RefConfDialog {
	
	/**
	 * unit type
	 */
	private String _unitType;
	
	/**
	 * Current Split View Column or Row being edited
	 */
	private SplitViewColRowModel _colRowModel = null;
	
	private Text _length = null;
	
	/**
	 * SplitViewColRowDialog
	 * 
	 * @param parent
	 * @param project
	 * @param colRowModel
	 * @param unitType
	 * @param actionMode
	 */
	public SplitViewColRowDialog (Shell parent, IProject project, SplitViewColRowModel colRowModel, 
			String unitType, int actionMode) {
		super(parent);
		this._colRowModel = colRowModel;
		this._unitType = unitType;
		_actionMode = actionMode;
		
		_project = project;
	}
	
	/**
	 * Validation of length attribute of split view column/row
	 */
	protected void validateFields (){
		String leng = _length.getText();
		
		// The "0" check throws into the same catch as a parse failure, so "0" and "12a" get the
		// same message. An empty string skips the check entirely and leaves OK enabled.
		if (leng != null && leng.length() > 0) {
			try {
				Integer.parseInt(leng);
				
				if (leng.equals("0")) {
					throw (new NumberFormatException());
				}
				
			} catch (NumberFormatException e){	
				this.setErrorMessage(_colRowModel.getModeAttrName()+ " of " + _colRowModel.getModeName() + " must be an integer!");
				toggleOkButtonStatus(false);
				return;
			}
		}
		
		this.setErrorMessage(null);
		toggleOkButtonStatus(true);
	}
	
	 /**
     * Create content for dialog
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea (Composite parent) {
    	
    	// action mode 1 means editing an existing entry
    	final String title = (_actionMode == ACTION_MODE_EDIT ? "Edit" : "Add") + " a "
				+ _colRowModel.getModeName();
    	
		setTitle(title);
		setMessage("Fill the following items to set a " + _colRowModel.getModeName() + ".");
		
		this.getShell().setText(title);
		
		
		Composite area = new Composite (parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		// The label joins the attribute name with the unit type in parentheses, and the current
		// int length is turned into text by concatenation.
		_length = createLabelTextBindings(area, 
				_colRowModel.getModeAttrName() + "(" + _unitType + ")" ,_colRowModel.getLength()+"",true);
		
		return area;
    }
    
    /**
     * 
     * @see com.obnonor.editors.ref.dialog.RefConfDialog#buttonPressed(int)
     */
    protected void buttonPressed (int buttonId) {
    	if (buttonId == OK) {
			String leng = _length.getText();
			// Empty text leaves the model's length as it was instead of clearing it.
			if (leng != null && leng.length() > 0) {
				_colRowModel.setLength(Integer.parseInt(leng));
			}
		}
    	
    	super.buttonPressed(buttonId);
    }
}
