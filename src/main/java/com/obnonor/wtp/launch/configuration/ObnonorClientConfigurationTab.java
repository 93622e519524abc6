/*
 * Builds and runs a launch-configuration tab where the user picks how a client is launched: from
 * the selected project, from a named workspace project, or from a custom start page plus
 * application context. createControl builds the widgets, and the radio listeners switch which
 * inputs are enabled. Every radio change and text edit runs validate, which sets the dialog's
 * error message and refreshes the dialog. initializeFrom copies stored attributes into the
 * widgets, performApply writes them back, and setDefaultConfiguration seeds the same keys. The
 * override checkbox controls whether the persistent-connection checkbox is enabled, and choosing
 * the custom URL forces the override on and locks it.
 */
package com.obnonor.wtp.launch.configuration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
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

/**
 * Tab with specific client parameters for the launch configuration.
 * 
 */
public class ObnonorClientConfigurationTab extends JavaLaunchTab
{
    /**
     * Messages passed to setErrorMessage; each validator shows one of them when its check fails.
     */
    private final static String PLEASE_ENTER_A_VALID_PROJECT_NAME = "Please enter a valid project name";
    private final static String PLEASE_ENTER_A_VALID_APPLICATION_CONTEXT = "Please enter a valid application context";
    private final static String PLEASE_ENTER_SLASH_APPLICATION_CONTEXT = "Application context needs to start with a forward slash";
    private final static String PLEASE_ENTER_A_VALID_APPLICATION_URL = "Please enter a valid application url";
    
    /**
     * The three radio buttons share the panel, so SWT keeps at most one of them selected while the
     * user clicks them.
     */
    private Button _selectedProjectButton = null;
    
    private Button _projectNameButton = null;
    private Label _projectNameLabel = null;
    private Text _projectName = null;

    private Button _customURLButton = null;
    private Label _applicationURLLabel = null;
    private Text _applicationURL = null;
    
    private Text _applicationContext = null;
    private Label _applicationContextLabel = null;

    /**
     * Checkbox whose state gates _persistentConnectionButton through overrideButtonStateChanged.
     */
    private Button _overrideButton = null;
    private Button _persistentConnectionButton = null;
    
    /**
     * The listeners added here refer to widgets created further down, which works because they
     * only run on user events after this method has finished.
     */
    public void createControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        panel.setLayout(gl);

        createVerticalSpacer(panel, 1);
        
        _selectedProjectButton = new Button(panel, SWT.RADIO);
        _selectedProjectButton.setText("Use selected project to launch client");
        _selectedProjectButton.setLayoutData(new GridData());
        
