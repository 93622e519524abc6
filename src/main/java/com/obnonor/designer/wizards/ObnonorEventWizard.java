/*
 * Generates an event handler method from a schema event declaration and inserts it into a Java
 * compilation unit. The wizard's single page supplies the method name and the selected
 * XSDAttributeDeclaration. performFinish copies both on the UI thread, then runs doFinish in a
 * forked operation. doFinish finds the compilation unit and chooses server or client code from the
 * project's source folders or the unit's imports. It builds a body with a name placeholder via
 * getFunctionBody and passes it to addFunctionToCompilationUnit, which substitutes the name and
 * creates the method. setEditorFile must be called before finishing, because the unit lookup and
 * the final editor reopening both use that file.
 */
package com.obnonor.designer.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.SchemaParser;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.xsd.XSDAttributeDeclaration;

/**
 * Wizard that generates an event handler method stub and adds it
 * to the compilation unit of the edited file.
 */

public class ObnonorEventWizard extends Wizard implements INewWizard
{
    /**
     * Placeholder that getFunctionBody writes where the method name goes; addFunction replaces its
     * first occurrence with the chosen name.
     */
    public static final String FUNCTION_NAME = "%%functionName%%";

    private ISelection _selection = null;
    private ObnonorEventWizardPage page = null;
    /**
     * When there is no structured selection, this file's compilation unit receives the new method,
     * and openFileInEditor reopens this file afterwards.
     */
    private IFile _editorFile = null;
    private IProject _project = null;

    /**
     * The project is handed to the page, which reads its schemas and natures to list the events.
     */
    public ObnonorEventWizard(IProject project)
    {
        super();
        setNeedsProgressMonitor(true);
        setWindowTitle("Event Code Generator");
        _project = project;
    }

    public void setEditorFile(IFile editorFile)
    {
        _editorFile = editorFile;
    }

    /**
     * Adding the page to the wizard.
     */
    public void addPages()
    {
        page = new ObnonorEventWizardPage(_project);
        page.setTitle("Create Event Method");
        page.setMessage("Event Method");
        addPage(page);
    }

