/*
 * Collects the descriptive fields of a new plug-in (namespace, namespace prefix, provider, author,
 * version and description) and the name of an optional lifecycle class on one wizard page. Typing
 * a namespace recomputes the prefix through PluginManifestParser. Edits to the namespace, prefix
 * or class name, and clicks on the generate checkbox, all lead to validateForm, which checks
 * namespace, prefix and class name in that order and reports the first failure through setError.
 * Each time the page is shown, the class name is preset from the project name entered two pages
 * earlier.
 */
package com.obnonor.plugin.wizards.project;

import com.obnonor.common.xml.PluginManifestParser;

import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class PluginInformationPage extends WizardPage {
    private Text _providerName = null;
    private Text _author = null;
    private Text _description = null;
    private Text _version = null;
    private Text _namespace = null;
    private Text _namespacePrefix = null;
    private Text _className = null;
    private Button _generateClass = null;

    public PluginInformationPage(String pageName) {
        super(pageName);
        setTitle("Plugin Information");
        setDescription("Enter the information that describes your plugin below.");
    }

    public void createControl(Composite parent) {
        this.setMessage("Enter the information that describes your plugin below.");
        // The container has one column holding two groups; each group uses two columns so every
        // label sits beside its field.
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 9;
        container.setLayout(layout);
        
        Group grpProps = new Group(container, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        grpProps.setLayoutData(data);
        grpProps.setText("Plug-in properties");
        grpProps.setLayout(new GridLayout(2, false));
        
        Label label;
        
        label = new Label(grpProps, SWT.NONE);
        label.setText("Component Namespace:");
        
        _namespace = new Text(grpProps, SWT.BORDER);
        _namespace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Overwriting the prefix here also fires the prefix field's own listener, and any prefix
        // typed by hand is replaced on the next namespace edit.
        _namespace.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String prefix = PluginManifestParser.calculatePrefix(_namespace.getText(), "");
                _namespacePrefix.setText(prefix);
                validateForm();
            }
        });
        
        label = new Label(grpProps, SWT.NONE);
        label.setText("Namespace Prefix:");
        
        _namespacePrefix = new Text(grpProps, SWT.BORDER);
        _namespacePrefix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _namespacePrefix.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateForm();
            }
        });
        
        label = new Label(grpProps, SWT.NONE);
        label.setText("Provider Name:");

        _providerName = new Text(grpProps, SWT.BORDER);
        _providerName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(grpProps, SWT.NONE);
        label.setText("Author:");

        _author = new Text(grpProps, SWT.BORDER);
        _author.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(grpProps, SWT.NONE);
        label.setText("Version:");

        _version = new Text(grpProps, SWT.BORDER);
        _version.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The version gets a default value and is never validated.
        _version.setText("1.0.0");

        label = new Label(grpProps, SWT.NONE);
        label.setText("Description:");
        // The description label spans both columns so that the multi-line field below it gets the
        // full width, 60 pixels high.
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);

        _description = new Text(grpProps, SWT.MULTI | SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.heightHint = 60;
        _description.setLayoutData(data);
        
        Group grpClass = new Group(container, SWT.NONE);
        data = new GridData(GridData.FILL_HORIZONTAL);
        grpClass.setLayoutData(data);
        grpClass.setText("Plug-in class");
        grpClass.setLayout(new GridLayout(2, false));
        
        _generateClass = new Button(grpClass, SWT.CHECK);
        _generateClass.setText("Generate the Java class that controls the plug-in's lifecycle");
        // The checkbox starts ticked, so the class name is enabled and checked by default.
        _generateClass.setSelection(true);
        _generateClass.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Unticking disables the name field, and validateClassName then skips the name
                // check.
                _className.setEnabled(_generateClass.getSelection());
                validateForm();
            }
            public void widgetDefaultSelected(SelectionEvent e) { }
        });
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        _generateClass.setLayoutData(gridData);
        
        label = new Label(grpClass, SWT.NONE);
        label.setText("Class name:");
        
        _className = new Text(grpClass, SWT.BORDER);
        _className.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _className.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateForm();
            }
        });

        // The page starts incomplete and becomes complete only after a validateForm run in which
        // every check passes.
        setPageComplete(false);
        setControl(container);
    }

    /**
     * Called when this page is shown or hidden. Presets the class name field
     * with a default value based on the project name.
     * 
     * @param aValue This page is being made visible?
     */
    @Override
    public void setVisible(boolean aValue) {
        if (aValue) {
            // Precondition: the page two steps back must be a WizardNewProjectCreationPage, or the
            // cast fails. The preset runs on every showing, so a class name edited earlier is
            // overwritten.
            String projectName = ((WizardNewProjectCreationPage) this.getPreviousPage().getPreviousPage()).getProjectName();
            String namespace = this.computeId(projectName);
            // If the preset changes the text, the class name listener runs validateForm, so a
            // blank namespace is reported as soon as the page appears.
            presetClassField(_className, namespace, "LifeCycle");
        }
        super.setVisible(aValue);
        // Focus moves to the namespace field whether the page is being shown or hidden.
        _namespace.setFocus();
    }

    public String getNamespace() {
        return _namespace.getText();
    }
    
    public String getProvider() {
        return _providerName.getText();
    }
    
    public String getAuthor() {
        return _author.getText();
    }

    public String getDescription() {
        return _description.getText();
    }

    public String getVersion() {
        return _version.getText();
    }
    
    public boolean generateLifecycle() {
        return _generateClass.getSelection();
    }
    
    public String getClassName() {
        return _className.getText();
    }
    
    public String getNamespacePrefix() {
        return _namespacePrefix.getText();
    }

    /**
     * Replaces each character other than letters, digits, dot and underscore with an underscore,
     * for example "my plugin-1" becomes "my_plugin_1".
     */
    protected String computeId(String projectName) {
        return projectName.replaceAll("[^a-zA-Z0-9\\._]", "_");
    }
    
    /**
     * Builds a package plus class name from the namespace. Traced examples with suffix
     * "LifeCycle": "com.example" gives "com.example.ExampleLifeCycle", "int" gives
     * "intlifecycle.IntLifeCycle", and "123" gives an empty field.
     */
    private void presetClassField(Text textField, String namespace, String suffix) {
        StringBuffer typeName = new StringBuffer();
        for (int i = 0; i < namespace.length(); i++) {
            char ch = namespace.charAt(i);
            // Leading characters that cannot start a Java identifier are dropped; the first one
            // that can is lowercased.
            if (typeName.length() == 0) {
                if (Character.isJavaIdentifierStart(ch)) {
                    typeName.append(Character.toLowerCase(ch));
                }
            } else {
                if (Character.isJavaIdentifierPart(ch)) {
                    typeName.append(ch);
                } else if (ch == '.') {
                    if (JavaConventions.validatePackageName(typeName.toString()).getSeverity() == IStatus.ERROR) {
                        typeName.append(
                            suffix.toLowerCase(Locale.ENGLISH));
                    }
                    typeName.append(ch);
                }
            }
        }
        // Only the last token is used to form the class name. StringTokenizer skips empty tokens,
        // so charAt(0) always has a character; an empty typeName yields no tokens, and the field
        // is set to an empty string.
        StringTokenizer st = new StringTokenizer(typeName.toString(), ".");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (!st.hasMoreTokens()) {
                if (JavaConventions.validatePackageName(typeName.toString()).getSeverity() == IStatus.ERROR) {
                    typeName.append(
                        suffix.toLowerCase(Locale.ENGLISH));
                }
                typeName.append("." + Character.toUpperCase(token.charAt(0)) + token.substring(1) + suffix);
            }
        }
        textField.setText(typeName.toString());
    }
    
    /**
     * The checks short-circuit, so only the first failing check sets its message. When the first
     * two pass, validateClassName calls setError itself, which completes the page if the name is
     * acceptable.
     */
    private void validateForm() {
        if (this.validateNamespace() && this.validateNamespacePrefix() && this.validateClassName()) {
            this.setError(null);
        }
    }
    
    private boolean validateNamespace() {
        // check for a value.
        String namespace = _namespace.getText();
        // A value made only of whitespace counts as blank.
        if (namespace == null || namespace.trim().length() == 0) {
            String error = "Namespace can not be blank.";
            this.setError(error);
            return false;
        }
       
        // success.
        return true;
    }

    private boolean validateNamespacePrefix() {
        // check for a value.
        String namespace = _namespacePrefix.getText();
        if (namespace == null || namespace.trim().length() == 0) {
            String error = "Namespace prefix can not be blank.";
            this.setError(error);
            return false;
        }
  
        // success.
        return true;
    }

    /**
     * A null error clears the message and marks the page complete; any non-null error shows it and
     * keeps the page incomplete.
     */
    public void setError(String error) {
        this.setErrorMessage(error);
        this.setPageComplete((error == null));
    }
    
    private boolean validateClassName() {
        String error = null;
        // The name is checked only while the checkbox is both enabled and ticked; otherwise error
        // stays null and the page completes.
        if (error == null && this._generateClass.isEnabled() && this._generateClass.getSelection()) {
            String name = _className.getText().trim();
            IStatus status = JavaConventions.validateJavaTypeName(name);
            if (status.getSeverity() == IStatus.ERROR) {
                error = status.getMessage();
            } else if (status.getSeverity() == IStatus.WARNING) {
                // A warning is shown, but the page still completes because error stays null.
                this.setMessage(status.getMessage(), IMessageProvider.WARNING);
            }
        }
        this.setError(error);
        if (error == null) {
            return true;
        }
        return false;
    }
}
