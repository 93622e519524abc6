/*
 * Shows the events in the project's UI schema as a two-level tree, each component above its
 * events, and collects the method name for the chosen event. createControl builds the tree and the
 * name field, then fills the tree from a schema parser chosen by the project's UI syntax and
 * natures. Event items carry their XSDAttributeDeclaration as data and component items carry none,
 * so getXSDAttributeDeclaration returns a value only when an event is selected. Selecting an event
 * copies its name into the name field. setEventHandler and setComponentName must be called before
 * createControl for an event to be preselected.
 */
package com.obnonor.designer.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.wizards.event.EventWizardBundle;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * This wizard is used to select an event and create an apporpriate method stub.
 */

public class ObnonorEventWizardPage extends WizardPage
{
    private Text _functionNameText = null;
    private Tree _eventTree = null;
    /**
     * Name of the event to preselect; while it is set, an empty method name is reported as an
     * error.
     */
    protected String _eventHandler = null;
    /**
     * Component whose event named _eventHandler gets preselected; the component and the event name
     * must both match.
     */
    protected String _componentName = null;
    private IProject _project = null;
    /**
     * Created in initialize and released in dispose, so this page owns both images.
     */
    protected Image componentImage;
    protected Image eventImage;

    /**
     * Constructor for ObnonorEventWizardPage.
     * @param project
     */
    public ObnonorEventWizardPage(IProject project)
    {
        super("ObnonorEventWizardPage");
        _project = project;
        setTitle("Method Settings");
        setDescription(
            "Specify a Method Name for the Managed Client Object.");

    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // The layout object is already attached to the container, so fields set after setLayout
        // still take effect.
        layout.numColumns = 1;
        layout.verticalSpacing = 9;

        Label comboLabel = new Label(container, SWT.NULL);
        comboLabel.setText("&Events:");

        _eventTree = new Tree(container, SWT.BORDER | SWT.SINGLE);
        GridData treeData = new GridData();
        treeData.heightHint = 250;
        treeData.widthHint = 400;
        treeData.grabExcessHorizontalSpace = true;
        treeData.horizontalAlignment = GridData.FILL;
        treeData.grabExcessVerticalSpace = true;
        treeData.verticalAlignment = GridData.FILL;
        _eventTree.setLayoutData(treeData);
        _eventTree.addSelectionListener(new SelectionListener()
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

        Label label = new Label(container, SWT.NULL);
        label.setText("&Method name:");

        _functionNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
        GridData functionNameData = new GridData();
        functionNameData.widthHint = 400;
        functionNameData.grabExcessHorizontalSpace = true;
        functionNameData.horizontalAlignment = GridData.FILL;
        _functionNameText.setLayoutData(functionNameData);
        _functionNameText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });

