/*
 * Serves as the base for the reference-configuration dialogs. It builds label and field rows in
 * the subclasses' three-column grid and attaches modify listeners that rerun the subclass's
 * validateFields. It also enables or disables OK on that method's behalf. Subclasses set _project
 * and _actionMode in their constructors and must build their fields before createContents calls
 * validateFields.
 */
package com.obnonor.editors.ref.dialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class RefConfDialog
	extends TitleAreaDialog
{

    public static final int ACTION_MODE_ADD = 0;
    
    public static final int ACTION_MODE_EDIT = 1;

	protected IProject _project = null;

    protected int _actionMode;
    
    /**
     * OR'd into each browse button's style, so buttons follow the window's default orientation.
     */
    private int orientation = Window.getDefaultOrientation();
    
    public RefConfDialog( Shell parentShell ){
    	super(parentShell);
    	setHelpAvailable(false);
	}
	
	
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        // Validation runs only after super.createContents, when both the fields and the OK button
        // exist. It sets the initial message and OK state.
        validateFields();
        return contents;
    }
    
	protected abstract void validateFields();

    /**
     * Each validating widget gets its own instance, and every edit reruns the full validation.
     */
    protected class EditorChangeListener implements ModifyListener{
    	public void modifyText(ModifyEvent e) {
        	validateFields();
    	}
	}

	protected Text createLabelTextBindings( Composite parent, String label, String value, boolean bValidate ){
		Label infoLabel = new Label(parent,SWT.NONE);
		infoLabel.setText(label+":");
		
		Text text = new Text(parent,SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);
		// The text is filled before the listener is added, so prefilling does not run validation
		// before the OK button exists; a null value shows as empty.
		text.setText(value==null?"":value);
		
		if( bValidate ){
			text.addModifyListener(new EditorChangeListener());
		}
		return text;
	}
	
	/**
	 * Builds a one-column field plus a button. The caller's listener handles clicks, while
	 * validation is driven by the field's modify listener.
	 */
	protected Text createLabelTextButtonBindings( Composite parent, String label, String buttonLabel, String value, boolean bValidate, SelectionListener onSelectListener ){
		Label infoLabel = new Label(parent,SWT.NONE);
		infoLabel.setText(label+":");
		Text text = new Text(parent,SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL|GridData.VERTICAL_ALIGN_END));

		text.setText(value==null?"":value);
		
		if( bValidate ){
			text.addModifyListener(new EditorChangeListener());
		}
		
		// the button keeps a reference to its text field
		Button button = new Button(parent,SWT.FLAT|orientation);
		button.setText(buttonLabel);
		button.setData(text);
		button.addSelectionListener(onSelectListener);
		return text;
	}
	
	protected CCombo createLabelComboboxBindings( Composite parent, String label, String[] items, String value, boolean bValidate ){

		Label infoLabel = new Label(parent,SWT.NONE);
		infoLabel.setText(label+":");
		
		// The combo is read-only, so only listed items can be chosen.
		CCombo combo = new CCombo(parent,SWT.BORDER|SWT.READ_ONLY);
		combo.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		combo.setLayoutData(gd);
		
		combo.setItems( items );
		// The value is applied only when bValidate is true. An empty or null value selects
		// items[0]; for example, an empty role selects "".
		if( bValidate ){
		    if( value==null || value.length()==0 ){
			    if( items[0]!=null ){
				    combo.setText(items[0]);
			    }
		    }else{
			    combo.setText(value);
		    }
		    combo.addModifyListener(new EditorChangeListener());
		}
		return combo;
	}

    /**
     * getButton returns the OK button only once the button bar has been created, which is why
     * validation waits until createContents.
     */
    protected void toggleOkButtonStatus( boolean enabled ){
       getButton( IDialogConstants.OK_ID ).setEnabled(enabled);	
    }
}
