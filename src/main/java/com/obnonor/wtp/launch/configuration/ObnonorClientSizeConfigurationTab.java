/*
 * Provides a launch-configuration tab where the user edits the client's initial width and height
 * and, when centring is turned off, its x and y position. createControl must run before
 * initializeFrom or performApply, because those two read and write the text fields and the
 * checkbox it builds. setDefaults stores 800 by 600 and centred. initializeFrom loads stored
 * values into the widgets, falling back to those sizes and to 50,50 for position. performApply
 * writes the widget text back as strings. Every text edit triggers validate, and the checkbox
 * toggles whether the position widgets are enabled.
 */
package com.obnonor.wtp.launch.configuration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaLaunchTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ObnonorClientSizeConfigurationTab extends JavaLaunchTab
{	
	/** Configuration attribute key. */
	static public final String CLIENT_WIDTH			= "client_width"; //$NON-NLS-1$
	static public final String CLIENT_HEIGHT		= "client_height"; //$NON-NLS-1$
	
	/**
	 * The position keys only matter when CLIENT_CENTERED is false. CLIENT_CENTERED is stored as a
	 * boolean; the other four keys hold strings.
	 */
	static public final String CLIENT_XPOS  	  	= "client_xpos"; //$NON-NLS-1$
	static public final String CLIENT_YPOS      	= "client_ypos"; //$NON-NLS-1$
	static public final String CLIENT_CENTERED   	= "client_centered"; //$NON-NLS-1$
	
	/**
	 * These widgets stay null until createControl runs.
	 */
	private Button _centered = null;
	private Text _width = null;
	private Text _height = null;
	private Label _xPosLabel = null;
	private Text _xPos = null;
	private Label _yPosLabel = null;
	private Text _yPos = null;
    
    /*
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent) 
	{				
		Composite resultPanel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout  = new GridLayout();
		resultPanel.setLayout(gridLayout);
		
		createVerticalSpacer(resultPanel, 1);
		
		Label label = new Label(resultPanel, SWT.LEFT);
		label.setText("Initial client width:");
		label.setLayoutData(new GridData());
		
		_width = new Text(resultPanel, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		_width.setLayoutData(data);
		_width.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent modifyEvent) 
			{
				validate();	
			}
		});
		
		label = new Label(resultPanel, SWT.LEFT);
		label.setText("Initial client height:");
		label.setLayoutData(new GridData());
		
		_height = new Text(resultPanel, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_height.setLayoutData(data);
		_height.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent modifyEvent) 
			{
				validate();	
			}
		});
		
		createVerticalSpacer(resultPanel, 1);
		
		_centered = new Button(resultPanel, SWT.CHECK );
		_centered.setText("Initially center client");
		_centered.setLayoutData(new GridData());
		// The box starts checked to match the centred default, which is why the position widgets
		// below are created disabled.
		_centered.setSelection(true);
		_centered.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// enabledWidgets inverts its argument, so checking the box disables the position
				// widgets and unchecking it enables them.
				enabledWidgets(_centered.getSelection());
				validate();
				updateLaunchConfigurationDialog();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		});
		
		_xPosLabel = new Label(resultPanel, SWT.LEFT);
		_xPosLabel.setText("Client X Position:");
		_xPosLabel.setLayoutData(new GridData());
		_xPosLabel.setEnabled(false);
		
		_xPos = new Text(resultPanel, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_xPos.setLayoutData(data);
		_xPos.setEnabled(false);
		_xPos.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent modifyEvent) 
			{
				validate();	
			}
		});
		
		_yPosLabel = new Label(resultPanel, SWT.LEFT);
		_yPosLabel.setText("Client Y Position:");
		_yPosLabel.setLayoutData(new GridData());
		_yPosLabel.setEnabled(false);
		
		_yPos = new Text(resultPanel, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_yPos.setLayoutData(data);
		_yPos.setEnabled(false);
		_yPos.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent modifyEvent) 
			{
				validate();	
			}
		});
		
		setControl(resultPanel);
	}
	
	/*
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) 
	{	
		configuration.setAttribute(CLIENT_WIDTH, "800"); //$NON-NLS-1$
		configuration.setAttribute(CLIENT_HEIGHT, "600"); //$NON-NLS-1$
		configuration.setAttribute(CLIENT_CENTERED, true);
	}
	
	/*
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) 
	{
		try 
		{
			// These fallbacks match setDefaults and the defaults used when launch arguments are
			// built. A configuration without these keys therefore shows the values a launch would
			// use.
			_width.setText(configuration.getAttribute(CLIENT_WIDTH, "800")); //$NON-NLS-1$
			_height.setText(configuration.getAttribute(CLIENT_HEIGHT, "600")); //$NON-NLS-1$
			_xPos.setText(configuration.getAttribute(CLIENT_XPOS, "50")); //$NON-NLS-1$
			_yPos.setText(configuration.getAttribute(CLIENT_YPOS, "50")); //$NON-NLS-1$
			_centered.setSelection(configuration.getAttribute(CLIENT_CENTERED, true));
			// SWT's setSelection does not fire the selection listener, so the position widgets'
			// enabled state has to be synced here by hand.
			enabledWidgets(_centered.getSelection());
		} 
		catch (CoreException ce) 
		{
			// If a read fails partway, fields set before the failure keep their new text and later
			// ones keep their old text.
			ce.printStackTrace();
		}
	}
	
	/*
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) 
	{
		// Values are saved as raw text without parsing. The position is saved even while centring
		// is on.
		configuration.setAttribute(CLIENT_WIDTH, _width.getText());
		configuration.setAttribute(CLIENT_HEIGHT, _height.getText());
		configuration.setAttribute(CLIENT_XPOS, _xPos.getText());
		configuration.setAttribute(CLIENT_YPOS, _yPos.getText());
		configuration.setAttribute(CLIENT_CENTERED, _centered.getSelection());
	}
	
	/*
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() 
	{
		return "Intitial Size and Position";
	}
	
	public void validate()
	{
		// The checks run in the order width, height, x, y, and short-circuit && stops at the first
		// invalid field. Each isValidInt call sets or clears the error message, so only the first
		// failure is shown. For example, width "abc" shows "Please enter a valid width" and height
		// is never checked. The position fields are checked even when they are disabled.
		boolean allValid = isValidInt(_width, "Please enter a valid width") && isValidInt(_height, "Please enter a valid height");
		if (allValid)
		{
			allValid = isValidInt(_xPos, "Please enter a valid x position") && isValidInt(_yPos, "Please enter a valid y position");
		}
	}
	
	/**
	 * Parses the text as a decimal int. On success it clears the tab's error message, otherwise it
	 * sets the given message, then it asks the dialog to refresh. " 5" fails because Integer does
	 * not trim spaces, and "3000000000" fails because it is out of int range.
	 */
	private boolean isValidInt(Text widget, String errorMessage)
	{
		String value = widget.getText();
		boolean returnValue = false;
		try
		{
			new Integer(value).intValue();
			setErrorMessage(null);
			returnValue = true;
		}
		catch (Exception e)
		{
			setErrorMessage(errorMessage);
		}
		updateLaunchConfigurationDialog();
		return returnValue;
	}

	/**
	 * Takes the centred state and applies its opposite to the position label and field widgets:
	 * true disables them and false enables them.
	 */
	private void enabledWidgets(boolean enabled)
	{
		enabled = !enabled;
		_xPosLabel.setEnabled(enabled);
		_xPos.setEnabled(enabled);
		_yPosLabel.setEnabled(enabled);
		_yPos.setEnabled(enabled);
	}
}
