/*
 * Shows a dialog to add or edit one menu entry. The entry's kind (container, item or custom) is
 * read from the MenuModel once and never changes. The kind sets the title wording, which fields
 * are checked, and whether the last row is an OnCommand handler or an XAL file chooser. Only the
 * widget for that kind exists, and on OK only its value is written back along with the common
 * fields.
 */
package com.obnonor.editors.ref.dialog;

import com.obnonor.common.utils.NoProgressWizardDialog;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.editors.ref.model.MenuModel;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.text.MessageFormat;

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

public class MenuDialog
	extends RefConfDialog
{
	
	/**
	 * Kind codes compared with MenuModel.getMenuType(); any other value is worded just as "menu".
	 */
	public static final	int		MENU_TYPE_CONTAINER	= 0;
	
	public static final	int		MENU_TYPE_ITEM	= 1;

	public static final int		MENU_TYPE_CUSTOM = 2;
	
	private static final String	MENU_TYPE_ITEM_TITLE = "menu item";
	
	private static final String	MENU_TYPE_CUSTOM_TITLE = "custom menu";
	
	private static final String	MENU_TYPE_CONTAINER_TITLE = "menu container";
	
	private static final String	DEFAULT_ACTION_TITLE = "menu";
	
	private MenuModel _menuModel;
	
	private int _menuType;
	
	private Text _name = null;
	
	private Text _text = null;
	
	private Text _tooltip = null;
	
	private CCombo _role = null;
	
	private Text _image = null;
	
	private Text _onCommand = null;
	
	private Text _customFile = null;
	
	
	public MenuDialog( Shell parentShell, IProject project,MenuModel menuModel , int actionMode ){
		super(parentShell);
		_menuModel = menuModel;
		// Captured once here; the dialog never changes it and writes it back unchanged on OK.
		_menuType = menuModel.getMenuType();
        _actionMode = actionMode;
        _project = project;
	}

    /**
     * Maps a kind to the wording used in titles and messages; for example, 2 gives "custom menu"
     * and 7 gives "menu".
     */
    private  String getMenuTypeTitle( int menuType ){
    	String title = DEFAULT_ACTION_TITLE;
    	
    	switch( menuType ){
    		case MENU_TYPE_CUSTOM:
    			title = MENU_TYPE_CUSTOM_TITLE;
    			break;
    		case MENU_TYPE_ITEM:
    			title = MENU_TYPE_ITEM_TITLE;
    			break;
    		case MENU_TYPE_CONTAINER:
    			title = MENU_TYPE_CONTAINER_TITLE;
    			break;
    	}
    	return title;
    }

	private String getCurrentMenuTypeTitle(){
		return getMenuTypeTitle( _menuType );
	}
	
	protected void validateFields(){
		// Starts from a valid state, so any check that fails below overrides it.
		setErrorMessage(null);
		toggleOkButtonStatus(true);
		
		// The local named onCommand holds the Text field's value, so the second check is on Text.
		// Image and OnCommand are never required here.
		String onCommand = _text.getText();
		String name = _name.getText();

		if( name==null || name.length()==0){
			// The message names the kind, for example "Please enter the name of menu item."
			setErrorMessage(MessageFormat.format("Please enter the name of {0}.", new String[]{getCurrentMenuTypeTitle()} ) );
			toggleOkButtonStatus(false);
			return ;
		}
		if( onCommand==null || onCommand.length()==0 ){
			setErrorMessage(MessageFormat.format("Please enter the text of {0}.", new String[]{getCurrentMenuTypeTitle()} ) );
			toggleOkButtonStatus(false);
			return ;
		}

		// _customFile exists only for custom menus, so this check runs only for that kind.
		if( _menuType==MENU_TYPE_CUSTOM ){
			String xal = _customFile.getText();
			if( xal==null || xal.length()==0 ){
				setErrorMessage(MessageFormat.format("Please choose the file of {0}.", new String[]{getCurrentMenuTypeTitle()} ) );
				toggleOkButtonStatus(false);
				return ;
			}
		}
	}
	
	protected Control createDialogArea(Composite parent){
        
        String title;
        // For example, editing a container gives "Edit a menu container" and adding an item gives
        // "Create a menu item".
        if( _actionMode == ACTION_MODE_EDIT ){
        	title = "Edit a " + getCurrentMenuTypeTitle();
        }else{
        	title = "Create a " + getCurrentMenuTypeTitle();
        }
        
        setTitle( title );
        
        setMessage("Fill the following items to set a " + getCurrentMenuTypeTitle() + "." );
        
        getShell().setText( title );
        
        Composite pageLayer = new Composite(parent,SWT.NONE); 
        GridLayout gl = new GridLayout(3,false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        pageLayer.setLayout(gl);
        pageLayer.setLayoutData(new GridData(GridData.FILL_BOTH));

	    _name = createLabelTextBindings(pageLayer, "Name", _menuModel.getName(), true );
	    _text = createLabelTextBindings(pageLayer, "Text", _menuModel.getText(), true );
	    _tooltip = createLabelTextBindings(pageLayer, "Tooltip", _menuModel.getTooltip(), false );
	    
	    // Unlike in the command bar dialog, editing the image does not trigger validation.
	    _image = createLabelTextButtonBindings(pageLayer, "Image", "Browse...",  _menuModel.getImage(), false, new SelectionListener(){

			public void widgetSelected( SelectionEvent e ){
		    	
		    	String filepath = FileDialogWizard.chooseFile(new String[]{"gif","jpg","jpeg","png","tif"}, _project, false, true );
		    	
		    	if( filepath!=null ){
			    	if( !filepath.startsWith("/") ){
			    		filepath = "/" + filepath;
			    	}
			    	
			    	_image.setText(filepath);
		    	}
		    	
	    	}
	    	public void widgetDefaultSelected( SelectionEvent e ){
	    	}
	    });
	    
	    
	    
	    _role = createLabelComboboxBindings(pageLayer, "Role", 
	        new String[]{ "","ROLE_SUPERVISOR","ROLE_ADMIN","ROLE_USER","ROLE_TELLER" }, 
	        	_menuModel.getRole(), true );
	    
	    // Containers and items get the OnCommand row; edits to it rerun validation only for menu
	    // items.
	    if( _menuType!=MENU_TYPE_CUSTOM ){
		    _onCommand = createLabelTextButtonBindings(pageLayer, "OnCommand", "...",  _menuModel.getOnCommand(), (_menuType==MENU_TYPE_ITEM), new SelectionListener(){
			    	public void widgetSelected( SelectionEvent e ){
			    		ElementModel model = new ElementModel(null,null,new Designer(_project));
			    		// As in the command bar dialog, the wizard works on a temporary element
			    		// built from the model, with onCommand set to the field's current text.
			    		model.setFileElement(_menuModel.modelToElement());
			    		model.setAttribute("onCommand", _onCommand.getText());
			    		
			    		
			    		EventModel eventModel = new EventModel(model);
			    		eventModel.setProject( _project );
			    		eventModel.setHandlerText(_onCommand.getText() );
			    		eventModel.setEvent("onCommand");
	
						
			    		EventHandlerWizard wizard = new EventHandlerWizard(eventModel);
			    		WizardDialog dialog = new NoProgressWizardDialog(getShell(),wizard);				
						dialog.setHelpAvailable(false);
						dialog.open();
						// Only an OK from the wizard copies the handler back. This dialog is then
						// reactivated after its parent, so it stays in front.
						if (dialog.getReturnCode() == Window.OK) {
								_onCommand.setText(eventModel.getHandlerText());
								getParentShell().setActive();
								getShell().setActive();
						}
	
			    	}
    		    	public void widgetDefaultSelected( SelectionEvent e ){
	    		    }
		    	});
		}else{
			// Custom menus instead get a validated XAL file row. Its browser accepts only "xal"
			// files and prefixes "/" just as the image path does.
			_customFile = createLabelTextButtonBindings(pageLayer, "XAL file", "Browse...",  _menuModel.getCustomFile(), true, 
				new SelectionListener(){
					public void widgetSelected( SelectionEvent e ){
						
						String filepath = FileDialogWizard.chooseFile(new String[]{"xal"},
									_project,false,true);
						
						if( filepath!=null ){
							if( !filepath.startsWith("/") ){
								filepath = "/" + filepath;
							}
						
							_customFile.setText(filepath);
						}
						
					}
					public void widgetDefaultSelected( SelectionEvent e ){
					}
				});
		}
	    return pageLayer;
	}

    /**
     * The type branch matches the one in createDialogArea, because the widget of the other branch
     * was never created and is null.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
        	_menuModel.setMenuType(_menuType);
            _menuModel.setImage(_image.getText());
            _menuModel.setName( _name.getText());
            _menuModel.setText( _text.getText());
            _menuModel.setRole( _role.getText() );
            _menuModel.setTooltip( _tooltip.getText() );
            if( _menuType==MENU_TYPE_CUSTOM ){
	            _menuModel.setCustomFile(_customFile.getText());
            }else{
	            _menuModel.setOnCommand( _onCommand.getText() );
            }
        }

        super.buttonPressed(buttonId);
    }
}
