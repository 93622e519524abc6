/*
 * Edits one shortcut key entry: a key code, an optional role and an OnCommand handler.
 * createDialogArea builds the three fields from the ShortcutKeyModel. validateFields turns OK off
 * until the key code and the handler text are both non-empty. buttonPressed writes the field
 * values back into the same model object, and only when OK is pressed. The "..." button opens an
 * event-handler wizard seeded from the current model and handler text, and copies the wizard's
 * handler text into the field when the wizard finishes with OK.
 */
package com.obnonor.editors.ref.dialog;

import com.obnonor.common.utils.NoProgressWizardDialog;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.editors.ref.model.ShortcutKeyModel;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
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

public class ShortcutKeyDialog extends RefConfDialog {

	/**
	 * Current ShortcutKey being edited
	 */
	private ShortcutKeyModel shortcutKeyModel = null;
	
	/**
	 * ShortcutKey text fields
	 */
	private Text _keyCode = null;

	/**
	 * ShortcutKey role dropdown
	 */
	private CCombo _role = null;
	
	/**
	 * ShortcutKey text fields
	 */
	private Text _onCommand = null;
	
	/**
	 * Dialog
	 * 
	 * @param parent
	 * @param project
	 * @param ShortcutKeyModel
	 * @param actionMode
	 */
	public ShortcutKeyDialog (Shell parent, IProject project, ShortcutKeyModel ShortcutKeyModel, int actionMode) {
		super (parent);
		
		this.shortcutKeyModel = ShortcutKeyModel;
		
		_actionMode = actionMode;
		
		_project = project;
	}
	
	/**
	 * Dialog
	 * 
	 * @param parent
	 */
	public ShortcutKeyDialog (Shell parent) {
		super(parent);		
	}
	
	/**
	 * Validation
	 */
	protected void validateFields () {
		String keyCode = _keyCode.getText();
		String onCommand = _onCommand.getText();
		
		// Checks run in order and stop at the first failure, so an empty key code is reported even
		// when the handler is also empty. Only when both pass is the message cleared and OK
		// enabled.
		if (keyCode == null || keyCode.length() == 0) {
			this.setErrorMessage("Please enter the key code.");			
			
			toggleOkButtonStatus(false);
			return;
		} else if (onCommand == null || onCommand.length() == 0) {
			this.setErrorMessage("Please set the OnCommand event for ShortcutKey.");			
			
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
    	final String title = (_actionMode == ACTION_MODE_EDIT ? "Edit" : "Add") + " a shortcut key";
    	
		setTitle(title);
		setMessage("Fill the following items to set a shortcut key.");
		
		this.getShell().setText(title);
		
		
		Composite area = new Composite (parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		_keyCode = createLabelTextBindings(area, "keyCode", shortcutKeyModel.getKey(), true);
		
		// The leading empty entry lets the role be left blank. Whatever text the combo shows is
		// stored as the role on OK.
		_role = createLabelComboboxBindings(area, "Role", 
				new String[] {"", "ROLE_SUPERVISOR", "ROLE_ADMIN", "ROLE_USER", "ROLE_TELLER"}, 
				shortcutKeyModel.getRole(), true);

		_onCommand = createLabelTextButtonBindings(area, "OnCommand", "...", shortcutKeyModel.getOnCommand(), 
				true, new SelectionListener (){

					public void widgetSelected(SelectionEvent arg0) {
						// A temporary element model is built from the shortcut key's element form,
						// with the currently typed handler text as its onCommand attribute, so the
						// wizard starts from what is in the field rather than the last saved
						// value.
						ElementModel model = new ElementModel (null, null, new Designer(_project));
						model.setFileElement(shortcutKeyModel.modelToElement());
						model.setAttribute("onCommand",_onCommand.getText());
						
						EventModel eventModel = new EventModel(model);
						eventModel.setProject(_project);
						eventModel.setHandlerText(_onCommand.getText());
						eventModel.setEvent("onCommand");
						
						EventHandlerWizard newWizard = new EventHandlerWizard (eventModel);
						
						WizardDialog newDlg = new NoProgressWizardDialog (getShell(), newWizard );
						newDlg.setHelpAvailable(false);
						newDlg.open();			
						
						// On Cancel the field keeps its text. On OK the parent shell is activated
						// first and this dialog's shell last, so this dialog is the one left
						// active after the wizard closes.
						if ( newDlg.getReturnCode() == Dialog.OK ) {
							_onCommand.setText(eventModel.getHandlerText());
							
							getParentShell().setActive();
							getShell().setActive();
						}
					}

					public void widgetDefaultSelected(SelectionEvent arg0) {}
			
		});
				
		return area;
    }

	/**
     * 
     * @see com.obnonor.editors.ref.dialog.RefConfDialog#buttonPressed(int)
     */
    protected void buttonPressed (int buttonId) {
    	// Model fields are written only on OK, and before the superclass handles the button, so
    	// Cancel leaves the model as it was.
    	if (buttonId == OK) {
			shortcutKeyModel.setKey(_keyCode.getText());
			shortcutKeyModel.setRole(_role.getText());
			shortcutKeyModel.setOnCommand(_onCommand.getText());
		}
    	
    	super.buttonPressed(buttonId);
    }
}
