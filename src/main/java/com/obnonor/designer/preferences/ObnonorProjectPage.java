package com.obnonor.designer.preferences;

import com.obnonor.common.ObnonorCommonPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class provides the project creation preferences
 *
 */

public class ObnonorProjectPage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage {

    public static final String DESCRIPTION =
        "Configure settings for Obnonor Projects.";
    public static final String ALLOW_CREAT_NXML_PROJECT_LABEL =
            "Allow creating project using Nxml Syntax";
    public static final String ALLOW_CREATE_XAL_HTML_PROJECT_LABEL =
            "Allow creating project using Xal Html Syntax";

    public ObnonorProjectPage() {
        super(FieldEditorPreferencePage.GRID);
        // The common plug-in store is shared with the other pages, so these keys must not clash
        // with theirs.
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

        // One variable serves both editors; each is added before the variable is reassigned, so no
        // field is lost.
        BooleanFieldEditor bfe =
            new BooleanFieldEditor("allow_create_nxml_project",
                                   ALLOW_CREAT_NXML_PROJECT_LABEL,
                                   getFieldEditorParent());

        addField(bfe);

        bfe =
            new BooleanFieldEditor("allow_create_xal_html_project",
                                   ALLOW_CREATE_XAL_HTML_PROJECT_LABEL,
                                   getFieldEditorParent());

        addField(bfe);

    }

    public void init(IWorkbench workbench) {
    }

}
