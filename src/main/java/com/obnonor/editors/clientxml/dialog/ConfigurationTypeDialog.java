/*
 * Modal dialog that asks which kind of configuration to create and returns the choice as a string
 * through getConfigurationType. The two entries of the read-only combo map by index to the two
 * type strings. The field keeps its initial value until the user picks an entry.
 */
package com.obnonor.editors.clientxml.dialog;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfigurationTypeDialog extends TitleAreaDialog
{
	
	/**
	 * The title of the dialog.
	 */
	private static final String CREATE_A_NEW_STYLE_STATE_TITLE = "Select the type of configuration to create.";
	
	private CCombo _configurationTypeCombo = null;
	
	/**
	 * Starts as the string for index 1, which matches the entry the combo shows at first, so
	 * reading it without any selection gives the standard configuration.
	 */
	private String _configurationType = "session-configuration";
	

	/**
	 * Creates a configuration type selection dialog.
	 * @param parent The parent shell of the dialog, or null if none
	 */
	public ConfigurationTypeDialog(Shell parent)
	{
		super(parent);
		setTitle(CREATE_A_NEW_STYLE_STATE_TITLE);
		
	}

	protected Control createDialogArea(Composite parent) {		
		
		setTitle(CREATE_A_NEW_STYLE_STATE_TITLE);
		
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		contents.setLayout(layout);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(contents, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		label.setText("Match Type:");
		
		_configurationTypeCombo = new CCombo(contents, SWT.READ_ONLY | SWT.BORDER);
		_configurationTypeCombo.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		_configurationTypeCombo.setLayoutData(gd);
		_configurationTypeCombo.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{}
			
			public void widgetSelected(SelectionEvent e)
			{
				// Index order follows intializeCombo: 0 is "Default Configuration" and 1 is
				// "Standard Configuration with rules"; any other index leaves the type unchanged.
				int index = _configurationTypeCombo.getSelectionIndex();
				if (index == 0)
				{
					_configurationType = "default-session-configuration";
				}
				else if (index == 1)
				{
					_configurationType = "session-configuration";
				}
			}
		});
		
		// Fills the combo after the listener is attached; the initial type relies on the field
		// default, which matches the text chosen there.
		intializeCombo(_configurationTypeCombo);
		
		return contents;
		
	}
	
	private void intializeCombo(CCombo combo)
	{
		combo.add("Default Configuration");
		combo.add("Standard Configuration with rules");

		// Shows the label for index 1 so the display agrees with the default _configurationType.
		combo.setText("Standard Configuration with rules");
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(CREATE_A_NEW_STYLE_STATE_TITLE);
	}

	public String getConfigurationType() {
		// Still valid after the dialog closes, since it reads the field rather than the disposed
		// combo.
		return _configurationType;
	}

}
