/*
 * Launches the server launch configuration chosen on its page, in run or debug mode. performFinish
 * reads the selected configuration on the UI thread and passes it to doFinish, which runs in a
 * forked, non-cancelable operation and calls launch. A CoreException is shown in an error dialog
 * and keeps the wizard open. setDebug must be called before finishing to pick debug mode.
 */
package com.obnonor.designer.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that launches a selected server configuration in run or
 * debug mode.
 */

public class ObnonorServerConfigurationWizard extends Wizard implements INewWizard
{
    private ObnonorServerConfigurationWizardPage _page = null;
    /**
     * False launches in run mode, true in debug mode.
     */
    private boolean _bDebug = false;

    public ObnonorServerConfigurationWizard()
    {
        super();
        setNeedsProgressMonitor(true);
        setWindowTitle("Server Configuration Selector");
    }

    public void setDebug(boolean bDebug)
    {
    _bDebug = bDebug;    
    }
    
    /**
     * Adding the page to the wizard.
     */
    public void addPages()
    {
        // The page constructor does not use its selection argument.
        _page = new ObnonorServerConfigurationWizardPage(null);
        _page.setTitle("Server Configuration Selector");
        _page.setMessage("Select a server to start");
        addPage(_page);
    }

    /**
     * This method is called when 'Finish' button is pressed in
     * the wizard. We will create an operation and run it
     * using wizard as execution context.
     */
    public boolean performFinish()
    {
        // Read before forking, because widgets cannot be accessed from the operation's thread.
        final ILaunchConfiguration launchConfiguration = _page.getLaunchConfiguration();
        IRunnableWithProgress op = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
                try
                {
                    doFinish(launchConfiguration, monitor);
                }
                catch (CoreException e)
                {
                    throw new InvocationTargetException(e);
                }
                finally
                {
                    monitor.done();
                }
            }
        };
        try
        {
            getContainer().run(true, false, op);
        }
        catch (InterruptedException e)
        {
            return false;
        }
        catch (InvocationTargetException e)
        {
            Throwable realEx = e.getTargetException();
            // Shows the launch failure message; returning false keeps the wizard open.
            MessageDialog.openError(getShell(), "Error", realEx.getMessage());
            return false;
        }

        return true;
    }

    /**
     * The worker method. It launches the configuration in run or
     * debug mode.
     */

    private void doFinish(
        final ILaunchConfiguration launchConfiguration,
        IProgressMonitor monitor)
        throws CoreException
    {
        monitor.beginTask("Starting server", 2);
        
        // "run" and "debug" are the debug platform's launch mode identifiers.
        if ( !_bDebug )
            launchConfiguration.launch("run", monitor);
        else 
            launchConfiguration.launch("debug", monitor);
        
        monitor.worked(1);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        // Do nothing
    }

    public void init(IWorkbench workbench, ISelection selection)
    {
        // Do nothing
    }

}
