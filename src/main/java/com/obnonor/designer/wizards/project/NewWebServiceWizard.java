/*
 * Lets the user add a named web service to a chosen project. One page collects the project,
 * service name, WSDL location and an optional scratch directory, and Finish writes that entry into
 * the project's web services configuration XML. Each edit on the page runs validate(), which
 * copies the text fields into plain strings that performFinish() later reads through getters.
 * performFinish() runs doFinish() in a forked, non-cancelable operation. doFinish() creates or
 * updates the file, then either offers a server restart, which is routed back to the UI thread, or
 * says that a restart is needed. Two helpers add a service's generated classes folder to the Java
 * build path or to the client configuration.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.servers.ServerManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.WebServiceParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;

/**
 * A wizard to create a new web service.
 */
public class NewWebServiceWizard extends Wizard implements INewWizard, ObnonorPluginResources {

    /**
     * _dialogTitle is used both as the window title and, in addPages(), as the page title;
     * _dialogDescription becomes the page description.
     */
    protected String _dialogTitle = "New Web Service";
    protected String _dialogDescription = "Create a named web service.";
    protected String _imageResource = WIZARD_PAGE_WEB_SERVICE_ICON;
    /**
     * Set by the selection constructor or by init(); addPages() replaces null with an empty
     * StructuredSelection.
     */
    protected ISelection _selection = null;
    /**
     * The only page. It is created in addPages(), so performFinish() relies on addPages() having
     * run first.
     */
    protected NewWebServiceWizardPage _basicFileWizard = null;

    public NewWebServiceWizard(ISelection selection) {
        this._selection = selection;
        setNeedsProgressMonitor(true);
        setWindowTitle(_dialogTitle);
    }

    public NewWebServiceWizard() {
        setNeedsProgressMonitor(true);
        setWindowTitle(_dialogTitle);
    }

    public void addPages() {
        if (_selection == null) {
            _selection = new StructuredSelection();
        }
        _basicFileWizard = new NewWebServiceWizardPage();
        _basicFileWizard.setTitle(_dialogTitle);
        _basicFileWizard.setDescription(_dialogDescription);

        _basicFileWizard.setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor("icons/newWebServiceFile.gif")); //$NON-NLS-1$

