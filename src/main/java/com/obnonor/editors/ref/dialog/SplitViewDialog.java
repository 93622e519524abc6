/*
 * Edits a split view table's name and its direction, offered as horizontal or vertical.
 * validateFields only demands a non-empty name. buttonPressed copies both values into the
 * SplitViewModel on OK, before the superclass handles the button.
 */
package com.obnonor.editors.ref.dialog;

import com.obnonor.editors.ref.model.SplitViewModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SplitViewDialog extends RefConfDialog {

	/**
	 * Current Split View being edited
	 */
	private SplitViewModel _viewModel = null;

	private Text _name = null;
	
	private CCombo _direction = null;
	
	/**
	 * SplitViewDialog
	 * 
	 * @param shell
	 * @param project
	 * @param viewModel
	 * @param actionMode
	 */
	public SplitViewDialog(Shell shell, IProject project, SplitViewModel viewModel, int actionMode) {
		super(shell);
		this._viewModel = viewModel;
		_actionMode = actionMode;
		_project = project;
	}
	
	/**
	 * Validation
	 */
	protected void validateFields() {
		String name = _name.getText();
		
		// Only the name is checked; the direction combo's text is not validated here.
		if (name == null || name.length() == 0) {
			this.setErrorMessage("Please enter the name of split view table.");
			toggleOkButtonStatus(false);
			return;
		}
		
		this.setErrorMessage(null);
		toggleOkButtonStatus(true);
	}
	
	 /**
     * Create content for dialog
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
    	// action mode 1 means editing an existing entry
    	final String title = (_actionMode == ACTION_MODE_EDIT ? "Edit" : "Add") + " a split view table";
		
		setTitle(title);
		setMessage("Fill the following items to set a split view table.");
		
		this.getShell().setText(title);
		
		Composite area = new Composite (parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		_name = createLabelTextBindings(area, "Name", 
				_viewModel.getName(), true);
		
		// The offered strings match the literals that SplitViewCellDialog tests when it chooses
		// between height and width.
		_direction = createLabelComboboxBindings(area, "Direction",
				new String[] {"horizontal", "vertical"},
				_viewModel.getDirection(),true);
		
		
		return area;
    } 
    
    /**
     * 
     * @see com.obnonor.editors.ref.dialog.RefConfDialog#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId) {
    	if (buttonId == OK) {
			// Both values are copied as the raw widget text, with no trimming.
			_viewModel.setName(_name.getText());			
			_viewModel.setDirection(_direction.getText());			
		}
    	
    	super.buttonPressed(buttonId);
    }
    
}
