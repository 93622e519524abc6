/*
 * Edits the attributes of one tag-mapping DOM element chosen in the companion list section.
 * display() loads the element's name, implementation class, UI definition file, studio image and
 * load policy into the widgets. Each modify or selection listener writes its value straight back
 * into that element through PluginManifestParser and marks the editor dirty. Name and image edits
 * are also pushed to the list section, so the selected row's label and icon follow them. Listeners
 * write only once display() has set both _document and _parentElement, and setTagMappingsSection
 * must be called before a name or image edit reaches a shown element.
 */
package com.obnonor.plugin.editors.sections;

import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.editors.core.FormSourceEditor;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.plugin.dialogs.ClassSelectionDialog;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TagMappingsDetailsSection extends GenericSection
{
	/**
	 * Shown as the section description while no element is selected: set at the end of
	 * createSectionBody and again by display(null), and replaced by _description when an element
	 * is shown.
	 */
	private static final String SELECT_MESSAGE = "Please select a tag mapping before modifying the properties.";

    /**
     * Both this and _parentElement must be non-null before any listener writes; _parentElement is
     * the element on screen and is null while nothing is selected.
     */
    private Document _document = null;
    private Element _parentElement = null;

    private Text _tagName = null;
    private Text _className = null;
    private Text _imageLocation = null;
    private Text _uiLocation = null;
    private Button _loadPolicy = null;

    /**
     * The row list, kept in step with name and image edits; its setters act on its currently
     * selected row.
     */
    private TagMappingsSection _tagMappingsSection = null;

    public void setTagMappingsSection(TagMappingsSection tagMappingsSection)
    {
        _tagMappingsSection = tagMappingsSection;
    }

    public void createSectionBody(Composite parent)
    {
        GridLayout layout = new GridLayout();
        // Three columns hold a label, a field and a Browse button; rows without a button let the
        // field span two columns.
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        parent.setLayout(layout);

        _formToolkit.createLabel(parent, "Tag name:");

        // Full width text box.
        _tagName = _formToolkit.createText(parent, "");
        _tagName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _tagName.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent modifyEvent)
            {
                // While nothing is selected, _parentElement is null and the typed text is not
                // written anywhere.
                if (_document != null && _parentElement != null)
                {
                    PluginManifestParser.setTagMappingName(_parentElement, _tagName.getText());
                    _tagMappingsSection.setTagName(_tagName.getText());

                    fireDirtyChange();
                }
            }
        });

        // Replaces the layout data set above, so the name field spans columns two and three,
        // because this row has no Browse button.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        _tagName.setLayoutData(gridData);

        _formToolkit.createLabel(parent, "Implementation class:");

        _className = _formToolkit.createText(parent, "");
        _className.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _className.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent modifyEvent)
            {
                if (_document != null && _parentElement != null)
                {
                    PluginManifestParser.setTagMappingImplementationClass(_parentElement, _className
                            .getText());

                    fireDirtyChange();
                }
            }
        });

        Button button = _formToolkit.createButton(parent, "Browse...", SWT.NONE);
        GridData buttonData = new GridData();
        buttonData.widthHint = 60;
        button.setLayoutData(buttonData);
        button.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
                ClassSelectionDialog d = new ClassSelectionDialog(Display.getCurrent()
                        .getActiveShell(), getProject());

                if (d.open() == Window.OK)
                {
                    // setText fires the modify listener on _className, so the chosen class reaches
                    // the element only when one is shown.
                    _className.setText(d.getClassName());
                }
            }
        });

        _formToolkit.createLabel(parent, "UI definition:");

        _uiLocation = _formToolkit.createText(parent, "");
        _uiLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _uiLocation.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent modifyEvent)
            {
                if (_document != null && _parentElement != null)
                {
                    PluginManifestParser.setTagMappingDefinitionFile(_parentElement, _uiLocation
                            .getText());

                    fireDirtyChange();
                }
            }
        });

        button = _formToolkit.createButton(parent, "Browse...", SWT.NONE);
        buttonData = new GridData();
        buttonData.widthHint = 60;
        button.setLayoutData(buttonData);
        button.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
            	String contentFolderName = PluginProjectSettings.getPluginContentFolderName();
				// Offers xml files plus the extension from the preference store, starting in the
				// project's content folder.
				String chosenPath = FileDialogWizard.chooseFile(new String[] { "xml",
					PluginPreferenceStore.getUIFileExtension(),
					PluginPreferenceStore.getUIFileExtension() }, getProject()
		               .getFolder(contentFolderName));
                if (chosenPath != null) {
                    Path path = new Path(chosenPath);
                    // Drops the first segment of the chosen path, so a/b/c.xml is stored as
                    // b/c.xml with forward slashes; setText then triggers the listener that writes
                    // it.
                    _uiLocation.setText(path.removeFirstSegments(1).toPortableString());
                }
            }
        });

        _loadPolicy = createCheckBox(parent, "Load on startup");
        _loadPolicy.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
                if (_document != null && _parentElement != null)
                {
                    // Checked writes "onStartup", and unchecked passes null; display() reads the
                    // box as checked only for exactly "onStartup".
                    if (_loadPolicy.getSelection() == true)
                    {
                        PluginManifestParser.setTagMappingLoadPolicy(_parentElement, "onStartup");
                    }
                    else
                    {
                        PluginManifestParser.setTagMappingLoadPolicy(_parentElement, null);
                    }

                    fireDirtyChange();
                }
            }

        });

        gridData = new GridData();
        // The checkbox spans all three columns and takes a row to itself.
        gridData.horizontalSpan = 3;
        _loadPolicy.setLayoutData(gridData);

        _formToolkit.createLabel(parent, "Studio image:");

        _imageLocation = _formToolkit.createText(parent, "");
        _imageLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _imageLocation.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent modifyEvent)
            {
                if (_document != null && _parentElement != null)
                {
                    PluginManifestParser.setTagMappingStudioIcon(_parentElement, _imageLocation
                            .getText());
                    // Refreshes the icon of the selected row from the new path as each character
                    // is typed.
                    _tagMappingsSection.setTagImage(_imageLocation.getText());

                    fireDirtyChange();
                }
            }
        });

        button = _formToolkit.createButton(parent, "Browse...", SWT.NONE);
        buttonData = new GridData();
        buttonData.widthHint = 60;
        button.setLayoutData(buttonData);
        button.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
            	String contentFolderName = PluginProjectSettings.getPluginContentFolderName();
                // Only gif and jpg files are offered, again from the content folder; the path is
                // shortened the same way as the UI definition path.
                String chosenPath = FileDialogWizard.chooseFile(new String[] {"gif", "jpg"}, getProject().getFolder(contentFolderName));
                if(chosenPath != null)
                {
                    Path path = new Path(chosenPath);
                    _imageLocation.setText(path.removeFirstSegments(1).toPortableString());
                }
            }
        });

        // The fields stay hidden until display() receives an element.
        _section.setDescription(SELECT_MESSAGE);
        _section.getClient().setVisible(false);
        _section.redraw();
    }

    /**
     * Loads the given element into the widgets and shows them, or clears and hides them when the
     * element is null.
     */
    public void display(Element parentElement)
    {
        // The setText calls below fire the modify listeners, which write the values just read back
        // into this element; the editor's set_bTrapDirtyFlag is set to true before them and to
        // false after.
        _parentElement = parentElement;
        ((FormSourceEditor)_parentFormPage.getEditor()).set_bTrapDirtyFlag(true);
        if(parentElement != null)
        {
            // Taking the document from the element lets the listener guards pass even if
            // initialize() was not called.
            _document = parentElement.getOwnerDocument();

            _tagName.setText(PluginManifestParser.getTagMappingName(parentElement));
            _className.setText(PluginManifestParser.getTagMappingImplementationClass(parentElement));
            _imageLocation.setText(PluginManifestParser.getTagMappingStudioIcon(parentElement));
            _uiLocation.setText(PluginManifestParser.getTagMappingDefinitionFile(parentElement));
            
            String loadPolicy = PluginManifestParser.getTagMappingLoadPolicy(parentElement);
			// The null check leaves the box unchecked when the attribute is absent.
			_loadPolicy
                .setSelection(loadPolicy != null && loadPolicy.equals("onStartup"));

            _section.getClient().setVisible(true);
            _section.setDescription(_description);
            _section.redraw();
        }
        else
        {
            // These clears trigger the listeners, but _parentElement is already null, so nothing
            // is written.
            _tagName.setText("");
            _className.setText("");
            _imageLocation.setText("");
            _uiLocation.setText("");
            _loadPolicy.setSelection(false);

            _section.getClient().setVisible(false);
            _section.setDescription(SELECT_MESSAGE);
            _section.redraw();
        }
        ((FormSourceEditor)_parentFormPage.getEditor()).set_bTrapDirtyFlag(false);
    }

    /**
     * Only records the document, because the listeners have already written every edit into the
     * DOM as it was made.
     */
    public void serializeFormToDOM(Document document)
    {
        _document = document;
    }

    public void initialize(Document document)
    {
        _document = document;
    }
}