        // Matches setDefaultConfiguration, where use_selected_project defaults to true, so a fresh
        // tab opens with every text input disabled.
        _selectedProjectButton.setSelection(true);
        _selectedProjectButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e) {
                // The selected-project mode needs no typed input, so all text inputs are disabled
                // and the override box is unlocked again in case the custom URL mode had locked
                // it.
                _projectNameLabel.setEnabled(false);
                _projectName.setEnabled(false);
                _applicationURLLabel.setEnabled(false);
                _applicationURL.setEnabled(false);
                _applicationContext.setEnabled(false);
                _applicationContextLabel.setEnabled(false);
                _overrideButton.setEnabled(true);
                validate();
            }
        });

        createVerticalSpacer(panel, 1);
        
        _projectNameButton = new Button(panel, SWT.RADIO);
        _projectNameButton.setText("Use this project to launch client");
        _projectNameButton.setLayoutData(new GridData());
        _projectNameButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e) {
                _projectNameLabel.setEnabled(true);
                _projectName.setEnabled(true);
                _applicationURLLabel.setEnabled(false);
                _applicationURL.setEnabled(false);
                _applicationContext.setEnabled(false);
                _applicationContextLabel.setEnabled(false);
                _overrideButton.setEnabled(true);
                validate();
            }
        });

        _projectNameLabel = new Label(panel, SWT.LEFT);
        _projectNameLabel.setText("Enter the name of the application:");
        _projectNameLabel.setLayoutData(new GridData());
        // Starts disabled because the selected-project radio is the initial choice.
        _projectNameLabel.setEnabled(false);
        
        _projectName = new Text(panel, SWT.BORDER | SWT.SINGLE);
        _projectName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _projectName.setEnabled(false);
        // Every edit re-validates, so the error message follows each keystroke.
        _projectName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });
        
        createVerticalSpacer(panel, 1);
        
        _customURLButton = new Button(panel, SWT.RADIO);
        _customURLButton.setText("Use this URL to launch client");
        _customURLButton.setLayoutData(new GridData());
        _customURLButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e) {
                _projectNameLabel.setEnabled(false);
                _projectName.setEnabled(false);
                _applicationURLLabel.setEnabled(true);
                _applicationURL.setEnabled(true);
                _applicationContext.setEnabled(true);
                _applicationContextLabel.setEnabled(true);
                // Calling setSelection from code sends no selection event, so the override
                // listener does not run and overrideButtonStateChanged is called directly below.
                _overrideButton.setSelection(true);
                _overrideButton.setEnabled(false);
                overrideButtonStateChanged();
                validate();
            }
        });
        
        _applicationContextLabel = new Label(panel, SWT.LEFT);
        _applicationContextLabel.setText("Enter the application's context:");
        _applicationContextLabel.setLayoutData(new GridData());
        _applicationContextLabel.setEnabled(false);
        
        _applicationContext = new Text(panel, SWT.BORDER | SWT.SINGLE);
        _applicationContext.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _applicationContext.setEnabled(false);
        _applicationContext.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });

        _applicationURLLabel = new Label(panel, SWT.LEFT);
        _applicationURLLabel.setText("Enter the application's start page:");
        _applicationURLLabel.setLayoutData(new GridData());
        _applicationURLLabel.setEnabled(false);
        
        _applicationURL = new Text(panel, SWT.BORDER | SWT.SINGLE);
        _applicationURL.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _applicationURL.setEnabled(false);
        _applicationURL.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });

        createVerticalSpacer(panel, 1);
        
        // The override checkbox is created before the persistent-connection checkbox, but
        // overrideButtonStateChanged only reads that field when an event fires, after both exist.
        createOverrideProjectSettingsButton(panel);

        createSeparator(panel);
        
        _persistentConnectionButton = createSettingsButton(panel, "Create a persistent connection");
        
        // Registers the panel as this tab's control, which the launch dialog then displays.
        setControl(panel);
    }
    
    private void createSeparator(Composite panel)
    {
        // The 10-pixel height hint gives the horizontal separator line some vertical room.
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.grabExcessHorizontalSpace = true;
        Label seperator = new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
        data.heightHint = 10;
        seperator.setLayoutData(data);
    }
    
    private void createOverrideProjectSettingsButton(Composite panel)
    {
        _overrideButton = new Button(panel, SWT.CHECK);
        _overrideButton.setText("Override project settings");
        _overrideButton.setLayoutData(new GridData());
        
        _overrideButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                overrideButtonStateChanged();
                updateLaunchConfigurationDialog();
            }
        });
    }
    
    /**
     * Copies the override checkbox state onto the persistent-connection checkbox: checked enables
     * it, unchecked disables it.
     */
    private void overrideButtonStateChanged()
    {
        boolean value = _overrideButton.getSelection();
        _persistentConnectionButton.setEnabled(value);
    }
    
    /**
     * Builds a checkbox whose only reaction is to refresh the dialog; the caller keeps the
     * returned reference so its state can be read and stored.
     */
    private Button createSettingsButton(Composite panel, String buttonText)
    {
        Button button = new Button(panel, SWT.CHECK);
        button.setText(buttonText);
        button.setLayoutData(new GridData());
        
        button.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e) {
                updateLaunchConfigurationDialog();
            }
        });    
        
        return button;
    }
    
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        setDefaultConfiguration(configuration);
    }
    
    /**
     * Static, so a launch configuration can be seeded without a tab instance; setDefaults
     * delegates here.
     */
    public static void setDefaultConfiguration(ILaunchConfigurationWorkingCopy configuration)
    {
        configuration.setAttribute("use_selected_project", true);
        configuration.setAttribute("use_project_name", false);
        configuration.setAttribute("use_custom_url", false);
        configuration.setAttribute("project_name", "");
        configuration.setAttribute("custom_url", "");
        // The key is used exactly as spelled here; initializeFrom and performApply read and write
        // the same string, so any change must be made in all three places.
        configuration.setAttribute("ovverride_project_settings", false);
        configuration.setAttribute("persistent_connection", false);
    }
    
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        try
        {
            // Calling setSelection from code does not deselect the other radios, so the three
            // states come straight from the stored values; with the defaults this gives true,
            // false, false.
            _selectedProjectButton.setSelection(configuration.getAttribute("use_selected_project", true));
            _projectNameButton.setSelection(configuration.getAttribute("use_project_name", false));
            // Setting text from code fires the modify listeners, so validate already runs here, on
            // a partly loaded state.
            _projectName.setText(configuration.getAttribute("project_name", ""));
            _customURLButton.setSelection(configuration.getAttribute("use_custom_url", false));
            _applicationContext.setText(configuration.getAttribute("custom_app_context", ""));
            _applicationURL.setText(configuration.getAttribute("custom_url", ""));
            
            // All inputs are disabled and the override box unlocked first; the named-project and
            // custom URL branches then enable their own inputs.
            _projectNameLabel.setEnabled(false);
            _projectName.setEnabled(false);
            _applicationURLLabel.setEnabled(false);
            _applicationURL.setEnabled(false);
            _applicationContextLabel.setEnabled(false);
            _applicationContext.setEnabled(false);
            _overrideButton.setEnabled(true);
            // The explicit checks below run after enablement, so the final error message reflects
            // the loaded mode.
            if (_projectNameButton.getSelection())
            {
                _projectNameLabel.setEnabled(true);
                _projectName.setEnabled(true);

                validateProjectName();
            }
            else if (_customURLButton.getSelection())
            {
                _applicationURLLabel.setEnabled(true);
                _applicationURL.setEnabled(true);
                _applicationContextLabel.setEnabled(true);
                _applicationContext.setEnabled(true);
                _overrideButton.setEnabled(false);

                // Each call sets or clears the error message, so the context check, which runs
                // last, decides which message remains.
                validateNonEmptyField(_applicationURL, PLEASE_ENTER_A_VALID_APPLICATION_URL);
                validateNonEmptyField(_applicationContext, PLEASE_ENTER_A_VALID_APPLICATION_CONTEXT);
            }

            // The override state is restored from the stored value even in the custom URL branch,
            // where the box stays disabled.
            _overrideButton.setSelection(configuration.getAttribute("ovverride_project_settings", false));
            _persistentConnectionButton.setSelection(configuration.getAttribute("persistent_connection", false));
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * All fields are stored whatever radio is selected, so text typed for an inactive mode
     * survives a save and is restored by initializeFrom.
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        configuration.setAttribute("use_selected_project", _selectedProjectButton.getSelection());
        configuration.setAttribute("use_project_name", _projectNameButton.getSelection());
        configuration.setAttribute("project_name", _projectName.getText());
        configuration.setAttribute("use_custom_url", _customURLButton.getSelection());
        configuration.setAttribute("custom_url", _applicationURL.getText());
        configuration.setAttribute("custom_app_context", _applicationContext.getText());
        configuration.setAttribute("ovverride_project_settings", _overrideButton.getSelection());
        configuration.setAttribute("persistent_connection", _persistentConnectionButton.getSelection());
    }

    public String getName()
    {
        return "Client Parameters";
    }

    /**
     * Checks only the inputs of the active mode. In the custom URL mode the start page is only
     * checked once the context passes, so with both fields empty the context message is the one
     * shown.
     */
    public void validate()
    {
        if (_projectNameButton.getSelection())
        {
            validateProjectName();
        }
        else if (_customURLButton.getSelection())
        {
            if (validateContext())
            {
                validateNonEmptyField(_applicationURL, PLEASE_ENTER_A_VALID_APPLICATION_URL);
            }
        }
        else
        {
            // The selected-project mode has nothing to check, so any earlier message is cleared.
            setErrorMessage(null);    
        }
        
        updateLaunchConfigurationDialog();
    }
    
    /**
     * Returns true only when the text names a workspace project that both exists and is open.
     */
    private boolean validateProjectName()
    {
        boolean success = false;
        String contents = _projectName.getText();
        boolean _projectNameButtonSelected = _projectNameButton.getSelection();

        // When the name is empty but the named-project radio is not selected, the current error
        // message is left as it is and false is still returned.
        if (contents == null || contents.length() == 0)
        {
            if (_projectNameButtonSelected)
            {
                setErrorMessage(PLEASE_ENTER_A_VALID_PROJECT_NAME);
            }
        }
        else 
        { 
            IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
            // getProject returns a handle even for a name with no project behind it, which is why
            // the existence and open checks follow.
            IProject project = workspaceRoot.getProject(contents);

            if (project.isOpen() && project.exists())
            {
                setErrorMessage(null);
                success = true;
            }
            else
            {
                setErrorMessage(PLEASE_ENTER_A_VALID_PROJECT_NAME);
            }
        }
        
        return success;
    }

    /**
     * Two steps: the context must be non-empty, and then it must start with a slash, so "app" gets
     * the slash message while "/app" clears the error.
     */
    public boolean validateContext()
    {
        boolean success = validateNonEmptyField(_applicationContext, PLEASE_ENTER_A_VALID_APPLICATION_CONTEXT);
        if (success)
        {
            if (_applicationContext.getText().startsWith("/"))
            {
                setErrorMessage(null);
            }
            else
            {
                setErrorMessage(PLEASE_ENTER_SLASH_APPLICATION_CONTEXT);
                success = false;
            }
        }
        
        return success;
    }
    
    // An empty field only counts as invalid while the custom URL option is selected.
    private boolean validateNonEmptyField(Text field, String message)
    {
        boolean success = false;
        String contents = field.getText();
        // When the custom URL radio is off, even an empty field returns true and clears the error
        // message.
        boolean _customURLButtonSelected = _customURLButton.getSelection();
        
        if ((contents == null || contents.length() == 0) && _customURLButtonSelected)
        {
            setErrorMessage(message);
        }
        else 
        { 
            setErrorMessage(null);
            success = true; 
        }
        
        // The dialog is refreshed on every call, so validate may refresh it several times in one
        // pass.
        updateLaunchConfigurationDialog();
        return success;
    }
}
