/*
 * Builds a preference page of eight text fields, each editing the prefix for one namespace and
 * stored in the common plugin's preference store under its own key. Every field is added with
 * addField, so the page base class loads, stores and restores defaults for them together.
 * StringFieldEditor allows empty text by default, so a blank prefix is accepted and saved as it
 * is.
 */
package com.obnonor.designer.preferences;

import com.obnonor.common.ObnonorCommonPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Sets the namespace prefix definitions in the preference page.
 * Prefixes can be empty.
 *
 */

public class ObnonorNamespacePage extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage {

    private StringFieldEditor _xincludeFieldEditor = null;
    private StringFieldEditor _macroFieldEditor = null;
    private StringFieldEditor _mcoFieldEditor = null;
    private StringFieldEditor _updateFieldEditor = null;
    private StringFieldEditor _xalMacroFieldEditor;
    private StringFieldEditor _xalMcoFieldEditor;
    private StringFieldEditor _xalXincludeFieldEditor;
    private StringFieldEditor _xalXmodifyFieldEditor;

    public ObnonorNamespacePage() {
        // GRID places each editor's label and text field in the columns of one shared grid.
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(ObnonorCommonPlugin.getDefault().getPreferenceStore());
        setDescription("Set the prefix for Obnonor namespaces can be empty");
    }

    /**
     * Creates the field editors. Field editors are abstractions of
     * the common GUI blocks needed to manipulate various types
     * of preferences. Each field editor knows how to save and
     * restore itself.
     */
    public void createFieldEditors() {
        // The first argument binds the editor to its preference key; renaming a key leaves any
        // value saved under the old key unread.
        _macroFieldEditor =
                new StringFieldEditor("macro_namespace_prefix",
                                      "Prefix for \"http://vendor.example/macro\" namespace",
                                      getFieldEditorParent());

        addField(_macroFieldEditor);

        _mcoFieldEditor =
                new StringFieldEditor("mco_namespace_prefix",
                                      "Prefix for \"http://vendor.example/mco\" namespace",
                                      getFieldEditorParent());

        addField(_mcoFieldEditor);

        _xincludeFieldEditor =
                new StringFieldEditor("xinclude_namespace_prefix",
                                      "Prefix for \"http://vendor.example/xinclude\" namespace",
                                      getFieldEditorParent());

        addField(_xincludeFieldEditor);

        _updateFieldEditor =
                new StringFieldEditor("xupdate_namespace_prefix",
                                      "Prefix for \"http://vendor.example/xupdate\" namespace",
                                      getFieldEditorParent());

        addField(_updateFieldEditor);
        
        // The last four editors use keys with a xal_ prefix, matching the first four namespaces
        // one for one.
        _xalMacroFieldEditor =
            new StringFieldEditor("xal_macro_namespace_prefix",
                                  "Prefix for \"http://openxal.org/core/macro\" namespace",
                                  getFieldEditorParent());
        
        addField(_xalMacroFieldEditor);

        _xalMcoFieldEditor =
            new StringFieldEditor("xal_mco_namespace_prefix",
                                  "Prefix for \"http://openxal.org/core/mco\" namespace",
                                  getFieldEditorParent());
        
        addField(_xalMcoFieldEditor);

        _xalXincludeFieldEditor =
            new StringFieldEditor("xal_xinclude_namespace_prefix",
                                  "Prefix for \"http://openxal.org/core/xinclude\" namespace",
                                  getFieldEditorParent());
        
        addField(_xalXincludeFieldEditor);
        
        _xalXmodifyFieldEditor =
            new StringFieldEditor("xal_xmodify_namespace_prefix",
                                  "Prefix for \"http://openxal.org/core/xmodify\" namespace",
                                  getFieldEditorParent());
        
        addField(_xalXmodifyFieldEditor);
    }


    /**
     * Delegates to the base class, which writes every field editor's value to the store.
     */
    public boolean performOk() {
        return super.performOk();
    }

    /**
     * Delegates to the base class; the field values typed on the page are not written to the
     * store.
     */
    public boolean performCancel() {
        return super.performCancel();
    }

    /**
     * Nothing is taken from the workbench; the preference store is already set in the constructor.
     */
    public void init(IWorkbench workbench) {
    }

}
