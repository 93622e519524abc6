/*
 * Builds a preference page that lets the user pick the XML source editor and toggle two source
 * editor options, all kept in the common plugin's preference store. The two check boxes are
 * ordinary field editors, so the page base class loads and stores them itself. The editor list is
 * a plain table filled from the workbench editor registry. Its current value is read from
 * ObnonorPreferences when the page is built and is written back only in performOk. Changing that
 * choice can show a restart notice once.
 */
package com.obnonor.designer.preferences;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.editors.ObnonorXmlEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides all the source editor preferences
 *
 */

public class ObnonorEditorPreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage {

    public static final String DESCRIPTION =
        "Configure the source editors to use in combination with the visual editor.";
    public static final String XML_SOURCE_EDITOR_LABEL =
        "XML Source Editor";
   public static final String AUTO_PRETTY_PRINT_SOURCE_EDITOR_LABEL =
        "Automatically pretty print XML source";
    public static final String XUL_MULTI_PAGE_EDITOR_ID =
        "com.obnonor.designer.editors.MultiPageEditor";

    public static final String DISPLAY_SOURCE_EDITOR_MENUS_LABEL =
        "Display source editor menus and toolbars";

    /**
     * Holds the table built by createSourceEditorField; performOk reads its selection, so
     * createFieldEditors must have run before performOk is called.
     */
    private Table _xmlEditorTable = null;
    private BooleanFieldEditor _prettyPrintBooleanFieldEditor = null;
    private BooleanFieldEditor _displayToolbarsBooleanFieldEditor = null;
    /**
     * Editor id read when the page was built; performOk compares the new choice against it and
     * never updates it afterwards.
     */
    private String _selectedXmlEditor = null;
    /**
     * Set once the restart notice has been shown, so that dialog appears at most once per page
     * instance.
     */
    private boolean _bAlreadyAsked = false;

    public ObnonorEditorPreferencePage() {
        // GRID lays each field editor's controls out in the columns of one shared grid.
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(ObnonorCommonPlugin.getDefault().getPreferenceStore());
        setDescription(DESCRIPTION);
    }

    /**
     * Creates the field editors. Field editors are abstractions of
     * the common GUI blocks needed to manipulate various types
     * of preferences. Each field editor knows how to save and
     * restore itself.
     */
    public void createFieldEditors() {

        _displayToolbarsBooleanFieldEditor =
            new BooleanFieldEditor("display_source_editor_menus",
                                   DISPLAY_SOURCE_EDITOR_MENUS_LABEL,
                                   getFieldEditorParent());

        // addField registers the editor so the base class loads, stores and restores defaults for
        // the display_source_editor_menus key.
        addField(_displayToolbarsBooleanFieldEditor);

        _prettyPrintBooleanFieldEditor =
                new BooleanFieldEditor("auto_pretty_print",
                                       AUTO_PRETTY_PRINT_SOURCE_EDITOR_LABEL,
                                       getFieldEditorParent());

        addField(_prettyPrintBooleanFieldEditor);

        // Spans three grid columns so the separator runs across the page; the height hint of 10 is
        // added below, before the layout data is applied.
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        gd.grabExcessHorizontalSpace = true;

        Label separator = new Label(getFieldEditorParent(), SWT.HORIZONTAL|SWT.SEPARATOR|SWT.SHADOW_OUT);
        gd.heightHint = 10;
        separator.setLayoutData(gd);

        _selectedXmlEditor = ObnonorPreferences.getXmlSourceEditorID();
        _xmlEditorTable = createSourceEditorField(XML_SOURCE_EDITOR_LABEL, _selectedXmlEditor);

    }

