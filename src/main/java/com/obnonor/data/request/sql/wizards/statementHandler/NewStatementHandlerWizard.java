/*
 * Runs a two-page wizard for statement handlers: the init page collects the definition and the
 * class page can generate the handler class. When finishing on the class page, the class is
 * created first and its name is handed to the init page. Only then does the init page write the
 * XML entry. The resulting id is kept so callers can read it after the wizard closes.
 */
package com.obnonor.data.request.sql.wizards.statementHandler;

import com.obnonor.common.wizards.NewClassWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;

public class NewStatementHandlerWizard extends NewClassWizard
{
    private IProject project;

    private NewStatementHandlerInitPage initPage;

    private String statementHandlerID;

    public NewStatementHandlerWizard(IProject project)
    {
        this.project=project;
        setWindowTitle("New StatementHandler Wizard");
    }

    public void addPages()
    {
        // Init page
        initPage=new NewStatementHandlerInitPage(project);
        addPage(initPage);
        // Class page
        _classWizard=new NewStatementHandlerClassPage(project);
        addPage(_classWizard);
    }

    @Override
    public boolean performFinish()
    {
        // A class is generated only when finishing from the class page. Finishing on the init page
        // writes the typed or browsed class name.
        if (getContainer().getCurrentPage()==_classWizard)
        {
            super.performFinish();
            initPage.setStatementHandlerClassName(_classWizard.getCreatedType().getFullyQualifiedName());
        }
        initPage.doFinish();
        // The id is copied out here because the page's text field will not be readable once the
        // wizard is disposed.
        statementHandlerID=initPage.getStatementHandlerID();
        return true;
    }

    public String getStatementHandlerID()
    {
        return statementHandlerID;
    }

    @Override
    public boolean canFinish()
    {
        IWizardPage currentPage=getContainer().getCurrentPage();
        if (currentPage instanceof NewStatementHandlerInitPage)
        {
            // On the init page, finishing needs both the base wizard's check and a cleared create
            // checkbox.
            if (super.canFinish() && ((NewStatementHandlerInitPage)currentPage).canPageFinish())
            {
                return true;
            }
            return false;
        }
        else
        {
            return super.canFinish();
        }
    }
}