    /**
     * This method is called when 'Finish' button is pressed in
     * the wizard. We will create an operation and run it
     * using wizard as execution context.
     */
    public boolean performFinish()
    {
        // Both values are read here, on the UI thread, because the operation below runs forked on
        // another thread, where SWT widgets cannot be accessed.
        final String functionName = page.getFunctionName();
        final XSDAttributeDeclaration declaration = page.getXSDAttributeDeclaration();
        IRunnableWithProgress op = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
                try
                {
                    doFinish(functionName, declaration, monitor);
                }
                catch (CoreException e)
                {
                    // A checked CoreException cannot leave run directly, so it is wrapped here and
                    // unwrapped in the catch below to show its message.
                    throw new InvocationTargetException(e);
                }
                finally
                {
                    // Runs on success and on failure, so the progress monitor is closed either
                    // way.
                    monitor.done();
                }
            }
        };
        try
        {
            // fork=true runs op in a separate thread, and cancelable=false offers no Cancel button
            // while it runs.
            getContainer().run(true, false, op);
        }
        catch (InterruptedException e)
        {
            return false;
        }
        catch (InvocationTargetException e)
        {
            // Shows the wrapped exception's message, such as one from a CoreException thrown by
            // createMethod, and keeps the wizard open.
            Throwable realEx = e.getTargetException();
            MessageDialog.openError(getShell(), "Error", realEx.getMessage());
            return false;
        }

        // Reached only when the operation completed without an exception.
        openFileInEditor();

        return true;
    }

    /**
     * The worker method. It generates the method stub and adds it to the
     * types of the compilation unit. Server side code is generated unless
     * the unit lies in the client source folder or imports client classes.
     */

    private void doFinish(
        final String functionName,
        final XSDAttributeDeclaration declaration,
        IProgressMonitor monitor)
        throws CoreException
    {
        monitor.beginTask("Creating " + functionName, 2);
        // Null when neither the selection nor the editor file resolves to a compilation unit; the
        // operation then ends without adding anything, and performFinish still returns true.
        ICompilationUnit cu = getCompilationUnit(_selection);
        if (cu == null)
            return;

        IImportDeclaration[] importDeclarations = cu.getImports();
        boolean isServer = true;

        IPath compilationPath = cu.getPath();
        IJavaProject project = null;
        // Walks up from the unit's parent to the enclosing Java project, whose settings supply the
        // source folder paths.
        for (IJavaElement parentElement = cu.getParent();
            parentElement != null;
            parentElement = parentElement.getParent())
        {
            if (parentElement instanceof IJavaProject)
            {
                project = (IJavaProject) parentElement;
                break;
            }
        }
        ObnonorProjectSettings obnonorProjectSettings =
            ObnonorProjectSettings.getInstance(project.getProject());
        Path clientSourceFolderPath = new Path(obnonorProjectSettings.getClientSource());
        Path serverSourceFolderPath = new Path(obnonorProjectSettings.getServerSource());
        // isPrefixOf compares whole path segments, so a unit under the client source folder is
        // decided first; the server check applies only otherwise, and the import scan only when
        // the unit lies under neither folder.
        if (clientSourceFolderPath.isPrefixOf(compilationPath))
        {
            isServer = false;
        }
        else if (serverSourceFolderPath.isPrefixOf(compilationPath))
        {
            isServer = true;
        }
        else
        {
            // Any import whose source text contains the client package string anywhere switches to
            // client code; with no such import the server default stays.
            for (int i = 0; i < importDeclarations.length; i++)
            {
                if (importDeclarations[i].getSource().indexOf("com.obnonor.client") != -1)
                {
                    //Found one, it is a client side implementation.
                    isServer = false;
                }
            }
        }

        // The body still carries FUNCTION_NAME; the real name is substituted during insertion.
        String functionBody = getFunctionBody(isServer, declaration);

        addFunctionToCompilationUnit(cu, functionName, functionBody, monitor);
        monitor.worked(1);
    }

    /**
     * Finds the compilation unit for the selection, or for the editor
     * file when nothing is selected.
     */

    public ICompilationUnit getCompilationUnit(ISelection selection)
    {
        // Only the first element of a structured selection counts; any other selection kind, or an
        // empty one, falls back to the editor file.
        Object selectedElement = null;
        Object firstElement = null;
        ICompilationUnit cu = null;
        if (selection instanceof IStructuredSelection)
            selectedElement = ((IStructuredSelection) selection).getFirstElement();

        if (selectedElement == null)
        {
            // JavaCore.create gives a compilation unit only for a Java source file; for any other
            // file cu stays null.
            IJavaElement element = JavaCore.create(_editorFile);
            if (element instanceof ICompilationUnit)
                cu = (ICompilationUnit) element;
        }
        else
        {
            if (selectedElement instanceof IFile)
            {
                IJavaElement element = JavaCore.create((IFile) selectedElement);
                if (element instanceof ICompilationUnit)
                    cu = (ICompilationUnit) element;
            }
            else if (selectedElement instanceof ICompilationUnit)
                cu = (ICompilationUnit) selectedElement;
            else
            {
                if (selectedElement instanceof IJavaElement)
                {
                    firstElement = selectedElement;
                    // For a Java element such as a type or method, the loop climbs its parents and
                    // returns the first enclosing compilation unit; an element outside any unit
                    // yields null.
                    for (IJavaElement initialElement = ((IJavaElement) firstElement).getParent();
                        initialElement != null;
                        initialElement = initialElement.getParent())
                    {
                        if (initialElement instanceof ICompilationUnit)
                            return ((ICompilationUnit) initialElement);
                    }
                }
            }
        }
        return cu;
    }

    /**
     * Builds the handler source with FUNCTION_NAME as its name. Example: for a server unit and an
     * event with one parameter named id, the method takes request and response and contains String
     * id = request.getParameter("id");. The client variant takes no arguments, gets the
     * ClientEvent through this.getSession() and reads each parameter from it, so the target class
     * needs a getSession method.
     */
    public static String getFunctionBody(
        boolean bServer,
        XSDAttributeDeclaration declaration)
    {
        Vector typeDefinitions = SchemaParser.getEventParameters(declaration);

        String functionBody = "";

        // With no declaration, the stub has no parameters and an empty body, for server and client
        // alike.
        if (declaration == null)
            return "\tpublic void " + ObnonorEventWizard.FUNCTION_NAME + "(){\n" + "\t}";
        if (bServer)
        { //Server
            functionBody +=
                "\tpublic void " + ObnonorEventWizard.FUNCTION_NAME + "(" + "HttpServletRequest request, HttpServletResponse response){\n";
            functionBody +=
                "\t\t//TODO add this function to the servlet's service method.\n";
            functionBody += "\t\t//Event Parameters\n";
            for (int i = 0; i < typeDefinitions.size(); i++)
            {
                // Each event parameter becomes a String local with the same name, so the generated
                // method compiles only if the parameter names are valid Java identifiers.
                String eventParameter = (String) typeDefinitions.elementAt(i);
                functionBody += "\t\tString\t\t"+eventParameter+" = ";
                functionBody += "request.getParameter(\"" + eventParameter + "\");\n";
            }
            functionBody += "\t\t//TODO Auto-generated method stub\n" + "\t}\n";
        }
        else
        {
            functionBody +=
                "\tpublic void " + ObnonorEventWizard.FUNCTION_NAME + "(){\n";
            functionBody +=
                "\t\tClientSession\t\tclientSession = this.getSession();\n";
            functionBody +=
                "\t\tClientEvent\t\tclientEvent = clientSession.getEventHandler().getClientEvent();\n";
            functionBody += "\t\t//Event Parameters\n";
            for (int i = 0; i < typeDefinitions.size(); i++)
            {
                String eventParameter = (String) typeDefinitions.elementAt(i);
                functionBody += "\t\tString\t\t"+eventParameter+" = ";
                functionBody +=
                    "clientEvent.getParameter(\"" + eventParameter + "\");\n";
            }
            functionBody += "\t\t//TODO Auto-generated method stub\n" + "\t}\n";
        }
        return functionBody;
    }

    public static void addFunctionToCompilationUnit(
        ICompilationUnit cu,
        String functionName,
        String functionBody,
        IProgressMonitor monitor)
        throws CoreException
    {
        // getAllTypes includes nested types. After the first insertion the placeholder is gone
        // from functionBody, so later types are skipped and only the first type receives the
        // method.
        IType[] allTypes = cu.getAllTypes();
        for (int i = 0; i < allTypes.length; i++)
        {
            functionBody =
                addFunction(functionName, functionBody, monitor, allTypes[i]);
        }
    }

    /**
     * Replaces the first placeholder with functionName and creates the method in iType. The null
     * sibling appends it as the last member, and force=false makes createMethod throw a
     * JavaModelException if a method with the same signature exists. It returns the substituted
     * body; a body without the placeholder creates nothing and comes back unchanged.
     */
    public static String addFunction(
        String functionName,
        String functionBody,
        IProgressMonitor monitor,
        IType iType)
        throws JavaModelException
    {
        int functionPosition = functionBody.indexOf(FUNCTION_NAME);
        if (functionPosition != -1)
        {
            functionBody =
                functionBody.substring(0, functionPosition)
                    + functionName
                    + functionBody.substring(
                        functionPosition + FUNCTION_NAME.length());
            iType.createMethod(functionBody, null, false, monitor);
        }
        return functionBody;
    }

    /**
     * Nothing is read from the workbench; the project and the editor file arrive through the
     * constructor and setEditorFile.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        // Do nothing
    }

    public void init(IWorkbench workbench, ISelection selection)
    {
        // Do nothing
    }

    /**
     * This will open an editor on the edited file.
     */
    public void openFileInEditor()
    {
        try
        {
            // Opens or activates the editor on _editorFile in the active page, bringing it to the
            // front so the inserted method can be seen.
            IDE.openEditor(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                _editorFile,
                true);
        }
        catch (PartInitException e)
        {
            // An editor failure is only printed; performFinish still returns true.
            e.printStackTrace();
        }
    }
}
