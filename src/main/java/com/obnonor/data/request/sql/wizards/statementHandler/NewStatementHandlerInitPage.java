/*
 * Collects the settings for one statement handler definition and appends that definition to the
 * project's sql XML file. The page asks for an id, which is prefilled from the existing file, an
 * optional existing handler class, and an optional default flag. The create checkbox starts
 * checked and decides how the wizard proceeds. While it is checked, the class fields are disabled,
 * Next leads to the class-generation page and this page cannot finish on its own. While it is
 * cleared, a class name must be typed or browsed, there is no next page and the wizard can finish
 * here. The className field is shared state: the class text field sets it, and so can the wizard
 * through setStatementHandlerClassName. doFinish later writes it as the class attribute.
 */
package com.obnonor.data.request.sql.wizards.statementHandler;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.data.request.utils.PreferenceStore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewStatementHandlerInitPage extends WizardPage
{
    private Text idText;
    private Button createCheckButton;
    private Text classText;
    private Button browseValidatorClassButton;
    private Combo defaultAttCombo;

    private IProject project;

    /**
     * Holds the value for the class attribute. It stays null until the class field is edited or
     * the wizard passes in a generated class name, and while it is null no class attribute is
     * written.
     */
    private String className;


    protected NewStatementHandlerInitPage(IProject project)
    {
        super("NewStatementHandlerInitPage");

        this.project=project;

        setTitle("Create New StatementHandler");
        setDescription("Please fill in attributes listed below.");
    }

    public void createControl(Composite parent)
    {
        Composite composite=new Composite(parent,SWT.NONE);
        // Every row uses three columns. A label comes first and its widget spans the other two.
        // The class row is the exception: an empty label fills the first column, the text field
        // the second and Browse the third.
        composite.setLayout(new GridLayout(3,false));
        // Id
        Label label=new Label(composite,SWT.NONE);
        label.setText("ID*:");
        idText=new Text(composite,SWT.BORDER);
        idText.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false,2,1));
        idText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // A blank or whitespace-only id makes the page incomplete at once. Otherwise
                // validatePage decides, and it only checks the class field.
                if (idText.getText().trim().length()==0)
                {
                    setErrorMessage("Please fill in a valid id.");
                    setPageComplete(false);
                }
                else
                {
                    validatePage();
                }
            }
        });
        // Setting the text fires the modify listener above. An empty generated id, for example
        // when the file is missing, therefore shows the id error immediately. createCheckButton is
        // still null at this point, which is why validatePage tests it for null.
        idText.setText(getID(project));
        // Class
        label=new Label(composite,SWT.NONE);
        label.setText("Class*:");
        createCheckButton=new Button(composite,SWT.CHECK);
        createCheckButton.setText("Create new statement handler class");
        createCheckButton.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false,2,1));
        createCheckButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Checked means the next page will generate the class. So the manual class field
                // and Browse are only usable when the box is cleared.
                classText.setEnabled(!createCheckButton.getSelection());
                browseValidatorClassButton.setEnabled(!createCheckButton.getSelection());

                validatePage();
            }
        });
        // A programmatic setSelection does not send a selection event in SWT. That is why
        // classText and Browse are disabled explicitly further down instead of through the
        // listener.
        createCheckButton.setSelection(true);
        label=new Label(composite,SWT.NONE);
        classText=new Text(composite,SWT.BORDER);
        classText.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
        classText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Every edit overwrites className, including text set by the Browse dialog, so
                // doFinish writes whatever the field last held.
                className=classText.getText();
                validatePage();
            }
        });
        IFolder sourceFolder=project.getFolder(ObnonorProjectSettings.getInstance(project).getServerSourceFolder());
        IPackageFragmentRoot root=JavaCore.create(project).getPackageFragmentRoot(sourceFolder);
        JavaTypeCompletionProcessor completionProcessor=new JavaTypeCompletionProcessor(false,false);
        // Content assist resolves type proposals relative to the default package of the server
        // source folder's root.
        completionProcessor.setPackageFragment(root.getPackageFragment(""));
        ControlContentAssistHelper.createTextContentAssistant(classText,completionProcessor);
        TextFieldNavigationHandler.install(classText);
        classText.setEnabled(false);
        browseValidatorClassButton=new Button(composite,SWT.NONE);
        browseValidatorClassButton.setText("Browse...");
        browseValidatorClassButton.setEnabled(false);
        browseValidatorClassButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The search scope covers the whole Java project rather than only the server
                // source folder. The dialog is limited to classes.
                IJavaSearchScope scope= SearchEngine.createJavaSearchScope(new IJavaElement[]{JavaCore.create(
                        project)});
                FilteredTypesSelectionDialog dialog=new FilteredTypesSelectionDialog(getShell(),
                        false,
                        getWizard().getContainer(),
                        scope,
                        IJavaSearchConstants.CLASS);
                dialog.setTitle("Select StatementHandler Class");
                dialog.setMessage("Please select a class that extends StatementHandler class");
                if (dialog.open()==Window.OK)
                {
                    IType type=(IType)dialog.getFirstResult();
                    if (type!=null)
                    {
                        // Setting the text triggers the modify listener, which updates className
                        // and revalidates the page.
                        classText.setText(type.getFullyQualifiedName());
                    }
                }
            }
        });
        // Default
        label=new Label(composite,SWT.NONE);
        label.setText("Default:");
        // Without READ_ONLY the combo is editable, so free text is accepted as well as the three
        // listed choices.
        defaultAttCombo=new Combo(composite,SWT.BORDER);
        defaultAttCombo.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false,2,1));
        // The empty first entry lets the default attribute be written as an empty string.
        defaultAttCombo.add("");
        defaultAttCombo.add("true");
        defaultAttCombo.add("false");

        setControl(composite);
    }

    /**
     * Fails only when the checkbox is cleared and the class text is blank. In every other case it
     * clears the error message and marks the page complete.
     */
    private boolean validatePage()
    {
        if (createCheckButton!=null && !createCheckButton.getSelection())
        {
            if (classText.getText().trim().length()==0)
            {
                setErrorMessage("Please fill in a valid class name");
                setPageComplete(false);
                return false;
            }
        }

        setErrorMessage(null);
        setPageComplete(true);
        return true;
    }

    @Override
    public IWizardPage getNextPage()
    {
        // With no class to generate, returning null skips the class page.
        if (!createCheckButton.getSelection())
        {
            return null;
        }
        return super.getNextPage();
    }

    @Override
    public boolean canFlipToNextPage()
    {
        // Next is enabled only when the base check passes and a new class is to be created.
        if (super.canFlipToNextPage() && createCheckButton.getSelection())
        {
            return true;
        }
        return false;
    }

    /**
     * Writes nothing when the project is null or the sql XML file does not exist. Otherwise it
     * adds exactly one statementHandlerDefinition element and saves the file. A CoreException from
     * reading or saving is caught, and the method returns false on every path.
     */
    public boolean doFinish()
    {
        Document document;
        Element data;
        Element statementHandlerDefinitions;
        if (project!=null)
        {
            IFile obnonorSqlFile=FileUtil.getObnonorSqlXml(project);
            try
            {
                if (obnonorSqlFile!=null && obnonorSqlFile.exists())
                {
                    // Read service xml
                    document=XmlParser.read(obnonorSqlFile.getContents());
                    // When reading yields null, the PreferenceStore template becomes the document,
                    // and it is later saved over the existing file.
                    if (document==null)
                    {
                        document=XmlParser.parseString(PreferenceStore.getObnonorSqlXmlTemplate());
                    }

                    // <statementHandlerDefinitions>
                    NodeList statementHandlerDefinitionsNodeList=document.getElementsByTagName("statementHandlerDefinitions");
                    // The first statementHandlerDefinitions element anywhere in the document is
                    // reused. Only when none exists is one created. It is attached under the first
                    // sqlServiceConfiguration element, which is itself created under the root
                    // element if missing.
                    if (statementHandlerDefinitionsNodeList!=null && statementHandlerDefinitionsNodeList.getLength()>0)
                    {
                        statementHandlerDefinitions=(Element)statementHandlerDefinitionsNodeList.item(0);
                    }
                    else
                    {
                        // New elements are created in the same namespace as the rest of the sql
                        // configuration.
                        statementHandlerDefinitions=document.createElementNS("http://obnonor.com/service/data/sql","statementHandlerDefinitions");
                        // <sqlServiceConfiguration>
                        NodeList dataNodeList=document.getElementsByTagName("sqlServiceConfiguration");
                        if (dataNodeList!=null && dataNodeList.getLength()>0)
                        {
                            data=(Element)dataNodeList.item(0);
                        }
                        else
                        {
                            data=document.createElementNS("http://obnonor.com/service/data/sql","sqlServiceConfiguration");
                            document.getDocumentElement().appendChild(data);
                        }
                        data.appendChild(statementHandlerDefinitions);
                    }
                    // Statement handler definition
                    Element entry=document.createElementNS("http://obnonor.com/service/data/sql","statementHandlerDefinition");
                    // For example, id "h1", class "a.B" and an empty combo produce
                    // statementHandlerDefinition with id="h1", class="a.B" and default="".
                    // Duplicate ids are not checked here.
                    entry.setAttribute("id",idText.getText());
                    // When className is null the class attribute is left out. The id and default
                    // attributes are always set.
                    if (className!=null)
                    {
                        entry.setAttribute("class",className);
                    }
                    entry.setAttribute("default",defaultAttCombo.getText());
                    statementHandlerDefinitions.appendChild(entry);
                    // Save
                    XmlParser.save(obnonorSqlFile,document,null);
                }
            }
            catch (CoreException e)
            {

            }
        }
        return false;
    }

    public String getStatementHandlerID()
    {
        // Reads the live text field, so it must be called while the page's controls still exist.
        return idText.getText();
    }

    public void setStatementHandlerClassName(String className)
    {
        this.className=className;
    }

    /**
     * Finishing from this page is only allowed once the checkbox is cleared. Otherwise the class
     * page has to be reached first.
     */
    public boolean canPageFinish()
    {
        return !createCheckButton.getSelection();
    }

    /**
     * Proposes an id by passing the parsed file, the prefix "statementHandler" and the container
     * tag to IDGenerator. It returns an empty string when the project is null, the file is missing
     * or reading throws CoreException.
     */
    private static String getID(IProject project)
    {
        String id="";
        IFile obnonorSqlFile;
        if (project!=null)
        {
            obnonorSqlFile=FileUtil.getObnonorSqlXml(project);
            try
            {
                if (obnonorSqlFile!=null && obnonorSqlFile.exists())
                {
                    Document serviceDocument=XmlParser.read(obnonorSqlFile.getContents());
                    id=IDGenerator.getID("statementHandler",serviceDocument,"statementHandlerDefinitions");
                }
            }
            catch (CoreException e)
            {
            }
        }
        return id;
    }
}
