/*
 * Shows a dialog to add or edit one command-bar button, with its fields prefilled from a
 * CommandBarModel. Each validating field reruns validateFields on change, and OK stays disabled
 * until name, image and OnCommand are all filled. The Image button picks a project image file, and
 * the OnCommand button opens the event-handler wizard. The model is written only when OK is
 * pressed.
 */
package com.obnonor.editors.ref.dialog;

import com.obnonor.common.utils.NoProgressWizardDialog;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.editors.ref.model.CommandBarModel;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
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

public class CommandBarDialog extends RefConfDialog {

	/**
	 * Edited in place; its values change only in buttonPressed on OK, so Cancel leaves it as it
	 * was.
	 */
	private CommandBarModel _commandBarModel;
	
	private Text _name = null;
	
	private Text _text = null;
	
	private Text _tooltip = null;
	
	private CCombo _role = null;
	
	private Text _image = null;
	
	private Text _onCommand = null;
	
	/**
	 * actionModel selects ACTION_MODE_ADD or ACTION_MODE_EDIT and only affects the titles.
	 */
	public CommandBarDialog( Shell parentShell, IProject project, CommandBarModel commandBarModel, int actionModel ){
		super(parentShell);
		_commandBarModel = commandBarModel;
        _actionMode = actionModel;
        _project = project;
	}
	
	/**
	 * Checks run in a fixed order: name, then image, then OnCommand. The first empty field sets
	 * its message, disables OK and stops; when all three are set, the message clears and OK is
	 * enabled.
	 */
	protected void validateFields(){
		String name = _name.getText();
		String image = _image.getText();
		String onCommand = _onCommand.getText();
		
		if( name==null || name.length()==0){
			setErrorMessage("Please enter the name of command button.");
			toggleOkButtonStatus(false);
			return ;
		}
		if( image==null || image.length()==0 ){
			setErrorMessage("Please choose the image file for this button.");
			toggleOkButtonStatus(false);
			return ;
		}
		
		if( onCommand==null || onCommand.length()==0 ){
			setErrorMessage("Please set the OnCommand event for this button.");
			toggleOkButtonStatus(false);
			return ;
		}
		
		setErrorMessage(null);
		toggleOkButtonStatus(true);
	}
	
	protected Control createDialogArea(Composite parent){
        
        // The mode only changes the wording, for example "Edit a command button" or "Add a command
        // button".
        String title = ((_actionMode == ACTION_MODE_EDIT)? "Edit":"Add") + " a command button";
        
        setTitle( title );
        
        setMessage("Fill the following items to set a command button on the commandbar.");
        
        getShell().setText( title );
        
        Composite pageLayer = new Composite(parent,SWT.NONE); 
        // Three columns: label, field, button. Rows without a button span the field over two
        // columns.
        GridLayout gl = new GridLayout(3,false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        pageLayer.setLayout(gl);
        pageLayer.setLayoutData(new GridData(GridData.FILL_BOTH));

	    _name = createLabelTextBindings(pageLayer, "Name", _commandBarModel.getName(), true );
	    _text = createLabelTextBindings(pageLayer, "Text", _commandBarModel.getText(), true );
	    _tooltip = createLabelTextBindings(pageLayer, "Tooltip", _commandBarModel.getTooltip(), false );
	    
	    _image = createLabelTextButtonBindings(pageLayer, "Image", "Browse...",  _commandBarModel.getImage(), true, new SelectionListener(){

			public void widgetSelected( SelectionEvent e ){
		    	
		    	// A null result means nothing was chosen, and the field is left unchanged.
		    	String filepath = FileDialogWizard.chooseFile(new String[]{"gif","jpg","jpeg","png","tif"}, _project, false, true );
		    	
		    	if( filepath!=null ){
			    	// Stored paths always start with "/"; for example, "icons/save.png" becomes
			    	// "/icons/save.png".
			    	if( !filepath.startsWith("/") ){
			    		filepath = "/" + filepath;
			    	}
			    	
			    	_image.setText(filepath);
		    	}
		    	
	    	}
	    	public void widgetDefaultSelected( SelectionEvent e ){
	    	}
	    });
	    
	    
	    
	    // The empty first entry is what an unset role shows, since the helper selects items[0]
	    // when the value is empty.
	    _role = createLabelComboboxBindings(pageLayer, "Role", new String[]{"","ROLE_SUPERVISOR","ROLE_ADMIN","ROLE_USER","ROLE_TELLER" }, _commandBarModel.getRole(), true );
	    
	    _onCommand = createLabelTextButtonBindings(pageLayer, "OnCommand", "...",  _commandBarModel.getOnCommand(), true, new SelectionListener(){
		    	public void widgetSelected( SelectionEvent e ){
		    		// A temporary element is built from the model's saved values. Its onCommand is
		    		// then replaced with the field's current, possibly unsaved text, so the wizard
		    		// starts from what the user sees.
		    		ElementModel model = new ElementModel(null,null,new Designer(_project));
		    		model.setFileElement(_commandBarModel.modelToElement());
		    		model.setAttribute("onCommand", _onCommand.getText());
		    		
		    		
		    		EventModel eventModel = new EventModel(model);
		    		eventModel.setProject( _project );
		    		eventModel.setHandlerText(_onCommand.getText() );
		    		eventModel.setEvent("onCommand");

					
		    		EventHandlerWizard wizard = new EventHandlerWizard(eventModel);
		    		WizardDialog dialog = new NoProgressWizardDialog(getShell(),wizard);				
					dialog.setHelpAvailable(false);
					dialog.open();
					// The handler text is copied back only when the wizard ends with OK. The
					// parent shell is activated before this dialog, so this dialog ends up in
					// front.
					if (dialog.getReturnCode() == Window.OK) {
							_onCommand.setText(eventModel.getHandlerText());
							getParentShell().setActive();
							getShell().setActive();
					}

	    		}
	    		public void widgetDefaultSelected( SelectionEvent e ){
	    		}
	    });	    
	    return pageLayer;
	}

    /**
     * On OK, all six fields are copied into the model before the superclass closes the dialog; any
     * other button skips the copy.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            _commandBarModel.setImage(_image.getText());
            _commandBarModel.setName( _name.getText());
            _commandBarModel.setText( _text.getText());
            _commandBarModel.setRole( _role.getText() );
            _commandBarModel.setTooltip( _tooltip.getText() );
            _commandBarModel.setOnCommand( _onCommand.getText() );
        }

        super.buttonPressed(buttonId);
    }
}
