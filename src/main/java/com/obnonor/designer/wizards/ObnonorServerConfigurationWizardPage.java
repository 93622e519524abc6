/*
 * Lists the workspace launch configurations of one server launch type in a single-selection table
 * and exposes the selected one. createControl builds the table, fills it from the debug plugin's
 * launch manager, then sets the initial error state. Each row stores its ILaunchConfiguration as
 * data, which getLaunchConfiguration reads back. updateStatus ties completeness to the absence of
 * an error message, so the page is complete only while a row with a configuration is selected.
 */
package com.obnonor.designer.wizards;

import com.obnonor.common.utils.SafeMessageDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This wizard page is used to select a server configuration to start.
 */

public class ObnonorServerConfigurationWizardPage extends WizardPage
{
    /**
     * Type identifier compared with each configuration's type; only configurations of this type
     * are listed.
     */
    private static final String IBM_SERVER_CONFIGURATION_TYPE = "com.ibm.etools.server.core.launchConfigurationTypes";
	private static final String CONFIGURATION_SELECTION_ERROR = "Select a server configuration.";
	private Text _functionNameText = null;
    private Table _configurationTable = null;

    /**
     * Constructor for ObnonorServerConfigurationWizardPage.
     * @param selection
     */
    public ObnonorServerConfigurationWizardPage(ISelection selection)
    {
        super("Select a server configuration");
        setTitle("Server Configuration Selector");
        setDescription("This will start a server configuration.");

    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent)
    {
    	
        // Replaces the parent's layout with a vertical FillLayout so the container fills the page
        // area.
        FillLayout fillLayout = new FillLayout();
        fillLayout.type = SWT.VERTICAL;
        parent.setLayout( fillLayout );
    	
    	
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;
        layout.verticalSpacing = 9;

        Label comboLabel = new Label(container, SWT.NULL);
        comboLabel.setText("&Server Configurations:");

        // SWT.SINGLE limits the selection to one row, which treeSelectionChanged and
        // getLaunchConfiguration rely on.
        _configurationTable = new Table(container, SWT.BORDER | SWT.SINGLE);
        GridData treeData = new GridData();
        treeData.heightHint = 250;
        treeData.widthHint = 400;
        _configurationTable.setLayoutData(treeData);
        _configurationTable.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent event)
            {
                treeSelectionChanged();
            }
            public void widgetDefaultSelected(SelectionEvent event)
            {
                treeSelectionChanged();
            }
        });

        initialize();
        // No row is selected yet, so the page starts with the selection error and incomplete.
        dialogChanged();
        setControl(container);
    }

    /**
     * Fills the configuration table.
     */

    private void initialize()
    {
        populateConfigurationList();
    }

    public void populateConfigurationList()
    {
        try
        {
        	// Get a list of launch configurations.
            ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
            // Returns every configuration in the workspace, of all types; the loop keeps the
            // matching ones in the order returned.
            ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();

            boolean foundAtLeastOneServerConfiguration = false;
            for( int i=0; i<launchConfigurations.length; i++ )
            {
            	// Get the configuration for a given index.
                ILaunchConfiguration configuration = launchConfigurations[i];
                // Get it's launch configuration type.
                String identifier = configuration.getType().getIdentifier();
                // Determine if is an IBM server configuration.
                if (identifier != null && identifier.equals( IBM_SERVER_CONFIGURATION_TYPE ) ) 
                {
                    foundAtLeastOneServerConfiguration = true;
                    // Update the configuration table.
                    TableItem item = new TableItem( _configurationTable, SWT.NONE );
                    // The row shows the configuration's name and stores the configuration itself
                    // as data.
                    item.setText( configuration.getName() );
                    item.setData( configuration );
                }
            }
            // With no match the table stays empty, so after this message the page cannot complete.
            if( !foundAtLeastOneServerConfiguration )
            {
                SafeMessageDialog.informationMessage("Obnonor Studio - No Server Configuration Found",							
						"No server configurations found. You need to have run the server once before you can start it with Nexawab Studio.");
            }
        }
        catch( CoreException e )
        {
        }
    }

    /**
     * Ensures that a server configuration is selected.
     */

    private void dialogChanged()
    {
        // Example: before any click the table has no selection, getLaunchConfiguration returns
        // null, and the page shows the error and disables Finish.
        if( getLaunchConfiguration() == null )
        {
            updateStatus(CONFIGURATION_SELECTION_ERROR);
            return;
        }
        updateStatus(null);
    }

    private void treeSelectionChanged()
    {
        TableItem[] items = _configurationTable.getSelection();
       
        // Rows filled by populateConfigurationList always carry data, so the inner else covers
        // only rows without a configuration.
        if( items.length == 1 )
        {
        	if( items[0].getData() != null )
        	{
                updateStatus(null);
                // No name field is created on this page.
                if( _functionNameText != null )
                {
                    _functionNameText.setText(items[0].getText());
                }
        	}
        	else
        	{
	            updateStatus(CONFIGURATION_SELECTION_ERROR);
        	}
        }
        else
        {
            updateStatus(CONFIGURATION_SELECTION_ERROR);
        }
    }

    private void updateStatus(String message)
    {
        setErrorMessage(message);
        // A null message marks the page complete, and any error message marks it incomplete.
        setPageComplete(message == null);
    }

    /**
     * Returns the selected row's configuration, or null when nothing is selected; performFinish
     * reads it.
     */
    public ILaunchConfiguration getLaunchConfiguration()
    {
    	ILaunchConfiguration selectedLaunchConfiguration = null;
        TableItem[] selection = _configurationTable.getSelection();
        if( selection != null && selection.length > 0 )
        {
            selectedLaunchConfiguration = (ILaunchConfiguration) selection[0].getData();
        }
        return selectedLaunchConfiguration;
    }
}