        addPage(_basicFileWizard);
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We
     * will create an operation and run it using wizard as execution context.
     */
    public boolean performFinish() {
        // These values are read on the UI thread before the operation starts, because run(true,
        // ...) forks the work to another thread where SWT widgets may not be used. The getters
        // return the strings validate() stored, not live widget text.
        final String nameFinal = _basicFileWizard.getName();
        final String wsdlFinal = _basicFileWizard.getWSDLLocation();
        final String scratchFinal = _basicFileWizard.getScratchDirectory();
        final IProject project = _basicFileWizard.getCurrentProject();
        
        // A checked CoreException cannot leave run() directly, so it is wrapped in
        // InvocationTargetException and unwrapped below. monitor.done() runs whether doFinish()
        // succeeds or throws.
        IRunnableWithProgress operation = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    doFinish(nameFinal, wsdlFinal, scratchFinal, project, monitor);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        };
        try {
            // fork=true runs the operation off the UI thread, and cancelable=false offers no
            // cancel. Both exception paths return false, so the wizard stays open.
            getContainer().run(true, false, operation);
        } catch (InterruptedException e) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            // Shows the cause's message, for example that of a CoreException raised while creating
            // the configuration file.
            MessageDialog.openError(getShell(), "Error", targetException.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The worker method. It creates or updates the web services configuration
     * file and tells the user that the server has to be restarted.
     */
    private void doFinish(String name, String wsdlLocation, String scratchDirectory, IProject project, IProgressMonitor monitor) throws CoreException {
        // The file is written before any server question, so the entry exists whatever the user
        // answers. A CoreException here skips the dialogs and reaches performFinish().
        createOrModifyWebServiceFile(ObnonorProject.create(project), name, wsdlLocation, scratchDirectory, monitor);
    
        // Answer index 0 is "Yes", which is also passed as the default button.
        if (ServerManager.getInstance().isServerStarted(project)) {
            // Ask the user if the server needs to be restarted
            if (SafeMessageDialog.questionMessage("Obnonor Studio - Web Services", "The server needs to be restarted in order to generate and build the web service, Would you like to restart the server now?", 
                    new String[] { "Yes", "No" }, 0) == 0) { 
                // syncExec runs restartServer() on the UI thread and waits for it, since that
                // method uses getShell() and MessageDialog. restartServer() checks the server
                // state again and asks its own question before restarting, so the user confirms
                // twice.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        restartServer(project);                            
                    }
                });
            }
        } else {
            SafeMessageDialog.informationMessage("Obnonor Studio - Web Services", "The server needs to be restarted in order to generate and build the web service.");
        }
        monitor.worked(2);
    }

    private void createOrModifyWebServiceFile(ObnonorProject project, String name, String wsdlLocation,
            String scratchDirectory, IProgressMonitor monitor) throws CoreException {
        // The configuration path from the project settings is resolved relative to the project by
        // getFile().
        String webServicesConfigurationFile =
            ObnonorProjectSettings.getInstance(project.getProject()).getWebServicesConfigurationFile();
        IFile file = project.getProject().getFile(webServicesConfigurationFile);
        // A missing file is created holding only this service, encoded as UTF-8. force=true lets
        // create() go ahead even when the workspace and the disk are out of sync.
        if (!file.exists()) {
            String defaultXmlString = getDefaultXmlString(name, wsdlLocation, scratchDirectory);
            file.create(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(defaultXmlString)), true, monitor);
        } else {
            // An existing file is parsed from its file-system path, WebServiceParser adds the
            // service to the DOM, and the document is saved back to that same path.
            String location = file.getLocation().toOSString();
            Document document = XmlParser.read(location);
            if (document != null) {
                WebServiceParser.createWebService(document, name, wsdlLocation, scratchDirectory);
                XmlParser.save(location, document);
            } else {
                String defaultXmlString = getDefaultXmlString(name, wsdlLocation, scratchDirectory);
                file.setContents(new ByteArrayInputStream(
                        StringUtil.changeToUTF8Bytes(defaultXmlString)), IFile.KEEP_HISTORY, monitor);
            }
        }
    }

    /**
     * Appends the generated classes folder for name as a library entry after the project's
     * existing raw classpath entries.
     */
    public void createProjectClassPath(ObnonorProject project, String name,
            IProgressMonitor monitor) {
        // MessageFormat fills {0} in the configured location pattern with name. A pattern like
        // ws/{0}/classes with the name Orders gives ws/Orders/classes, which is then made
        // project-relative.
        String relativePath = FileUtil.convertToProjectRelativeString(project,
                MessageFormat.format(PluginPreferenceStore.getWebServicesClassesLocation(), name));
        IFolder folder = project.getProject().getFolder(relativePath);
        
        IJavaProject javaProject = JavaCore.create(project.getProject());
        try {
            // The existing entries are copied in order and the new entry goes last. No check is
            // made for an entry with the same path that is already present.
            IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
            Vector<IClasspathEntry> classpath = new Vector<IClasspathEntry>();
            for(int i = 0; i < rawClasspath.length; i++) {
                classpath.addElement(rawClasspath[i]);
            }
            classpath.addElement(JavaCore.newLibraryEntry(folder.getFullPath(), null, null));
            IClasspathEntry[] entries = new IClasspathEntry[classpath.size()];
            for(int i = 0; i < classpath.size(); i++) {
                entries[i] = classpath.elementAt(i);
            }
            javaProject.setRawClasspath(entries, monitor);
            return;
        } catch(JavaModelException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Must run on the UI thread, since it opens a dialog on the wizard's shell. The restart
     * happens only if the server is running and the user agrees; otherwise the user gets only an
     * information message.
     */
    public void restartServer(IProject project) {
        boolean serverStarted = ServerManager.getInstance().isServerStarted(project);

        Shell shell = getShell();
        if(serverStarted) {
            if(MessageDialog.openQuestion(shell, "Obnonor Studio - Restart Server",
                    "Changed to the configuration settings of the Obnonor Server have been made,\nyou will need to restart the server for these to take affect.\nWould you like to restart the server?")) {
                ServerManager.getInstance().restartServer(project, null);                
            }
        } else {
            SafeMessageDialog.informationMessage("Obnonor Studio - Web Services Classes", "Web services classes will not be created until the server is restarted.");
        }
    }
    
    /**
     * Records the generated classes folder for name as a client classpath directory in the
     * project's client XML, creating that document first when the project has none, and then saves
     * it.
     */
    public void createClientClassPath(ObnonorProject project, String name, IProgressMonitor monitor) {
        String classesPath = MessageFormat.format(PluginPreferenceStore.getWebServicesClassesLocation(), name);
        // Forces a leading and a trailing slash, so ws/Orders/classes becomes /ws/Orders/classes/.
        // A value that already has both is left as it is.
        if(!classesPath.startsWith("/")) //$NON-NLS-1$
            classesPath = "/" + classesPath; //$NON-NLS-1$
        if(!classesPath.endsWith("/")) //$NON-NLS-1$
            classesPath = classesPath + "/"; //$NON-NLS-1$
        Document clientXmlDocument = project.getClientXmlDocument();
        if(clientXmlDocument == null)
            clientXmlDocument = project.createClientXmlDocument();
        ClientConfigurationParser.createClientClasspathDirectory(clientXmlDocument, classesPath);        

        project.saveClientDOM();
    }
    
    /**
     * Builds the initial configuration by string concatenation: one web-service element inside a
     * web-services root.
     */
    private String getDefaultXmlString(String name, String wsdlLocation, String scratchDirectory) {
        String xml = "<web-services>\n"; //$NON-NLS-1$
        xml += "<web-service xmlns=\"http://webservices.example/webservices\" name=\"" + name + "\" "; //$NON-NLS-1$ //$NON-NLS-2$

        // scratchDir is written only for a non-null, non-empty value. The page allows an empty
        // scratch field, and in that case the attribute is left out.
        if (scratchDirectory != null && scratchDirectory.length() != 0) {
            xml += " scratchDir=\"" + scratchDirectory + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (wsdlLocation != null && (wsdlLocation.startsWith("http://") || wsdlLocation.startsWith("https://"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            xml += " wsdlUrl=\"" + wsdlLocation + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            xml += " wsdlPath=\"" + wsdlLocation + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        xml += "/>\n"; //$NON-NLS-1$
        xml += "</web-services>\n"; //$NON-NLS-1$
        
        return xml;
    }

    /**
     * The workbench's structured selection replaces whatever the constructor stored.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        _selection = selection;
    }

    /**
     * Holds both the widgets and the string copies that validate() refreshes; from outside, only
     * those copies and _currentProject are read, through the getters.
     */
    public class NewWebServiceWizardPage extends WizardPage {

        protected Text _nameField = null;
        protected Text _wsdlField = null;
        protected Text _scratchField = null;
        protected Combo _projectName = null;
        private Button _browseButton = null;

        private String _name = null;
        private String _wsdlLocation = null;
        private String _scratchLocation = null;
        /**
         * Set from the combo's per-index data when the user selects a project, or preselected in
         * fillProjectCombo(). It is null while no project is chosen.
         */
        private IProject _currentProject = null;

        public NewWebServiceWizardPage() {
            super("Add Web Service");
        }

        public void createControl(Composite parent) {
            Composite container = new Composite(parent, SWT.NULL);
            // A default GridLayout has one column, so every label and control gets its own row,
            // and each Browse button sits right-aligned below its field.
            GridLayout layout = new GridLayout();
            container.setLayout(layout);

            createLabel(container, "&Project name:");
            _projectName = new Combo(container, SWT.READ_ONLY);
            GridData projectNameData = new GridData(GridData.FILL_HORIZONTAL);
            _projectName.setLayoutData(projectNameData);
            _projectName.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    int selectionIndex = _projectName.getSelectionIndex();
                    if(selectionIndex >= 0) {
                        // The combo keeps each project as data under its item index as a string
                        // key, set in fillProjectCombo(), so the selection index maps straight
                        // back to the IProject.
                        _currentProject = (IProject) _projectName.getData(String.valueOf(selectionIndex));
                    } else {
                        _currentProject = null;
                    }
                    validate();
                }               
                public void widgetDefaultSelected(SelectionEvent e) {}  
            });

            createLabel(container, "&Web service name:");
            _nameField = new Text(container, SWT.BORDER); 
            GridData nameLocationData = new GridData(GridData.FILL_HORIZONTAL);
            _nameField.setLayoutData(nameLocationData);
            _nameField.addModifyListener(
                new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        validate();
                    }
                }
            );

            createLabel(container, "&Web service WSDL location:");
            _wsdlField = new Text(container, SWT.BORDER); 
            GridData wsdlLocationData = new GridData(GridData.FILL_HORIZONTAL);
            _wsdlField.setLayoutData(wsdlLocationData);
            _wsdlField.addModifyListener(
                    new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            validate();
                        }
                    }
            );

            // Enabled only while a project is selected, because the file chooser is given
            // _currentProject; validate() switches it on and off.
            _browseButton = new Button(container, SWT.NONE);
            GridData fileDataButton = new GridData(GridData.HORIZONTAL_ALIGN_END);
            fileDataButton.widthHint = 75;
            _browseButton.setLayoutData(fileDataButton);
            _browseButton.setText("Browse...");
            _browseButton.addSelectionListener(
                new SelectionListener() {
                    public void widgetSelected(SelectionEvent e) {
                        String file = FileDialogWizard.chooseFile(new String[] { "wsdl" }, _currentProject, false, true); //$NON-NLS-1$
                        if (file != null) {
                            _wsdlField.setText(file);
                            validate();
                        }
                    }

                    public void widgetDefaultSelected(SelectionEvent e) {}
                }
            );

            createLabel(container, "&Web Scratch Directory location:");
            _scratchField = new Text(container, SWT.BORDER); 
            GridData scratchLocationData = new GridData(GridData.FILL_HORIZONTAL);
            _scratchField.setLayoutData(scratchLocationData);
            _scratchField.addModifyListener(
                    new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            validate();
                        }
                    }
            );

            Button scratchButton = new Button(container, SWT.NONE);
            GridData scratchDataButton = new GridData(GridData.HORIZONTAL_ALIGN_END);
            scratchDataButton.widthHint = 75;
            scratchButton.setLayoutData(scratchDataButton);
            scratchButton.setText("Browse...");
            scratchButton.addSelectionListener(
                new SelectionListener() {
                    public void widgetSelected(SelectionEvent e) {
                        String file = FileDialogWizard.chooseFile(new String[] { "wsdl" }, _currentProject, false, true); //$NON-NLS-1$
                        if (file != null) {
                            _scratchField.setText(file);
                            validate();
                        }
                    }

                    public void widgetDefaultSelected(SelectionEvent e) {}
                }
            );

            // Fill in the projects names
            fillProjectCombo();
            
            // Validate the selection
            validate();
            
            // setControl() comes last, after fillProjectCombo() and validate(). validate() reads
            // every text field, so it can only run once all of them exist, and the page then opens
            // showing the message for the first missing input.
            setControl(container);
        }

        public String getName() {
            return _name;
        }

        public String getWSDLLocation() {
            return _wsdlLocation;
        }

        public String getScratchDirectory() {
            return _scratchLocation;
        }

        private void fillProjectCombo() {
            // Only projects that pass one of the four isJava.../isAjax... checks are listed.
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            // Stays -1 unless the active project is among the listed ones. select(-1) then leaves
            // the combo empty, and validate() asks the user to choose a project.
            int selectedIndex = -1;
            IProject activeProject = IDEHelper.getActiveProject();
            for(int i=0;i<projects.length;i++) {
                boolean nexaProject = ObnonorProject.isJavaPlatformProject(projects[i])
                        || ObnonorProject.isJavaToolkitProject(projects[i])
                        || ObnonorArexProject.isAjaxPlatformProject(projects[i])
                        || ObnonorArexProject.isAjaxToolkitProject(projects[i]);
                
                if(nexaProject) {
                    _projectName.add(projects[i].getName());
                    // Compares by identity with the active project. On a match, that item's index
                    // becomes the preselection and _currentProject is set here, because SWT's
                    // select() does not fire the selection listener.
                    if(projects[i] == activeProject) {
                        selectedIndex = _projectName.getItemCount()-1;
                        _currentProject = activeProject;
                    }
                    // The key is this item's index: the third listed project, for example, is
                    // stored under "2", which matches the lookup in the selection listener.
                    String index = String.valueOf(_projectName.getItemCount()-1);
                    _projectName.setData(index, projects[i]);
                }
            }
            _projectName.select(selectedIndex);
        }

        private void createLabel(Composite parent, String text) {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            // A null text gives a horizontal separator 20 pixels high instead of a text label.
            if(text == null) {
                Label label = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_OUT);
                gd.heightHint = 20;
                label.setLayoutData(gd);
            } else {
                Label label = new Label(parent, SWT.LEFT);
                label.setText(text);
                label.setLayoutData(gd);
            }
        }

        /**
         * Refreshes the three string copies first, then checks the project, the name and the WSDL
         * location in that order, showing only the first problem. The scratch directory is
         * optional and never blocks completion. Text is checked only for being empty, so a name
         * made of spaces passes.
         */
        public void validate() {
            _wsdlLocation = _wsdlField.getText();
            _name = _nameField.getText();
            _scratchLocation = _scratchField.getText();
            
            if(_projectName.getSelectionIndex() < 0) {
                setErrorMessage("Please select the project to which the web service will be added.");
                setPageComplete(false);
                _browseButton.setEnabled(false);
            } else {
                _browseButton.setEnabled(true);
                if (_name == null || _name.length() == 0) {
                    setErrorMessage("Please enter a valid web service name.");
                    setPageComplete(false);
                } else {
                    if (_wsdlLocation == null || _wsdlLocation.length() == 0) {
                        setErrorMessage("Please enter a valid web service WSDL location.");
                        setPageComplete(false);
                    } else {
                        setErrorMessage(null);
                        setPageComplete(true);
                    }
                }
            }
        }

        public IProject getCurrentProject() {
            return _currentProject;
        }
    }
}