        // Must run after both widgets exist, because filling the tree writes into the name field;
        // dialogChanged then sets the initial error state.
        initialize();
        dialogChanged();
        setControl(container);
    }

    /**
     * Creates the tree icons and fills the event tree.
     */

    private void initialize()
    {
        // Each createImage call allocates a new image from the plugin resources, and dispose
        // releases it.
        componentImage =
            ObnonorDesignerPlugin
                .getImageDescriptor(EventWizardBundle.getString("ObnonorEventWizardPage.components.icon"))
                .createImage();
        eventImage =
            ObnonorDesignerPlugin
                .getImageDescriptor(EventWizardBundle.getString("ObnonorEventWizardPage.events.icon"))
                .createImage();

        // Without a project the tree stays empty, so no event can be selected and the page never
        // completes.
        if (_project != null)
        {
            populateEventTree();
        }
    }

    public void populateEventTree()
    {
        TreeItem initialItem = null;

        SchemaParser schemaParser = null;
        SchemaRepository schemaRepository =
            SchemaManager.getSchemaRepository(_project);
        // A missing schema repository, or a project with none of the listed natures, leaves
        // schemaParser null and the tree empty.
        if (schemaRepository != null)
        {
            UISyntaxType uiSyntaxType =
                ObnonorProjectSettings.getProjectUiSyntaxType(_project);
            // NXML projects use the root namespace schema; other projects pick the Java or HTML UI
            // schema from their natures, with the Java natures checked first.
            if (uiSyntaxType == UISyntaxType.NXML)
            {
                // Get the Schema Parser for the root namespace.
                schemaParser = schemaRepository.getObnonorXmlSchema();
            }
            else
            {
                try
                {
                    // Get the Java Schema Parser.
                    if (_project.hasNature("com.obnonor.common.obnonorProject")
                        || _project.hasNature(
                            "com.obnonor.common.JavaToolkitNature"))
                    {
                        schemaParser =
                            schemaRepository.getSchemaParser("http://openxal.org/ui/java");
                    }
                    // Get the Html Schema Parser.
                    else if (
                        _project.hasNature("com.obnonor.arex.ObnonorArexProject")
                            || _project.hasNature("com.obnonor.arex.AjaxToolkitNature"))
                    {
                        schemaParser =
                            schemaRepository.getSchemaParser("http://openxal.org/ui/html");
                    }
                }
                catch (CoreException e)
                {
                    // A failed nature lookup is only printed and leaves the tree empty.
                    e.printStackTrace();
                }
            }
        }

        if (schemaParser != null)
        {
            XSDSchema schema = schemaParser.getSchema();
            EList typeDefinitions = schema.getTypeDefinitions();
            if (typeDefinitions != null)
            {
                for (int i = 0; i < typeDefinitions.size(); i++)
                {
                    XSDTypeDefinition typeDefinition =
                        (XSDTypeDefinition) typeDefinitions.get(i);
                    if (typeDefinition instanceof XSDComplexTypeDefinition)
                    {
                        XSDComplexTypeDefinition complexTypeDefinition =
                            (XSDComplexTypeDefinition) typeDefinition;
                        // Abstract types are skipped, and so are components without events, so
                        // each top-level item has at least one child.
                        if (!complexTypeDefinition.isAbstract())
                        {
                            String name =
                                SchemaParser.getObnonorComponentName(complexTypeDefinition);
                            Vector eventDeclarations = schemaParser.getEventObjects(name);
                            if (eventDeclarations != null
                                && eventDeclarations.size() != 0)
                            {
                                TreeItem componentItem =
                                    new TreeItem(_eventTree, SWT.NONE);
                                componentItem.setText(name);
                                componentItem.setImage(componentImage);
                                for (int j = 0; j < eventDeclarations.size(); j++)
                                {
                                    XSDAttributeDeclaration attributeDeclaration =
                                        (XSDAttributeDeclaration) eventDeclarations.get(j);
                                    String eventName = attributeDeclaration.getName();
                                    TreeItem item = new TreeItem(componentItem, SWT.NONE);
                                    item.setText(eventName);
                                    // getXSDAttributeDeclaration, and through it the wizard, reads
                                    // this stored declaration back.
                                    item.setData(attributeDeclaration);
                                    item.setImage(eventImage);
                                    // eventName.equals(null) is false, so nothing is preselected
                                    // unless setEventHandler was called.
                                    if (eventName.equals(_eventHandler)
                                        && name.equals(_componentName))
                                    {
                                        initialItem = item;
                                    }
                                }
                                componentItem.setExpanded(true);
                            }
                        }
                    }
                }
            }

        }
        // A matched event is selected and its name becomes the method name. Otherwise the first
        // top-level item, a component without data, is selected and the name is cleared, so the
        // page starts incomplete. setSelection made in code does not fire SWT selection events, so
        // treeSelectionChanged does not run here.
        if (initialItem != null)
        {
            _eventTree.setSelection(initialItem);
            _functionNameText.setText(initialItem.getText());
        }
        else
        {
            TreeItem[] initial = _eventTree.getItems();
            if (initial.length > 0)
            {
                _eventTree.setSelection(initial[0]);
            }
            _functionNameText.setText("");
        }
    }

    /**
     * Ensures that all text fields are set.
     */

    private void dialogChanged()
    {
        // Reports an error only when a preset event exists; otherwise the message clears even with
        // an empty name, though isPageComplete still rejects an empty name.
        if (getFunctionName().length() == 0 && _eventHandler != null)
        {
            updateStatus("Method name must be specified");
            return;
        }
        updateStatus(null);
    }

    private void treeSelectionChanged()
    {
        boolean foundEvent = false;
        TreeItem[] items = _eventTree.getSelection();
        // Passes when the selected item is an event, or when no event was preset. In the second
        // case a component item also passes, but it yields no declaration and falls through to the
        // error below.
        if (items != null
            && items.length > 0
            && (items[0].getData() != null || _eventHandler == null))
        {
            updateStatus(null);
            XSDAttributeDeclaration selectedEvent =
                getXSDAttributeDeclaration();
            if (selectedEvent != null)
            {
                foundEvent = true;
                // The event's own name becomes the suggested method name; for example, selecting
                // onClick fills the field with onClick.
                _functionNameText.setText(items[0].getText());
            }

        }
        if (!foundEvent)
        {
            updateStatus("Select an event.");
            _functionNameText.setText("");
        }
    }

    private void updateStatus(String message)
    {
        setErrorMessage(message);
        // The value from isPageComplete goes to the overridden setPageComplete below, which
        // ignores it.
        setPageComplete(isPageComplete());
    }

    /**
     * Example: the name x with a component item selected gives false, because that item's data is
     * null.
     */
    public boolean isPageComplete()
    {
        boolean nameValid = true;
        String functionName = getFunctionName();
        if (functionName == null || functionName.equals(""))
        {
            nameValid = false;
        }
        return nameValid && getXSDAttributeDeclaration() != null;
    }

    /**
     * The stored flag depends only on whether an event is selected, and the complete argument is
     * ignored. super.setPageComplete also makes the container refresh its buttons, while the
     * wizard's Finish state comes from isPageComplete above.
     */
    public void setPageComplete(boolean complete)
    {
        XSDAttributeDeclaration selectedEvent = getXSDAttributeDeclaration();
        super.setPageComplete(selectedEvent != null);
    }

    public XSDAttributeDeclaration getXSDAttributeDeclaration()
    {
        XSDAttributeDeclaration selectedAttribute = null;
        // The tree is SWT.SINGLE, so at most one item is selected; the cast holds because only
        // event items carry data.
        TreeItem[] selection = _eventTree.getSelection();
        if (selection != null && selection.length > 0)
        {
            selectedAttribute = (XSDAttributeDeclaration) selection[0].getData();
        }
        return selectedAttribute;
    }

    public String getFunctionName()
    {
        // Valid only after createControl, since the text widget does not exist before then.
        return _functionNameText.getText();
    }

    public void setEventHandler(String eventHandler)
    {
        _eventHandler = eventHandler;
    }

    public void setComponentName(String componentName)
    {
        _componentName = componentName;
    }

    public void dispose()
    {
        // The null checks cover a page disposed before its control was built.
        super.dispose();
        if (componentImage != null)
        {
            componentImage.dispose();
        }
        if (eventImage != null)
        {
            eventImage.dispose();
        }
    }
}
