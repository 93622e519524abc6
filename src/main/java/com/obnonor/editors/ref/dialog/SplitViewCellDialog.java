/*
 * Edits a split view cell's name and length. The length is labelled as height or width according
 * to the parent split view's direction, and the label shows the unit type. validateFields requires
 * a name and, when a length is typed, an integer other than "0". buttonPressed copies the values
 * into the SplitViewCellModel on OK.
 */
package com.obnonor.editors.ref.dialog;

import com.obnonor.editors.ref.model.SplitViewCellModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SplitViewCellDialog extends RefConfDialog{

	/**
	 * unit type
	 */
	private String _unitType;
	
	/**
	 * direction of parent split view
	 */
	private String _direction;
	
	/**
	 * Current Split View Cell being edited
	 */
	private SplitViewCellModel _cellModel = null;
	
	private Text _name = null;
	
	private Text _length = null;
	/**
	 * SplitViewCellDialog
	 * 
	 * @param parent
	 * @param project
	 * @param cellModel
	 * @param unitType
	 * @param direction
	 * @param actionMode
	 */
	public SplitViewCellDialog (Shell parent, IProject project, SplitViewCellModel cellModel, String unitType,
			String direction, int actionMode){
		super(parent);
		this._cellModel = cellModel;
		this._unitType = unitType;
		this._direction = direction;
		_actionMode = actionMode;		
		_project = project;
	}
	
	/**
	 * Validation of length attribute of split view cell
	 */
	protected void validateFields (){
		String name = _name.getText();
		String leng = _length.getText();
		
		if (name == null || name.length() == 0) {
			this.setErrorMessage("Please enter the name of split view cell.");
			toggleOkButtonStatus(false);
			return;
		}

		// An empty length is accepted. Otherwise "abc" fails parseInt, "0" is turned into the same
		// NumberFormatException by the explicit check, and "120" passes, so both kinds of failure
		// share one error message.
		if (leng != null && leng.length() > 0) {
			try {
				Integer.parseInt(leng);
				
				if (leng.equals("0")) {
					throw (new NumberFormatException());
				}
			} catch (NumberFormatException e){	
				this.setErrorMessage("Value of " + (_direction.equals("vertical")?"height":"width") + " must be an integer!");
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
    	final String title = (_actionMode == ACTION_MODE_EDIT ? "Edit" : "Add") + " a split view cell";
    	
		setTitle(title);
		setMessage("Fill the following items to set a split view cell.");
		
		this.getShell().setText(title);
		
		
		Composite area = new Composite (parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		_name = createLabelTextBindings(area, "Name", _cellModel.getName(),true);
		String lengthType;
		// "horizontal" gives a Height label and any other direction a Width label, for example
		// "Width(px)" when the unit type is px.
		if (_direction.equals("horizontal")){
			lengthType = "Height";
		}else{
			lengthType = "Width";
		}
		// The int length becomes text through string concatenation, so a stored 0 appears as "0".
		_length = createLabelTextBindings(area, 
				lengthType+"(" + _unitType + ")",_cellModel.getLength()+"",true);
		
		return area;
    }
    
    /**
     * 
     * @see com.obnonor.editors.ref.dialog.RefConfDialog#buttonPressed(int)
     */
    protected void buttonPressed (int buttonId) {
    	if (buttonId == OK) {
			_cellModel.setName(_name.getText());
			String leng = _length.getText();
			// An empty length leaves the model's stored length unchanged rather than resetting it.
			// The name is written on every OK, even when empty.
			if (leng != null && leng.length() > 0) {
				_cellModel.setLength(Integer.parseInt(leng));
			}
		}
    	
    	super.buttonPressed(buttonId);
    }
}