    /**
     * Replaces the base class handling of field editor events with a no-op, so IS_VALID changes
     * from the check boxes do not update the page's valid state.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    /**
     * Adds a label and a single-selection table listing the editors registered for xml and jsp
     * files, sorted by label, and selects the row whose id equals prefCurrentValue. If no row
     * matches, nothing is selected. Each row's data holds the editor id.
     */
    public Table createSourceEditorField(String labelString,
                                         String prefCurrentValue) {
        Label label = new Label(getFieldEditorParent(), SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        label.setLayoutData(gd);
        label.setText(labelString);

        final Table table =
            new Table(getFieldEditorParent(), SWT.BORDER | SWT.SINGLE);
        GridData tableData = new GridData(GridData.FILL_BOTH);
        tableData.horizontalSpan = 3;
        tableData.heightHint = 100;
        table.setLayoutData(tableData);
        // Any selection change refreshes the Apply button through updateApplyButton.
        table.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                updateApplyButton();
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                updateApplyButton();
            }
        });

        TableItem itemSelected = null;
        IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
        Vector idSet = new Vector();
        List descList = new ArrayList();
        IEditorDescriptor[] edArray = editorReg.getEditors("*.xml");
        for (IEditorDescriptor ed: edArray) {
            descList.add(ed);
        }
        edArray = editorReg.getEditors("*.jsp");
        for (IEditorDescriptor ed: edArray) {
            // An editor registered for both patterns is listed once, since contains compares
            // descriptors with equals.
            if (!descList.contains(ed)) {
                descList.add(ed);
            }
        }
        edArray = (IEditorDescriptor[]) descList.toArray(new IEditorDescriptor[descList.size()]);
        for (int i = 0; i < edArray.length; i++) {
            IEditorDescriptor ed = edArray[i];
            if (ed == null) continue;

            String id = ed.getId();
            String edLabel = ed.getLabel();
            ImageDescriptor imageDescriptor = ed.getImageDescriptor();
            // A second guard keeps ids unique in the table even if two descriptors share an id;
            // the multi-page editor is always left out.
            if (idSet.indexOf(id) < 0) {
                if (!id.equals(XUL_MULTI_PAGE_EDITOR_ID)) {
                    // Keep the items sorted by label
                    int index = table.getItemCount();
                    for (int j = 0; j < table.getItemCount(); j++) {
                        TableItem item = table.getItem(j);
                        if (item.getText().compareTo(edLabel) > 0) {
                            index = j;
                            break;
                        }
                    }
                    TableItem item =
                        new TableItem(table, SWT.NONE, index);
                    Image image = null;
                    if (imageDescriptor != null) {
                        // Each image is created here for the table item and is disposed along
                        // with that item.
                        image =
                                new Image(getFieldEditorParent().getDisplay(),
                                          imageDescriptor.getImageData());
                    }

                    if (id.equals(prefCurrentValue) ) {
                        itemSelected = item;
                    }
                    idSet.add(id);
                    item.setText(edLabel);
                    item.setData(id);
                    if (image != null) {
                        item.setImage(image);
                        final Image itemImage = image;
                        item.addDisposeListener(new DisposeListener() {
                            public void widgetDisposed(DisposeEvent e) {
                                itemImage.dispose();
                            }
                        });
                    }
                }
            }
        }

        if (itemSelected != null) {
            table.setSelection(new TableItem[] { itemSelected });
        }

        return table;
    }

    /**
     * Saves the selected row's editor id; with no selection the stored value is left as it was. If
     * the id differs from the one read at build time and ObnonorXmlEditor._sSourceEditorID is set,
     * the restart notice is shown once. The base call then stores the check boxes.
     */
    public boolean performOk() {
        TableItem[] items = _xmlEditorTable.getSelection();
        if (items != null && items.length > 0) {
            String newSelectedXmlEditor = (String)items[0].getData();
            ObnonorPreferences.setXmlSourceEditor(newSelectedXmlEditor);
            if (_selectedXmlEditor != null && !_selectedXmlEditor.equals(newSelectedXmlEditor)) {
                if ((ObnonorXmlEditor._sSourceEditorID != null)&
                    !_bAlreadyAsked) {
                    _bAlreadyAsked = true;
                    SafeMessageDialog.informationMessage("Obnonor Studio - XML Editor Changed",
                                                     "Changing the XML source editor will not take effect until you restart Obnonor Studio.");
               }
            }
        }

        return super.performOk();
    }

    /**
     * Nothing is taken from the workbench; the preference store is already set in the constructor.
     */
    public void init(IWorkbench workbench) {
    }

}
