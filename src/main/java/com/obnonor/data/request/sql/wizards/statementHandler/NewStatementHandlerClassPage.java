/*
 * Sets up the class-creation page for a new statement handler. It fixes the single super-interface
 * to the one returned by PreferenceStore, and places the new class in the package fragment root of
 * the project's server source folder.
 */
package com.obnonor.data.request.sql.wizards.statementHandler;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.NewClientObjectWizardPage;
import com.obnonor.data.request.utils.PreferenceStore;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;

public class NewStatementHandlerClassPage extends NewClientObjectWizardPage
{
    public NewStatementHandlerClassPage(IProject project)
    {
        setTitle("Create New StatementHandler Class");

        init(null);

        List superInterfaces=new LinkedList();
        superInterfaces.add(PreferenceStore.getStatementHandlerInterface());
        setSuperInterfaces(superInterfaces,false);

        // The folder path comes from the project settings and is resolved relative to the project
        // before being wrapped as a package fragment root.
        String serverSource=ObnonorProjectSettings.getInstance(project).getServerSourceFolder();
        IJavaProject javaProject=JavaCore.create(project);
        IPackageFragmentRoot root=javaProject.getPackageFragmentRoot(project.getFolder(serverSource));
        setPackageFragmentRoot(root,true);
    }
}
